/*
 * Static helpers for random numbers, touch and key input, sprite-sheet drawing and rectangle
 * tests. handlePointerUp turns a released tap into either a walk through tryMoveTo or a call to
 * Game.player.handleAction, depending on Game.pointerLocked and Player.focusEntity.
 * handleKeyAction maps direction and action inputs onto Game.player and the static
 * Player.currentAction, previousAction and phase2. The drawing helpers cut cells from Game images
 * with TileScroller.drawTileClipped, and the span tests back piecesOverlap and piecesCollide.
 */
package unnamed;

public class TouchController {
    /**
     * Returns 0 when i is 0, which also avoids a modulo by zero. Otherwise the absolute remainder
     * lies in 0..|i|-1, so a negative i gives the same range as its positive.
     */
    public static int randomBelow(int i) {
        if (i == 0) {
            return 0;
        }
        return Math.abs(BuiltinFunctions.random.nextInt() % i);
    }

    /**
     * Inclusive on both ends whatever the order: (5, 2) takes low 2 and randomBelow(4), giving 2
     * to 5. When max minus low plus 1 overflows to 0, as for the full int range, the result is
     * low.
     */
    public static int randomBetween(int a, int b) {
        int low = Math.min(a, b);
        return low + randomBelow((Math.max(a, b) - low) + 1);
    }

    /**
     * Acts only when GameView.getPointState() is -1 and tries the cases below in order.
     */
    public static final void handlePointerUp() {
        if (GameView.getPointState() == -1) {
            // A tap inside the bottom 40-pixel strip is consumed with no other effect.
            if (GameView.getPointX() > 0 && GameView.getPointX() < GameView.width && GameView.getPointY() > GameView.height - 40 && GameView.getPointY() < GameView.height) {
                GameView.resetPoint();
            } else if (MapNodeRegistry.canTeleport() || Game.player.paused) {
                GameView.resetPoint();
            } else if (!Game.pointerLocked) {
                // isAllowed is always true, so only the y bound matters here: releases in the
                // bottom 140 pixels are neither handled nor reset.
                if (isAllowed(GameView.getUpX(), GameView.downX) && isAllowed(GameView.getUpY(), GameView.downY) && GameView.getUpY() < GameView.height - 140) {
                    if (Player.focusEntity != null) {
                        if (Player.focusEntity == Game.player) {
                            // overlapsSprite gets the tap in world coordinates, screen plus
                            // TileScroller scroll. A tap off the player walks there and drops the
                            // old route, and a tap on the player acts.
                            if (!Game.player.overlapsSprite(GameView.getPointX() + TileScroller.scrollX, GameView.getPointY() + TileScroller.scrollY, -5, -10, 5, 0, 4)) {
                                tryMoveTo(GameView.getPointX() + TileScroller.scrollX, GameView.getPointY() + TileScroller.scrollY);
                                Game.player.clearRoute();
                            } else {
                                Game.player.handleAction();
                            }
                        } else if (Game.player.phase == 1 && Player.focusEntity.phase == 1) {
                            if (!Player.focusEntity.containsPoint(GameView.getPointX(), GameView.getPointY(), Player.focusEntity.textX, Player.focusEntity.textY, Player.focusEntity.textWidth, Player.focusEntity.textHeight, 0)) {
                                tryMoveTo(GameView.getPointX() + TileScroller.scrollX, GameView.getPointY() + TileScroller.scrollY);
                                Game.player.clearRoute();
                            } else {
                                Game.player.handleAction();
                            }
                        }
                    }
                    GameView.resetPoint();
                }
            } else if (isAllowed(GameView.getUpX(), GameView.downX) && isAllowed(GameView.getUpY(), GameView.downY) && GameView.getUpY() < GameView.height - 140) {
                if (Player.focusEntity != null) {
                    if (Player.focusEntity == Game.player) {
                        if (Game.player.overlapsSprite(GameView.getPointX() + TileScroller.scrollX, GameView.getPointY() + TileScroller.scrollY, -5, 10, 5, 0, 8)) {
                            Game.player.handleAction();
                        }
                    } else if (Game.player.phase == 1 && Player.focusEntity.phase == 1) {
                        Game.player.handleAction();
                    }
                }
                GameView.resetPoint();
            }
        }
    }

