/*
 * Pooled scene entity that carries a pixel position, a PathWalker animation, optional stats, a
 * chain of child actors, single attached actors and floating number popups. readFrom builds an
 * actor from a packet. update runs once per frame: it dispatches on flagBits, moves the actor and
 * advances its animation. draw renders the sprite with its name, bars, icons, attachments and
 * popups. Flag bit 2 is the live marker: setKind sets it, update does nothing without it, and the
 * target, mount, effect, weapon, shadow and children are dropped once their bit 2 clears. Movement
 * runs from moveTo (PathFinder waypoint) through handleInput to moveStep (velocity against tile
 * probes), and acquire and release recycle actors through the static freeList.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * Behaviour is chosen by bits of flagBits rather than by subclasses. Bits 4, 8 and 65536 come from
 * applyMode or from the flags passed to readFrom, and they route update through the full per-frame
 * path. Bits 16, 128, 256, 512, 1024, 2048, 8192, 16384 and 32768 each select one narrower
 * handler.
 */
public class Actor {
   /**
    * Picks one of four cursor cells from a ten-frame cycle of GameView.frameCount. Frames 0-2 use
    * source x 520, 3-5 use 546, 6-7 use 572, and 8-9 use the 572 cell again with a final argument
    * of 2 instead of 0. For example, frameCount 13 gives 13 % 10 = 3, so the 546 cell is drawn. A
    * negative frameCount gives a negative remainder, which lands in default and draws nothing.
    */
   public static void drawCursor(GraphicsContext canvas, int x, int y) {
      switch (GameView.frameCount % 10) {
         case 0:
         case 1:
         case 2:
            TileScroller.drawTileClipped(canvas, Game.getImage(2), x, y, 520, 0, 26, 24, 0);
            break;
         case 3:
         case 4:
         case 5:
            TileScroller.drawTileClipped(canvas, Game.getImage(2), x, y, 546, 0, 26, 24, 0);
            break;
         case 6:
         case 7:
            TileScroller.drawTileClipped(canvas, Game.getImage(2), x, y, 572, 0, 26, 24, 0);
            break;
         case 8:
         case 9:
            TileScroller.drawTileClipped(canvas, Game.getImage(2), x, y, 572, 0, 26, 24, 2);
            break;
         default:
            break;
      }
   }

   /**
    * Draws the text four times in colour 0, each copy shifted one pixel left, right, up or down,
    * and then draws it once in fgColor at the exact point, so the glyphs get a one-pixel border.
    * The canvas is left set to fgColor when the method returns.
    */
   public static void drawOutlinedText(GraphicsContext canvas, int x, int y, String text, int fgColor, int anchor) {
      canvas.setColor(0);
      canvas.drawTextAligned(text, x + 1, y, anchor);
      canvas.drawTextAligned(text, x - 1, y, anchor);
      canvas.drawTextAligned(text, x, y + 1, anchor);
      canvas.drawTextAligned(text, x, y - 1, anchor);
      canvas.setColor(fgColor);
      canvas.drawTextAligned(text, x, y, anchor);
   }

   /**
    * Head of the pool of released actors, chained through nextFree. acquire pops from it, release
    * pushes onto it, and clearFreeList empties it.
    */
   public static Actor freeList;

   // ── Linked list ───────────────────────────────────────────────────────────
   public Actor owner;
   /**
    * Link used only inside freeList. It is separate from next, so pooling an actor does not
    * disturb a child chain that is still being walked.
    */
   public Actor nextFree;
   /**
    * Child chain link. tickChildren, draw and appendChild walk it, and release follows it
    * recursively.
    */
   public Actor next;
   public int type;
   public String name;
   /**
    * Bit 2 marks a live actor; other bits select update branches, name colours and draw extras.
    * Bit 131072 records contact with the player (updateNearbyFlag) and bit 64 hides the bars.
    */
   public int flagBits;
   /**
    * Written by splitName and read at indices 0 to 2 by drawName and draw. It starts with three
    * null entries.
    */
   public String[] labels = new String[3];
   /**
    * Animation state. Bits 2 and 1 of its flags negate the horizontal and vertical motion values
    * in updateAnim. Most stat setters restart the current action on it, so it must exist before
    * they run.
    */
   public PathWalker anim;
   /**
    * Selects the role bits that applyMode adds.
    */
   public byte kind;
   /**
    * Five bytes created by initStats and written by setHealthStat, setAttackStat, setEvasionStat,
    * setSpeedStat and setLuckStat at indices 0 to 4. They are passed to the animation on every
    * start and render.
    */
   public byte[] stats;
   /**
    * Single attached actors. Each is updated by its own tick method inside update and dropped once
    * it clears bit 2; the dropped actor is not pushed onto freeList.
    */
   public Actor target;
   public ObjectVector buffs;
   public Actor effect;
   public Actor mount;
   public Actor weapon;
   public Actor shadow;
   /**
    * Pixel position. The collision probes divide by 16 to get tile cells.
    */
   public int posX;
   public int posY;
   /**
    * Last destination accepted by moveTo. A new destination inside the same 16-px tile is ignored.
    */
   public int destX;
   public int destY;
   /**
    * Icon cell for buff actors. -1 means none, drawBuffIcon skips negative ids, and removeBuff
    * sets the id back to -1.
    */
   public byte buffId = -1;
   public short titleIndex;
   /**
    * Rectangle of the last bubble box drawn by drawSpeechBubble or drawTitle.
    */
   public int textX = 0;
   public int textY = 0;
   public int textWidth = 0;
   public int textHeight = 0;
   /**
    * Copy of type taken in readFrom for bit-4 actors. setAttackers restores the sprite from it
    * after clearState, playAttack indexes a four-entry table with it, and draw lifts the bubble
    * offset when it equals 1.
    */
   public int savedType;
   /**
    * Node handed out by PathFinder. releaseTile returns it and nulls the field so it is never
    * released twice.
    */
   public Region path;
   /**
    * Current waypoint. updateFacing turns toward it, and moveStep clamps to it.
    */
   public int homeX;
   public int homeY;
   /**
    * Per-move velocity set by updateAnim and applied by moveStep.
    */
   public int velX;
   public int velY;
   /**
    * Walking speed used by actions 3 and 4 when the track has no motion table. In readFrom it
    * comes from the high nibble of a packet byte.
    */
   public int rate;
   public int jumpHeight;
   public byte extra;
   /**
    * Movement direction. By the velocities updateAnim assigns, 0 moves toward smaller x, 1 toward
    * smaller y, 2 toward larger x and 3 toward larger y.
    */
   public int dir;
   public byte facing;
   /**
    * Bar values that drawBars shows lagging behind the live hp and mp.
    */
   public byte trailHp;
   public byte trailMp;
   public byte level;
   public byte slot;
   /**
    * Values below 2 and values of 2 or more place buff icons, the cursor and summons on opposite
    * sides.
    */
   public int teamSize;
   /**
    * 33-byte block allocated in readFrom and read and written by index through PacketBuffer. Index
    * 2 and index 3 feed the bars, 5 is the quest marker state, 13 the level, 16 the name colour
    * selector and 20 extra bits.
    */
   public byte[] data;
   /**
    * While true, tickChildren spends its child visits counting down remaining instead of updating
    * the children.
    */
   public boolean holdChildren;
   public byte trailHpTicks;
   public byte trailMpTicks;
   /**
    * A value of 1 on a bit-16 actor and on the player enables drawTitle. update sets both back to
    * 0 once they stop colliding.
    */
   public byte phase;
   public byte lifeTimer;
   /**
    * Index of the next popup slot addPopup will overwrite. It wraps back to 0 after the last slot.
    */
   public byte mode;
   /**
    * Eight popup slots of ten ints each. [0] counts frames left (0 means inactive), [1] and [2]
    * are the offset, [3] the amount, [4] the side, [5] the kind, [6] the delay or state (99 means
    * done), [7] and [8] the drift, and [9] the image choice.
    */
   public int[][] popups = (int[][]) Array.newInstance(int.class, 8, 10);
   public int remaining;
   /**
    * Packed stats remembered by unpackStats so setAttackers can apply them again.
    */
   public int savedRotation;
   public int spare;

   /**
    * Identifier passed to Tracker.track and checked against MapNodeRegistry.
    */
   public long uid;

   // ── Pool ──────────────────────────────────────────────────────────────────
   public static final Actor acquire() {
      Actor actor = freeList;
      if (actor == null) {
         actor = new Actor();
      }

      // A newly created actor has a null nextFree, which leaves freeList null. That is correct
      // only because the pool was already empty in that case.
      freeList = actor.nextFree;
      actor.owner = null;
      actor.nextFree = null;
      actor.next = null;
      actor.name = null;
      actor.flagBits = 0;
      actor.stats = null;
      actor.target = null;
      actor.buffs = null;
      actor.effect = null;
      actor.mount = null;
      actor.weapon = null;
      actor.shadow = null;
      actor.resetPosition(0, 0);
      actor.anim = null;
      actor.extra = 0;
      actor.phase = 0;
      return actor;
   }

   /**
    * Gives the path node back to PathFinder before dropping the reference.
    */
   public final void releaseTile() {
      // Calling again once path is null does nothing.
      if (path == null) {
         return;
      }

      PathFinder.releaseNode(path);
      path = null;
   }

   /**
    * Takes a 4-bit value from unpackStats. For hp > 0 it sets attack to 1, stores hp as health
    * after taking 5 off values above 5, and switches the sprite through the savedType table;
    * savedType must then be 0 to 3 or the array access throws. For hp 0 on a type of 4 or more it
    * restores savedType as the sprite. Any other case changes nothing.
    */
   public void playAttack(int hp) {
      if (stats == null) {
         return;
      }

      int action;
      if (hp > 0) {
         this.setAttackStat(1);
         // hp 7 becomes 2; hp 5 and below is kept as it is.
         hp = hp <= 5 ? hp : hp - 5;
         this.setHealthStat(hp);
         int ordinal = this.savedType;
         // Maps savedType 0 to 3 onto sprite ids 166, 177, 62 and 168, the same ids draw gives
         // fixed name offsets.
         action = new short[] { 166, 177, 62, 168 }[ordinal];
      } else if (hp == 0 && this.type >= 4) {
         action = this.savedType;
      } else {
         return;
      }

      this.setKind(action);
   }

   /**
    * Writes the stat and then restarts the current action so the animation picks up the new stats.
    * Flags 0 means velocities are left alone.
    */
   public void setAttackStat(int value) {
      if (this.stats == null) {
         return;
      }

      this.stats[1] = (byte) value;
      this.stepAlong(this.anim.startIndex, 0, 0);
   }

