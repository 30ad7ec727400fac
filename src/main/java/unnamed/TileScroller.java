/*
 * Runs a tile-map scroller whose state is shared entirely through static fields. loadLevel parses
 * a level block into the cell, metric and tileset-id arrays, then loadTilesets loads the images,
 * fills the column counts and builds the tile lookup, so loadLevel must come first. followSprite
 * eases the scroll toward an actor, and updateView redraws only newly exposed tile strips into an
 * off-screen buffer that wraps on both axes, then copies the visible window out in up to four
 * pieces. Sprites are kept in a posY min-heap by addSprite, which drawSprites drains in ascending
 * posY order.
 */
package unnamed;

public final class TileScroller {

  /**
   * Binary search for floor(log2(value)) that halves the bit range at each step; e.g. 16 gives
   * limit 256→16, b=4, then 32 fails, so it returns 4. Zero and negative values return 0.
   */
  public static final int log2(int value) {
    int b, limit;
    if (value >= 0x10000) {
      b = 16; limit = 0x1000000;
    } else {
      b = 0; limit = 0x100;
    }
    if (value >= limit) {
      b += 8; limit <<= 4;
    } else {
      limit >>= 4;
    }
    if (value >= limit) {
      b += 4; limit <<= 2;
    } else {
      limit >>= 2;
    }
    if (value >= limit) {
      b += 2; limit <<= 1;
    } else {
      limit >>= 1;
    }
    return value >= limit ? b + 1 : b;
  }

  /**
   * Returns the scroll step toward a distance target. If target is no longer than delta, the whole
   * distance is returned. Otherwise a small nudge of 1, 2 or 4 (chosen by target minus delta) is
   * added to delta. With delta 12, a distance of 100 gives 88→4→16, 20 gives 8→2→14, and 10
   * returns 10.
   */
  public static final int easeStep(int target, int delta) {
    if (Math.abs(target) > Math.abs(delta)) {
      if (delta != 0 && target / delta > 0) {
        target -= delta;
      }
      if (target > 0) {
        target = target < 8 ? 1 : target < 32 ? 2 : 4;
        if (delta > 0) {
          target += delta;
        }
      } else {
        target = target > -8 ? -1 : target > -32 ? -2 : -4;
        if (delta < 0) {
          target += delta;
        }
      }
    }
    return target;
  }

