/*
 * Builds one menu or text item from a markup tag and draws it as an optional sprite followed by
 * rich text. readAttributes turns the tag's attributes and text into fields: kind2 selects the
 * render variant, kind selects the text layout, and picId (set through onDepth) selects the
 * sprite. draw and drawFocused copy the parent's geometry, call layoutCell and then paintText, and
 * advance the shared ScrollBox cursor (offsetX, itemY, marginTop) as they go. Each drawn region is
 * pushed onto the static clips vector, which draw turns into hitRects for canHandle and
 * containsPoint. activate, onTap and onKey act on the colon-prefixed command and the option text.
 */
package unnamed;

import xc.yi.XiyouActivity;

public final class MenuCell extends Widget {
    /**
     * Shared list of hit rectangles {left, top, right, bottom}. Every draw clears it before layout
     * and again after copying it into hitRects, so one cell's rectangles never reach the next.
     */
    public static ObjectVector clips = new ObjectVector();
    public static int count = 0;
    /**
     * Set from the "zi" attribute by readAttributes.
     */
    public int zIndex;
    public int cellMode;
    public String valueText = null;
    /**
     * Render variant chosen by the "type" attribute: menu 1, cell 2, but 3, show 4, double 5, num
     * 6, cr 7, ran 8, move 9, showl 10. It stays 0 for any other value. layoutCell, drawPic and
     * paintText all branch on it, so a new variant needs handling in each of them.
     */
    public byte kind2 = 0;
    /**
     * Horizontal shift of marquee text (kind 2). It is kept between 0 and minus the text width.
     */
    public int marqueeOffset = 0;
    /**
     * First character of the "hk" attribute, returned by getChar.
     */
    public char hotkey = '\0';
    /**
     * Colon-separated action run by activate. A non-null value is what makes canFocus return true.
     */
    public String command = null;
    /**
     * Text appended to the message bar after any command in activate. It alone is enough for
     * hasFocus to return true.
     */
    public String optionCommand = null;
    public String onLabel = null;
    public String offLabel = null;
    /**
     * Sprite id set through onDepth, where -1 means no picture. getWidth, getHeight and drawPic
     * each map its numeric range to a size and a sprite source, so the three must agree when a
     * range is added.
     */
    public int picId = 0;
    /**
     * Sprite ids drawn at the cursor before layout by draw and drawFocused. A negative value skips
     * the drawing.
     */
    public int backgroundId = -1;
    public int shadowId = -1;
    /**
     * Vertical position of the slide-in badge for kind2 7, applied doubled as a y shift.
     * layoutCell resets it to -36 whenever the cell is laid out unselected, so the slide restarts
     * on each new focus.
     */
    public int scrollOffset = -36;
    /**
     * Animated actor built by onDepth for picture ids 999 to 1999. It is null for every other id,
     * and drawPic only renders it when it is non-null.
     */
    public Actor scroller = null;
    /**
     * Outline colour for the outlined text modes and the selected text colour in the wrapped
     * default mode. The "cc" attribute overrides it with a hex value.
     */
    public int colour = 0xf2134;
    /**
     * Per-variant offsets set by readAttributes. For cell they nudge the picture; for num and ran
     * they are the digit y offset and digit style. onDepth also unpacks fy into a newly built
     * actor.
     */
    public int fy = 0;
    public int fx = 0;
    /**
     * Start value of the ran count-up. -1 makes each frame show a random number below the target
     * instead.
     */
    public int overValue = 0;
    /**
     * Frame count at which the ran count-up started. Frames elapsed since then drive the
     * animation, which finishes after 30.
     */
    public int lastTick = 0;
    /**
     * 0 until paintText first sees a command, then 1 if the command contains the checked substring
     * (the cell blinks red) or 2 if not. Without a command it stays 0 and is tested again on every
     * draw.
     */
    public int blinkState = 0;

    /**
     * picId -1 starts the cell with no picture, and index -1 lets paintText pick the text colour
     * from kind2. The widget passed in becomes the parent whose position and width draw copies on
     * every call.
     */
    public MenuCell(Widget widget) {
        kind2 = 0;
        kind = 0;
        hotkey = '\0';
        index = -1;
        command = null;
        optionCommand = null;
        picId = -1;
        parent = widget;
        cellMode = 1;
    }

    // Removes and returns the text up to the separator; the separator itself is consumed.
    public static String readToken(StringBuffer buffer, char separator) {
        // Example: a buffer "g:12" with separator ':' returns "g" and leaves "12". A buffer with
        // no separator is returned whole and left empty.
        StringBuffer token = new StringBuffer();
        while(buffer.length() > 0) {
            char ch = buffer.charAt(0);
            buffer.deleteCharAt(0);
            if(ch == separator) {
                break;
            }
            token.append(ch);
        }

        return token.toString();
    }

    @Override
    public char getChar() {
        return this.hotkey;
    }

    @Override
    public int getNaturalWidth() {
        // getWidth never reads its box argument, so null is accepted here. The result is the
        // picture width plus measureText's estimate of the text.
        return this.getWidth(null) + this.measureText();
    }

    /**
     * The first matching range wins, so order matters: 11 gives 20, 0 to 10 give 11, and an id no
     * test covers, such as 15, falls back to 12. This table differs from getWidth's, for example
     * 500 to 509 are 77 high but 46 wide. The box argument is not read.
     */
    public final int getHeight(ScrollBox box) {
        int id = this.picId;
        if(id == -1) {
            return 0;
        }
        if(id >= 999 && id < 2000) {
            return 80;
        }
        if(id >= 50 && id < 100) {
            return 24;
        }
        if(id >= 100 && id < 0x100) {
            return 48;
        }
        if(id >= 0x100 && id < 500) {
            return 36;
        }
        if(id == 11 || (id >= 50 && id < 500)) {
            return 20;
        }
        if(id >= 0 && id < 11) {
            return 11;
        }
        if(id > 19 && id < 50) {
            return 36;
        }
        if(id >= 500 && id < 510) {
            return 77;
        }
        if(id == 0x201) {
            return 1;
        }
        if(id == 0x202 || id == 0x203) {
            return 20;
        }
        if(id >= 0x20b && id <= 0x20d) {
            return 20;
        }
        if(id >= 0xbb8 && id <= 0xbea) {
            return 32;
        }
        return 12;
    }