    /**
     * fromPointer picks the input source: true reads the pointer state, false reads the key state of
     * keyCode. Only Player.phase2 values 0 and 1 react.
     */
    public static final void handleKeyAction(int action, int keyCode, boolean fromPointer) {
        // newDir starts at 2 because action 2 leaves it untouched.
        int newDir = 2;
        switch (Player.phase2) {
            case 0:
                switch (action) {
                    // Action -1 sets currentAction to 0 when previousAction is 3 and to 1 when it
                    // is 4, and does nothing else.
                    case -1:
                        switch (Player.previousAction) {
                            case 3:
                                Player.currentAction = 0;
                                return;
                            case 4:
                                Player.currentAction = 1;
                                return;
                            default:
                                return;
                        }
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // A direction needs a state of at least 1 from its source; pointer state 3
                        // also lets key input through, since that test does not check fromPointer.
                        if (!((!fromPointer && GameView.getKeyState(keyCode) >= 1) || (fromPointer && GameView.getPointState() >= 1) || GameView.getPointState() == 3)) {
                            return;
                        }
                        // Actions 0 and 2 call reverseVelocity and keep the facing, taking
                        // currentAction 4 or 3 from it; actions 1 and 3 set facing and
                        // currentAction directly.
                        switch (action) {
                            case 0:
                                Game.player.reverseVelocity(false);
                                Player.currentAction = Game.player.facing == 1 ? 4 : 3;
                                newDir = 0;
                                break;
                            case 1:
                                Game.player.facing = 1;
                                Player.currentAction = 4;
                                newDir = 1;
                                break;
                            case 2:
                                Game.player.reverseVelocity(true);
                                Player.currentAction = Game.player.facing == 1 ? 4 : 3;
                                break;
                            case 3:
                                Game.player.facing = 0;
                                Player.currentAction = 3;
                                newDir = 3;
                                break;
                            default:
                                newDir = -1;
                                break;
                        }
                        // previousAction 0 or 1 stores newDir in Game.player.dir; 3 or 4 instead
                        // drops currentAction to 0 or 1 when the direction changed and leaves dir
                        // as it was.
                        switch (Player.previousAction) {
                            case 0:
                            case 1:
                                if (newDir != -1) {
                                    Game.player.dir = newDir;
                                }
                                return;
                            case 3:
                                if (Game.player.dir != newDir) {
                                    Player.currentAction = 0;
                                }
                                return;
                            case 4:
                                if (Game.player.dir != newDir) {
                                    Player.currentAction = 1;
                                }
                                return;
                            default:
                                return;
                        }
                    case 4:
                        // Action 4 fires only on a state of exactly 1, while directions accept any
                        // state of 1 or more.
                        if ((!fromPointer && GameView.getKeyState(keyCode) == 1) || (fromPointer && GameView.getPointState() == 1)) {
                            Game.player.handleAction();
                        }
                        return;
                    default:
                        return;
                }
            case 1:
                // In phase2 1 a direction input at state 1 only switches the player back to phase
                // 0.
                if ((action == 0 || action == 1 || action == 2 || action == 3) && ((!fromPointer && GameView.getKeyState(keyCode) == 1) || (fromPointer && GameView.getPointState() == 1))) {
                    Game.player.setPhase(0);
                }
                return;
            default:
                return;
        }
    }

    /**
     * doubleSize runs on the image before the cell at base-scaled (100, 114), 18 by 14 base units,
     * is cut.
     */
    public static void drawSideBar(GraphicsContext g, int x, int y) {
        Image image = Game.getImage(3);
        image.doubleSize();
        TileScroller.drawTileClipped(g, Game.getImage(3), x, y, Constants.base * 100, Constants.base * 114, Constants.base * 18, Constants.base * 14, 0);
    }

    public static void drawPieceIcon(GraphicsContext g, int x, int y, int index) {
        Image image = Game.getImage(0);
        image.doubleSize();
        // Icons are 36x24 cells starting at x 96, so index = 2 reads from x 168.
        TileScroller.drawTileClipped(g, image, x, y, (index * 36) + 96, 0, 36, 24, 0);
    }

    public static void drawPieceCard(GraphicsContext g, int x, int y, Actor actor) {
        Image image = Game.getImage(8);
        image.doubleSize();
        // Cards are 86-by-80 cells side by side, picked by actor.savedType: savedType 3 reads from
        // x 258.
        TileScroller.drawTileClipped(g, Game.getImage(8), x, y, actor.savedType * 43 * 2, 0, 86, 80, 0);
    }