   /**
    * Reuses an existing shadow actor instead of making a new one. setKind marks it live, and
    * action 40 with flag 1 loads its motion data.
    */
   public void spawnShadow() {
      if (shadow == null) {
         this.shadow = new Actor();
      }

      this.shadow.setKind(4);
      this.shadow.stepAlong(40, 1, 0);
   }

   /**
    * Masking with -3 clears only bit 2, so tickEffect drops the effect on its next run. Both
    * arguments are ignored.
    */
   public void unmarkEffect(int notUsed, int notUsed2) {
      Actor entity = this.effect;
      if (entity == null) {
         return;
      }

      entity.flagBits &= -3;
   }

   /**
    * Key type 8 drives walking; key type 13 only switches a finished action to action 5, and other
    * key types do nothing. moveStep runs only on the key-8 path, after the position handling.
    */
   public void handleInput() {
      int key = GameView.peekKeyType();
      if (key != 8) {
         if (key == 13) {
            if (this.type == 61) {
               return;
            }

            // Type 61 is skipped before this check. Action 5 is not restarted while it is already
            // playing.
            if (this.anim.startIndex != 5 && (this.anim.flags & 8) != 0) {
               this.stepAlong(5, 0, 0);
            }
         }
         return;
      }

      // An actor that is not visible skips its walk animation. It jumps straight to its
      // destination and frees its path.
      if (Game.isVisibleAt(TileScroller.scrollX, TileScroller.scrollY, this)) {
         int action = this.anim.startIndex;
         // Actions 0 and 1 are standing, 3 and 4 walking, and 12 is left alone. Any other action
         // falls back to action 0 once anim flag 8 is set.
         if (action != 0 && action != 1) {
            if (action != 3 && action != 4) {
               if (action != 12 && (this.anim.flags & 8) != 0) {
                  this.stepAlong(0, 1, 0);
               }
            } else if (this.tryEnter(this)) {
               if (this.dir == 1) {
                  this.stepAlong(1, 1, 0);
               } else {
                  this.stepAlong(0, 1, 0);
               }
            }
         } else if (this.posX != this.destX || this.posY != this.destY) {
            Game.handleBlocked(this);
            this.updateFacing();
         }
      } else {
         this.resetPosition(this.destX, this.destY);
         this.releaseTile();
      }

      // Passing homeX and homeY as limits stops the step at the waypoint instead of overshooting
      // it.
      this.moveStep(false, this.homeX, this.homeY);
   }

   // Returns 0 when free, 8 when blocked with no way around, 8|4 or 8|2 to slide up or down.
   public int probeHorizontal(byte direction) {
      // The body is 10 px tall (posY-9 to posY) and the probe column is 5 px ahead. For example,
      // posY 40 spans rows 1 to 2, and posX 100 moving right probes column (100+5)>>4 = 6.
      int pixelX = this.posX;
      int result = 0;
      int pixelY = this.posY;
      int entryTop = pixelY - 10 + 1 >> 4;
      int entryBottom = pixelY + 0 >> 4;
      int wallProbeX = pixelX + (direction == -1 ? -5 : 5) >> 4;
      int row = entryTop;
      byte wallHit;
      while (true) {
         if (row > entryBottom) {
            wallHit = 0;
            break;
         }

         // A nonzero cell attribute is passable here; the first row whose attribute is 0 counts as
         // the wall.
         if (TileScroller.cellAttribute(wallProbeX, row) != 0) {
            row++;
            continue;
         }

         // First row hit = 0x01, any later row = 0x10
         if (row == entryTop) {
            wallHit = 1;
         } else {
            wallHit = 16;
         }

         // Snap posX against the blocking column
         this.posX = (direction != -1 && (direction != 0 || (this.anim.flags & 2) == 0)
               ? TileScroller.tileWidth * wallProbeX - 1 - 5
               : (wallProbeX + 1) * TileScroller.tileWidth - -5 + 1);
         break;
      }

      if (wallHit != 0) {
         int firstRow = wallHit & 1;
         // The top row was free and a lower row hit, so the result 12 tells moveStep to slide
         // toward smaller y.
         if (firstRow == 0 && (wallHit & 0x10) != 0) {
            return 12;
         }

         // The top row hit while the body spans two rows, so it slides toward larger y.
         if ((wallHit & 0x10) == 0 && firstRow != 0 && entryTop != entryBottom) {
            return 10;
         }

         // The body fits in one row. The cells above and below the wall decide the slide, and the
         // cell above the actor's own column breaks a tie.
         int above = entryTop - 1;
         byte upperCell = (byte) TileScroller.cellAttribute(wallProbeX, above);
         byte lowerCell = (byte) TileScroller.cellAttribute(wallProbeX, entryBottom + 1);
         if (upperCell != 0 && lowerCell != 0) {
            if (TileScroller.cellAttribute(this.posX >> 4, above) != 0) {
               return 12;
            }

            return 10;
         }

         if (upperCell != 0) {
            return 12;
         }

         if (lowerCell != 0) {
            return 10;
         }

         // Both neighbours are solid, so the result is blocked with no slide.
         result = 8;
      }

      return result;
   }

   // Returns 0 when free, 8 when blocked with no way around, 8|4 or 8|2 to slide left or right.
   public int probeVertical(int direction) {
      int result = 0;
      int pixelX = this.posX;
      int pixelY = this.posY;
      // The body spans posX-4 to posX+5 horizontally. Moving toward smaller y (-1) probes the row
      // at posY-10; otherwise it probes the row at posY.
      int entryLeft = pixelX - 5 + 1 >> 4;
      pixelX += 5;
      int entryRight = pixelX >> 4;
      int probeRow = pixelY + (direction == -1 ? -10 : 0) >> 4;
      int column = entryLeft;
      byte wallHit;
      while (true) {
         if (column > entryRight) {
            wallHit = 0;
            break;
         }

         if (TileScroller.cellAttribute(column, probeRow) != 0) {
            column++;
            continue;
         }

         if (column == entryLeft) {
            wallHit = 1;
         } else {
            wallHit = 16;
         }

         // Snap posY against the blocking row
         this.posY = direction == -1 ? (probeRow + 1 << 4) + 10 : (probeRow << 4) - 1 - 0;
         break;
      }

      if (wallHit != 0) {
         int firstColumn = wallHit & 1;
         // Results here mean a slide on x: 12 toward smaller x, 10 toward larger x.
         if (firstColumn == 0 && (wallHit & 0x10) != 0) {
            return 12;
         }

         if ((wallHit & 0x10) == 0 && firstColumn != 0 && entryLeft != entryRight) {
            return 10;
         }

         int left = entryLeft - 1;
         byte leftCell = (byte) TileScroller.cellAttribute(left, probeRow);
         byte rightCell = (byte) TileScroller.cellAttribute(entryRight + 1, probeRow);
         if (leftCell != 0 && rightCell != 0) {
            // When both side cells are free, a solid cell two columns left of the body sends the
            // slide toward larger x.
            if (TileScroller.cellAttribute(left - 1, this.posY >> 4) == 0) {
               return 10;
            }

            return 12;
         }

         if (leftCell != 0) {
            return 12;
         }

         if (rightCell != 0) {
            return 10;
         }

         result = 8;
      }

      return result;
   }

   /**
    * Vertical wins only when dy is strictly larger, so ties are horizontal. For other at (10,0)
    * and origin at (0,10), dx and dy are both 10, dx is non-negative, and the result is 0. A
    * result of 1 means other's posY is at or above origin's.
    */
   public final int relativeDirection(Actor other, Actor origin) {
      int dx = Math.abs(other.posX - origin.posX);
      int dy = Math.abs(other.posY - origin.posY);

      int dir;
      if (dy > dx) {
         if (other.posY - origin.posY >= 0) {
            dir = 1;
         } else {
            dir = 3;
         }
      } else if (other.posX - origin.posX >= 0) {
         dir = 0;
      } else {
         dir = 2;
      }

      return dir;
   }

   /**
    * actToward passes itself as other, so dir becomes 1 when the partner lies toward smaller y,
    * matching updateAnim's direction meaning. stepAlong runs before reverseVelocity so that the
    * flip applies to the velocity updateAnim just set. The mirror argument is true only for
    * direction 0.
    */
   public void actToward(Actor other, int action, int flags, int startFrame) {
      if (other == this) {
         this.stepAlong(action, flags, startFrame);
         return;
      }

      int direction = this.dir = this.relativeDirection(this, other);
      this.stepAlong(action, flags, startFrame);
      this.reverseVelocity(direction == 0);
   }

   /**
    * Reads six 4-bit fields from low to high: health, attack, evasion, speed, the playAttack value
    * and luck. For 0x021531 the fields are 1, 3, 5, 1, 2 and 0. playAttack then rewrites attack to
    * 1 and health to 2, because it runs after those setters. The setters call into anim, so
    * setKind must have run first.
    */
   public void unpackStats(int packed) {
      this.savedRotation = packed;
      this.initStats();
      this.setHealthStat(packed >> 0 & 15);
      this.setAttackStat(packed >> 4 & 15);
      this.setEvasionStat(packed >> 8 & 15);
      this.setSpeedStat(packed >> 12 & 15);
      this.playAttack(packed >> 16 & 15);
      this.setLuckStat(packed >> 20 & 15);
   }

   /**
    * Anim flag 8 is treated as the moment to clear the live bit, so the actor is dropped by
    * whoever ticks it.
    */
   public final void clearSelectFlag() {
      if ((this.anim.flags & 8) != 0) {
         this.flagBits &= -3;
      }
   }

   /**
    * Bresenham walk from the current position toward (x, y), taking at most steps moves along the
    * major axis and never passing the target. From (0,0) to (10,4) with steps 3, error starts at
    * -2 and the steps end at (3,1). Steps of zero or less leave the position unchanged, and dx
    * equal to dy uses the y-major branch.
    */
   public final void moveTowards(int x, int y, int steps) {
      int x1 = this.posX;
      int y1 = this.posY;
      int x2 = x;
      int y2 = y;
      int dx = x2 - x1;
      int dy = y2 - y1;
      int stepX;
      if (dx >= 0) {
         stepX = 1;
      } else {
         stepX = -1;
         dx = -dx;
      }

      int stepY;
      if (dy >= 0) {
         stepY = 1;
      } else {
         stepY = -1;
         dy = -dy;
      }

      int doubleDx = dx << 1;
      int doubleDy = dy << 1;
      int outX;
      int outY;
      int error;
      if (dx > dy) {
         outX = x1;
         outY = y1;
         error = doubleDy - dx;

         for (int i = 0; i < dx && steps-- > 0; i++) {
            if (error >= 0) {
               outY += stepY;
               error -= doubleDx;
            }

            outX += stepX;
            error += doubleDy;
         }
      } else {
         outX = x1;
         outY = y1;
         error = doubleDx - dy;

         for (int i = 0; i < dy && steps-- > 0; i++) {
            if (error >= 0) {
               outX += stepX;
               error -= doubleDy;
            }

            outY += stepY;
            error += doubleDx;
         }
      }

      this.posX = outX;
      this.posY = outY;
   }