    /**
     * Places the picture at the cursor, wrapping to a new row if needed, and draws it according to
     * kind2 and selection. Hit rectangles go into clips, and offsetX moves past the picture plus a
     * 2 px gap. When picId is negative, box comes back untouched, so paintText starts at the same
     * cursor.
     */
    public final ScrollBox layoutCell(GraphicsContext graphicsContext, ScrollBox box, boolean selected) {
        // Read before box changes. It is used only for the panel frame of unselected kind2 1
        // cells.
        byte frameWidth = ScrollBox.gap;
        int viewHeight = box.viewHeight;
        if(this.picId >= 0) {
            if(this.parent instanceof LayoutBox) {
                // A centred LayoutBox with no text centres the picture in the parent's inner area.
                // Example: bottom 10, innerW 200 and a 36-wide sprite give offsetX 10 + 100 - 18 =
                // 92.
                if(((LayoutBox) this.parent).align == 1 && this.content == null) {
                    box.offsetX = this.bottom + (this.innerW >> 1) - (getWidth(box) >> 1);
                    int parentHeight = this.parent.innerH;
                    // When innerH is -32768, only the horizontal centring is applied and itemY is
                    // kept.
                    if(parentHeight != -32768) {
                        box.itemY = this.right + (parentHeight >> 1) - (getHeight(box) >> 1);
                    }
                } else if(box.offsetX + getWidth(box) > this.bottom + this.innerW) {
                    box.itemY += box.marginTop;
                    box.offsetX = this.bottom;
                }

                // Inside a LayoutBox the hit area spans the parent's whole inner size from the
                // cursor, not just the sprite.
                int[] dims = new int[4];
                dims[0] = box.offsetX;
                dims[1] = box.itemY;
                dims[2] = box.offsetX + this.parent.innerW;
                dims[3] = box.itemY + this.parent.innerH;
                MenuCell.clips.addElement(dims);
            } else {
                if(box.offsetX + getWidth(box) > this.bottom + this.innerW) {
                    box.itemY += box.marginTop;
                    box.offsetX = this.bottom;
                }

                int[] dims2 = new int[4];
                dims2[0] = box.offsetX;
                dims2[1] = box.itemY;
                dims2[2] = box.offsetX + getWidth(box);
                dims2[3] = box.itemY + getHeight(box);
                MenuCell.clips.addElement(dims2);
            }

            // marginTop holds the tallest item in the row, so the next wrap clears this picture.
            if(box.marginTop < getHeight(box)) {
                box.marginTop = getHeight(box);
            }

            if(box.isVisible()) {
                byte align = this.kind;
                if(align == 1) {
                    // Subtraction binds before the shift, so this adds (widthHint - width) / 2 and
                    // centres the sprite. kind 3 adds the full difference and right-aligns it.
                    box.offsetX += this.widthHint - getWidth(box) >> 1;
                } else if(align == 3) {
                    box.offsetX += this.widthHint - getWidth(box);
                }

                byte type = this.kind2;
                // Default variants draw at the cursor and kind2 9 draws 27 px further left. cr (7)
                // draws 15 px lower and only while selected. cell (2) draws with an fx/fy nudge
                // and a frame. menu (1) draws a panel frame only when unselected.
                if(type != 1) {
                    if(type != 2) {
                        if(type != 7) {
                            if(type != 9) {
                                this.drawPic(graphicsContext, this.picId, box.offsetX, box.itemY);
                            } else {
                                this.drawPic(graphicsContext, this.picId, box.offsetX - 27, box.itemY);
                            }
                        } else if(!selected) {
                            this.scrollOffset = -36;
                        } else {
                            this.drawPic(graphicsContext, this.picId, box.offsetX, box.itemY + 15);
                        }
                    } else {
                        // The frame sizes are doubled, so they outline a sprite drawn at twice the
                        // size reported by getWidth and getHeight.
                        this.drawPic(graphicsContext, this.picId, box.offsetX + 4 + this.fx * 2, box.itemY + 1 + this.fy * 2);
                        if(selected) {
                            graphicsContext.setColor(0xffff00);
                            // Blinking selection frame
                            if(GameView.frameCount % 4 == 0) {
                                graphicsContext.strokeRect(box.offsetX, box.itemY, this.getWidth(box) * 2, this.getHeight(box) * 2);
                                graphicsContext.strokeRect(box.offsetX - 1, box.itemY - 1, this.getWidth(box) * 2 + 2, this.getHeight(box) * 2 + 2);
                            } else {
                                graphicsContext.strokeRect(box.offsetX + 1, box.itemY + 1, this.getWidth(box) * 2 - 2, this.getHeight(box) * 2 - 2);
                                graphicsContext.strokeRect(box.offsetX, box.itemY, this.getWidth(box) * 2, this.getHeight(box) * 2);
                            }
                        }
                    }
                } else if(!selected) {
                    // The frame is sized from ScrollBox.gap and the view height captured at entry,
                    // not from the sprite.
                    PanelRenderer.drawPanelFrame(graphicsContext, box.offsetX, box.itemY, frameWidth + 4, viewHeight + 2);
                }
            }

            // A picture with no text gets a second hit rectangle 2 px larger than the sprite. A
            // picture with text leaves hit testing of the text to paintText.
            if(this.content == null) {
                int[] dims3 = new int[4];
                dims3[0] = box.offsetX;
                dims3[1] = box.itemY;
                dims3[2] = box.offsetX + (this.getWidth(box) + 2);
                dims3[3] = box.itemY + (this.getHeight(box) + 2);
                MenuCell.clips.addElement(dims3);
            }

            // The 2 px gap keeps following text or pictures from touching the sprite.
            box.offsetX += getWidth(box) + 2;
        }

        return box;
    }

    @Override
    public final void onKey(int type) {
        UiComponent root = this.getRoot();
        if(root.pageManager != null) {
            // Type 23 runs the command through activate, while 21 and 22 post the on or off label
            // when one is set. Nothing at all happens without a page manager.
            if(type == 23) {
                this.activate();
            } else {
                if(type == 21 && this.onLabel != null) {
                    root.getMessageBar().appendText(this.onLabel);
                } else if(type == 22 && this.offLabel != null) {
                    root.getMessageBar().appendText(this.offLabel);
                }
            }
            // The tick runs after every key type, including ones that did nothing above.
            root.pageManager.tick();
        }
    }

    @Override
    public final void onTap(int left, int right) {
        // A tap runs the cell's command.
        this.activate();
    }