  /**
   * Parses a level block starting at p_off: tile size, map size, layer count, cell bytes, tile
   * heights, tileset ids, the index table, a flag byte, then NPC commands. When fromFile is false,
   * the cell, id and index arrays from an earlier call are kept, and their lengths are only used
   * to skip the bytes.
   */
  public static final int loadLevel(byte[] data, int p_off, boolean fromFile) {
    if (tileData != null || tileLookup != null || tileMetrics != null) {
      Game.levelCache.clear();
    }
    // Bit 8 records a full load; loadTilesets checks it to decide whether to rebuild images and
    // lookups.
    flags = fromFile ? (byte)(flags | 8) : (byte)(flags & -9);
    if (fromFile) {
      releaseData();
    }

    // Tile sizes are read as signed bytes, while map size is read unsigned.
    int tw = data[p_off++];
    int th = data[p_off++];
    if (tw != tileWidth || th != tileHeight) {
      tileWidth = tw;
      tileHeight = th;
      resizeBuffers();
    }
    // Shifts by tileShift stand in for multiplication, so tile sizes are expected to be powers of
    // two; levelHeight also uses this width-based shift.
    tileShift = log2(tileWidth);

    mapCols = data[p_off++] & 0xFF;
    mapRows = data[p_off++] & 0xFF;
    levelWidth = mapCols << tileShift;
    levelHeight = mapRows << tileShift;
    layerCount = data[p_off++];
    // Each cell holds layerCount + 1 bytes: one per layer plus the flag byte, read elsewhere with
    // a stride of 3.
    int cellBytes = layerCount + 1;
    if (fromFile) {
      tileData = new byte[mapCols*mapRows*cellBytes];
      System.arraycopy(data, p_off, tileData, 0, tileData.length);
    }
    p_off += tileData.length;
    Game.debugValue("_LayersData.length", tileData.length );
    int tss = data[p_off++];
    if (fromFile) {
      // Two bytes per tileset: the even slot is tile pixel height from the data, the odd slot is a
      // column count filled in by loadTilesets.
      tileMetrics = new byte[tss << 1];
      for (int i2 = -1; ++i2 < tss;) {
        tileMetrics[i2 << 1] = data[p_off++];
      }
    } else {
      p_off += tss;
    }
    if (fromFile) {
      // The id bytes are read without moving p_off, which skips them at the line after this block.
      int[] _tIds = new int[tss];
      for (int k=0; k<_tIds.length;) {
        _tIds[k] = data[p_off+k] & 255;
        k++;
      }
      Image[] _tset = new Image[tss];
      if (tilesetIds != null) {
        // reuse tilesets that are already loaded
        for (int i2 = -1; ++i2 < tss;) {
          int _t = -1;
          for (int i3 = -1; ++i3 < tilesetIds.length;) {
            if (_tIds[i2] == tilesetIds[i3]) {
              _t = i3;
              break;
            }
          }
          if (_t >= 0) {
            _tset[i2] = tilesets[_t];
          }
        }
        for (int i4 = -1; ++i4 < tilesets.length;) {
          tilesets[i4] = null;
        }
        tilesets = null;
      }
      // Slots whose id was not already loaded stay null until loadTilesets loads them.
      tilesets = _tset;
      tilesetIds = _tIds;
    }
    p_off += tilesetIds.length;
    int indexCount = data[p_off++] & 255;
    if (fromFile) {
      indexTable = new int[indexCount];
      for (int i = -1; ++i < indexTable.length;) {
        indexTable[i] = data[p_off+i] & 255;
      }
      Game.indexTableHandler.loadSprites(indexTable);
    }
    p_off += indexTable.length;
    // A byte promoted to int and shifted right by 7 with >>> is non-zero only when its high bit is
    // set, so that bit sets or clears flag 4.
    if (data[p_off] >>> 7 == 0)
      flags = (byte)(flags & -5);
    else
      flags = (byte)(flags | 4);
    p_off++;
    // number of commands that follow
    int commandCount = data[p_off];

    // The shared packet buffer is pointed at data so CommandReader can parse the commands in
    // place, skipping p_off + 1 bytes (header plus count byte); its own array is put back
    // afterwards.
    PacketBuffer pcks = Game.packetBuffer;
    byte[] tmp = pcks.buffer;
    pcks.reset();
    pcks = Game.packetBuffer;
    pcks.buffer = data;
    pcks.setLimit(data.length);
    pcks = Game.packetBuffer;
    pcks.skip(p_off + 1);
    HudOverlay.rebuildBackground();
    for (; commandCount > 0; commandCount--) {
      CommandReader.read(CommandReader.NPC, Game.packetBuffer);
    }
    pcks = Game.packetBuffer;
    pcks.buffer = tmp;
    pcks.reset();
    // Returns the offset of the command-count byte, not an offset past the commands.
    return p_off;
  }

  /**
   * Adds tileWidth*2-1 then masks to a tile multiple, giving the screen rounded up plus one spare
   * tile; e.g. width 240 with 16-pixel tiles gives 256. A new buffer always forces a full redraw.
   */
  public static final void resizeBuffers() {
    bufferWidth = GameView.width+tileWidth*2-1 & ~(tileWidth-1);
    bufferHeight = GameView.height+tileHeight*2-1 & ~(tileHeight-1);
    buffer = Image.create(bufferWidth, bufferHeight);
    drawTarget = buffer.getRenderer();
    dirty = true;
  }