   /**
    * Both edges are inclusive, so with x 0 and w 10 a px of 10 is still inside.
    */
   public boolean containsPoint(int px, int py, int x, int y, int w, int h, int c) {
      return px >= x && px <= x + w && py >= y && py <= y + h;
   }

   /**
    * Returns true when there is no path, or when the given actor stands exactly on both the
    * waypoint and the destination; in that case the path node is freed. Reaching only the waypoint
    * hands the actor to Game.handleBlocked. Every false result also re-aims through updateFacing.
    */
   public final boolean tryEnter(Actor actor) {
      if (this.path == null) {
         return true;
      }

      if (actor.posX == this.homeX && actor.posY == this.homeY) {
         if (actor.posX == this.destX && actor.posY == this.destY) {
            PathFinder.releaseNode(this.path);
            this.path = null;
            return true;
         }

         Game.handleBlocked(this);
      }

      updateFacing();
      return false;
   }

   /**
    * 664 is 512|128|16|8, the nearby, retreat, bit-16 and role-8 bits.
    */
   public boolean isBusy() {
      return (this.flagBits & 664) != 0;
   }

   /**
    * Also marks the actor live. It loads the sprite and reuses an existing animation, pointing it
    * at the new track, so type must index Game.frames.sprites.
    */
   public void setKind(int type) {
      this.type = type;
      this.flagBits |= 2;
      Game.frames.loadSprite(type);
      if (this.anim == null) {
         this.anim = new PathWalker();
      }

      this.anim.setTrack(Game.frames.sprites[type]);
   }

   /**
    * Bit 131072 remembers contact with the player, so Tracker.track fires once when contact starts
    * and not again until contact has ended.
    */
   public final void updateNearbyFlag() {
      if (!TouchController.piecesCollide(Game.player, this, false)) {
         if ((this.flagBits & 131072) != 0) {
            this.flagBits &= -131073;
         }
      } else if ((this.flagBits & 131072) == 0) {
         Tracker.track(this.uid);
         this.flagBits |= 131072;
      }
   }

   /**
    * Runs when the player collides with this actor and the player's data byte 15 is not 1. It
    * stops early if the player has a route index but isOnRoute is false. Otherwise it clears its
    * own live bit, halts the player, clears input, queues key 7 and empties the scene.
    */
   public final void tryRetreat() {
      byte playerState = PacketBuffer.byteAt(Game.player.data, 15);
      if (TouchController.piecesCollide(Game.player, this, false) && playerState != 1) {
         Player player = Game.player;
         if (player.routeIndex != -1 && !player.isOnRoute()) {
            return;
         }

         Tracker.track(this.uid);
         this.flagBits &= -3;
         Game.player.halt();
         GameView.resetKeys();
         GameView.resetPoint();
         GameView.pushKey((byte) 7, 112);
         Game.clearScene();
         Game.pending = null;
      }
   }

   /**
    * Cuts the head's links and empties the pool, so later acquire calls build new actors.
    */
   public void clearFreeList() {
      if (freeList == null) {
         return;
      }

      freeList.nextFree = null;
      freeList.owner = null;
      freeList = null;
   }

   // ── Pool: release ─────────────────────────────────────────────────────────
   public static final void release(Actor actor) {
      if (actor.next != null) {
         release(actor.next);
      }

      if (actor.target != null) {
         actor.target = null;
      }

      if (actor.buffs != null) {
         actor.buffs = null;
      }

      if (actor.effect != null) {
         actor.effect = null;
      }

      if (actor.mount != null) {
         actor.mount = null;
      }

      if (actor.weapon != null) {
         actor.weapon = null;
      }

      if (actor.shadow != null) {
         actor.shadow = null;
      }

      actor.releaseTile();
      if (actor.extra != 0) {
         actor.extra = 0;
      }

      if (actor.phase != 0) {
         actor.phase = 0;
      }

      if (actor != Game.player) {
         actor.nextFree = freeList;
         freeList = actor;
      } else {
         actor.owner = null;
         actor.nextFree = null;
         actor.next = null;
      }
   }

   /**
    * Every action change goes through updateAnim with the current stats.
    */
   public void stepAlong(int action, int flags, int startFrame) {
      this.updateAnim(action, flags, startFrame, this.stats);
   }

   /**
    * Kinds 3 and 4 add bit 8 like kind 1 and also set extra to 1 or 2, which draw shows as a
    * numbered flag. Kinds outside 0 to 4 add nothing.
    */
   public void applyMode() {
      switch (this.kind) {
         case 0:
            this.flagBits |= 4;
            break;
         case 1:
            this.flagBits |= 8;
            break;
         case 2:
            this.flagBits |= 65536;
            break;
         case 3:
            this.flagBits |= 8;
            this.extra = 1;
            break;
         case 4:
            this.flagBits |= 8;
            this.extra = 2;
      }
   }

   public final void tickBuffs() {
      // Tick each buff
      if (this.buffs == null || this.buffs.size() < 1) {
         return;
      }

      // The size is read again on every pass rather than cached.
      int index = -1;

      while (true) {
         index++;
         if (index >= this.buffs.size()) {
            break;
         }

         ((Actor) this.buffs.elementAt(index)).update();
      }
   }

   /**
    * Only effects whose anim flag 16 was set (spawnEffect visual mode 1) remove themselves, and
    * only once anim flag 8 is also set.
    */
   public final void clearMarkFlag() {
      if ((this.anim.flags & 16) == 0) {
         return;
      }

      if ((this.anim.flags & 8) != 0) {
         this.flagBits &= -3;
      }
   }

   /**
    * A fuller clear than acquire. It also empties the buff vector before dropping it, zeroes
    * lifeTimer and mode, and frees the path.
    */
   public final void reset() {
      this.owner = null;
      this.nextFree = null;
      this.next = null;
      this.name = null;
      this.flagBits = 0;
      this.stats = null;
      this.target = null;
      if (this.buffs != null) {
         this.buffs.removeAllElements();
         this.buffs = null;
      }

      this.effect = null;
      this.mount = null;
      this.weapon = null;
      this.shadow = null;
      this.resetPosition(0, 0);
      this.anim = null;
      this.extra = 0;
      this.phase = 0;
      this.lifeTimer = 0;
      this.releaseTile();
      int index = -1;

      while (true) {
         index++;
         if (index >= this.popups.length) {
            break;
         }

         // Zeroing [0] is enough to silence a slot, because updatePopups and drawPopups both skip
         // slots whose [0] is 0 or less.
         if (this.popups[index][0] > 0) {
            this.popups[index][0] = 0;
         }
      }

      this.mode = 0;
   }

   /**
    * Turns toward the waypoint with the checks in this order: up first, then right, then left,
    * then down. Going up sets facing 1 and plays action 4. Sideways keeps the facing and plays 4
    * when facing is 1, otherwise 3. Going down sets facing 0 and plays 3. For example, home
    * (50,40) with pos (50,60) gives dir 1 and action 4.
    */
   public final void updateFacing() {
      int action = 4;
      if (this.homeY < this.posY) {
         if (this.dir == 1 && this.anim.startIndex == 4) {
            return;
         }

         this.dir = 1;
         this.facing = 1;
      } else if (this.homeX > this.posX) {
         // Returns when the direction is unchanged and the playing action already matches the
         // facing, so the animation is not restarted every frame.
         if (this.dir == 2 && (this.facing != 0 || this.anim.startIndex == 3) && (this.facing != 1 || this.anim.startIndex == 4)) {
            return;
         }

         this.dir = 2;
         this.reverseVelocity(true);
         if (this.facing != 1) {
            action = 3;
         }
      } else if (this.homeX < this.posX) {
         if (this.dir == 0 && (this.facing != 0 || this.anim.startIndex == 3) && (this.facing != 1 || this.anim.startIndex == 4)) {
            return;
         }

         this.dir = 0;
         this.reverseVelocity(false);
         if (this.facing != 1) {
            action = 3;
         }
      } else {
         if (this.homeY > this.posY && (this.dir != 3 || this.anim.startIndex != 3)) {
            this.dir = 3;
            this.facing = 0;
            this.stepAlong(3, 1, 0);
         }

         return;
      }

      this.stepAlong(action, 1, 0);
   }

   /**
    * Index 13 is written in readFrom from the high nibble of the value byte.
    */
   public void readLevel() {
      this.level = PacketBuffer.byteAt(this.data, 13);
   }

   // Splits the name at '`' into labels; the last label becomes the name
   public void splitName() {
      // Splits on '`' and drops the first part. The labels are right-aligned in at least three,
      // so the last part, which becomes the name, is labels[2]: "a`b`c" gives labels
      // {null, "b", "c"} and name "c", and a name without '`' stays the name and labels[2].
      ObjectVector parts = new ObjectVector();
      int index = this.name.indexOf("`");
      int start = 0;
      // A trailing backtick adds an empty last part: "a`" gives parts {"a", ""}, labels[2] "" and
      // an empty name, which drawName then skips.
      for (; index < this.name.length() && index != -1; index = this.name.indexOf("`", start)) {
         parts.addElement(this.name.substring(start, index));
         start = index + 1;
      }

      parts.addElement(this.name.substring(start));
      // With five or more parts, shift is 0 and labels has four or more entries. "a`b`c`d`e" then
      // puts the name "e" at labels[3], while labels[2] holds "d". labels[0] is set only when the
      // name has at least three backticks.
      int shift = Math.max(4 - parts.size(), 0);
      this.labels = new String[parts.size() - 1 + shift];
      int i = 0;
      while (true) {
         i++;
         if (i >= parts.size()) {
            break;
         }

         this.labels[i - 1 + shift] = (String) parts.elementAt(i);
      }

      int last = this.labels.length - 1;
      this.name = this.labels[last] = (String) parts.elementAt(parts.size() - 1);
   }

   /**
    * Updates the shadow, then forgets it once its live bit clears.
    */
   public final void tickShadow() {
      if (this.shadow == null) {
         return;
      }

      this.shadow.update();
      if ((this.shadow.flagBits & 2) == 0) {
         this.shadow = null;
      }
   }

   /**
    * Same pattern as tickShadow for the effect created by spawnEffect.
    */
   public final void tickEffect() {
      if (this.effect == null) {
         return;
      }

      this.effect.update();
      if ((this.effect.flagBits & 2) == 0) {
         this.effect = null;
      }
   }