    /**
     * Draws sprite id at (x, y). Most ranges pick a sheet from Game.getImage, compute the source
     * cell (x2, y2, width, height) and fall through to the single drawTileClipped call at the end.
     * Ranges that draw through TouchController or the actor return early. Ids outside every range
     * draw nothing.
     */
    public void drawPic(GraphicsContext graphicsContext, int id, int x, int y) {
        if(id == -1) {
            return;
        }
        int width;
        int height;
        int x2;
        int y2;
        Image image;
        // One row of 11x11 cells, with cell n at x 11 * n, drawn 4 px lower.
        if(id >= 0 && id < 11) {
            image = Game.getImage(9);
            y += 4;
            x2 = id * 11;
            y2 = 0;
            width = 11;
            height = 11;
        } else if(id > 19 && id < 50) {
            image = Game.getImage(10);
            x2 = (id - 20) * 15 * 2;
            y2 = 0;
            width = 30;
            height = 28;
        } else if(id >= 50 && id < 100) {
            TouchController.drawPieceIcon(graphicsContext, x + 2, y + 2, id - 50);
            if(this.depth > -1) {
                TouchController.drawDigits(graphicsContext, Game.getImage(3), this.depth, x + Constants.doubled * 17, y + 7, this.fx);
            }
            return;
        } else if(id >= 100 && id < 0x100) {
            graphicsContext.setColor(0x8b9292);
            image = Game.getImage(11);
            // A grid 7 cells wide of 72x72 tiles. Example: id 105 is cell 5, column 5, row 0, so
            // x2 = 360 and y2 = 0.
            int cell = id - 100;
            x2 = cell % 7 * 36 * 2;
            y2 = cell / 7 * 36 * 2;
            width = 72;
            height = 72;
        } else if(id >= 0x100 && id < 500) {
            image = Game.getImage(4);
            y += 2;
            // A grid 7 wide of 36x36 tiles, drawn 2 px lower. Example: id 270 is cell 14, column
            // 0, row 2, so x2 = 0 and y2 = 72.
            int cell = id - 256;
            x2 = cell % 7 * 18 * 2;
            y2 = cell / 7 * 18 * 2;
            width = 36;
            height = 36;
        } else if(id >= 500 && id < 510) {
            // Screens 176 px wide or less skip these sprites entirely. Otherwise they sit 70 px
            // lower, rise 5 px when this cell has focus, and move 8 px right on screens wider than
            // 240.
            if(GameView.width <= 176) {
                return;
            }
            y += 70;
            if(this.getRoot().focusItem == this) {
                y -= 5;
            }

            if(GameView.width > 240) {
                image = Game.getImage(34);
                x2 = (id - 500) * 124;
                y2 = 0;
                width = 124;
                height = 80;
                x += 8;
            } else {
                image = Game.getImage(34);
                x2 = (id - 500) * 124;
                y2 = 0;
                width = 124;
                height = 80;
            }
        } else if(id >= 510 && id < 550) {
            // Ids 510 to 549 each have a dedicated drawing. 518 to 525 fall through to the shared
            // tile draw from sheet 0, and ids here not listed draw nothing.
            switch(id) {
                case 510:
                    if(this.depth > -1) {
                        y += 24;
                        TouchController.drawSideBar(graphicsContext, x - Constants.base * 7, y);
                        TouchController.drawDigits(graphicsContext, Game.getImage(3), this.depth, x + Constants.doubled * 7, y, 6);
                        return;
                    }
                    TouchController.drawSideBar(graphicsContext, x, y + 24);
                    return;
                case 511:
                    if(this.depth > -1) {
                        TouchController.drawPieceIcon(graphicsContext, x + 10, y, 3);
                        TouchController.drawDigits(graphicsContext, Game.getImage(3), this.depth, x + 20 + 20 + 20, y + Constants.base * 8, 5);
                        // The digit count places the selector just past the number. Example: depth
                        // 250 keeps the default 3, putting the selector at x + 75 + 30 *
                        // Constants.base.
                        int digits = 3;
                        if(this.depth < 10) {
                            digits = 1;
                        } else if(this.depth < 100) {
                            digits = 2;
                        } else if(this.depth >= 1000) {
                            digits = 4;
                        }

                        TouchController.drawSelector(graphicsContext, x + 35 + 20 + 20 + digits * 10 * Constants.base, Constants.base * 8 + y);
                        return;
                    }
                    TouchController.drawPieceIcon(graphicsContext, x, y + 24, 3);
                    return;
                case 512:
                    TouchController.drawSelector(graphicsContext, x, y);
                    if(this.depth > -1) {
                        TouchController.drawDigits(graphicsContext, Game.getImage(3), this.depth, x, y, 6);
                    }
                    return;
                case 513:
                    TouchController.drawMarker(graphicsContext, x - 2, y + 6, 2);
                    return;
                case 514:
                case 515:
                case 516:
                case 517:
                    TouchController.drawCounter(graphicsContext, x, y + 33, id - 514);
                    return;
                case 518:
                case 519:
                case 520:
                case 521:
                case 522:
                    image = Game.getImage(0);
                    x2 = (id - 518) * 10 + 120;
                    y2 = 0;
                    width = 10;
                    height = 11;
                    break;
                case 523:
                case 524:
                    image = Game.getImage(0);
                    x2 = (id - 523) * 16 + 0;
                    y2 = 0;
                    width = 16;
                    height = 20;
                    break;
                case 525:
                    image = Game.getImage(0);
                    x2 = 38;
                    y2 = 0;
                    width = 10;
                    height = 20;
                    break;
                default:
                    return;
            }
        } else if(id >= 999 && id < 2000) {
            // Actor ids draw nothing unless onDepth built scroller. All of these paths return, so
            // the shared tile draw below is not reached.
            if(this.scroller != null) {
                if(this.kind2 == 10) {
                    // On screens at least 240 px high, a 124x80 backdrop from sheet 34 sits behind
                    // the actor at a per-frame offset chosen by id - 1000.
                    if(GameView.height >= 240) {
                        int frame = id - 1000;
                        int offsetY;
                        int offsetX;
                        if(frame == 0) {
                            offsetY = 58;
                            offsetX = 30;
                        } else if(frame == 1) {
                            offsetY = 60;
                            offsetX = 36;
                        } else if(frame == 2) {
                            offsetY = 60;
                            offsetX = 34;
                        } else if(frame == 3) {
                            offsetY = 56;
                            offsetX = 34;
                        } else {
                            offsetY = 60;
                            offsetX = 30;
                        }

                        TileScroller.drawTileClipped(graphicsContext, Game.getImage(34), x - offsetX + this.fx, this.fy + (offsetY + y), frame * 124, 0, 124, 80, 0);
                    }

                    if(GameView.width > 176) {
                        this.scroller.anim.renderTo(graphicsContext, x + 30, y + 100, this.scroller.stats);
                    } else {
                        this.scroller.anim.renderTo(graphicsContext, x + 30, y + 100, this.scroller.stats);
                    }

                    this.scroller.anim.setFrame(0);
                    // The timer lives on the root and is shared by every cell under it, so a cell
                    // stepping its actor postpones the others' steps too.
                    if(Clock.currentTime - this.getRoot().lastTime >= 2000L) {
                        this.getRoot().lastTime = Clock.currentTime;
                        this.scroller.stepAlong(13, 1, 0);
                    }
                } else if(this.kind2 == 4) {
                    int offsetY;
                    try {
                        // The offset is 400 when the outermost form is tagged "equips" and 200
                        // otherwise. Any exception while reading the form falls back to 200.
                        if(Game.currentScreen.getOutermostForm().tag != null && Game.currentScreen.getOutermostForm().tag.equals("equips")) {
                            offsetY = 400;
                        } else {
                            offsetY = 200;
                        }
                    } catch(Exception e) {
                        offsetY = 200;
                    }

                    this.scroller.anim.renderTo(graphicsContext, x + 40, offsetY + y, this.scroller.stats);
                    this.scroller.anim.setFrame(0);
                    if(Clock.currentTime - this.getRoot().lastTime >= 2000L) {
                        this.getRoot().lastTime = Clock.currentTime;
                        this.scroller.stepAlong(3, 1, 0);
                    }
                } else if(this.kind2 != 7) {
                    this.scroller.anim.renderTo(graphicsContext, x + 25, y + 40, this.scroller.stats);
                    this.scroller.stepAlong(0, 1, 0);
                } else {
                    int frame = id - 1000;
                    int badgeX = 35;
                    int actorY;
                    int actorX;
                    if(frame == 0) {
                        actorY = 85;
                        badgeX = 30;
                        actorX = 65;
                    } else if(frame == 1) {
                        actorY = 85;
                        actorX = 70;
                    } else if(frame == 2) {
                        actorY = 85;
                        badgeX = 30;
                        actorX = 67;
                    } else if(frame == 3) {
                        badgeX = 40;
                        actorY = 89;
                        actorX = 67;
                    } else {
                        actorY = 85;
                        badgeX = 30;
                        actorX = 35;
                    }

                    // The badge tile is taken from sheet 33 at frame * 45. Its y position follows
                    // scrollOffset, doubled.
                    TileScroller.drawTileClipped(graphicsContext, Game.getImage(33), x + badgeX + 15, y + this.scrollOffset * 2, frame * 45, 0, 45, 36, 0);
                    this.scroller.anim.renderTo(graphicsContext, x + actorX, y + actorY, this.scroller.stats);
                    this.scroller.anim.setFrame(0);
                    int offset = this.scrollOffset;
                    // Each draw adds a quarter of the milliseconds since root.lastTime. Example:
                    // -36 with 40 ms elapsed becomes -26. Once the value reaches 0 or more it
                    // drops to -20.
                    if(offset <= 0) {
                        this.scrollOffset = (int) (offset + (Clock.currentTime - this.getRoot().lastTime) / 4L);
                        if(this.scrollOffset >= 0) {
                            this.scrollOffset = -20;
                        }
                    }

                    if(Clock.currentTime - this.getRoot().lastTime >= 2000L) {
                        this.getRoot().lastTime = Clock.currentTime;
                        this.scroller.stepAlong(13, 1, 0);
                    }
                }
            }

            return;
        } else if(id >= 2011 && id < 2015) {
            // These sprites are hidden while the cell has focus. Otherwise they draw from a 60x78
            // strip in sheet 30, shifted by per-frame amounts.
            if(this.getRoot().focusItem == this) {
                return;
            }

            int frame = id - 2011;
            int shiftX = 20;
            int shiftY = 35;
            if(frame == 0) {
                shiftX = 30;
            } else if(frame == 1) {
                shiftX = 60;
            } else if(frame == 2) {
                shiftX = 34;
            } else if(frame == 3) {
                shiftY = 39;
                shiftX = 36;
            }

            image = Game.getImage(30);
            x2 = frame * 60;
            y2 = 0;
            width = 60;
            height = 78;
            x += shiftX;
            y += shiftY;
        } else if(id >= 2100 && id < 2200) {
            if(this.getRoot().focusItem == this) {
                x += 10;
            }

            // The shared icon image is resized before every draw. The piece icon index is id -
            // 2100 + 5.
            Game.iconImage.doubleSize();
            TileScroller.drawTileClipped(graphicsContext, Game.iconImage, x + 28, y, 0, 0, 100, 100, 0);
            TouchController.drawPieceIcon(graphicsContext, x + 20 + 30, y + 24, id - 2100 + 5);
            return;
        } else if(id == 2200) {
            // The source size is read from the resized image, and focus moves the sprite 10 px
            // right.
            int left = this.getRoot().focusItem == this ? x + 10 : x;
            Image sized = Game.getImage(55);
            sized.doubleSize();
            image = Game.getImage(55);
            x = left + 28;
            width = sized.getWidth();
            height = sized.getHeight();
            x2 = 0;
            y2 = 0;
        } else if(id >= 3000 && id < 3050) {
            // Small emoticons for the primary font, large ones otherwise
            if(graphicsContext.getTextStyle().getLineHeight() == ScrollBox.primaryFont.getLineHeight()) {
                image = Game.cellImage;
                x2 = (id - 3000) * 15;
                y2 = 0;
                width = 15;
                height = 14;
            } else {
                image = Game.getImage(10);
                x2 = (id - 3000) * 15 * 2;
                y2 = 0;
                width = 30;
                height = 28;
            }
        } else {
            return;
        }

        // Reached only by branches that set image and the source rectangle; every other branch has
        // already returned.
        TileScroller.drawTileClipped(graphicsContext, image, x, y, x2, y2, width, height, 0);
    }