  /**
   * Heap-sorts sprites out of the array: each pass draws the root (smallest posY), moves the last
   * live sprite to the root and sifts it down, so sprites lower on screen are drawn over higher
   * ones. The heap order is consumed, but spriteCount is left as it was.
   */
  public static final void drawSprites(GraphicsContext g) {
    int a1 = scrollX;
    int a2 = scrollY;
    Actor[] _a = sprites;
    for (int k3 = spriteCount - 1; k3 >= 0; k3--) {
      int p = 0;
      _a[0].draw(g, a1, a2);
      _a[0] = _a[k3];
      // sift the moved sprite down the heap ordered by posY
      int k = 1;
      while (true) {
        k <<= 1;
        int j = k - 1;
        if (j > k3 - 1) break;
        if (k <= k3 - 1) {
          if (_a[j].posY > _a[k].posY) {
            if (_a[p].posY > _a[k].posY) {
              Actor tmp = _a[k];
              _a[k] = _a[p];
              _a[p] = tmp;
              p = k++;
              continue;
            }
            break;
          }
          if (_a[p].posY <= _a[j].posY) break;
        } else if (_a[p].posY <= _a[j].posY) {
          break;
        }
        Actor tmp = _a[j];
        _a[j] = _a[p];
        _a[p] = tmp;
        p = j;
      }
    }
    // The focus entity's title is drawn after every sprite, and only when both it and the player
    // are in phase 1.
    if (Player.focusEntity != null && Game.player.phase == 1) {
      Actor focus = Player.focusEntity;
      if (focus.phase == 1)
        focus.drawTitle(g, a1, a2);
    }
  }

  /**
   * Draws a w×h source region at dstx,dsty. Untransformed draws are rejected when wholly outside
   * the clip, and only the left and top overhang are trimmed.
   */
  public static final void drawTileClipped(GraphicsContext g, Image img, int dstx, int dsty, int srcx, int srcy, int w, int h, int transform)
  {
    int anchor = 0;
    // A non-zero transform skips every clip test and draws with anchor 20.
    if (transform != 0)
      anchor = 20;
    else {
    int clipx, clipy, clipw, cliph;
    clipx = g.getClipX();
    clipy = g.getClipY();
    clipw = g.getClipWidth();
    cliph = g.getClipHeight();
    int i = srcx >> 31;
    w += srcx * i;
    i = srcy >> 31;
    h += srcy * i;
    i = clipw + clipx;
    if (i < dstx) return;
    if (cliph + clipy < dsty) return;
    if (dstx+w < clipx) return;
    if (dsty+h < clipy) return;
    // E.g. dstx -5, clipx 0, w 16, srcx 32 becomes dstx 0, srcx 37, w 11.
    if (dstx < clipx)
    {
      w -= clipx - dstx;
      srcx += clipx - dstx;
      dstx = clipx;
    }
    if (dsty < clipy)
    {
      h -= clipy - dsty;
      srcy += clipy - dsty;
      dsty = clipy;
    }
    if (w <= 0 || h <= 0) return;
    }
    g.drawImageTransformed(img, srcx, srcy, w, h, transform, dstx, dsty, anchor);
  }

  /**
   * Draws the upper-layer tiles of column x, from start down through 14 rows, that are tall enough
   * to reach up to the start row. It uses screen coordinates (scroll subtracted) straight onto _g
   * rather than the buffer.
   */
  public static final void drawColumn(GraphicsContext _g, int x, int start) {
    if (x < 0 || x > mapCols - 1 || start < 0) return;

    for (int i = -1; ++i < 14;) {
      int row = start + i;
      if (row > mapRows - 1) return;
      int ind = (mapCols * row + x) * 3;
      int tile = tileData[ind + 1] & 255;
      if (tile == 255) continue;
      int set = tileLookup[tile << 1];
      int h = tileMetrics[set << 1] & 255;
      // tall tiles further down may reach up into this cell
      if (h > (i == 0 ? 1 : i) << 4) {
        int index = tileLookup[(tile << 1) + 1];
        int cols = tileMetrics[(set << 1) + 1];
        // The tile is bottom-aligned in its own cell, so an h-pixel tile extends h - tileHeight
        // pixels upward into rows above.
        drawTileClipped(_g, tilesets[set],
          (x << tileShift) - scrollX,
          (row << tileShift) - scrollY + tileHeight - h,
          index % cols << tileShift,
          index / cols * h, tileWidth, h,
          tileData[ind + 2] >> 2 & 3);
        // After one tall tile is drawn, the scan restarts from the next row, so later tall tiles
        // are drawn over it.
        drawColumn(_g, x, row + 1);
        return;
      }
    }
  }