   /**
    * Role actors (bits 4, 8 and 65536) read input, tick children, buffs and every attachment.
    * Other live actors run only the first handler whose bit is set, in the order tested.
    */
   public void update() {
      if ((this.flagBits & 2) == 0) {
         return;
      }

      if ((this.flagBits & 65548) != 0) {
         this.handleInput();
         this.tickChildren();
         this.tickBuffs();
         this.tickEffect();
         this.releaseTarget();
         this.tickMount();
         this.tickWeapon();
         this.tickShadow();
         // A type-61 actor that finishes action 0 moves on to action 1 through anim.start, which
         // leaves velocities untouched.
         if (this.type == 61 && (this.anim.flags & 8) != 0 && this.anim.startIndex == 0) {
            this.anim.start(1, 0, null);
         }
      } else {
         if ((this.flagBits & 1024) != 0) {
            this.updateTimedState();
         } else if ((this.flagBits & 2048) != 0) {
            this.clearSelectFlag();
         } else if ((this.flagBits & 128) != 0) {
            this.tryRetreat();
         } else if ((this.flagBits & 512) != 0) {
            this.updateNearbyFlag();
         } else if ((this.flagBits & 16384) != 0) {
            this.clearHideFlag();
         } else if ((this.flagBits & 8192) != 0) {
            this.clearMarkFlag();
         } else if ((this.flagBits & 32768) != 0) {
            this.clearTargetFlag();
         } else {
            if ((this.flagBits & 16) != 0) {
               // Once a bit-16 actor in phase 1 stops colliding with the player, both phases
               // return to 0, which hides drawTitle, and focus moves to the player.
               if (this.phase == 1 && !TouchController.piecesCollide(this, Game.player, false)) {
                  Actor entity = Game.player;
                  this.phase = 0;
                  entity.phase = 0;
                  Player.focusEntity = entity;
               }
            } else if ((this.flagBits & 256) != 0) {
               this.handleInput();
            }

         }
      }

      // Skips the animation step when bit 4096 is set and both 16 and 262144 are clear. Buff
      // actors from addBuff carry 4096 and have no anim, so they stop here.
      if ((this.flagBits & 4112) != 0 && (this.flagBits & 262160) == 0) {
         return;
      }

      this.anim.moveToNextPoint(0);
   }

   /**
    * Without anim flag 64, the live bit clears on anim flag 8. With flag 64 it waits for
    * isFinished, then also removes flag 64 and resets the animation.
    */
   public void updateTimedState() {
      // Timed entity: animation plays then auto-removes
      int flags = this.anim.flags;
      if ((flags & 64) == 0) {
         if ((flags & 8) != 0) {
            this.flagBits &= -3;
         }
      } else if (this.anim.isFinished()) {
         this.flagBits &= -3;
         this.anim.flags &= -65;
         this.anim.reset();
      }
   }

   /**
    * A dead child is unlinked and pooled, and child is set back to prev so the following
    * child.next reads the successor; advancing from the unlinked child, whose next was nulled,
    * would end the walk.
    */
   public final void tickChildren() {
      Actor child = this.next;
      Actor prev = this;

      while (child != null) {
         if (this.holdChildren) {
            // The count is per child visited, not per frame. With remaining 2 and four children,
            // the first three are skipped, the hold ends on the third, and the fourth is updated.
            if (this.remaining-- <= 0) {
               this.holdChildren = false;
            }
         } else {
            child.update();
            if ((child.flagBits & 2) == 0) {
               prev.next = child.next;
               child.next = null;
               release(child);
               child = prev;
            } else {
               prev = child;
            }
         }

         child = child.next;
      }
   }

   public final void clearTargetFlag() {
      if ((this.anim.flags & 8) != 0) {
         this.flagBits &= -3;
      }
   }

   /**
    * With velocity, the move splits into stepCount pieces of under 16 px, each followed by a
    * probe. For example, velX 40 gives 40>>4 = 2, a stepCount of 3 and 13 px per piece, so 39 px
    * in total. Without velocity, or when both velocities are zero, it adds the velocity once and
    * snaps to the limit when the limit lies behind along dir.
    */
   public void moveStep(boolean useVelocity, int limitX, int limitY) {
      if (useVelocity && (this.velX != 0 || this.velY != 0)) {
         int stepCount = Math.max(Math.abs(this.velX) >> 4, Math.abs(this.velY) >> 4) + 1;
         int x = this.velX / stepCount;
         int y = this.velY / stepCount;
         int i = -1;

         while (++i < stepCount) {
            int hit;
            if (this.velX != 0) {
               this.posX += x;
               // The probe side comes from dir, not from the sign of velX. A slide moves the body
               // sideways by the size of the piece, then probes that way.
               hit = this.probeHorizontal(this.dir == 2 ? (byte) 1 : -1);
               if ((hit & 8) != 0) {
                  if ((hit & 4) != 0) {
                     this.posY += -Math.abs(x);
                     this.probeVertical(-1);
                  } else if ((hit & 2) != 0) {
                     this.posY += Math.abs(x);
                     this.probeVertical(1);
                  }
               }
            }

            if (this.velY != 0) {
               this.posY += y;
               hit = this.probeVertical(this.dir == 1 ? -1 : 1);
               if ((hit & 8) != 0) {
                  if ((hit & 4) != 0) {
                     this.posX += -Math.abs(y);
                     this.probeHorizontal((byte) -1);
                  } else if ((hit & 2) != 0) {
                     this.posX += Math.abs(y);
                     this.probeHorizontal((byte) 1);
                  }
               }
            }
         }
      } else {
         int newX = this.posX + this.velX;
         this.posX = newX;
         int newY = this.posY + this.velY;
         this.posY = newY;
         // For example, with dir 2, limitX 100 and newX 104, posX snaps to 100, while newX 96 is
         // kept. A limit of -1 on either axis turns clamping off.
         if (limitX != -1 && limitY != -1) {
            switch (this.dir) {
               case 0:
                  if (newX >= limitX) {
                     return;
                  }
                  break;
               case 1:
                  if (newY >= limitY) {
                     return;
                  }

                  this.posY = limitY;
                  return;
               case 2:
                  if (newX <= limitX) {
                     return;
                  }
                  break;
               case 3:
                  if (newY <= limitY) {
                     return;
                  }

                  this.posY = limitY;
                  return;
               default:
                  return;
            }

            this.posX = limitX;
         }
      }

   }

   /**
    * Flag 1 makes updateAnim load velocities for the new action.
    */
   public void performAction(int anim) {
      this.stepAlong(anim, 1, 0);
   }

   /**
    * velX is negated only when setReversed returns true.
    */
   public void reverseVelocity(boolean mirror) {
      if (this.anim.setReversed(mirror)) {
         this.velX = -this.velX;
      }

   }

   /**
    * Starts the action. A segment of -1 ends the call, and without flag 1 velocities are not
    * touched.
    */
   public void updateAnim(int action, int flags, int startFrame, byte[] stats) {
      this.anim.start(action, startFrame, stats);
      int frameIdx = this.anim.segment;
      if (frameIdx == -1) {
         return;
      }

      // Look up per-frame velocity/jump data from motion tables if present
      if ((flags & 1) > 0) {
         byte[] motionTable = this.anim.track.entryExtra;
         if (motionTable == null) {
            // For walk actions 3 and 4 without a table, velocity comes from rate and dir. Vertical
            // dirs return after setting velY, and horizontal dirs fall through to zero velY. Any
            // other action zeroes both.
            if (action == 3 || action == 4) {
               switch (this.dir) {
                  case 0:
                     this.velX = -this.rate;
                     break;
                  case 1:
                     this.velX = 0;
                     this.velY = -this.rate;
                     return;
                  case 2:
                     this.velX = this.rate;
                     break;
                  case 3:
                     this.velX = 0;
                     this.velY = this.rate;
                     return;
                  default:
                     return;
               }
            } else {
               this.velX = 0;
            }

            this.velY = 0;
         } else {
            // Each segment owns five bytes: a mask, then velX, velY, rate and jumpHeight. For
            // example, segment 2 starts at offset 10, and mask 5 sets velX from byte 11 and rate
            // from byte 13.
            frameIdx *= 5;
            int mask = motionTable[frameIdx];
            if ((mask & 1) != 0) {
               this.velX = motionTable[frameIdx + 1];
               if ((this.anim.flags & 2) != 0) {
                  this.velX = -this.velX;
               }
            }

            if ((mask & 2) != 0) {
               this.velY = motionTable[frameIdx + 2];
               if ((this.anim.flags & 1) != 0) {
                  this.velY = -this.velY;
               }
            }

            if ((mask & 4) != 0) {
               this.rate = motionTable[frameIdx + 3];
               if ((this.anim.flags & 2) != 0) {
                  this.rate = -this.rate;
               }
            }

            if ((mask & 8) != 0) {
               this.jumpHeight = motionTable[frameIdx + 4];
               if ((this.anim.flags & 1) != 0) {
                  this.jumpHeight = -this.jumpHeight;
               }
            }

         }
      }
   }

   /**
    * Only actions 0 to 75 are accepted. The effect is a new, unpooled actor with bit 8192, so
    * update routes it to clearMarkFlag. Visual mode 1 sets the anim flag that clearMarkFlag needs,
    * so only mode-1 effects remove themselves; others stay until unmarkEffect or a replacement. A
    * new effect replaces any current one.
    */
   public void spawnEffect(int action, int visualMode, boolean immediate) {
      if (action < 0 || action >= 76) {
         return;
      }

      Actor effectEntity = new Actor();
      effectEntity.flagBits |= 8192;
      effectEntity.setKind(4);
      effectEntity.stepAlong(action, 0, 0);
      effectEntity.reverseVelocity(immediate);
      switch (visualMode) {
         case 0:
         default:
            break;
         case 1:
            effectEntity.anim.flags |= 16;
            break;
         case 2:
            effectEntity.anim.flags |= 128;
      }

      if (this.effect != null) {
         this.effect = null;
      }

      this.effect = effectEntity;
   }

   /**
    * Each attacker's extra value is written to data byte 2 or 3, the values drawBars shows, and a
    * popup of kind 4 or 2 shows its second value. The actor then leaves the type-61 sprite from
    * clearState, reapplies packed stats for bit-4 actors, clears bit 64 so the bars show again,
    * and plays action 5.
    */
   public void setAttackers(Instruction attacker1, Instruction attacker2) {
      int health1;
      int dmgType1;
      this.stepAlong(0, 0, 16);
      if (attacker1 != null) {
         health1 = attacker1.second;
         dmgType1 = attacker1.extra;
         PacketBuffer.writeByteAt(this.data, 2, dmgType1);
         this.addPopup(health1, 0, 0, this.teamSize > 1 ? 1 : 0, 4, -1);
      }

      if (attacker2 != null) {
         health1 = attacker2.second;
         dmgType1 = attacker2.extra;
         PacketBuffer.writeByteAt(this.data, 3, dmgType1);
         this.addPopup(health1, 0, 0, this.teamSize > 1 ? 1 : 0, 2, -1);
      }

      if (this.type == 61) {
         this.setKind(this.savedType);
      }

      if ((this.flagBits & 4) != 0) {
         this.unpackStats(this.savedRotation);
      }

      this.flagBits &= -65;
      this.stepAlong(5, 0, 0);
   }