    /**
     * (x, y) is the position and row the glyph row. rowY is the row's y, and glyphHeight and
     * glyphWidth are the glyph size, all in units later scaled by Constants.doubled.
     */
    public static void drawDigits(GraphicsContext g, Image image, int value, int x, int y, int row) {
        // signColumn is the glyph column used for value -3: 10 on rows 0 and 1, 11 on higher rows.
        int signColumn = 10;
        int rowY;
        int glyphHeight = 9;
        int glyphWidth = 6;
        switch (row) {
            case 0:
                rowY = 0;
                glyphWidth = 7;
                break;
            case 1:
                rowY = 9;
                glyphWidth = 7;
                break;
            case 2:
                glyphHeight = 7;
                rowY = 18;
                break;
            case 4:
                glyphHeight = 7;
                rowY = 32;
                break;
            case 5:
                glyphHeight = 7;
                rowY = 39;
                break;
            case 6:
                glyphHeight = 5;
                rowY = 46;
                glyphWidth = 5;
                break;
            case 7:
                // Row 7 draws one fixed glyph and ignores value.
                TileScroller.drawTileClipped(g, image, x, y, Constants.doubled * 94, Constants.doubled * 7, Constants.doubled * 6, Constants.doubled * 7, 0);
                return;
            case 8:
                glyphHeight = 6;
                rowY = 51;
                glyphWidth = 5;
                break;
            case 9:
                glyphHeight = 6;
                rowY = 57;
                glyphWidth = 5;
                break;
            default:
                glyphHeight = 7;
                rowY = 25;
                break;
        }
        // Source y, height and width are scaled by Constants.doubled; height and width are stored
        // as bytes, so a product above 127 wraps.
        short srcY = (short) (rowY * Constants.doubled);
        byte height = (byte) (glyphHeight * Constants.doubled);
        byte width = (byte) (glyphWidth * Constants.doubled);
        // Values 0..9 go straight to column value. Other values are drawn by magnitude, one glyph per
        // character, so a negative value loses its sign. 205 draws columns 2, 0 and 5, each width
        // wide.
        if (value >= 10 || value < 0) {
            // -3 is the one negative value drawn as a single sign glyph instead of by magnitude.
            if (value != -3) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(Math.abs(value));
                for (int i = 0; i < stringBuffer.length(); i++) {
                    // Math.abs(Integer.MIN_VALUE) stays negative, so only that value produces a
                    // '-' here, which draws the sign glyph: column 10, or 11 above row 1.
                    TileScroller.drawTileClipped(g, image, x, y, (stringBuffer.charAt(i) == '-' ? row > 1 ? 11 : 10 : stringBuffer.charAt(i) - '0') * width, srcY, width, height, 0);
                    x += width;
                }
                return;
            }
            if (row > 1) {
                signColumn = 11;
            }
            value = signColumn;
        }
        TileScroller.drawTileClipped(g, image, x, y, value * width, srcY, width, height, 0);
    }

    /**
     * Returns true for every pair, so checks built on it always pass.
     */
    public static boolean isAllowed(int i1, int i2) {
        return true;
    }

    /**
     * Takes spans [start1, end1] and [start2, end2], each with start <= end. It is true when the union is
     * shorter than the summed lengths, so spans that only touch do not count: [0, 10] and [10, 20]
     * give 20 < 20, which is false.
     */
    public static boolean spansOverlap(int start1, int end1, int start2, int end2) {
        return ((end1 < end2 ? end2 : end1) - (start1 < start2 ? start1 : start2)) < ((end1 - start1) + (end2 - start2));
    }

    /**
     * Edges are inclusive. (x, y) is the corner, and w and h are the width and height.
     */
    public static boolean pointInRect(int px, int py, int x, int y, int w, int h) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }

    /**
     * True when rectangle (x, y, w, h) encloses rectangle (x2, y2, w2, h2), shared edges
     * included.
     */
    public static boolean rectContainsRect(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        return x <= x2 && x + w >= x2 + w2 && y <= y2 && y + h >= y2 + h2;
    }

    /**
     * Inclusive point test against a Bounds, matching pointInRect on its fields.
     */
    public static boolean pointInRegion(int px, int py, Bounds bounds) {
        return px >= bounds.x && px <= bounds.x + bounds.width && py >= bounds.y && py <= bounds.y + bounds.height;
    }

    /**
     * Each actor's box starts at its position and extends by the given width and height. strict asks for
     * the strict test, where touching edges are apart; otherwise touching edges overlap.
     */
    public static boolean piecesOverlap(Actor a, Actor b, int w1, int h1, int w2, int h2, boolean strict) {
        int right1 = a.posX + w1;
        int right2 = b.posX + w2;
        int bottom1 = a.posY + h1;
        int bottom2 = b.posY + h2;
        if (!strict) {
            if (!spansMeet(a.posX, right1, b.posX, right2) || !spansMeet(a.posY, bottom1, b.posY, bottom2)) {
                return false;
            }
        } else if (!spansOverlap(a.posX, right1, b.posX, right2) || !spansOverlap(a.posY, bottom1, b.posY, bottom2)) {
            return false;
        }
        return true;
    }

    /**
     * Runs the overlap test chosen by strict on two equal square boxes anchored at each actor's
     * position.
     */
    public static boolean piecesCollide(Actor a, Actor b, boolean strict) {
        // Both boxes are 80 per side, or 40 when b has flag bit 128 set.
        int size = (b.flagBits & 128) == 0 ? 80 : 40;
        return piecesOverlap(a, b, size, size, size, size, strict);
    }

    /**
     * Draws the 12-by-12 cell at (100, 102), in base units, from Game.getImage(3).
     */
    public static void drawSelector(GraphicsContext g, int x, int y) {
        Image image = Game.getImage(3);
        TileScroller.drawTileClipped(g, image, x, y, Constants.base * 100, Constants.base * 102, Constants.base * 12, Constants.base * 12, 0);
    }

    /**
     * Kinds 2, 3 and 4 draw 5-by-7 cells stacked at source x 61 and y 18, 25 and 32, and kind 6 a
     * 4-by-5 cell at (51, 46), all in Constants.doubled units; any other kind draws nothing.
     */
    public static void drawMarker(GraphicsContext g, int x, int y, int kind) {
        switch (kind) {
            case 2:
                TileScroller.drawTileClipped(g, Game.getImage(3), x, y, Constants.doubled * 61, Constants.doubled * 18, Constants.doubled * 5, Constants.doubled * 7, 0);
                return;
            case 3:
                TileScroller.drawTileClipped(g, Game.getImage(3), x, y, Constants.doubled * 61, Constants.doubled * 25, Constants.doubled * 5, Constants.doubled * 7, 0);
                return;
            case 4:
                TileScroller.drawTileClipped(g, Game.getImage(3), x, y, Constants.doubled * 61, Constants.doubled * 32, Constants.doubled * 5, Constants.doubled * 7, 0);
                return;
            case 5:
            default:
                return;
            case 6:
                TileScroller.drawTileClipped(g, Game.getImage(3), x, y, Constants.doubled * 51, Constants.doubled * 46, Constants.doubled * 4, Constants.doubled * 5, 0);
                return;
        }
    }

    /**
     * The target is tested in 16-pixel tiles, so x 100 maps to tile column 6; an unwalkable target
     * posts a popup message (type 7) and returns false without moving.
     */
    public static boolean tryMoveTo(int x, int y) {
        if (!Game.isWalkable(x >> 4, y >> 4)) {
            MessageOverlay.pushMessage("好象走不到的样子!", 7);
            return false;
        }
        // The current position is reset before moveTo sets the new target.
        Game.player.resetPosition(Game.player.posX, Game.player.posY);
        Game.player.moveTo(x, y);
        // Phase 1 is set only when Player.phase2 is not already 1.
        if (Player.phase2 != 1) {
            Game.player.setPhase(1);
        }
        return true;
    }

    /**
     * Same span test as spansOverlap but with <=, so spans sharing an endpoint count: [0,
     * 10] and [10, 20] give 20 <= 20, which is true.
     */
    public static boolean spansMeet(int start1, int end1, int start2, int end2) {
        return ((end1 < end2 ? end2 : end1) - (start1 < start2 ? start1 : start2)) <= ((end1 - start1) + (end2 - start2));
    }

    /**
     * Counter cells are 52 by 48 and sit side by side, so index 2 reads from x 104.
     */
    public static void drawCounter(GraphicsContext g, int x, int y, int index) {
        Image image = Game.getImage(2);
        image.doubleSize();
        TileScroller.drawTileClipped(g, Game.getImage(2), x, y, index * 26 * 2, 0, 52, 48, 0);
    }
}