  /**
   * Draws the inclusive tile rectangle x1..x2, y1..y2 into the wrapping buffer, one cell at a
   * time: lower layer, upper layer, then slices of tall tiles from the 13 rows below.
   */
  public static final void drawRegion(GraphicsContext g, int x1, int y1, int x2, int y2)
  {
    if (x2 < 0)x2 = 0;
    // A negative start keeps the same span count; x1 -2, x2 5 becomes 0..7.
    if (x1 < 0) x2 -= x1;
    if (y2 < 0) y2 = 0;
    if (y1 < 0) y2 -= y1;
    if (x1 < 0) x1 = 0;
    if (y1 < 0) y1 = 0;

    int w = mapCols;
    int _ind = (y1 * w + x1) * 3;
    // Bytes to skip from the end of one row's span to the start of the next; for 20 columns and
    // span 3..6 it is (20-1-6+3)*3 = 48.
    int _hind = (w - 1 - x2 + x1)*3;
    // Buffer positions wrap with modulo, so the buffer acts as a ring on both axes.
    int x = (x1 << tileShift) % bufferWidth;
    int y = (y1 << tileShift) % bufferHeight;
    int w2 = x;
    for (; y1 <= y2; y1++) {
      for (int c = x1; c <= x2; c++) {
        if (_ind >= tileData.length) continue;
        int v = tileData[_ind++] & 255;
        if (_ind >= tileData.length) continue;
        int c2 = tileData[_ind++] & 255;
        int cellFlags = tileData[_ind++];
        if (v != 255) {
          int set = tileLookup[v << 1];
          int index = tileLookup[(v << 1) + 1];
          int cols = tileMetrics[(set << 1) + 1];
          // The source row starts h - tileHeight pixels into the tile, so only its bottom
          // tileHeight slice is drawn here.
          int h = tileMetrics[set << 1];
          drawTileClipped(g, tilesets[set],
            x, y, index % cols << tileShift,
            index / cols * h + h - tileHeight, tileWidth, tileHeight, cellFlags & 3);
        }
        if (c2 != 255) {
          int set = tileLookup[c2 << 1];
          int index = tileLookup[(c2 << 1) + 1];
          int cols = tileMetrics[(set << 1) + 1];
          int h = tileMetrics[set << 1] & 255;
          drawTileClipped(g, tilesets[set],
            x, y, index % cols << tileShift,
            index / cols * h + h - tileHeight, tileWidth, tileHeight, cellFlags >> 2 & 3);
        }

        // parts of tall tiles from the cells below that overlap this cell
        int below = _ind - 2;
        for (int _i = 0; ++_i < 14;) {
          below += mapCols * 3;
          if (below >= tileData.length) break;
          v = tileData[below] & 255;
          if (v == 255) continue;
          int set = tileLookup[v << 1];
          int h = tileMetrics[set << 1] & 255;
          // A tile _i rows below is drawn if it is taller than _i*16 pixels, taking the slice _i
          // rows above its base. E.g. with h 48 and tileShift 4, _i 1 uses offset 16 and _i 2 uses
          // offset 0.
          if (h > _i << 4) {
            int cols = tileMetrics[(set << 1) + 1];
            int index = tileLookup[(v << 1) + 1];
            drawTileClipped(g, tilesets[set], x, y, index % cols << tileShift, index / cols * h + h - (_i + 1 << tileShift), tileWidth, tileHeight, tileData[below + 1] >> 2 & 3);
          }
        }
        x += tileWidth;
        if (x >= bufferWidth) {
          x -= bufferWidth;
        }
      }
      _ind += _hind;
      x = w2;
      y += tileHeight;
      if (y >= bufferHeight) {
        y -= bufferHeight;
      }
    }
  }