   /**
    * The packet is read in a fixed order: sprite byte, name, x, y, rate byte, value byte, then for
    * bit-4 actors a data byte and packed stats, then for bit-16 actors a kind byte. setKind runs
    * first because the stat setters need anim.
    */
   public void readFrom(PacketBuffer packet, int flags) {
      this.flagBits = flags | this.flagBits;
      this.setKind(packet.readUnsignedByte());
      Game.log("m_strName: ", (Object) (this.name = packet.readString()));
      short x = packet.readShort();
      boolean mirrored = false;
      Game.debugValue("Actor_Pos_X: ", this.posX = x);
      Game.debugValue("Actor_Pos_Y: ", this.posY = packet.readShort());
      this.rate = packet.readNextByte();
      int value = packet.readUnsignedByte();
      byte[] bytes = this.data = new byte[33];
      if ((this.flagBits & 4) != 0) {
         // The rate byte is split into two nibbles: 0x53 stores 3 at data[16] (name colour) and
         // leaves rate at 5.
         PacketBuffer.writeByteAt(bytes, 16, this.rate >> 0 & 15);
         Game.debugValue("\u5f53\u524d\u79fb\u52a8\u901f\u5ea6: ", this.rate = this.rate >> 4 & 15);
         int low = value >> 0 & 15;
         if (low == 6) {
            int bits = PacketBuffer.byteAt(this.data, 20) | 32;
            PacketBuffer.writeByteAt(this.data, 20, bits);
         } else if (low == 7) {
            int bits = PacketBuffer.byteAt(this.data, 20) | 2;
            PacketBuffer.writeByteAt(this.data, 20, bits);
         }

         value = value >> 4 & 15;
         this.savedType = this.type;
         this.splitName();
         PacketBuffer.writeByteAt(this.data, 13, value);
         this.readLevel();
         PacketBuffer.writeByteAt(this.data, 0, packet.readNextByte());
         this.unpackStats(packet.readInt());
         // This write replaces byte 20 with 16, dropping bits set just above.
         if (MapNodeRegistry.contains(this.uid)) {
            PacketBuffer.writeByteAt(this.data, 20, 16);
         }
      }

      int action;
      if ((this.flagBits & 16) != 0) {
         // Here the whole value byte is used when bit 4 is clear. Out-of-range values fall back to
         // title 3, so a value of 200 with ten titles gives 3.
         this.titleIndex = (short) (value >= 255 || value >= Game.titles.length ? 3 : value);
         byte npcKind = packet.readNextByte();
         // Kinds 3, 1 and 4 swap bit 16 for 512, 128 or 256. Kind 5 keeps 16, adds 262144 and
         // plays the rate as its action. Every other kind keeps bit 16 and uses action 0.
         if (npcKind == 3) {
            this.flagBits = (this.flagBits & -17) | 512;
            action = 0;
         } else if (npcKind == 1) {
            this.flagBits = (this.flagBits & -17) | 128;
            action = 0;
         } else if (npcKind == 2) {
            action = 0;
         } else if (npcKind == 4) {
            this.flagBits = (this.flagBits & -17) | 256;
            action = 0;
         } else if (npcKind == 5) {
            this.flagBits |= 262144;
            action = this.rate;
         } else {
            action = 0;
         }
      } else {
         action = 0;
      }

      // Role bits 4 and 8 always start standing.
      if ((this.flagBits & 12) != 0) {
         action = 0;
      }

      this.stepAlong(action, 1, 0);
      if (action == 12) {
         this.anim.setLooping(true);
      } else if (action == 0) {
         // mirrored is false here, so facing is mirrored only when the frame count is even.
         this.reverseVelocity(GameView.frameCount % 2 == 0 ? true : mirrored);
      }

      this.anim.start();
      // Collapses destination and waypoint onto the spawn point, so the actor starts with nowhere
      // to walk.
      this.resetPosition(this.posX, this.posY);
      this.flagBits |= 2;
   }

   /**
    * A slot is drawn only while its delay [6] is positive, its state is not 99 and it has frames
    * left. Kind 5 prints the MISS text twice, one pixel apart; other kinds use Combat.drawDamage,
    * with image 1 when [9] is 1.
    */
   public void drawPopups(GraphicsContext canvas, int selfScreenX, int selfScreenY) {

      canvas.setColor(16711680);

      int index = -1;
      while (true) {
         index++;
         if (index >= this.popups.length) {
            break;
         }
         // Skip inactive popups
         if (this.popups[index][6] <= 0 || this.popups[index][6] == 99 || this.popups[index][0] <= 0) {
            continue;
         }

         int damageDisplayValue = this.popups[index][3];
         if (this.popups[index][5] == 5) {
            canvas.drawTextAligned("MISS", this.popups[index][1] + selfScreenX, this.popups[index][2] + selfScreenY + 10, 0);
            canvas.drawTextAligned("MISS", this.popups[index][1] + selfScreenX + 1, this.popups[index][2] + selfScreenY + 10, 0);
         } else {
            Image popupTextImage = null;
            if (this.popups[index][9] == 1) {
               popupTextImage = Game.getImage(1);
            } else {
               popupTextImage = Combat.defaultImage;
            }
            Combat.drawDamage(canvas, popupTextImage, damageDisplayValue, selfScreenX + this.popups[index][1],
                  selfScreenY + this.popups[index][2], this.popups[index][5], this.popups[index][9]);
         }
      }
   }

   // Advances each active popup's float animation
   public void updatePopups() {
      int index = -1;
      while (true) {
         index++;
         int[][] popups = this.popups;
         if (index >= popups.length) {
            return;
         }

         // [6] counts up on every call, even for idle slots, so a timer of -1 waits one update at
         // 0 before the slot moves. [0] then counts down from 10.
         if (++popups[index][6] > 0 && popups[index][6] != 99 && popups[index][0] > 0) {
            popups[index][0]--;
            // For example, kind 2 with side 0 has drift (-4, -9), so at frame 9 the popup jumps by
            // (-16, -36). Frames 7 and 6 shake by 2 px and back, and frames 5 and 4 bob by 1 px.
            if (popups[index][0] == 9) {
               popups[index][1] += popups[index][7] * 4;
               popups[index][2] += popups[index][8] * 4;
               continue;
            }

            if (popups[index][0] == 8) {
               continue;
            }

            if (popups[index][0] == 7) {
               popups[index][1] += 2;
               popups[index][2] += 2;
               continue;
            }

            if (popups[index][0] == 6) {
               popups[index][1] -= 2;
               popups[index][2] -= 2;
               continue;
            }

            if (popups[index][0] == 5) {
               popups[index][2]++;
               continue;
            }

            if (popups[index][0] == 4) {
               popups[index][2]--;
               continue;
            }

            // At 0 the slot is marked done with 99; the zero [0] keeps it inactive after [6]
            // counts past 99.
            if (popups[index][0] <= 0) {
               popups[index][6] = 99;
               popups[index][0] = 0;
               popups[index][9] = 1;
            }
         }
      }
   }

   // Health and mana bars; the trailing value catches up after five frames
   public void drawBars(GraphicsContext canvas, int x, int y, int hp, int mp) {
      // The tick count grows only while the trail differs, so the trail bar appears on four frames
      // (ticks 1 to 4) before it snaps to the live value.
      if (this.trailHp != hp && ++this.trailHpTicks >= 5) {
         this.trailHpTicks = 0;
         this.trailHp = (byte) hp;
      }

      if (this.trailMp != mp && ++this.trailMpTicks >= 5) {
         this.trailMpTicks = 0;
         this.trailMp = (byte) mp;
      }

      // Each bar is a 97-px outline with a 95-px black inner fill; each value unit is 4 px, so 20
      // fills 80 px. The trail is drawn first so the live fill covers it. The MP bar repeats the
      // layout 6 px lower, and the saved colour is restored at the end.
      int savedColor = canvas.getColor();
      canvas.setColor(4671303);
      int hpTop = y + 1;
      int hpBottom = y + 4;
      canvas.drawLine(x, hpTop, x, hpBottom);
      int right = x + 96;
      canvas.drawLine(right, hpTop, right, hpBottom);
      int left = x + 1;
      canvas.drawLine(left, y, right, y);
      canvas.drawLine(left, hpBottom, right, hpBottom);
      canvas.setColor(0);
      canvas.fillRect(left, hpTop, 95, 3);
      byte hpTicks = this.trailHpTicks;
      if (hpTicks > 0 && hpTicks <= 5) {
         canvas.setColor(8011050);
         canvas.fillRect(left, hpTop, this.trailHp * 4, 1);
         canvas.setColor(8007190);
         canvas.fillRect(left, y + 2, this.trailHp * 4, 2);
      }

      canvas.setColor(16744023);
      int hpWidth = hp * 4;
      canvas.fillRect(left, hpTop, hpWidth, 1);
      canvas.setColor(16604975);
      canvas.fillRect(left, y + 2, hpWidth, 2);
      int mpY = y + 6;
      canvas.setColor(4671303);
      int mpTop = mpY + 1;
      int mpBottom = mpY + 4;
      canvas.drawLine(x, mpTop, x, mpBottom);
      canvas.drawLine(right, mpTop, right, mpBottom);
      canvas.drawLine(left, mpY, right, mpY);
      canvas.drawLine(left, mpBottom, right, mpBottom);
      canvas.setColor(0);
      canvas.fillRect(left, mpTop, 95, 3);
      byte mpTicks = this.trailMpTicks;
      if (mpTicks > 0 && mpTicks <= 5) {
         canvas.setColor(2185338);
         canvas.fillRect(left, mpTop, this.trailMp * 4, 1);
         canvas.setColor(806522);
         canvas.fillRect(left, mpY + 2, this.trailMp * 4, 2);
      }

      canvas.setColor(4503551);
      int mpWidth = mp * 4;
      canvas.fillRect(left, mpTop, mpWidth, 1);
      canvas.setColor(1680893);
      canvas.fillRect(left, mpY + 2, mpWidth, 2);
      canvas.setColor(savedColor);
   }

   public void setTarget(Actor target) {
      // Replace the current single target with the new one
      if (target == null) {
         return;
      }

      this.target = target;
   }

