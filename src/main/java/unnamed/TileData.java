/*
 * Loads a binary sprite description from a stream into parallel tables, then draws and measures
 * the composite shapes those tables describe. read fills each table only when its bit in flags is
 * set. setLayer must supply the SpriteBank before anything is drawn, and compact must be chosen
 * before read, because it fixes the record size. Drawing runs from drawEntry to drawGroup, which
 * calls drawSubEntry for each record in a packed list. Each record either recurses into another
 * group or reaches drawPiece, which loads the image from the bank on demand. Bounds follow the
 * same path: getEntryBounds calls computeBounds, which unions getBounds over the records.
 * Transforms are codes 0–7, combined through SYMMETRY.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TileData {
  // Composition table of the eight flip/rotate transforms: SYMMETRY[inner][outer].
  public static final byte[][] SYMMETRY = 
  {
    { 0, 1, 2, 3, 4, 5, 6, 7 },
    { 1, 0, 3, 2, 5, 4, 7, 6 },
    { 2, 3, 0, 1, 6, 7, 4, 5 },
    { 3, 2, 1, 0, 7, 6, 5, 4 },
    { 4, 6, 5, 7, 0, 2, 1, 3 },
    { 5, 7, 4, 6, 1, 3, 0, 2 },
    { 6, 4, 7, 5, 2, 0, 3, 1 },
    { 7, 5, 6, 4, 3, 1, 2, 0 },
  };
  
  public int flags;
  public byte[] pairBytes;
  public short[] indices;
  public byte[] packedData;
  public short[] packedOffsets;
  public short[] hitOffsets;
  public byte[] hitBoxes;
  // Packed entries take 6 bytes each when set, 4 bytes otherwise.
  public boolean compact = true;
  public byte[] subBlocks;
  public short[] subBlockOffsets;
  public byte[] subBlockExtra;
  public byte[] entryData;
  public short[] entryOffsets;
  public byte[] entryExtra;
  public byte[] groupData;
  public short[] groupOffsets;
  public byte[] groupExtra;
  public short[] groupExtraOffsets;
  public byte[] groupExtraBytes;
  public Image[] elements;
  public byte[] [] extraData;
  public Image[] [] elementGrid = null;

  public SpriteBank layer;
  public int layerIndex;

  /**
   * Piece index i has its image number, source x and source y at indices[3i..3i+2], and its width
   * and height at pairBytes[2i..2i+1]. For i = 5, that is indices[15..17] and pairBytes[10..11].
   * All of these are scaled by shifting left by shift, so shift 1 doubles them.
   */
  public final void drawPiece(GraphicsContext graphicsContext, int index, int x, int y, int sym, int shift)
  {
    int index2 = index << 1;
    int offset = index + index2;

	Image img;
    if (shift > 0) 
	{
		int idx = indices[offset];
		// Images are loaded from the bank only when first needed, and sizes[idx] records the frame
		// in which the image was last used.
		if (this.layer.images[idx] == null) 
			layer.readImages(new int[]{idx});
		
      img = this.layer.images[idx];
		this.layer.sizes[idx]= GameView.frameCount;
    }
    else
    {
      int idx = indices[offset];
      if (this.layer.images[idx] == null) 
			layer.readImages(new int[]{idx});

      img = this.layer.images[idx];
      this.layer.sizes[idx]= GameView.frameCount;
    }

    int width, height, sourceX, sourceY;
    if (img == null) {
      width = height = sourceX = sourceY = 0;
    } else {
      width = (((int)pairBytes[index2] & 0xFF) << shift);
      height = (((int)pairBytes[index2 + 1] & 0xFF) << shift);
      sourceX = (indices[(index + index2) + 1] << shift);
      sourceY = (indices[(index + index2) + 2] << shift);
    }

    // If the bank still has no image after loading, nothing is drawn.
    if (img != null)
    TileScroller.drawTileClipped(graphicsContext, img, x, y, 
                                                sourceX, sourceY, 
                                                width, height, 
                                                sym);
  }

  /**
   * Entry records are five bytes: [0] low index, [1] flags, [2] x offset, [3] y offset, [4]
   * transform in the low nibble and high index bits in 0xE0. The entry is drawn as a group at x -
   * (width ± dx), with the transform combined with sym.
   */
  public final void drawEntry(GraphicsContext graphicsContext, int index, int entry, int x, int y, int sym, int width, int height, int shift, byte[] extraBytes)
  {
    // Stamps this object's slot in the bank with the current frame each time an entry is drawn.
    layer.useCounts[this.layerIndex]= GameView.frameCount;

    int offset = (entryOffsets[index] + entry);
    int index2 = (offset << 2) + offset;

    int idx;
    // For example, byte 0 = 0x10 and byte 4 = 0x43 give idx 0x10 | 0x200 = 528 when flag 0x20000
    // is set, and transform 3.
    if ((flags & 0x00020000) != 0)
      idx = (int)entryData[index2] & 0xFF | (((int)entryData[index2 + 4] & 0xE0) << 3);
    else
      idx = (int)entryData[index2] & 0xFF;

    int xOff = width;
    // With sym bit 1 the x offset is added instead of subtracted, and with bit 0 the y offset is;
    // the other bits of sym are ignored here.
    if ((sym & 0x2) != 0) {
      xOff += (int)entryData[index2 + 2];
    } else {
      xOff -= (int)entryData[index2 + 2];
    }

    int yOff = height;
    if ((sym & 0x1) != 0) {
      yOff += (int)entryData[index2 + 3];
    } else {
      yOff -= (int)entryData[index2 + 3];
    }

    drawGroup(graphicsContext, idx, x - xOff, y - yOff, (int)SYMMETRY[((int)entryData[index2 + 4]) & 0xF][sym], shift, extraBytes);
  }

  /**
   * Draws record `entry` of packed list `index`. attr bits 0–2 hold a transform, 0x08 makes the
   * target a group drawn recursively, 0x10 redirects through the sub-block table, and 0xE0
   * supplies index bits 8–10 when flag 0x200 is set.
   */
  public final void drawSubEntry(GraphicsContext gc, int index, int entry, int x, int y, int sym, int shift, byte[] extraBytes)
  {
    int offset;
    if (!this.compact)
      offset = (packedOffsets[index] + entry) << 2;
    else
      offset = (packedOffsets[index] + entry) * 6;

    int idx = ((int)packedData[offset] & 0xFF);
    int attr = (int)packedData[offset + 3];
    if (this.compact)
      attr = (int)packedData[offset + 5];
    if ((flags & 0x00000200) != 0)
      idx |= ((attr & 0xE0) << 3);

    int dx,dy;
    if (!this.compact)
    {
		dx = ((int)packedData[offset + 1]) << shift;
		dy = ((int)packedData[offset + 2]) << shift;
    }
    else
    {
		dx = ((short)(((int)packedData[offset + 1] & 0xFF) << 8 | ((int)packedData[offset + 2] & 0xFF))) << shift;
		dy = ((short)(((int)packedData[offset + 3] & 0xFF) << 8 | ((int)packedData[offset + 4] & 0xFF))) << shift;
    }

    // Sub-block records are [index, dx, dy, flags], four bytes each. extraBytes chooses which
    // record of the list is used, through the byte that subBlockExtra gives for this list, and
    // flags bit 0 skips drawing entirely.
    if ((attr & 0x0010) != 0)
    {
      int extOffset = 0;
      if (extraBytes != null)
        extOffset = (int)extraBytes[subBlockExtra[idx]];
      offset = (subBlockOffsets[idx] + extOffset) << 2;

      if ((subBlocks[offset + 3] & 0x01) != 0)
        return;

      dx += ((int)subBlocks[offset + 1] << shift);
      dy += ((int)subBlocks[offset + 2] << shift);

      idx = (int)subBlocks[offset] & 0xFF;
      // The high bits are applied if either flag 0x200 or 0x20000 is set.
      if ((flags & 0x00020200) != 0)
        idx |= (((int)subBlocks[offset + 3] & 0xE0) << 3);
    }

    // Places the offset by the outer transform. Codes 0–3 keep the axes, with bit 1 negating dx
    // and bit 0 negating dy. Codes 4–7 swap the axes, giving (+dy,+dx), (-dy,+dx), (+dy,-dx),
    // (-dy,-dx).
    switch (sym) 
	  {
      case 0 :
        x += dx;
        y += dy;
        break;
      case 1 :
        x += dx;
        y -= dy;
        break;
      case 2 :
        x -= dx;
        y += dy;
        break;
      case 3 :
        x -= dx;
        y -= dy;
        break;
      case 4 :
        x += dy;
        y += dx;
        break;
      case 5 :
        x -= dy;
        y += dx;
        break;
      case 6 :
        x += dy;
        y -= dx;
        break;
      case 7 :
        x -= dy;
        y -= dx;
    }

    if ((attr & 0x0008) != 0)
    {
      drawGroup(gc, idx, x, y, (int)SYMMETRY[(attr & 0x07)][sym], shift, extraBytes);
    }
    else
    {
      int flip = attr & 0x07;
      offset = idx << 1;
      int offsetX = ((int)pairBytes[offset] & 0xFF) << shift;
      int offsetY = ((int)pairBytes[offset + 1] & 0xFF) << shift;

      // Transforms 4–7 swap axes, so the piece's width and height trade places before the origin
      // shift below.
      if (flip > 3) {
        offsetX ^= offsetY;
        offsetY ^= offsetX;
        offsetX ^= offsetY;
      }

      // On a negated axis the origin moves back by the piece's extent, so the drawn image covers
      // the same area as before mirroring. With sym 2 and a width of 16, x drops by 16.
      switch (sym) {
        case 0 :
          break;
        case 1 :
          y -= offsetY;
          break;
        case 2 :
          x -= offsetX;
          break;
        case 3 :
          x -= offsetX;
          y -= offsetY;
          break;
        case 4 :
          break;
        case 5 :
          x -= offsetY;
          break;
        case 6 :
          y -= offsetX;
          break;
        case 7 :
          x -= offsetY;
          y -= offsetX;
      }

      drawPiece(gc, idx, x, y, (int)SYMMETRY[flip][sym], shift);
    }
  }

  public final void drawGroup(GraphicsContext gc, int index, int x, int y, int sym, int shift, byte[] extraBytes)
  {
    int count = getLayerCount(index);

    // Counts up from zero; for a list index whose two offsets are equal, nothing is drawn.
    for (int i = -1; ++i < count; )
      drawSubEntry(gc, index, i, x, y, sym, shift, extraBytes);
  }

  public void read(InputStream inputStream)
  throws IOException
  {
    // Arrays are read whole: a stream may hand out fewer bytes per call than asked for.
    DataInputStream data = new DataInputStream(inputStream);
    short version = (short)((inputStream.read() & 0xFF) << 8 | 
                            (inputStream.read() & 0xFF));

    // A version other than 2 is only reported, and parsing continues.
    if (version != 2)
      System.out.println("ERROR: Invalid XEditor version !");

    // Flags are read as a big-endian 32-bit value, and every section below is read only if its bit
    // is set, in this fixed order.
    flags = (inputStream.read() & 0xFF) << 24
          | (inputStream.read() & 0xFF) << 16
          | (inputStream.read() & 0xFF) << 8
          | (inputStream.read() & 0xFF);

    // Piece section: the count is 16-bit when flag 0x200 is set and otherwise one byte, followed
    // by three shorts per piece (only with flag 0x2) and then two size bytes per piece.
    if ((flags & 0x00000001) != 0)
    {
      int length;
      if ((flags & 0x00000200) != 0)
        length = ((inputStream.read() & 0xFF) << 8) | 
                  (inputStream.read() & 0xFF);
      else
        length = (inputStream.read() & 0xFF);

      if ((flags & 0x00000002) != 0)
      {
        indices = new short[(length * 3)];
        readShorts(inputStream, indices, 0, indices.length);
      }

      pairBytes = new byte[(length * 2)];
      data.readFully(pairBytes, 0, pairBytes.length);
    }

    if ((flags & 0x00000100) != 0)
    {
      int length;
      if ((flags & 0x00020000) != 0)
        length = ((inputStream.read() & 0xFF) << 8) | 
                  (inputStream.read() & 0xFF);
      else
        length = (inputStream.read() & 0xFF);

      if (length > 0)
      {
        // Each section holds count+1 offsets, so list i spans offsets[i] to offsets[i+1] and the
        // last offset is the total record count. For example, {0,2,5,9} gives three lists and 9
        // records, which is 54 bytes in compact mode.
        packedOffsets = new short[(length + 1)];
        for (int i = -1; ++i < packedOffsets.length; )
          packedOffsets[i] = (short)((inputStream.read() & 0xFF) << 8 | (inputStream.read() & 0xFF));

        if (!this.compact)
          packedData = new byte[(packedOffsets[(packedOffsets.length - 1)] * 4)];
        else
          packedData = new byte[(packedOffsets[(packedOffsets.length - 1)] * 6)];

        data.readFully(packedData, 0, packedData.length);

        if ((flags & 0x00000400) != 0)
        {
          hitOffsets = new short[length + 1];
          for (int i = -1; ++i < hitOffsets.length; )
            hitOffsets[i] = (short)((inputStream.read() & 0xFF) << 8 | (inputStream.read() & 0xFF));

          hitBoxes = new byte[(hitOffsets[(hitOffsets.length - 1)] << 2)];
          data.readFully(hitBoxes, 0, hitBoxes.length);
        }

        if ((flags & 0x00000800) != 0)
        {
          // Unlike the lists before it, the sub-block count is always a single byte.
          length = ((inputStream.read() & 0xFF));
          if (length > 0)
          {
            subBlockOffsets = new short[length + 1];
            for (int i = -1; ++i < subBlockOffsets.length; )
              subBlockOffsets[i] = (short)((inputStream.read() & 0xFF) << 8 | (inputStream.read() & 0xFF));

            subBlocks = new byte[(subBlockOffsets[(subBlockOffsets.length - 1)] * 4)];
            data.readFully(subBlocks, 0, subBlocks.length);

            // One selector byte per sub-block list, used by drawSubEntry to pick a variant through
            // extraBytes.
            if ((flags & 0x00001000) != 0)
            {
              subBlockExtra = new byte[length];
              data.readFully(subBlockExtra, 0, subBlockExtra.length);
            }
          }
        }
      }
    }

    // Entry lists use five-byte records, and their count is 16-bit when flag 0x2000000 is set.
    if ((flags & 0x00010000) != 0)
    {
      int length;
      if ((flags & 0x02000000) != 0)
        length = (((inputStream.read() & 0xFF)) << 8) | (inputStream.read() & 0xFF);
      else
        length = (inputStream.read() & 0xFF);

      if (length > 0)
      {
        entryOffsets = new short[(length + 1)];
        for (int i = -1; ++i < entryOffsets.length; )
          entryOffsets[i] = (short)((inputStream.read() & 0xFF) << 8 | (inputStream.read() & 0xFF));

        entryData = new byte[(entryOffsets[(entryOffsets.length - 1)] * 5)];
        data.readFully(entryData, 0, entryData.length);

        if ((flags & 0x00040000) != 0)
        {
          entryExtra = new byte[(length * 5)];
          data.readFully(entryExtra, 0, entryExtra.length);
        }
      }
    }

    // Group lists use two-byte records, with an always 16-bit count; their optional extras have an
    // 8-bit count, plus one selector byte per extra list when flag 0x8000000 is set.
    if ((flags & 0x01000000) != 0)
    {
      int length = (((inputStream.read() & 0xFF)) << 8) | (inputStream.read() & 0xFF);
      if (length > 0)
      {
        groupOffsets = new short[(length + 1)];
        for (int i = -1; ++i < groupOffsets.length; )
          groupOffsets[i] = (short)((inputStream.read() & 0xFF) << 8 | (inputStream.read() & 0xFF));

        groupData = new byte[(groupOffsets[(groupOffsets.length - 1)] * 2)];
        data.readFully(groupData, 0, groupData.length);
      }

      if ((flags & 0x04000000) != 0)
      {
        length = (inputStream.read() & 0xFF);
        if (length > 0)
        {
          groupExtraOffsets = new short[(length + 1)];
          for (int i = -1; ++i < groupExtraOffsets.length; )
            groupExtraOffsets[i] = (short)((inputStream.read() & 0xFF) << 8 | (inputStream.read() & 0xFF));

          groupExtra = new byte[(groupExtraOffsets[(groupExtraOffsets.length - 1)] * 2)];
          data.readFully(groupExtra, 0, groupExtra.length);

          if ((flags & 0x08000000) != 0)
          {
            groupExtraBytes = new byte[length];
            data.readFully(groupExtraBytes, 0, groupExtraBytes.length);
          }
        }
      }
    }

    // Each item is a 16-bit length followed by that many raw bytes. elements is sized to match but
    // left with null slots.
    if ((flags & 0x00000004) != 0)
    {
      int length = (inputStream.read() & 0xFF);
      if (length > 0)
      {
        elements = new Image[length];
        extraData = new byte[length] [];

        for (int i = -1; ++i < length; )
        {
          int extLength = ((inputStream.read() & 0xFF) << 8) | 
                            (inputStream.read() & 0xFF);

          extraData[i] = new byte[extLength];
          data.readFully(extraData[i], 0, extraData[i].length);
        }
      }
    }
  }

  /**
   * Skips pos shorts and then reads length big-endian shorts into the array starting at slot 0.
   */
  public void readShorts(InputStream inputStream, short[] shorts, int pos, int length)
  throws IOException
  {
    inputStream.skip(pos << 1);
		
    for (int i = 0; i < length; i++)
      shorts[i] =(short)((inputStream.read() << 8)  + inputStream.read());
  }

  public void setLayer(SpriteBank bank, int layerIndex)
  {
    this.layer = bank;
    this.layerIndex = layerIndex;
  }

  public final int getEntryCount(int index)
  {
    return (entryOffsets[(index + 1)] - entryOffsets[index]);
  }

  /**
   * Returns byte 1 of the five-byte entry record, unsigned.
   */
  public final int getEntryFlags(int index, int entry)
  {
    index = (entryOffsets[index] + entry);
    index = (index + (index << 2));

    return (int)entryData[index + 1] & 0xFF;
  }

  /**
   * Group records are [index, flags]. If flags bit 0 is set, the index is replaced by the record
   * from extra list linkIndex picked through extraBytes, and -1 is returned if that record also
   * has bit 0. For example, index 5 with flags 0x20 under flag 0x2000000 gives 5 | 0x100 = 261.
   */
  public final int getLinkedIndex(int index, int entry, byte[] extraBytes)
  {
    int offset = (groupOffsets[index] + entry) << 1;

    int linkIndex = (int)groupData[offset] & 0xFF;
    byte linkFlags = groupData[offset + 1];
    if ((linkFlags & 0x01) != 0)
    {
      int extOffset = 0;
      if (extraBytes != null)
        extOffset = extraBytes[groupExtraBytes[linkIndex]];

      offset = (groupExtraOffsets[linkIndex] + extOffset) << 1;
      linkFlags = groupExtra[offset + 1];
      linkIndex = (int)groupExtra[offset] & 0xFF;

      if (((int)linkFlags & 0x01) != 0) {
        return -1;
      }
    }
    if ((flags & 0x02000000) != 0)
      return linkIndex | ((linkFlags & 0xE0) << 3);
    else
      return linkIndex;
  }

  /**
   * Without the group section this ignores index and returns the number of entry lists.
   */
  public final int getGroupCount(int index)
  {
    if ((flags & 0x01000000) != 0)
      return (groupOffsets[(index + 1)] - groupOffsets[index]);
    else
      return (entryOffsets.length - 1);
  }

  /**
   * Same record decoding as drawEntry. Here idx is the transform code, x and y are the anchor
   * offsets, and subBlock is passed to computeBounds, where -1 means the union of all records.
   */
  public final void getEntryBounds(int[] bounds, int index, int entry, int subBlock, int idx, int x, int y)
  {
     int offset = (entryOffsets[index] + entry);
     int index2 = (offset << 2) + offset;

     int subIndex;

     if ((flags & 0x00020000) != 0)
        subIndex = ((int)entryData[index2] & 0xFF) | (((int)entryData[index2 + 4] & 0xE0) << 3);
     else
        subIndex = (int)entryData[index2] & 0xFF;

     int xOff = x;
     if ((idx & 0x2) != 0) {
        xOff += entryData[index2 + 2];
     } else {
        xOff -= entryData[index2 + 2];
     }

     int yOff = y;
     if ((idx & 0x1) != 0) {
        yOff += entryData[index2 + 3];
     } else {
        yOff -= entryData[index2 + 3];
     }

     computeBounds(bounds, subIndex, subBlock, (int)SYMMETRY[((int)entryData[index2 + 4]) & 0xF][idx], xOff, yOff);
  }

  /**
   * A group record takes the union of its child's records with no transform. A piece record takes
   * its stored offset plus the unscaled piece size.
   */
  public final void getBounds(int[] bounds, int index, int subIndex)
  {
    int offset = (packedOffsets[index] + subIndex) << 2;
    if (this.compact)
      offset = (packedOffsets[index] + subIndex) * 6;
    int idx = (int)packedData[offset] & 0xFF;
    int attr = (int)packedData[offset + 3] & 0xFF;
    if (this.compact)
      attr = (int)packedData[offset + 5] & 0xFF;

    if ((flags & 0x00000200) != 0)
      idx |= ((attr & 0xE0) << 3);

    if ((attr & 0x0008) != 0)
      computeBounds(bounds, idx, -1, 0, 0, 0);
    else
    {
      bounds[0] = getOffsetX(index, subIndex);
      bounds[1] = getOffsetY(index, subIndex);
      bounds[2] = (bounds[0] + getWidth(index, subIndex));
      bounds[3] = (bounds[1] + getHeight(index, subIndex));
    }
  }

  /**
   * Bounds are [left, top, right, bottom]. A hit box has signed x and y and unsigned w and h, and
   * bits 0 and 1 of idx mirror the y and x axes. For a box with x = -4 and w = 16 at x = 0, code 0
   * gives left -4 and right 12, while code 2 gives x = 12, so left is -12 and right is 4.
   */
  public final void computeBounds(int[] bounds, int index, int subIndex, int idx, int x, int y)
  {
    if (subIndex != -1)
    {
      subIndex = hitOffsets[index] + subIndex;
      // A sub-index past the end of the list's hit boxes yields all-zero bounds.
      if (hitOffsets[(index + 1)] <= subIndex)
        bounds[3] = (bounds[2] = (bounds[1] = (bounds[0] = 0)));
      else
      {
        subIndex <<= 2;

        int boxX = hitBoxes[subIndex];
        int boxY = hitBoxes[subIndex + 1];
        int boxW = hitBoxes[subIndex + 2] & 0xFF;
        int boxH = hitBoxes[subIndex + 3] & 0xFF;

        if ((idx & 0x1) != 0)
          y += (boxY + boxH);
        else
          y -= boxY;

        if ((idx & 0x2) != 0)
          x += (boxX + boxW);
        else
          x -= boxX;

        bounds[0] = (-x);
        bounds[1] = (-y);
        bounds[2] = (bounds[0] + boxW);
        bounds[3] = (bounds[1] + boxH);
      }
    }
    else
    {
      // The union starts from the empty box at (0,0), so the result always contains the origin.
      int x1 = 0;
      int y1 = 0;
      int w = 0;
      int h = 0;

      int count = getLayerCount(index);

      for (int i = -1; ++i < count; )
      {
        // getBounds overwrites the shared array, and may do so through a nested computeBounds, so
        // each result is folded in before the next call.
        getBounds(bounds, index, i);
        if (bounds[0] < x1)
        {
          w = (w + x1) - bounds[0];
          x1 = bounds[0];
        }
        if (bounds[1] < y1)
        {
          h = (h + y1) - bounds[1];
          y1 = bounds[1];
        }

        if (bounds[2] > x1 + w)
          w = bounds[2] - x1;
        if (bounds[3] > y1 + h)
          h = bounds[3] - y1;
      }

      if ((idx & 0x1) != 0)
        y += (y1 + h);
      else
        y -= y1;

      if ((idx & 0x2) != 0)
        x += (x1 + w);
      else
        x -= x1;

      bounds[0] = (-x);
      bounds[1] = (-y);
      bounds[2] = (bounds[0] + w);
      bounds[3] = (bounds[1] + h);
    }
  }

  /**
   * Number of records in packed list index, taken from two adjacent offsets.
   */
  public final int getLayerCount(int index)
  {
    return (packedOffsets[(index + 1)] - packedOffsets[index]);
  }

  public final int getOffsetX(int index, int subIndex)
  {
    int offset = ((packedOffsets[index] + subIndex) << 2);
    if (this.compact)
      offset = ((packedOffsets[index] + subIndex) * 6);

    // Compact records store a signed 16-bit big-endian offset, and the others store a signed byte.
    return this.compact ? (short)(((int)packedData[offset + 1] & 0xFF) << 8 | ((int)packedData[offset + 2] & 0xFF)) : (int)packedData[offset + 1];
  }

  public final int getOffsetY(int index, int subIndex)
  {
    int offset = ((packedOffsets[index] + subIndex) << 2);
    if (this.compact)
      offset = ((packedOffsets[index] + subIndex) * 6);

    return this.compact ? (short)(((int)packedData[offset + 3] & 0xFF) << 8 | ((int)packedData[offset + 4] & 0xFF)) : (int)packedData[offset + 2];
  }

  public final int getWidth(int index, int subIndex)
  {
    int offset = (packedOffsets[index] + subIndex) << 2;
    if (this.compact)
      offset = (packedOffsets[index] + subIndex) * 6;
    int tileIndex;

    if (!this.compact)
      tileIndex = (int)packedData[offset] & 0xFF;
    else
      tileIndex = (int)packedData[offset] & 0xFF;

    int attr = (int)packedData[offset + 3] & 0xFF;
    if (this.compact)
      attr = (int)packedData[offset + 5] & 0xFF;

    if ((flags & 0x00000200) != 0)
      tileIndex |= ((attr & 0xE0) << 3);

    // Returns the unscaled width byte of the tile that the record points at, including high index
    // bits under flag 0x200.
    return (int)pairBytes[tileIndex << 1] & 0xFF;
  }

  public final int getHeight(int index, int subIndex)
  {
    int offset = (packedOffsets[index] + subIndex) << 2;
    if (this.compact)
      offset = (packedOffsets[index] + subIndex) * 6;
    int tileIndex;

    if (!this.compact)
      tileIndex = (int)packedData[offset] & 0xFF;
    else
      tileIndex = (int)packedData[offset] & 0xFF;

    int attr = (int)packedData[offset + 3] & 0xFF;
    if (this.compact)
      attr = (int)packedData[offset + 5] & 0xFF;

    if ((flags & 0x00000200) != 0)
      tileIndex |= ((attr & 0xE0) << 3);

    return (int)pairBytes[(tileIndex << 1) + 1] & 0xFF;
  }
}