  /**
   * Inserts into the posY min-heap of at most 50 sprites. When full, inc_ overwrites the last
   * slot; otherwise the actor is dropped.
   */
  public static final void addSprite(Actor actor, boolean inc_) {
    if (inc_) {
      if (spriteCount >= 50) {
        spriteCount = 49;
      }
    } else if (spriteCount >= 50) {
      return;
    }
    int type = actor.type;
    int p = spriteCount;
    Actor[] _a = sprites;
    _a[p] = actor;
    // sift the new sprite up the heap ordered by posY
    for (int _i = p + 1; (_i >>= 1) != 0;) {
      // _i is the 1-based heap index, so the parent's 0-based slot is _i - 1 after halving.
      int parent = _i - 1;
      if (_a[parent].posY <= _a[p].posY) {
        break;
      }
      Actor tmp = _a[parent];
      _a[parent] = _a[p];
      _a[p] = tmp;
      p = parent;
    }
    spriteCount++;
  }

  /**
   * Returns the flag byte's high nibble, or 0 for coordinates off the map.
   */
  public static final int cellAttribute(int c, int r)
  {
    if (c >= 0 && c < mapCols && r >= 0 && r < mapRows) {
      return (tileData[(r * mapCols + c) * 3 + 2] & 255) >>> 4;
    } else {
      return 0;
    }
  }

  public static void clearSprites() {
    for (int i = -1; ++i < sprites.length;) {
      if (sprites[i] != null) {
        sprites[i] = null;
      }
    }
    spriteCount = 0;
  }

  /**
   * Turns the scroll position into a visible tile range. A dirty buffer gets a full redraw;
   * otherwise only columns or rows that entered since the last call are drawn.
   */
  public static final void updateView(GraphicsContext g) {
    int x1 = scrollX >> tileShift;
    int y1 = scrollY >> tileShift;
    int x2 = scrollX+regionWidth >> tileShift;
    int y2 = scrollY+regionHeight >> tileShift;
    if (dirty) {
      dirty = false;
      drawRegion(drawTarget, x1, y1, x2, y2);
      lastLeft = x1;
      lastTop = y1;
      lastRight = x2;
      lastBottom = y2;
    } else {
      // E.g. last 10..25 moving to 11..26 draws only column 26, and moving to 9..24 draws only
      // column 9.
      if (lastLeft != x1 || lastRight != x2) {
        int _x1, _x2;
        if (lastLeft >= x1 && lastRight >= x2) {
          _x1 = x1;
          _x2 = lastLeft - 1;
        } else {
          _x1 = lastRight+1;
          _x2 = x2;
        }
        drawRegion(drawTarget, _x1, y1, _x2, y2);
        lastLeft = x1;
        lastRight = x2;
      }
      if (lastTop != y1 || lastBottom != y2) {
        int _y1, _y2;
        if (lastTop >= y1 && lastBottom >= y2) {
          _y1 = y1;
          _y2 = lastTop-1;
        } else {
          _y1 = lastBottom+1;
          _y2 = y2;
        }
        drawRegion(drawTarget, x1, _y1, x2, _y2);
        lastTop = y1;
        lastBottom = y2;
      }
    }
    // the buffer wraps around, so it may have to be copied in up to four parts
    int rH = regionHeight;
    int rW = regionWidth;
    int _x = scrollX % bufferWidth;
    int _y = scrollY % bufferHeight;
    int _X = (scrollX+rW) % bufferWidth;
    int _Y = (scrollY+rH) % bufferHeight;
    if (_X > _x) {
      if (_Y <= _y) {
        drawTileClipped(g, buffer, 0, 0, _x, _y, rW, rH-_Y, 0);
        drawTileClipped(g, buffer, 0, rH-_Y, _x, 0, rW, _Y, 0);
      } else
        drawTileClipped(g, buffer, 0, 0, _x, _y, rW, rH, 0);
    } else {
      if (_Y <= _y) {
        // E.g. buffer 256, scrollX 200, width 240: _x 200, _X 184, so 56 pixels come from buffer x
        // 200 and 184 from buffer x 0, drawn at screen x 56.
        int _W = rW-_X;
        int _H = rH-_Y;
        drawTileClipped(g, buffer, 0, 0, _x, _y, _W, _H, 0);
        drawTileClipped(g, buffer, 0, _H, _x, 0, _W, _Y, 0);
        drawTileClipped(g, buffer, _W, 0, 0, _y, _X, _H, 0);
        drawTileClipped(g, buffer, _W, _H, 0, 0, _X, _Y, 0);
      } else {
        drawTileClipped(g, buffer, 0, 0, _x, _y, rW-_X, rH, 0);
        drawTileClipped(g, buffer, rW-_X, 0, 0, _y, _X, rH, 0);
      }
    }
  }