   /**
    * The test rectangle runs from relX+left to relX+right and from relY+top to relY+bottom in
    * actor coordinates. It is compared with anim.points, taken as left, top, right and bottom,
    * each widened by leeway.
    */
   public boolean overlapsSprite(int x, int y, int right, int bottom, int left, int top, int leeway) {
      int relX = x - this.posX;
      int relY = y - this.posY;
      int[] box = this.anim.points;
      return left + relX <= box[2] + leeway && top + relY <= box[3] + leeway
            && relX + right >= box[0] - leeway && relY + bottom >= box[1] - leeway;
   }

   public boolean isSummon(Actor entity) {
      // Summons carry the timed flag and play action 4
      return (entity.flagBits & 1024) != 0 && entity.anim.startIndex == 4;
   }

   public final void releaseTarget() {
      if (this.target == null) {
         return;
      }

      this.target.update();
      if ((this.target.flagBits & 2) == 0) {
         this.target = null;
      }

   }

   public void setHealthStat(int value) {
      if (this.stats == null) {
         return;
      }

      this.stats[0] = (byte) value;
      this.stepAlong(this.anim.startIndex, 0, 0);
   }

   // Recomputes the path only when the destination changes tile
   public void moveTo(int x, int y) {
      // Tiles are 16 px. The waypoint is the column centre of the found tile and 12 px down its
      // row: col 3, row 2 gives (56, 44). If no path is found, path stays null and home keeps its
      // old value.
      int tileX = this.destX >> 4;
      int tileY = this.destY >> 4;
      // A new point inside the same 16-px tile as the stored destination changes nothing. With the
      // destination at (40,40), the point (47,33) is in the same tile (2,2).
      if (x >> 4 != tileX || y >> 4 != tileY) {
         this.destX = x;
         this.destY = y;
         // The new destination is stored and the old node released before PathFinder.findPath
         // receives this actor.
         this.releaseTile();
         PathFinder.findPath(this);
         if (this.path != null) {
            this.homeX = (this.path.x << 4) + 8;
            this.homeY = (this.path.y << 4) + 12;
         }
      }
   }

   /**
    * Icon cells sit four to a row, 24 px each, doubled to 48 px. For example, buffId 5 reads the
    * cell at (48,48).
    */
   public void drawBuffIcon(GraphicsContext canvas, int selfScreenX, int selfScreenY) {
      if (this.buffId < 0) {
         return;
      }

      Game.getImage(6).doubleSize();
      TileScroller.drawTileClipped(canvas, Game.getImage(6), selfScreenX, selfScreenY,
            this.buffId % 4 * 24 * 2, this.buffId / 4 * 24 * 2, 48, 48, 0);
   }

   /**
    * The child's own next links come with it, so a whole chain can be appended in one call.
    */
   public void appendChild(Actor child) {
      Actor node = this;
      Actor last = this;
      while (node != null) {
         last = node;
         node = node.next;
      }

      last.next = child;
   }

   public void setSpeedStat(int value) {
      if (this.stats == null) {
         return;
      }

      // Zero is stored as 1, so the speed stat is never 0. draw raises the name and draws extra
      // tile columns when it is above 1.
      this.stats[3] = (byte) (value == 0 ? 1 : value);
      this.stepAlong(this.anim.startIndex, 0, 0);
   }

   /**
    * Builds the text in the shared Game.textBuffer, picks a colour, and draws the name, labels or
    * quest marker. An empty name draws nothing.
    */
   public final void drawName(GraphicsContext canvas, int x, int y) {
      if (this.name.length() < 1) {
         return;
      }

      int top = y - 40;
      Game.textBuffer.setLength(0);
      // Bit-4 actors far from the player, by piecesOverlap with 256-px margins, are hidden unless
      // key 13 is held.
      if ((this.flagBits & 4) != 0 && !TouchController.piecesOverlap(Game.player, this, 256, 256, 256, 256, false)
            && !GameView.containsKey((byte) 13)) {
         return;
      }

      int flags = this.flagBits;
      int color = 14377961;
      // Every branch here except the last is taken unless bit 16 is set and bit 4 is clear.
      if ((flags & 16) == 0 || (flags & 4) != 0) {
         if ((flags & 4) != 0) {
            // data byte 16 picks the colour. Values 3, 1 and 4 give fixed colours, 2 gives -1, 5
            // keeps the default, and any other value gives -1.
            if (PacketBuffer.byteAt(this.data, 16) == 3) {
               color = 16603995;
            } else if (PacketBuffer.byteAt(this.data, 16) == 1) {
               color = 2936739;
            } else if (PacketBuffer.byteAt(this.data, 16) != 2) {
               if (PacketBuffer.byteAt(this.data, 16) == 4) {
                  color = 16761897;
               } else if (PacketBuffer.byteAt(this.data, 16) != 5) {
                  color = -1;
               }
            } else {
               color = -1;
            }

            // labels[2] is written before labels[1], so the name part comes first.
            if (this.labels == null || GameView.containsKey((byte) 13)) {
               Game.textBuffer.append(this.name);
            } else {
               if (this.labels[2] != null) {
                  Game.textBuffer.append(this.labels[2]);
               }

               if (this.labels[1] != null) {
                  Game.textBuffer.append(this.labels[1]);
               }
            }
         } else if (this != Game.player) {
            if ((flags & 256) != 0) {
               Game.textBuffer.append(this.name);
            } else if ((flags & 65536) != 0) {
               Game.textBuffer.append(this.name);
               color = -1;
            } else {
               Game.textBuffer.append(this.name);
               color = 16603995;
            }
         } else {
            if (PacketBuffer.byteAt(this.data, 16) == 3) {
               color = 16603995;
            } else if (PacketBuffer.byteAt(this.data, 16) == 1) {
               color = 2936739;
            } else if (PacketBuffer.byteAt(this.data, 16) != 2) {
               if (PacketBuffer.byteAt(this.data, 16) == 4) {
                  color = 16761897;
               } else if (PacketBuffer.byteAt(this.data, 16) != 5) {
                  color = -1;
               }
            } else {
               color = -1;
            }

            if (this.labels == null) {
               Game.textBuffer.append(this.name);
            } else {
               if (this.labels[2] != null) {
                  Game.textBuffer.append(this.labels[2]);
               }

               if (this.labels[1] != null) {
                  Game.textBuffer.append(this.labels[1]);
               }
            }
         }
      } else {
         Game.textBuffer.append(this.name);
         color = -1;
      }

      String text = Game.textBuffer.toString();
      int left = x - (ScrollBox.primaryFont.stringWidth(text) >> 1);
      // Bit 128 forces colour -1.
      if ((this.flagBits & 128) != 0) {
         color = -1;
      }

      // A bit-16 actor with at least six data bytes moves its text 55 px left of x and 30 px up.
      // Quest states 1, 2 and 3 draw marker cells at source x 340, 560 and 450, and each pushes
      // the text 30 px right.
      if ((this.flagBits & 16) != 0 && Game.getImage(0) != null) {
         if (this.data == null || this.data.length < 6) {
            drawOutlinedText(canvas, left, top, text, color, 20);
            return;
         }

         left = x - 55;
         top -= 30;
         Game.getImage(0).doubleSize();
         byte questState = PacketBuffer.byteAt(this.data, 5);
         // Blinking marker above the NPC, hidden 20 of every 300 frames
         if (questState == 1) {
            if (GameView.frameCount % 300 < 280) {
               TileScroller.drawTileClipped(canvas, Game.getImage(0), left, top - 40, 340, 0, 110, 40, 0);
            }
            left += 30;
         } else if (questState == 2) {
            if (GameView.frameCount % 300 < 280) {
               TileScroller.drawTileClipped(canvas, Game.getImage(0), left, top - 40, 560, 0, 110, 40, 0);
            }
            left += 30;
         } else if (questState == 3) {
            if (GameView.frameCount % 300 < 280) {
               TileScroller.drawTileClipped(canvas, Game.getImage(0), left, top - 40, 450, 0, 110, 40, 0);
            }
            left += 30;
         }
      }

      top += 10;
      // && binds tighter than ||, so this branch covers non-bit-4 actors other than the player,
      // and also any actor while key 13 is held.
      if ((this.flagBits & 4) == 0 && this != Game.player || GameView.containsKey((byte) 13)) {
         // 400 is 256|128|16. These actors always show centred text with a 1-px shadow; others
         // need Game flag 2 or key type 13.
         if ((this.flagBits & 400) != 0) {
            int centered = x - (ScrollBox.primaryFont.stringWidth(text) >> 1);
            int savedColor = canvas.getColor();
            canvas.setColor(0);
            canvas.drawTextAligned(text, centered + 1, top + 1, 20);
            canvas.setColor(color);
            canvas.drawTextAligned(text, centered, top, 20);
            canvas.setColor(savedColor);
         } else {
            if (!Game.hasFlag(2) && GameView.peekKeyType() != 13) {
               return;
            }

            int savedColor = canvas.getColor();
            if (GameView.containsKey((byte) 13)) {
               canvas.setColor(0);
               canvas.drawTextAligned(text, left + 1, top + 1, 20);
            }

            canvas.setColor(color);
            canvas.drawTextAligned(text, left, top, 20);
            canvas.setColor(savedColor);
         }
      } else if (this.labels != null) {
         if (Game.hasFlag(8)) {
            if (this.labels[0] != null && !this.labels[0].equals("")) {
               int labelY;
               String label;
               if (this.labels[1] != null && !this.labels[1].equals("")) {
                  if (Game.hasFlag(16)) {
                     labelY = top - ScrollBox.lineSpace;
                     label = this.labels[0];
                  } else {
                     label = this.labels[0];
                     labelY = top;
                  }
               } else {
                  label = this.labels[0];
                  labelY = top;
               }

               drawOutlinedText(canvas, x, labelY, label, color, 33);
            }
         }

         if (Game.hasFlag(16)) {
            if (this.labels[1] != null && !this.labels[1].equals("")) {
               int labelColor = (PacketBuffer.byteAt(this.data, 20) & 32) != 0 ? 16603995 : -1;
               drawOutlinedText(canvas, x, top - ScrollBox.lineSpace, this.labels[1], labelColor, 17);
            }
         }

         if (Game.hasFlag(4)) {
            if (this.labels[2] != null) {
               drawOutlinedText(canvas, x, top, this.labels[2], color, 17);
            }
         }
      }
   }