    @Override
    public final boolean canFocus() {
        // Only a command makes the cell focusable. An option command alone does not, though it
        // still satisfies hasFocus.
        if(this.command != null) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean canHandle(int x, int y) {
        // Hit test against the rectangles recorded by the last draw. It returns false until the
        // cell has been drawn with at least one rectangle.
        if(this.hitRects != null) {
            int limit = Integer.MAX_VALUE;
            UiComponent root = Game.currentScreen.getOutermostForm();
            // On an outermost form of type 0, rectangles whose bottom lies below innerH + right +
            // 100 are ignored. Example: innerH 300 and right 20 cut off rectangles reaching below
            // 420.
            if(root != null && root.type == 0) {
                limit = root.innerH + root.right + 100;
            }

            for(int i = 0; i < this.hitRects.length; ++i) {
                // The comparisons are strict, so points exactly on a rectangle edge miss.
                if(this.hitRects[i][3] <= limit && x > this.hitRects[i][0] && y > this.hitRects[i][1] && x < this.hitRects[i][2] && y < this.hitRects[i][3]) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    @Override
    public final int getSelected() {
        return this.picId;
    }

    /**
     * Same ordering rules as getHeight, with a few width-only cases: 510 is 20 wide, 514 and 515
     * are 32, 523 and 524 are 16 and 525 is 10. The box argument is not read.
     */
    public final int getWidth(ScrollBox box) {
        int id = this.picId;
        if(id == -1) {
            return 0;
        }
        if(id >= 999 && id < 2000) {
            return 100;
        }
        if(id >= 50 && id < 100) {
            return 26;
        }
        if(id >= 100 && id < 0x100) {
            return 46;
        }
        if(id >= 0x100 && id < 500) {
            return 36;
        }
        if(id == 11 || (id >= 50 && id < 500)) {
            return 20;
        }
        if(id >= 0 && id < 11) {
            return 11;
        }
        if(id > 19 && id < 50) {
            return 36;
        }
        if(id >= 500 && id < 510) {
            return 46;
        }
        if(id == 0x201) {
            return 1;
        }
        if(id == 0x1fe) {
            return 20;
        }
        if(id == 0x202 || id == 0x203) {
            return 32;
        }
        if(id >= 0x20b && id <= 0x20c) {
            return 16;
        }
        if(id == 0x20d) {
            return 10;
        }
        if(id >= 0xbb8 && id <= 0xbea) {
            return 32;
        }
        return 12;
    }

    @Override
    public final ScrollBox draw(GraphicsContext graphicsContext, ScrollBox box) {
        // Each call rebuilds hitRects from scratch: it copies the parent's geometry, lays out and
        // paints, then stores whatever rectangles clips collected. An invisible cell returns box
        // unchanged and keeps its old hitRects.
        if(!visible) {
            return box;
        }
        // addOffset is paired with the removeOffset below, around all drawing.
        this.addOffset();
        Widget parent = this.parent;
        // bottom and right serve as the left x and top y that layout wraps back to, and widthHint
        // is the usable width, all taken from the parent.
        posX = this.bottom = parent.bottom;
        posY = this.right = parent.right;
        innerW = widthHint = parent.innerW;
        // Clearing clips first keeps stale rectangles from another cell out of this cell's hit
        // areas.
        MenuCell.clips.removeAllElements();
        this.hitRects = null;
        posY = box.itemY;
        boolean selected;
        if(getRoot().focusItem == this) {
            selected = true;
        } else {
            selected = false;
        }
        if(this.backgroundId >= 0) {
            this.drawPic(graphicsContext, this.backgroundId, box.offsetX, box.itemY);
        }
        if(this.shadowId >= 0) {
            this.drawPic(graphicsContext, this.shadowId, box.offsetX, box.itemY);
        }
        // Order matters: layoutCell moves the cursor past the picture before paintText lays text
        // out from there.
        ScrollBox result = this.paintText(graphicsContext, this.layoutCell(graphicsContext, box, selected), selected);
        if(this.hitRects == null && MenuCell.clips.size() > 0) {
            this.hitRects = new int[MenuCell.clips.size()][4];
            MenuCell.clips.copyInto(this.hitRects);
            // posX and posY end at the top-left of the first hit rectangle, which is the picture's
            // when there is one.
            posX = this.hitRects[0][0];
            posY = this.hitRects[0][1];
        }
        this.removeOffset();
        MenuCell.clips.removeAllElements();
        return result;
    }

    /**
     * Lays out and paints content from the cursor left by layoutCell, recording hit rectangles in
     * clips. kind 3 draws one right-aligned line, kind 2 a marquee, and kind 1 word-wrapped
     * centred lines. Other kinds use kind2 9's icon row or a per-character loop that handles
     * colour codes, emoticons and manual line breaks. A null content returns box unchanged.
     */
    public final ScrollBox paintText(GraphicsContext graphicsContext, ScrollBox box, boolean selected) {
        if(this.content == null) {
            return box;
        }
        String content = this.content;
        // This full width is used to wrap and advance characters at or above U+00FF, so all such
        // characters step the same amount.
        int charWidth = graphicsContext.getTextStyle().charWidth('\u4E2D');
        int lineHeight = graphicsContext.getTextStyle().getLineHeight();
        // The row height is raised to at least one text line so the next wrap clears it.
        if(box.marginTop < lineHeight) {
            box.marginTop = lineHeight;
        }
        int length = content.length();
        // An index of -1 picks the colour from kind2: white for double with a command, gold for
        // double without one, and -1 for any other variant.
        int color = this.index;
        if(color == -1) {
            byte type = this.kind2;
            if(type == 5 && this.command != null) {
                color = 0xffffff;
            } else if(type == 5 && this.command == null) {
                color = 0xffc429;
            } else {
                color = -1;
            }
        }

        graphicsContext.setColor(color);
        // kind 3 right-aligns against offsetX + widthHint minus 4. The rectangle is recorded even
        // off screen, but offsetX only advances when visible.
        if(this.kind == 3) {
            if(this.kind2 == 3) {
                int innerWLocal = this.innerW;
                if(selected) {
                    PanelRenderer.drawWidgetBackground(graphicsContext, null, 18, 0x5b9ad7, box.offsetX + this.widthHint - innerWLocal, box.itemY, innerWLocal, lineHeight + 2);
                } else {
                    PanelRenderer.drawWidgetBackground(graphicsContext, null, 18, -1, box.offsetX + this.widthHint - innerWLocal, box.itemY, innerWLocal, lineHeight + 2);
                }
            }

            int textWidth = graphicsContext.getTextStyle().stringWidth(content);
            int[] dims4 = new int[4];
            dims4[0] = box.offsetX + this.widthHint - textWidth;
            dims4[1] = box.itemY;
            dims4[2] = box.offsetX + this.widthHint;
            dims4[3] = box.itemY + lineHeight;
            MenuCell.clips.addElement(dims4);
            if(box.isVisible()) {
                if(this.kind2 != 5) {
                    if(selected) {
                        // Four black copies offset by one pixel each way form an outline behind
                        // the selected text. The previous colour is restored so the main draw
                        // keeps the chosen colour.
                        int prevColor = graphicsContext.getColor();

                        graphicsContext.setColor(0x000000);
                        graphicsContext.drawTextAligned(content, box.offsetX + this.widthHint - 4 + 1, box.itemY, 24);
                        graphicsContext.drawTextAligned(content, box.offsetX + this.widthHint - 4 - 1, box.itemY, 24);
                        graphicsContext.drawTextAligned(content, box.offsetX + this.widthHint - 4, box.itemY + 1, 24);
                        graphicsContext.drawTextAligned(content, box.offsetX + this.widthHint - 4, box.itemY - 1, 24);
                        graphicsContext.setColor(prevColor);
                    }

                    graphicsContext.drawTextAligned(content, box.offsetX + this.widthHint - 4, box.itemY, 24);
                } else {
                    MessageOverlay.drawOutlinedText(graphicsContext, box.offsetX + this.widthHint - 4, box.itemY, content, color, this.colour, 24);
                }

                box.offsetX += this.widthHint;
            }

            return box;
        }

        if(this.kind == 2) {
            // Marquee scrolling text
            if(--this.marqueeOffset < -graphicsContext.getTextStyle().stringWidth(content)) {
                this.marqueeOffset = 0;
            }
            if(box.isVisible()) {
                if(this.kind2 == 5) {
                    MessageOverlay.drawOutlinedText(graphicsContext, box.offsetX + this.marqueeOffset, box.itemY, content, color, this.colour, 0);
                } else {
                    graphicsContext.drawTextAligned(content, box.offsetX + this.marqueeOffset, box.itemY, 17);
                }
            }

            return box;
        }

        // kind 1 wraps content to widthHint and centres each line at offsetX + widthHint / 2. Only
        // lines after the first move itemY down, so the cursor ends on the last line.
        if(this.kind == 1) {
            if(this.kind2 == 3) {
                int widthLocal = this.widthHint;
                if(selected) {
                    PanelRenderer.drawWidgetBackground(graphicsContext, null, 18, 0x5b9ad7, box.offsetX, box.itemY, widthLocal, lineHeight + 2);
                } else {
                    PanelRenderer.drawWidgetBackground(graphicsContext, null, 18, -1, box.offsetX, box.itemY, widthLocal, lineHeight + 2);
                }
            }

            String[] lines = Widget.wrapText(content, this.widthHint, graphicsContext.getTextStyle());
            int[] dims2 = new int[4];
            dims2[0] = box.offsetX;
            dims2[1] = box.itemY;
            dims2[2] = box.offsetX + this.widthHint;
            dims2[3] = box.itemY + lineHeight;
            MenuCell.clips.addElement(dims2);
            // Remembers the frame already drawn by the count-up, so later lines in the same call
            // skip redrawing for an unchanged elapsed value.
            int lastStep = 0;
            for(int i = 0; i < lines.length; ++i) {
                if(box.isVisible()) {
                    byte type = this.kind2;
                    if(type == 1) {
                        lines[i].length();
                        int style;
                        if(selected) {
                            style = 22;
                        } else {
                            style = 21;
                        }

                        PanelRenderer.drawWidgetBackground(graphicsContext, this, style, 0, box.offsetX - 2, box.itemY, this.widthHint, lineHeight + 2);
                        MessageOverlay.drawColoredText(graphicsContext, box.offsetX + (this.widthHint >> 1), box.itemY, lines[i], 0xffc429, 17);
                    } else if(type == 3) {
                        int textColor;
                        if(selected) {
                            textColor = color;
                        } else {
                            textColor = 0xffffff;
                        }

                        int centerX = box.offsetX + (this.widthHint >> 1);
                        if(selected) {
                            MessageOverlay.drawOutlinedText(graphicsContext, centerX, box.itemY, lines[i], textColor, 0, 17);
                        } else {
                            MessageOverlay.drawColoredText(graphicsContext, centerX, box.itemY, lines[i], textColor, 17);
                        }
                        // Decided once, on the first draw that sees a command. The result is
                        // cached, so changing the command later does not reset it.
                        if(this.blinkState == 0) {
                            if(this.command != null) {
                                if(this.command.indexOf("greener") != -1) {
                                    this.blinkState = 1;
                                } else {
                                    this.blinkState = 2;
                                }
                            }
                        }

                        // The red fill is drawn on four of every five frames, which makes it
                        // blink.
                        if(this.blinkState == 1 && GameView.frameCount % 5 != 0) {
                            graphicsContext.setPaintColor(Color2.RED);
                            graphicsContext.fillRoundRect(box.offsetX - 2, box.itemY, this.widthHint, lineHeight + 2, 10, 10);
                        }
                    } else if(type == 8) {
                        // Example: overValue 100, target 400 and 15 elapsed frames show 100 + 300
                        // * 15 / 30 = 250. From frame 30 on, each character is drawn as a digit 6
                        // px apart.
                        int elapsed = GameView.frameCount - this.lastTick;
                        if(elapsed >= 30) {
                            char[] digits = lines[i].toCharArray();
                            for(int j = 0; j < digits.length; ++j) {
                                TouchController.drawDigits(graphicsContext, Game.getImage(3), digits[j] - 48, box.offsetX + (this.widthHint >> 1) - lines[i].length() * 6, box.itemY + this.fy, this.fx);
                                box.offsetX += 6;
                            }
                        } else if(elapsed != lastStep) {
                            // Count up from overValue to the target over 30 frames
                            int value = this.overValue == -1 ? TouchController.randomBelow(Integer.parseInt(content)) : this.overValue + (Integer.parseInt(lines[i]) - this.overValue) * elapsed / 30;
                            TouchController.drawDigits(graphicsContext, Game.getImage(3), value, box.offsetX + (this.widthHint >> 1) - lines[i].length() * 6, box.itemY + this.fy, this.fx);
                            lastStep = elapsed;
                        }
                    } else if(type == 5) {
                        if(selected) {
                            PanelRenderer.drawWidgetBackground(graphicsContext, this, 50, Color2.YELLOW.toRgb(), box.offsetX - 2, box.itemY, this.widthHint, lineHeight + 2);
                        }

                        MessageOverlay.drawOutlinedText(graphicsContext, box.offsetX + (this.widthHint >> 1), box.itemY, lines[i], color, this.colour, 17);
                        if(this.blinkState == 0) {
                            if(this.command != null) {
                                if(this.command.indexOf("1010001") != -1 || this.command.indexOf("1010007") != -1) {
                                    this.blinkState = 1;
                                } else {
                                    this.blinkState = 2;
                                }
                            }
                        }

                        if(this.blinkState == 1 && GameView.frameCount % 5 != 0) {
                            graphicsContext.setPaintColor(Color2.RED);
                            // The frame is placed relative to an 800 px wide area centred on the
                            // screen. Example: a width of 1024 gives x = 112 + 102 = 214.
                            int rectX = (GameView.width - 800) / 2 + 102;
                            graphicsContext.strokeRect(rectX, box.itemY, 595, lineHeight + 2);
                            graphicsContext.strokeRect(rectX - 1, box.itemY - 1, 597, lineHeight + 4);
                        }
                    } else if(type == 6) {
                        char[] digits = lines[i].toCharArray();
                        for(int j = 0; j < digits.length; ++j) {
                            // '/' draws a marker and every other character draws as a digit from
                            // its code minus '0'. Failures while drawing a digit are ignored.
                            if(digits[j] == '/') {
                                TouchController.drawMarker(graphicsContext, box.offsetX + (this.widthHint >> 1) - 30, box.itemY + this.fy, this.fx);
                            } else {
                                try {
                                    TouchController.drawDigits(graphicsContext, Game.getImage(3), digits[j] - 48, box.offsetX + (this.widthHint >> 1) - 30, box.itemY + this.fy, this.fx);
                                } catch(Exception e) {
                                }
                            }

                            // Each character advances by a fixed Constants.doubled * 6, whatever
                            // the glyph.
                            box.offsetX += Constants.doubled * 6;
                        }
                    } else {
                        // Selected lines use colour and unselected lines use index, overriding the
                        // colour chosen above.
                        color = selected ? this.colour : this.index;
                        if(selected) {
                            PanelRenderer.drawWidgetBackground(graphicsContext, this, 51, -1, box.offsetX - 10, box.itemY, this.widthHint, lineHeight + 2);
                        }

                        graphicsContext.setColor(color);
                        MessageOverlay.drawColoredText(graphicsContext, box.offsetX + (this.widthHint >> 1), box.itemY, lines[i], color, 17);
                    }

                    // Each later line gets its own hit rectangle after the cursor drops by the
                    // current row height.
                    if(i < lines.length - 1) {
                        box.itemY += box.marginTop;
                        box.marginTop = lineHeight;
                        int[] dims3 = new int[4];
                        dims3[0] = box.offsetX;
                        dims3[1] = box.itemY;
                        dims3[2] = box.offsetX + this.widthHint;
                        dims3[3] = box.itemY + lineHeight;
                        MenuCell.clips.addElement(dims3);
                    }
                }
            }

            return box;
        }

        // kind2 9 draws the text in a panel to the right of the resized image 55. Selection shifts
        // the panel 20 px further right and brightens the text. No hit rectangle is recorded and
        // the cursor does not move.
        if(this.kind2 == 9) {
            Image icon = Game.getImage(55);
            icon.doubleSize();
            int baseX = box.offsetX + 28;
            int backgroundWidth = charWidth * 6;
            int iconWidth = icon.getWidth();
            int textX;
            int style;
            if(selected) {
                textX = baseX + (iconWidth + 20);
                style = 27;
            } else {
                textX = baseX + iconWidth;
                style = 28;
            }

            PanelRenderer.drawWidgetBackground(graphicsContext, null, style, 0, textX, box.itemY, backgroundWidth + 4, icon.getHeight());
            int prevColor = graphicsContext.getColor();
            MessageOverlay.drawColoredText(graphicsContext, textX + 10, box.itemY, content, selected ? 0xfdc42c : 0x8d8d8d, 20);
            graphicsContext.setColor(prevColor);
            return box;
        }

        if(this.kind2 == 3) {
            int widthLocal = this.widthHint;
            if(selected) {
                PanelRenderer.drawWidgetBackground(graphicsContext, null, 18, 0x5b9ad7, box.offsetX, box.itemY, widthLocal, lineHeight + 2);
            } else {
                PanelRenderer.drawWidgetBackground(graphicsContext, null, 18, -1, box.offsetX, box.itemY, widthLocal, lineHeight + 2);
            }
        }

        // From here the per-character loop handles every remaining kind, drawing glyph by glyph
        // and wrapping by hand.
        if(selected) {
            PanelRenderer.drawWidgetBackground(graphicsContext, this, 50, -1, box.offsetX - 2, box.itemY, this.widthHint, lineHeight + 2);
        }

        // Text starting at the left edge gets a 4 px indent, matching the indent after each wrap.
        int startX = box.offsetX;
        if(startX == this.bottom) {
            box.offsetX = startX + 4;
        }

        // dims is the rectangle of the current run of drawn characters. It opens at the first
        // drawn character on a line and is closed and stored at each wrap.
        int[] dims = null;
        int lastStep = 0;
        int colorSet = 0;
        outer:
        for(int pos = 0; pos < length; ++pos) {
            char ch = content.charAt(pos);
            if(ch == '#') {
                // "#rrggbb" switches the text colour; a second '#' restores it
                Game.textBuffer.setLength(0);
                boolean valid = true;
                // If the string ends within the six characters after '#', the colour resets and
                // the '#' is dropped. After a valid code, a character outside '0' to 'f' in that
                // range also resets the colour and drops the '#'. Otherwise the '#' falls through
                // and draws as an ordinary character.
                for(int k = 1; k < 7; ++k) {
                    int at = pos + k;
                    if(at >= length) {
                        graphicsContext.setColor(color);
                        continue outer;
                    }
                    char hex = content.charAt(at);
                    if(hex < '0' || hex > 'f') {
                        if(colorSet != 0) {
                            graphicsContext.setColor(color);
                            colorSet ^= 1;
                            continue outer;
                        }

                        valid = false;
                    }

                    Game.textBuffer.append(hex);
                }

                // Example: "#ff8800" sets the parsed colour (color is the fallback), skips all
                // seven characters and marks a custom colour as active.
                if(valid) {
                    pos += 6;
                    graphicsContext.setColor(Game.parseColor(Game.textBuffer.toString(), color));
                    StringBuffer hexBuffer = Game.textBuffer;
                    hexBuffer.delete(0, hexBuffer.length());
                    colorSet = 1;
                    continue;
                }
            } else if(ch == '^') {
                // "^nn" draws emoticon number nn
                int k = 1;
                // Exactly two digits follow '^'. Example: "^05" gives 0 * 10 + 5 = 5 and draws an
                // emoticon, while "^12" gives 12, fails the check and draws '^' as text.
                int iconIndex = 0;
                while(true) {
                    boolean complete;
                    if(k <= 2) {
                        int at = pos + k;
                        if(at < length) {
                            int digit = content.charAt(at);
                            if(digit >= 48 && digit <= 57) {
                                digit -= 48;
                                iconIndex += digit * (k == 1 ? 10 : 1);
                                ++k;
                                continue;
                            }
                        }

                        complete = false;
                    } else {
                        complete = true;
                    }

                    // The emoticon wraps when 30 px no longer fit, even for the 15 px small icon.
                    // It is not added to dims.
                    if(complete && iconIndex > -1 && iconIndex < 9) {
                        if(box.offsetX + 30 > this.bottom + this.widthHint) {
                            box.itemY += box.marginTop;
                            box.offsetX = this.bottom;
                            box.offsetX += 4;
                        }

                        if(graphicsContext.getTextStyle().getLineHeight() == ScrollBox.primaryFont.getLineHeight()) {
                            TileScroller.drawTileClipped(graphicsContext, Game.cellImage, box.offsetX, box.itemY, iconIndex * 15, 0, 15, 14, 0);
                            box.offsetX += 15;
                        } else {
                            TileScroller.drawTileClipped(graphicsContext, Game.getImage(10), box.offsetX, box.itemY, iconIndex * 30, 0, 30, 28, 0);
                            box.offsetX += 30;
                        }

                        pos += 2;
                        continue outer;
                    }
                    break;
                }
            }

            // num text wraps when 7 px no longer fit and indents by Constants.base * 4. Other
            // kinds wrap on the full character width and indent by 4. A '`' forces a wrap and is
            // not drawn.
            if(this.kind2 == 6) {
                if(box.offsetX + 7 > this.bottom + this.widthHint || ch == '`') {
                    box.itemY += box.marginTop;
                    // Closing the run at a wrap stores its right edge at the old line's end and
                    // its bottom at the new line's top.
                    if(dims != null) {
                        dims[2] = box.offsetX;
                        dims[3] = box.itemY;
                        MenuCell.clips.addElement(dims);
                        dims = null;
                    }

                    box.offsetX = this.bottom;
                    box.offsetX += Constants.base * 4;
                    box.marginTop = lineHeight;
                    if(ch == '`') {
                        continue;
                    }
                }
            } else if(box.offsetX + charWidth > this.bottom + this.widthHint || ch == '`') {
                box.itemY += box.marginTop;
                if(dims != null) {
                    dims[2] = box.offsetX;
                    dims[3] = box.itemY;
                    MenuCell.clips.addElement(dims);
                    dims = null;
                }

                box.offsetX = this.bottom;
                box.offsetX += 4;
                box.marginTop = lineHeight;
                if(ch == '`') {
                    continue;
                }
            }

            // '~' inserts a blank gap of Constants.base * 2 without opening a hit run.
            if(ch == '~') {
                box.offsetX += Constants.base * 2;
            } else {
                if(dims == null) {
                    dims = new int[]{box.offsetX, box.itemY, 0, 0};
                }

                if(box.isVisible()) {
                    byte type = this.kind2;
                    if(type == 5) {
                        if(selected) {
                            PanelRenderer.drawWidgetBackground(graphicsContext, null, 18, -1, box.offsetX - 2, box.itemY, this.widthHint, lineHeight + 2);
                        }

                        MessageOverlay.drawOutlinedText(graphicsContext, box.offsetX, box.itemY, String.valueOf(ch), color, this.colour, 17);
                    } else if(type == 6) {
                        if(ch == '/') {
                            TouchController.drawMarker(graphicsContext, box.offsetX, box.itemY + this.fy, this.fx);
                        } else {
                            try {
                                TouchController.drawDigits(graphicsContext, Game.getImage(3), ch - 48, box.offsetX, box.itemY + this.fy, this.fx);
                            } catch(Exception e) {
                                Game.logError("错误的字符串", ch);
                            }
                        }
                    } else if(type == 8) {
                        int elapsed = GameView.frameCount - this.lastTick;
                        if(elapsed < 30) {
                            if(elapsed != lastStep) {
                                int value = this.overValue == -1 ? TouchController.randomBelow(Integer.parseInt(content)) : this.overValue + (Integer.parseInt(content) - this.overValue) * elapsed / 30;
                                TouchController.drawDigits(graphicsContext, Game.getImage(3), value, box.offsetX, box.itemY + this.fy, this.fx);
                                lastStep = elapsed;
                            }
                        } else {
                            TouchController.drawDigits(graphicsContext, Game.getImage(3), ch - 48, box.offsetX, box.itemY + this.fy, this.fx);
                        }
                    } else {
                        // Selected glyphs get the same four-way black outline as the right-aligned
                        // text above.
                        if(selected) {
                            int prevColor = graphicsContext.getColor();

                            graphicsContext.setPaintColor(Color2.BLACK);
                            MessageOverlay.drawGlyph(graphicsContext, ch, box.offsetX + 1, box.itemY, 20);
                            MessageOverlay.drawGlyph(graphicsContext, ch, box.offsetX - 1, box.itemY, 20);
                            MessageOverlay.drawGlyph(graphicsContext, ch, box.offsetX, box.itemY + 1, 20);
                            MessageOverlay.drawGlyph(graphicsContext, ch, box.offsetX, box.itemY - 1, 20);
                            graphicsContext.setColor(prevColor);
                        }

                        MessageOverlay.drawGlyph(graphicsContext, ch, box.offsetX, box.itemY, 20);
                    }
                }

                byte type = this.kind2;
                // num and ran advance a fixed Constants.doubled * 6 per character. Others use the
                // full width at or above U+00FF and the font's own width below it.
                if(type != 6 && type != 8) {
                    if(ch >= '\u00ff') {
                        box.offsetX += charWidth;
                    } else {
                        box.offsetX += graphicsContext.getTextStyle().charWidth(ch);
                    }
                } else {
                    box.offsetX += Constants.doubled * 6;
                }
            }
        }

        // The last run extends a full widthHint past the cursor and a row height down, so its hit
        // area is wider than the drawn text.
        if(dims != null) {
            dims[2] = box.offsetX + this.widthHint;
            dims[3] = box.itemY + box.marginTop;
            MenuCell.clips.addElement(dims);
        }

        return box;
    }

    @Override
    public final void readAttributes(Tokenizer g) {
        this.readName(g);
        int count = g.count;
        for(int i = 0; i < count; ++i) {
            String name = g.getAttributeName(i);
            String value = g.getAttributeValue(i);
            if("type".equals(name)) {
                if(value.equals("menu")) {
                    this.kind2 = 1;
                } else if(value.equals("cell")) {
                    this.kind2 = 2;
                    if(g.getAttributeValue(null, "fy") != null) {
                        this.fy = Integer.parseInt(g.getAttributeValue(null, "fy"));
                    }

                    if(g.getAttributeValue(null, "fx") != null) {
                        this.fx = Integer.parseInt(g.getAttributeValue(null, "fx"));
                    }
                } else if(value.equals("but")) {
                    this.kind2 = 3;
                } else if(value.equals("show")) {
                    this.kind2 = 4;
                } else if(value.equals("double")) {
                    this.kind2 = 5;
                } else if(value.equals("num")) {
                    this.kind2 = 6;
                    // num stores fy + gap - 20 when "fy" is given and gap - 10 otherwise. fx takes
                    // "sy" or Constants.base * 2.
                    this.fy = g.getAttributeValue(null, "fy") != null ? Integer.parseInt(g.getAttributeValue(null, "fy")) + ScrollBox.gap - 20 : ScrollBox.gap - 10;
                    if(g.getAttributeValue(null, "sy") != null) {
                        this.fx = Integer.parseInt(g.getAttributeValue(null, "sy"));
                    } else {
                        this.fx = Constants.base * 2;
                    }
                } else if(value.equals("cr")) {
                    this.kind2 = 7;
                    if(g.getAttributeValue(null, "sy") != null) {
                        this.fy = Integer.parseInt(g.getAttributeValue(null, "sy"));
                    }
                } else if(value.equals("ran")) {
                    this.kind2 = 8;
                    // ran stores (fy + gap) - 10 when "fy" is given and gap - 10 otherwise. fx
                    // takes "sy" or 2. Recording the current frame starts the 30-frame count-up
                    // from the moment of parsing.
                    this.fy = (g.getAttributeValue(null, "fy") != null ? Integer.parseInt(g.getAttributeValue(null, "fy")) + ScrollBox.gap : (int) ScrollBox.gap) - 10;
                    if(g.getAttributeValue(null, "sy") != null) {
                        this.fx = Integer.parseInt(g.getAttributeValue(null, "sy"));
                    } else {
                        this.fx = 2;
                    }

                    this.overValue = g.getAttributeValue(null, "ov") != null ? Integer.parseInt(g.getAttributeValue(null, "ov")) : -1;
                    this.lastTick = GameView.frameCount;
                } else if(value.equals("move")) {
                    this.kind2 = 9;
                } else if(value.equals("showl")) {
                    this.kind2 = 10;
                }
            } else if("pic".equals(name)) {
                // onDepth unpacks fy into the actor, so an actor id sees the type-derived fy only
                // if "type" comes before "pic" in the tag.
                this.onDepth(Integer.parseInt(value));
            } else if("bg".equals(name)) {
                this.backgroundId = Integer.parseInt(value);
            } else if("shadow".equals(name)) {
                this.shadowId = Integer.parseInt(value);
            } else if("c".equals(name)) {
                if(!value.equals("")) {
                    // "c" and "cc" are hex colours. An empty value leaves the previous colour.
                    this.index = Integer.parseInt(value, 16);
                }
            } else if("cc".equals(name)) {
                if(!value.equals("")) {
                    this.colour = Integer.parseInt(value, 16);
                }
            } else if("pl".equals(name)) {
                if(value.equals("min")) {
                    this.kind = 1;
                } else if(value.equals("s")) {
                    this.kind = 2;
                } else if(value.equals("r")) {
                    this.kind = 3;
                }
            } else if("cmd".equals(name)) {
                this.command = value;
            } else if("tip".equals(name)) {
                this.title = value;
            } else if("hk".equals(name) && value.length() > 0) {
                this.hotkey = value.charAt(0);
            } else if("oc".equals(name)) {
                this.optionCommand = value;
            } else if("of".equals(name)) {
                this.label = value;
            } else if("val".equals(name)) {
                this.valueText = value;
            } else if("ol".equals(name)) {
                this.onLabel = value;
            } else if("or".equals(name)) {
                this.offLabel = value;
            } else if("isa".equals(name)) {
                if(value != null) {
                    this.dirty = true;
                }
            } else if("num".equals(name)) {
                if(value != null && !value.equals("")) {
                    this.setBackground(Integer.parseInt(value));
                }
            } else if("zi".equals(name)) {
                this.zIndex = Integer.parseInt(value);
            }
        }

        // Whitespace-only text is ignored and content stays null, which leaves the cell
        // picture-only in paintText.
        String text = g.nextText();
        if(text.trim().length() != 0) {
            this.content = text;
        }

        Widget.skipTo(g, "a");
    }

    @Override
    public boolean hasFocus() {
        // True when either the command or the option command is set.
        if(this.command == null && this.optionCommand == null) {
            return false;
        }
        return true;
    }

    public final boolean containsPoint(int x, int y) {
        // Like canHandle, but a rectangle also counts only if its right edge lies within
        // widthHint. There is no outermost-form cutoff.
        if(this.hitRects != null) {
            for(int i = 0; i < this.hitRects.length; ++i) {
                if(x > this.hitRects[i][0] && y > this.hitRects[i][1] && x < this.hitRects[i][2] && y < this.hitRects[i][3] && this.hitRects[i][2] <= this.widthHint) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Estimates the text width with the same markup rules as paintText. Colour codes add nothing,
     * emoticons add 30 each, num and ran characters add 7 each, and others use primaryFont widths
     * or ScrollBox.charWidth. Example: "ab^03" gives the widths of 'a' and 'b' plus 30. Wrapping
     * is not modelled, and null content gives 0.
     */
    public int measureText() {
        String text = this.content;
        int total = 0;
        if(text != null) {
            int length = text.length();
            if(this.kind2 != 6) {
                int width = 0;
                int colorSet = 0;
                outer:
                for(int pos = 0; pos < length; ++pos) {
                    char ch = this.content.charAt(pos);
                    if(ch == '#') {
                        Game.textBuffer.setLength(0);
                        boolean valid = true;
                        for(int k = 1; k < 7; ++k) {
                            int at = pos + k;
                            if(at >= length) {
                                continue outer;
                            }
                            char hex = this.content.charAt(at);
                            if(hex < '0' || hex > 'f') {
                                if(colorSet != 0) {
                                    colorSet ^= 1;
                                    continue outer;
                                }
                                if(pos + 6 >= length) {
                                    valid = false;
                                    break;
                                }
                                valid = false;
                            }
                            Game.textBuffer.append(hex);
                        }

                        if(valid) {
                            pos += 6;
                            colorSet = 1;
                            continue;
                        }
                    } else if(ch == '^') {
                        int k = 1;
                        int iconIndex = 0;
                        while(true) {
                            boolean complete;
                            if(k <= 2) {
                                int at = pos + k;
                                if(at < length) {
                                    int digit = this.content.charAt(at);
                                    if(digit >= 48 && digit <= 57) {
                                        digit -= 48;
                                        iconIndex += digit * (k == 1 ? 10 : 1);
                                        ++k;
                                        continue;
                                    }
                                }
                                complete = false;
                            } else {
                                complete = true;
                            }

                            // Every emoticon counts as 30 px, the large size, whichever font
                            // paintText ends up using.
                            if(complete && iconIndex > -1 && iconIndex < 9) {
                                width += 30;
                                pos += 2;
                                continue outer;
                            }
                            break;
                        }
                    }

                    int advance;
                    if(ch != '~') {
                        byte type = this.kind2;
                        // ran characters take 7 px each even though paintText advances them by
                        // Constants.doubled * 6.
                        if(type == 6 || type == 8) {
                            width += 7;
                            continue;
                        }
                        if(ch < '\u00ff') {
                            advance = ScrollBox.primaryFont.charWidth(ch);
                        } else {
                            advance = ScrollBox.charWidth;
                        }
                    } else {
                        advance = ScrollBox.charWidth;
                    }
                    width += advance;
                }

                return width;
            }
            // num cells skip markup parsing and take a flat 7 px per character.
            total = length * 7;
        }
        return total;
    }

    /**
     * Same steps as draw, except the caller supplies the selection state. It also returns early
     * when there is neither a picture nor any text.
     */
    public final ScrollBox drawFocused(GraphicsContext graphicsContext, ScrollBox box, boolean selected) {
        if(!visible) {
            return box;
        }
        this.addOffset();
        // The early return must undo addOffset itself, since it leaves before the shared
        // removeOffset.
        if(this.picId < 0) {
            String text = this.content;
            if(text == null || "".equals(text)) {
                this.removeOffset();
                return box;
            }
        }
        Widget parent = this.parent;
        posX = this.bottom = parent.bottom;
        posY = this.right = parent.right;
        innerW = widthHint = parent.innerW;
        MenuCell.clips.removeAllElements();
        this.hitRects = null;
        posY = box.itemY;
        if(this.backgroundId >= 0) {
            this.drawPic(graphicsContext, this.backgroundId, box.offsetX, box.itemY);
        }
        if(this.shadowId >= 0) {
            this.drawPic(graphicsContext, this.shadowId, box.offsetX, box.itemY);
        }
        ScrollBox result = this.paintText(graphicsContext, this.layoutCell(graphicsContext, box, selected), selected);
        if(this.hitRects == null && MenuCell.clips.size() > 0) {
            this.hitRects = new int[MenuCell.clips.size()][4];
            MenuCell.clips.copyInto(this.hitRects);
            posX = this.hitRects[0][0];
            posY = this.hitRects[0][1];
        }
        this.removeOffset();
        MenuCell.clips.removeAllElements();
        return result;
    }

    @Override
    public final void activate() {
        // Picture id 11 makes the cell inert. Otherwise the command's action before the first ':'
        // chooses the handling. g, c, s and send are forwarded to the root whole. b opens the rest
        // through XiyouActivity.openUrl. An action ending in "exp" toggles the parent, which must
        // then be a GroupElement. o appends the rest to the message bar. Any option command is
        // appended afterwards as well.
        if(this.picId == 11) {
            return;
        }
        UiComponent root = this.getRoot();
        if(this.command != null) {
            // A command without ':' becomes the whole action and leaves the buffer empty.
            StringBuffer buffer = new StringBuffer(this.command);
            String action = MenuCell.readToken(buffer, ':');
            // Example: "g:123" splits into "g" and "123" and is rebuilt as "g:123" before
            // forwarding, so the root receives the original command.
            if(action.equals("g") || action.equals("c") || action.equals("s") || action.equals("send")) {
                buffer.insert(0, ':');
                buffer.insert(0, action);
                root.forwardEvent(this, buffer.toString());
            } else if(action.equals("b")) {
                XiyouActivity.openUrl(buffer.toString());
            } else if(action.endsWith("exp")) {
                ((GroupElement) this.parent).toggle();
            } else if(action.equals("o")) {
                root.getMessageBar().appendText(buffer.toString());
            } else if(action.equals("k")) {
                Integer.parseInt(buffer.toString());
            }
        }

        if(this.optionCommand != null) {
            root.getMessageBar().appendText(this.optionCommand);
        }
    }

    @Override
    public final void onDepth(int id) {
        // Ids 999 to 1999 build a new actor each time. 999 copies the player's saved type, or 0
        // when there is no player, and other ids use id - 1000 as the type. Any other id drops an
        // existing actor.
        this.picId = id;
        if(id >= 999 && id < 2000) {
            this.scroller = new Actor();
            if(id == 999) {
                if(Game.player != null) {
                    this.scroller.setKind(Game.player.savedType);
                } else {
                    this.scroller.setKind(0);
                }

                Actor actor = this.scroller;
                int savedType = Game.player != null ? Game.player.savedType : 0;
                actor.savedType = savedType;
            } else {
                int kindId = id - 1000;
                this.scroller.setKind(kindId);
                this.scroller.savedType = kindId;
            }

            // The stats come from fy as it stands now, so the value depends on which attributes
            // were read before "pic".
            this.scroller.unpackStats(this.fy);
        } else if(this.scroller != null) {
            this.scroller = null;
        }
    }

    @Override
    public void measure() { }

    public void setBackground(int value) {
        // depth is the number drawn beside several sprites in drawPic, and it only counts when
        // above -1. The same value is unpacked into the actor when one exists.
        this.depth = value;
        if(this.scroller != null) {
            this.scroller.unpackStats(value);
        }
    }
}