  /**
   * Moves the scroll to centre the actor on screen, skipping any axis locked by centerView (flags
   * 1 and 2).
   */
  public static final void followSprite(Actor actor, boolean snap) {
    int target = actor.posX - GameView.width/2;
    int dx = target - scrollX;

    target = actor.posY - GameView.height/2;
    int dy = target - scrollY;
    int _dx = 0, _dy = 0;
    // Snapping jumps the whole distance without clamping and forces a full redraw.
    if (snap) {
      dirty = true;
      if ((flags & 1) == 0) {
        scrollX += dx;
      }
      if ((flags & 2) == 0) {
        scrollY += dy;
      }
    } else {
      if ((flags & 1) == 0) {
        // Eased moves are clamped so the view never leaves the level: 0 to levelWidth minus screen
        // width.
        _dx = scrollX + easeStep(dx, dx < 0 ? -12 : 12);
        if (_dx < 0) _dx = 0; else
        if (_dx > levelWidth - GameView.width) {
          _dx = levelWidth - GameView.width;
        }
        scrollX = _dx;
      }
      if ((flags & 2) == 0) {
        _dy = easeStep(dy, dy < 0 ? -12 : 12);
        _dy += scrollY;
        // While shakeFrames is positive, each call adds ±12 vertically (+12 on odd counts), before
        // the clamp.
        if (shakeFrames > 0) {
          _dy += shakeFrames % 2 == 1 ? 12 : -12;
          shakeFrames--;
        }
        if (_dy < 0) _dy = 0; else
        if (_dy > levelHeight - GameView.height) {
          _dy = levelHeight - GameView.height;
        }
        scrollY = _dy;
      }
    }
  }

  /**
   * Drops the three tile arrays before a new load, then requests garbage collection and yields.
   */
  public static final void releaseData() {
    tileData = null;
    tileLookup = null;
    tileMetrics = null;
    DeviceInfo.collectGarbage();
    Thread.yield();
  }