   /**
    * Shows a fixed hint bubble for type 19 only, while the player's data byte 0 is at most 1. It
    * is hidden while the player and the focus entity are both in phase 1, which is when drawTitle
    * shows.
    */
   public void drawSpeechBubble(GraphicsContext canvas, int x, int y) {
      if (Game.player.data[0] > 1) {
         return;
      }

      if (this.type == 19) {
         if (Player.focusEntity != null) {
            if (Game.player.phase == 1 && Player.focusEntity.phase == 1) {
               return;
            }
         }

         String pIntroStr = "\u8bf7\u9760\u8fd1\u9a6c\u5143\u5e08,\u5e76\u70b9\u51fb\u5bf9\u8bdd\u6846\u548c\u4ed6\u5bf9\u8bdd\uff01";

         String[] pIntroSplit = Widget.wrapText(pIntroStr, 200, ScrollBox.primaryFont);

         // The bubble rises above the sprite by the wrapped text height plus fixed gaps; the
         // vertical offsets are computed before y is moved up 30 px.
         int pIntroYPos = this.anim.deltaY;
         pIntroYPos = pIntroYPos - 10;
         pIntroYPos = pIntroYPos - pIntroSplit.length * ScrollBox.lineSpace;
         pIntroYPos = pIntroYPos - 2;
         pIntroYPos = pIntroYPos - 65 * 2;

         // The bubble moves left near the right quarter of the screen and drops 20 px when y is in
         // the top two fifths.
         int pIntroXOffset = (x < GameView.width * 3 / 4) ? (-45) : (-120);
         int pIntroYOffset = (y > GameView.height * 2 / 5) ? (pIntroYPos) : (pIntroYPos + 20);

         y = y - 30;

         canvas.setColor(0);
         // Records the box just as it is outlined below, so textX to textHeight match the border.
         textX = x + pIntroXOffset - 1;
         textY = y + pIntroYOffset - 1;
         textWidth = 200;
         textHeight = pIntroSplit.length * ScrollBox.lineSpace + 4;

         if (Game.paused) {
            canvas.setColor(0);
         } else if (GameView.frameCount % 4 == 0) {
            canvas.setColor(16776960); // Yellow
         } else {
            canvas.setColor(0xff0000); // Red
         }

         canvas.strokeRoundRect(x + pIntroXOffset - 1, y + pIntroYOffset - 1,
               200, pIntroSplit.length * ScrollBox.lineSpace + 4, 3, 3);
         canvas.setColor(-1);

         canvas.fillRoundRect(x + pIntroXOffset, y + pIntroYOffset,
               199, pIntroSplit.length * ScrollBox.lineSpace + 3, 2, 2);

         for (int textIndex = -1; ++textIndex < pIntroSplit.length;) {
            canvas.setColor(0x555533);
            canvas.drawTextAligned(pIntroSplit[textIndex], x + pIntroXOffset + 2, y + pIntroYOffset + 14 + textIndex * ScrollBox.lineSpace, 0x14);
         }

         if (GameView.frameCount % 5 != 0) {

            canvas.setPaintColor(Color2.RED);

            // On four frames of every five, draws ten outlines, each one pixel further out and two
            // pixels larger than the last.
            for (int rectY = 0; rectY < 10; ++rectY) {
               int grow = rectY * 2;
               canvas.strokeRect(x + pIntroXOffset - 1 - rectY,
                     y + pIntroYOffset - rectY,
                     grow + 200,
                     pIntroSplit.length * ScrollBox.lineSpace + 4 + grow);
            }
         }
      }
   }

   // ── Draw ──────────────────────────────────────────────────────────────────
   public void draw(GraphicsContext canvas, int entityxpos, int entityypos) {
      // The sprite is nudged 20 px toward the screen centre: left when it is past half the width,
      // right otherwise.
      int screenX = this.posX - entityxpos;
      int screenY = this.posY - entityypos;
      screenX = screenX > GameView.width / 2 ? screenX - 20 : screenX + 20;

      int showTalkBubble = (this.savedType == 1) ? (15) : (0);

      // Level badge cells are 38 px wide starting at x 95, so level 2 reads source x 133.
      if ((this.flagBits & 4) != 0 && this != Game.player && this.level > 0 && GameView.peekKeyType() != 13) {
         Game.getImage(13).doubleSize();
         TileScroller.drawTileClipped(canvas, Game.getImage(13),
               screenX - 10, screenY + (this.anim.deltaY - 46 + showTalkBubble), (this.level - 1) * 19 * 2 + 95, 0, 38, 36, 0);
      }

      if (Combat.state == 1 && (Combat.phase == 4 || Combat.phase == 1) && this.shadow != null) {
         this.shadow.anim.renderTo(canvas, screenX, screenY, null);
      }

      this.anim.renderTo(canvas, screenX, screenY, this.stats);

      int nameYPos = 0;

      // Types 0 to 4 start 10 px higher.
      if (this.type < 0 || this.type > 4) {
         nameYPos = 0;
      } else {
         nameYPos = 10;
      }

      int healthBarYOffset = 60;

      /* NAME RENDERING */
      if (GameView.containsKey((byte) 13)) {
         if (Combat.state == 1 && this.name != null) {
            this.drawName(canvas, screenX, this.anim.deltaY + 10 + showTalkBubble + screenY);
            if ((this.flagBits & 8) != 0 && this.extra > 0) {
               int centerStringX = ScrollBox.primaryFont.stringWidth(this.name) >> 1;
               Image flagNumber = Game.getImage(0);
               flagNumber.doubleSize();
               TileScroller.drawTileClipped(canvas, flagNumber, screenX + centerStringX,
                     screenY + (this.anim.deltaY + 40 + showTalkBubble), (this.extra - 1) * 14 * 2, 0, 28, 40, 0);
            }

         }
      } else if (this.name != null) {
         // A speed stat above 1 sets a larger bar offset, no stats sets 0, and a speed stat of 1
         // or less keeps 60.
         if (this.stats != null && this.stats[3] > 1) {
            switch (this.stats[3]) {
            case 2:
               healthBarYOffset = 80;
               break;
            case 3:
            case 4:
               healthBarYOffset = 95;
               break;
            case 5:
            case 8:
               healthBarYOffset = 100;
               break;
            case 7:
               healthBarYOffset = 85;
               break;
            case 9:
               healthBarYOffset = 88;
               break;
            default:
               healthBarYOffset = 90;
               break;
            }
         } else if (this.stats == null) {
            healthBarYOffset = 0;
         }

         switch (this.type) {
         case 166:
         case 168:
            nameYPos += 45;
            break;
         case 177:
            nameYPos += 40;
            break;
         case 62:
            nameYPos += 40;
            break;
         case 0:
            nameYPos += 48;
            break;
         case 1:
            nameYPos += 42;
            break;
         case 2:
            nameYPos += 45;
            break;
         case 3:
            nameYPos += 44;
            break;
         default:
            nameYPos += -this.anim.deltaY - 10;
            break;
         }

         // For example, type 0 with speed stat 2 gives 10 + 48 + 2*80 = 218, so the name is drawn
         // 218 px above screenY.
         nameYPos += healthBarYOffset * 2;
         this.drawName(canvas, screenX, screenY - nameYPos);
      }

      // Each shown label adds two line spaces to nameYPos, which places the focus marker further
      // out.
      if (this.labels != null) {
         if (this.labels[0] != null && !this.labels[0].equals("")) {
            if (Game.hasFlag(8)) {
               nameYPos += ScrollBox.lineSpace * 2;
            }
         }

         if (this.labels[1] != null && (!this.labels[1].equals("") && Game.hasFlag(16))) {
            nameYPos += ScrollBox.lineSpace * 2;
         }
      }

      if (Player.focusEntity == this) {
         if (this.level == 0) {
            Player.overlay.anim.renderTo(canvas, screenX, screenY - nameYPos - ScrollBox.lineSpace, null);
         } else {
            Game.getImage(13).doubleSize();
            TileScroller.drawTileClipped(canvas, Game.getImage(13), screenX, screenY + nameYPos, (this.level - 1) * 19 * 2 + 95, 0, 38, 36, 0);
         }
      }

      if (GameView.containsKey((byte) 13)) {

         // Draw buff icons above this entity
         int buffIndex = -1;
         while (this.buffs != null && (++buffIndex < this.buffs.size())) {
            Actor buff = (Actor) this.buffs.elementAt(buffIndex);
            if (buff == null) {
               continue;
            }

            // Buff icons form a column 24 px apart starting 200 px above the actor, on the left
            // for teamSize below 2 and on the right otherwise.
            int buffXOffset = this.teamSize < 2 ? -30 : 20;

            buff.drawBuffIcon(canvas, buffXOffset + screenX, screenY - 200 + buffIndex * 24);
         }

         if ((this.flagBits & 4) != 0 && this.slot == 1) {
            int cursorXOffset = this.teamSize >= 2 ? -40 : 40;
            drawCursor(canvas, screenX + cursorXOffset, screenY - 55);
         }

         if (Player.extraEntity == this && Combat.state == 1 && Combat.phase == 4) {
            Player.ghost.anim.renderTo(canvas, screenX, this.anim.deltaY + showTalkBubble + screenY + 10, null);
         }

         // Bit 64 hides the bars; setAttackers clears it. The bars read data bytes 2 and 3.
         if ((this.flagBits & 64) == 0) {
            this.drawBars(canvas, screenX - 12, screenY + 6, PacketBuffer.byteAt(this.data, 2),
                  PacketBuffer.byteAt(this.data, 3));
         }
      }

      for (Actor child = this.next; child != null; child = child.next) {
         // Summons render at a fixed HUD position
         if (this.isSummon(child)) {
            int summonScreenX;

            // Summons go to a fixed spot by teamSize, with any other teamSize skipping them. With
            // a width of 800, team 0 is at 30 and team 2 at 500, both minus scrollX. With a width
            // of 480 they are at -150 and 630.
            switch (teamSize) {
               case 0:
               case 1:
                  summonScreenX = (GameView.width / 2) > 300 ? 30 - TileScroller.scrollX : -150 - TileScroller.scrollX;
                  break;
               case 2:
               case 3: {
                  int width = GameView.width;
                  if ((width / 2) > 300) {
                     width = width - 300;
                  } else {
                     width = width + 150;
                  }
                  summonScreenX = width - TileScroller.scrollX;
                  break;
               }
               default:
                  continue;
            }

            child.anim.renderTo(canvas, summonScreenX, 30 - TileScroller.scrollY, null);
         } else {
            child.anim.renderTo(canvas, screenX, screenY, null);
         }
      }

      // Target, mount, effect, and weapon layer in render order
      if (this.target != null) {
         this.target.anim.renderTo(canvas, screenX, screenY, null);
      }

      if (this.mount != null) {
         this.mount.anim.renderTo(canvas, screenX, screenY, null);
      }

      if (this.effect != null) {
         this.effect.anim.renderTo(canvas, screenX, screenY, null);
      }

      if (this.weapon != null) {
         this.weapon.anim.renderTo(canvas, screenX, screenY, null);
      }

      if (GameView.containsKey((byte) 13)) {
         this.drawPopups(canvas, screenX, screenY);
      }

      // The tile columns are drawn after the sprite, one column on each side of the actor's
      // column, or two on each side when the speed stat is above 1.
      if (Combat.hidden == false) {
         TileScroller.drawColumn(canvas, this.posX >> TileScroller.tileShift, this.posY >> TileScroller.tileShift);
         TileScroller.drawColumn(canvas, (this.posX >> TileScroller.tileShift) + 1, this.posY >> TileScroller.tileShift);
         TileScroller.drawColumn(canvas, (this.posX >> TileScroller.tileShift) - 1, this.posY >> TileScroller.tileShift);
         if (this.stats != null && this.stats[3] > 1) {
            TileScroller.drawColumn(canvas, (this.posX >> TileScroller.tileShift) + 2, this.posY >> TileScroller.tileShift);
            TileScroller.drawColumn(canvas, (this.posX >> TileScroller.tileShift) - 2, this.posY >> TileScroller.tileShift);
         }

      }

      // Drawn last, so the hint bubble sits above everything else this actor draws.
      this.drawSpeechBubble(canvas, screenX, screenY);
   }