  /**
   * After a full load, loads tileset images, fills column counts, builds tileLookup and centres
   * the view. Every call snaps the camera to the player.
   */
  public static final void loadTilesets() {
    if ((flags & 8) != 0) {
      tilesets = Game.loadImages("/mi", tilesets, tilesetIds, 1);
      Game.loadedImageCount += tilesetIds.length;
      for (int i = -1; ++i < tilesets.length;) {
        // Column count per tileset is image width in tiles.
        tileMetrics[(i << 1) + 1] = (byte)(tilesets[i].getWidth() >> tileShift);
      }
      // running total of tiles per tileset
      int[] totals = new int[tilesets.length];
      int offset = 0;
      for (int i = -1; ++i < tilesets.length;) {
        offset = i - 1 >= 0 ? totals[i-1] : offset;
        int h = tilesets[i].getHeight();
        // E.g. a 128×64 set with 16-pixel tiles holds 8×4 = 32 tiles, and a 64×96 set with
        // 32-pixel tiles holds 4×3 = 12, giving totals 32, 44.
        totals[i] = h/(tileMetrics[i << 1] & 255) *
          tileMetrics[(i << 1) + 1] + offset;
      }
      // Two bytes per global tile id: tileset index and local index. With totals 32, 44, id 35
      // maps to set 1, local 3. Ids at or past the last total match no set and stay 0.
      tileLookup = new byte[totals[totals.length-1] << 1];
      for (int i2 = -1; ++i2 < tileLookup.length;) {
        int t_cs = 0;
        for (int i3 = -1; ++i3 < totals.length;) {
          if (i2 < totals[i3]) {
            t_cs = i3;
            tileLookup[i2 << 1] = (byte)t_cs;
            if (t_cs == 0) {
              tileLookup[(i2 << 1) + 1] = (byte)i2;
            } else {
              tileLookup[(i2 << 1) + 1] = (byte)(i2 - totals[t_cs - 1]);
            }
            break;
          }
        }
      }
      centerView();
      Game.indexTableHandler.loadImages(indexTable);
    } else {
      Game.loadedImageCount += tilesetIds.length;
    }
    followSprite(Game.player, true);
    DeviceInfo.collectGarbage();
    Thread.yield();
  }

  /**
   * Centres a level smaller than the screen by making the scroll negative, and locks that axis.
   * Otherwise the region is the full screen and the lock is cleared.
   */
  public static final void centerView() {
    if ((mapCols << tileShift) <= GameView.width) {
      regionWidth = mapCols << tileShift;
      // E.g. screen 240 with 10 16-pixel columns gives region 160 and scrollX -40.
      scrollX = (GameView.width-regionWidth >> 1) * -1;
      flags |= 1;
    } else {
      regionWidth = GameView.width;
      flags &= -2;
    }
    if ((mapRows << tileShift) <= GameView.height)
    {
      regionHeight = mapRows << tileShift;
      scrollY = (GameView.height-regionHeight >> 1) * -1;
      flags |= 2;
    } else {
      regionHeight = GameView.height;
      flags &= -3;
    }
  }

  public static int tileWidth;
  public static int tileHeight;
  public static int mapCols;
  public static int mapRows;
  /**
   * Byte 0 is the lower-layer tile, byte 1 the upper layer (255 means empty), byte 2 holds lower
   * transform bits 0-1, upper bits 2-3 and the attribute in bits 4-7.
   */
  public static byte[] tileData;//three bytes per cell
  public static byte[] tileMetrics;
  public static byte[] tileLookup;
  public static int regionWidth;
  public static int regionHeight;

  /**
   * Bit 1 locks X, bit 2 locks Y, bit 4 comes from the level flag byte, bit 8 marks a full load.
   */
  public static byte flags;
  public static int scrollX;
  public static int scrollY;
  public static int levelWidth;
  public static int levelHeight;
  public static int[] tilesetIds;
  public static Image[] tilesets;
  public static int[] indexTable;
  public static int layerCount;
  public static int spriteCount;
  public static Image buffer;
  public static int bufferWidth;
  public static int bufferHeight;
  public static GraphicsContext drawTarget;
  public static int tileShift;
  /**
   * Min-heap on posY, used from index 0 up to spriteCount.
   */
  public static Actor[] sprites = new Actor[50];

  /**
   * Tile range last drawn into the buffer, compared by updateView to find new strips.
   */
  public static int lastLeft;
  public static int lastRight;
  public static int lastTop;
  public static int lastBottom;
  public static boolean dirty;
  public static int shakeFrames;
}