   /**
    * Switches to sprite 61 and empties the bar bytes, buffs and effect. setAttackers later
    * restores savedType from this state.
    */
   public void clearState() {
      this.setKind(61);
      this.stepAlong(0, 0, 16);
      PacketBuffer.writeByteAt(this.data, 2, 0);
      PacketBuffer.writeByteAt(this.data, 3, 0);
      if (this.buffs != null && this.buffs.size() > 0) {
         this.buffs.removeAllElements();
      }

      if (this.effect != null) {
         this.effect = null;
      }

   }

   /**
    * A null argument keeps the current weapon.
    */
   public void setWeapon(Actor weaponEntity) {
      if (weaponEntity == null) {
         return;
      }

      this.weapon = weaponEntity;
   }

   /**
    * A buff carries bits 4096 and 2 and an icon id, but no animation. An existing slot holding a
    * buff with an id is replaced in place. Otherwise the new buff is appended at the end rather
    * than at slot, so with two buffs, slot 5 lands at index 2.
    */
   public void addBuff(int buffType, int slot) {
      this.ensureBuffList();
      Actor buffEntity = new Actor();
      buffEntity.flagBits |= 4096;
      buffEntity.buffId = (byte) buffType;
      buffEntity.flagBits |= 2;
      if (this.buffs.size() > slot) {
         Actor buff = (Actor) this.buffs.elementAt(slot);
         if (buff.buffId != -1) {
            this.buffs.setElementAt(buffEntity, slot);
            return;
         }
      }

      this.buffs.addElement(buffEntity);
   }

   public final void clearHideFlag() {
      if ((this.anim.flags & 8) != 0) {
         this.flagBits &= -3;
      }
   }

   /**
    * A null argument keeps the current mount.
    */
   public void setMount(Actor mountEntity) {
      if (mountEntity == null) {
         return;
      }

      this.mount = mountEntity;
   }

   public final void tickWeapon() {
      if (this.weapon == null) {
         return;
      }

      this.weapon.update();
      if ((this.weapon.flagBits & 2) == 0) {
         this.weapon = null;
      }
   }

   public final void tickMount() {
      if (this.mount == null) {
         return;
      }

      this.mount.update();
      if ((this.mount.flagBits & 2) == 0) {
         this.mount = null;
      }
   }

   /**
    * buffType is not read. The removed buff gets id -1 and loses its live bit before it leaves the
    * vector, and an out-of-range slot only logs a message.
    */
   public void removeBuff(int buffType, int slot) {

      if (this.buffs != null && this.buffs.size() >= 1 && slot < this.buffs.size() && slot >= 0) {

         ((Actor) this.buffs.elementAt(slot)).buffId = -1;
         ((Actor) this.buffs.elementAt(slot)).flagBits &= -3;
         this.buffs.removeElementAt(slot);
      } else {
         Check.logMessage(true, "remove buff error!");
      }

   }

   public final void ensureBuffList() {
      if (this.buffs == null) {
         this.buffs = new ObjectVector(0);
      }

   }

   /**
    * Moves only the position and keeps the destination and waypoint. resetPosition collapses all
    * three, so the actor counts as arrived.
    */
   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public void resetPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
      this.destX = x;
      this.destY = y;
      this.homeX = x;
      this.homeY = y;
   }

   public void setEvasionStat(int value) {
      if (this.stats == null) {
         return;
      }

      this.stats[2] = (byte) value;
      this.stepAlong(this.anim.startIndex, 0, 0);
   }

   /**
    * Leaves existing stats alone. A new array gets 1 in slots 0 to 3 and 0 in slot 4.
    */
   public void initStats() {
      if (this.stats != null) {
         return;
      }

      this.stats = new byte[5];

      int i = -1;
      while (true) {
         i++;
         if (i >= this.stats.length - 2) {
            this.stats[3] = 1;
            this.stats[4] = 0;
            break;
         }

         this.stats[i] = 1;
      }
   }

   public void unmarkShadow() {
      if (this.shadow == null) {
         return;
      }

      // tickShadow drops the shadow on its next run.
      this.shadow.flagBits &= -3;
   }

   public void setLuckStat(int value) {
      if (this.stats == null) {
         return;
      }

      this.stats[4] = (byte) value;
      this.stepAlong(this.anim.startIndex, 0, 0);
   }

   public void drawTitle(GraphicsContext canvas, int entityxpos, int entityypos) {

      // Shown only for bit-16 actors while both this actor and the player are in phase 1.
      if ((this.flagBits & 16) == 0 || this.phase != 1 || Game.player.phase != 1) {
         return;
      }

      int screenX = this.posX - entityxpos;
      int screenY = this.posY - entityypos;
      String introTitleStr = Game.titles[this.titleIndex];

      String[] titleSplit = Widget.wrapText(introTitleStr, 320, ScrollBox.primaryFont);
      int introTitleYPos = this.anim.deltaY;
      introTitleYPos = introTitleYPos - 40;
      introTitleYPos = introTitleYPos - titleSplit.length * ScrollBox.lineSpace;
      introTitleYPos = introTitleYPos - 1 * 2;
      // The box moves left past 80% of the width and drops 40 px when screenY is in the top fifth.
      // It starts 12 px above the text and is one line taller than it.
      int introTitleXOffset = (screenX < GameView.width * 8 / 10) ? (-24) : (-84);
      int introTitleYOffset = (screenY > GameView.height * 1 / 5) ? (introTitleYPos) : (introTitleYPos + 40);

      canvas.setColor(0);
      textX = screenX + introTitleXOffset - 1;
      textY = screenY + introTitleYOffset - 1;
      textWidth = 320 + 4;
      textHeight = (titleSplit.length + 1) * ScrollBox.lineSpace + 4;
      if (Game.paused) {
         canvas.setColor(0);
      } else if (GameView.frameCount % 4 == 0) {
         canvas.setColor(16776960); // Yellow
      } else {
         canvas.setColor(0xff0000); // Red
      }

      canvas.strokeRoundRect(screenX + introTitleXOffset - 1, screenY + introTitleYOffset - 1 - 12, 320 + 4,
            (titleSplit.length + 1) * ScrollBox.lineSpace + 4, 3, 3);
      canvas.setColor(-1);

      canvas.fillRoundRect(screenX + introTitleXOffset, screenY + introTitleYOffset - 12, 320 + 2,
            (titleSplit.length + 1) * ScrollBox.lineSpace + 2, 2, 2);

      for (int textIndex = -1; ++textIndex < titleSplit.length;) {
         canvas.setColor(0x555533);
         canvas.drawTextAligned(titleSplit[textIndex], screenX + introTitleXOffset + 2,
               screenY + introTitleYOffset + 2 + textIndex * ScrollBox.lineSpace, 0x14);
      }

   }

   /**
    * Slots are used round-robin, so the ninth popup overwrites the first; for example, mode 7
    * writes slot 7 and mode returns to 0. Kinds 1 and 5 share a layout, and kinds 2, 3, 4 and 6
    * each have their own. Any other kind advances mode and sets only [9].
    */
   public void addPopup(int amount, int offsetX, int offsetY, int side, int kind, int timer) {
      int[][] flies = this.popups;
      byte idx = this.mode;
      this.mode = (byte) (idx + 1);
      int[] popup = flies[idx];

      switch (kind) {
         case 1:
         case 5:
            popup[0] = 10;
            popup[1] = offsetX - 25;
            popup[2] = offsetY - 70;
            popup[3] = amount;
            popup[4] = side;
            popup[5] = kind;
            popup[6] = timer;
            // Side 1 drifts left, by 6 when the amount is -1000 or less and by 2 otherwise; any
            // other side drifts 1 to the right.
            popup[7] = (popup[4] == 1) ? (amount <= -1000 ? (-6) : (-2)) : (1);
            popup[8] = -9;
            break;
         case 2:
            popup[0] = 10;
            popup[1] = offsetX - 20;
            popup[2] = offsetY - 40;
            popup[3] = amount;
            popup[4] = side;
            popup[5] = kind;
            popup[6] = timer;
            popup[7] = popup[4] == 1 ? 4 : -4;
            // Side 1 starts 20 px further left and drifts right. For example, kind 2, side 1 at
            // (0,0) starts at (-40,-40) and jumps to (-24,-76) at frame 9.
            popup[1] += popup[4] == 1 ? -20 : 20;
            popup[8] = -9;
            break;
         case 3:
            popup[0] = 10;
            popup[1] = offsetX - 20;
            popup[2] = offsetY - 80;
            popup[3] = amount;
            popup[4] = side;
            popup[5] = kind;
            popup[6] = timer;
            popup[7] = popup[4] == 1 ? 4 : -4;
            popup[1] += popup[4] == 1 ? -20 : 20;
            popup[8] = 9;
            break;
         case 4:
            popup[0] = 10;
            popup[1] = offsetX - 30;
            popup[2] = offsetY - 70;
            popup[3] = amount;
            popup[4] = side;
            popup[5] = kind;
            popup[6] = timer;
            popup[7] = popup[4] != 1 ? 4 : -4;
            popup[8] = -1;
            break;
         case 6:
            popup[0] = 10;
            popup[1] = offsetX - 25;
            popup[2] = offsetY - 70;
            popup[3] = amount;
            popup[4] = side;
            popup[5] = kind;
            popup[6] = timer;
            popup[7] = popup[4] == 1 ? (amount <= -1000 ? (-6) : (-2)) : (1);
            popup[8] = 9;
      }

      popup[9] = 1;

      if ((byte) (idx + 1) >= flies.length) {
         this.mode = 0;
      }

   }

}
