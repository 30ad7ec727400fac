/*
 * Queues short text messages in three channels and draws them over the game each frame.
 * pushMessage routes a string by type into the top, side or popup queue, each capped at ten
 * entries. renderOverlay first advances timing through tickMessages and then draws through
 * renderMessages, so scrollOffset, sideOffset, frameCounter and popupCountdown are shared state
 * that the tick writes and the draw reads. Only the head of each queue is shown, and the tick
 * removes it once its time or scroll is over. The other static helpers fill translucent boxes and
 * draw plain, outlined, wrapped or inline-formatted text and an animated icon.
 */
package unnamed;

public class MessageOverlay {
    /**
     * All three queues hold Strings; index 0 is the message on screen and later entries wait their
     * turn.
     */
    public static ObjectVector topMessages = new ObjectVector();
    public static ObjectVector sideMessages = new ObjectVector();
    public static ObjectVector popupMessages = new ObjectVector();
    /**
     * Distance the head top message has moved in from the right edge: renderMessages draws it at
     * GameView.width minus this value.
     */
    public static short scrollOffset = 0;
    /**
     * Ticks spent on the head top message; 0 tells tickMessages to compute a fresh start offset
     * for it.
     */
    public static int frameCounter = 0;
    /**
     * Same kind of distance for the head side message, grown by 4 per tick.
     */
    public static short sideOffset = 0;
    /**
     * Ticks left for the head popup; it counts down to 0 and is set back to 10 when that popup is
     * removed.
     */
    public static byte popupCountdown = (byte) 10;

    /**
     * Draws the head of each non-empty queue at the current offsets and returns sb unchanged. The
     * clip starts as a band whose left edge depends on Game.screenMode, and is widened to the
     * whole screen for the popup and again at the end.
     */
    public static ScrollBox renderMessages(GraphicsContext g, ScrollBox sb) {
        if (Game.screenMode == 1) {
            g.setClip(80, GameView.height - 400, GameView.width - 85 - 80, GameView.height);
        } else {
            g.setClip(44, GameView.height - 400, GameView.width - 200, GameView.height);
        }
        if (topMessages.size() > 0) {
            String msg = (String) MessageOverlay.topMessages.elementAt(0);
            int cHeight = (ScrollBox.primaryFont.getLineHeight() * 5) + 160;
            int cWidth = ScrollBox.primaryFont.stringWidth(msg) + GameView.width;
            // The band and text show only until scrollOffset reaches the text width plus the
            // screen width, the point where tickMessages stops scrolling a long message.
            if (scrollOffset < cWidth) {
                fillBox(g, 0, (GameView.height - 10) - cHeight, GameView.width, ScrollBox.lineSpace + 6);
                drawFormattedText(g, GameView.width - scrollOffset, (GameView.height - 10) - (g.getTextStyle().getLineHeight() * 5 + 140), msg, Palette.text.toRgb(), 0);
            }
        }
        if (sideMessages.size() > 0 && sideOffset >= 0) {
            FontCache oldFont = g.getTextStyle();
            g.setFontSize(20);
            // The size-20 font here is the one tickMessages measures the side text with, so that
            // message is removed just as its right end leaves the screen; the previous font is put
            // back afterwards.
            drawFormattedText(g, GameView.width - sideOffset, (GameView.height - 10) - (g.getTextStyle().getLineHeight() * 4 + 30), (String) sideMessages.elementAt(0), 16643712, 0);
            g.setTextStyle(oldFont);
        }
        if (popupMessages.size() > 0 && popupCountdown >= 0) {
            g.setClip(0, 0, GameView.width, GameView.height);
            FontCache oldFont = g.getTextStyle();
            g.setTextStyle(ScrollBox.secondaryFont);
            String msg = (String) popupMessages.elementAt(0);
            // The popup box is two thirds of the screen wide, centered, and starts a third of the
            // way down; on a 480-wide screen it is 320 wide at x 80.
            int boxWidth = (GameView.width * 2) / 3;
            int boxX = (GameView.width - boxWidth) >> 1;
            int boxY = GameView.height / 3;
            int y = boxY;
            String[] wrapAll = Widget.wrapText(msg, boxWidth, ScrollBox.secondaryFont);
            // Box height is one line height plus one pixel per wrapped line, the same step the
            // loop below uses.
            fillRoundBox(g, boxX, boxY, boxWidth, wrapAll.length * (ScrollBox.secondaryFont.getLineHeight() + 1));
            // testX centers the first wrapped line; every later line is drawn from that same x.
            int testX = boxX + ((boxWidth - ScrollBox.secondaryFont.stringWidth(wrapAll[0])) / 2);
            for (int i = 0; i < wrapAll.length; i++) {
                drawColoredText(g, testX + 1, y + ((ScrollBox.secondaryFont.getLineHeight() + 1) * i), wrapAll[i], 16643712, 20);
            }
            g.setTextStyle(oldFont);
        }
        // Leaves the clip at the full screen so later drawing is not cut to the message band.
        g.setClip(0, 0, GameView.width, GameView.height);
        return sb;
    }

    /**
     * Empties all three queues at once; the offsets, frameCounter and popupCountdown keep their
     * current values.
     */
    public static void updateMessages() {
        topMessages.removeAllElements();
        sideMessages.removeAllElements();
        popupMessages.removeAllElements();
    }

    /**
     * Draws a centered dark box with a fixed prompt only while Game.player.paused is set.
     */
    public static void renderCenterPrompt(GraphicsContext g) {
        if (Game.player.paused) {
            // The wrap width is six line heights plus 2, and the box is exactly as tall as the
            // wrapped lines need.
            int boxWidth = (ScrollBox.secondaryFont.getLineHeight() * 6) + 2;
            String[] wrapMessage = Widget.wrapText("一键挂机中", boxWidth, ScrollBox.secondaryFont);
            int boxHeight = wrapMessage.length * (ScrollBox.secondaryFont.getLineHeight() + 1);
            int boxX = (GameView.width - boxWidth) >> 1;
            int boxY = (GameView.height - boxHeight) >> 1;
            fillBoxClipped(g, boxX, boxY, boxWidth, boxHeight);
            g.setTextStyle(ScrollBox.secondaryFont);
            for (int i = 0; i < wrapMessage.length; i++) {
                drawColoredText(g, boxX + 2, boxY + ((ScrollBox.secondaryFont.getLineHeight() + 1) * i), wrapMessage[i], 16643712, 20);
            }
            // Restores ScrollBox.primaryFont, not whatever font was active before.
            g.setTextStyle(ScrollBox.primaryFont);
        }
    }

    /**
     * Timing is advanced before drawing, so each frame shows the state after this tick. The timer
     * is skipped when the next key type is 12 or GameView reports key 13, and messages are skipped
     * whenever key 13 is reported.
     */
    public static final void renderOverlay(GraphicsContext g, byte b) {
        tickMessages();
        if (!(GameView.peekKeyType() == 12 || GameView.containsKey((byte) 13))) {
            Timer.render(g);
        }
        if (!GameView.containsKey((byte) 13)) {
            Game.scrollBox = renderMessages(g, Game.scrollBox);
        }
    }

    /**
     * Offsets y by ScrollBox.padding, the same shift the other text helpers apply, so glyphs line
     * up with their text.
     */
    public static void drawGlyph(GraphicsContext g, char c, int x, int y, int anchor) {
        g.drawChar(c, x, y + ScrollBox.padding, anchor);
    }

    /**
     * Draws one 84-by-84 cell of an animation that repeats every 10 values of GameView.frameCount.
     */
    public static void drawIcon(GraphicsContext g, int x, int y) {
        int rx;
        int ry;
        Image image = Image.load("/t_7.png");
        image.scale(4);
        // Values 0-2 use the cell at x 268, 3-5 the one at 352 and 6-9 the one at 436, with 8 and
        // 9 passing 2 instead of 0 as the last drawTileClipped argument; a negative frameCount
        // gives a negative remainder and draws nothing.
        switch (GameView.frameCount % 10) {
            case 0:
            case 1:
            case 2:
                rx = 268;
                ry = 0;
                break;
            case 3:
            case 4:
            case 5:
                rx = 352;
                ry = 0;
                break;
            case 6:
            case 7:
                rx = 436;
                ry = 0;
                break;
            case 8:
            case 9:
                rx = 436;
                ry = 2;
                break;
            default:
                return;
        }
        TileScroller.drawTileClipped(g, image, x, y, rx, 0, 84, 84, ry);
    }

    /**
     * Clips to the box while filling it and then restores the caller's clip, so the fill stays
     * inside the box and the caller's clipping is left as it was.
     */
    public static final void fillBoxClipped(GraphicsContext g, int x, int y, int w, int h) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, y, w, h);
        g.setColor(0);
        g.setAlpha(200.0f);
        g.fillRect(x, y, w, h);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Wraps s to maxWidth in the primary font and draws each line centered on a filled box one
     * lineSpace tall per line, with a black outline shifted one pixel up and left.
     */
    public static void drawBox(GraphicsContext g, int x, int y, String s, int bg, int maxWidth) {
        String[] lines = Widget.wrapText(s, maxWidth, ScrollBox.primaryFont);
        int boxHeight = lines.length * ScrollBox.lineSpace;
        g.setColor(7498083);
        g.fillRect(x, y - 1, maxWidth, boxHeight);
        g.setColor(0);
        g.strokeRect(x - 1, y - 2, maxWidth, boxHeight);
        int textY = ScrollBox.padding + y + 6;
        g.setColor(-1);
        for (int i = 0; i < lines.length; i++) {
            // Each line is shifted by half the leftover width: a 60-wide line in a 100-wide box
            // starts at x + 20.
            g.drawTextAligned(lines[i], x + ((maxWidth - ScrollBox.primaryFont.stringWidth(lines[i])) >> 1), (i * ScrollBox.lineSpace) + textY, 20);
        }
    }

    /**
     * The four copies offset by one pixel in outlineColor form the outline; the fill is drawn last
     * so it sits on top of them.
     */
    public static void drawOutlinedText(GraphicsContext g, int x, int y, String text, int fillColor, int outlineColor, int align) {
        g.setColor(outlineColor);
        int drawY = y + ScrollBox.padding;
        g.drawTextAligned(text, x + 1, drawY, align);
        g.drawTextAligned(text, x - 1, drawY, align);
        g.drawTextAligned(text, x, drawY + 1, align);
        g.drawTextAligned(text, x, drawY - 1, align);
        g.setColor(fillColor);
        g.drawTextAligned(text, x, drawY, align);
    }

    /**
     * Ignores null or empty text and any type other than 1, 5, 6 or 7; types 5 and 6 go to the top
     * queue, 1 to the side queue and 7 to the popup queue.
     */
    public static void pushMessage(String msg, int type) {
        if (msg != null && msg.length() >= 1) {
            if (type == 5 || type == 6) {
                topMessages.addElement(msg);
                // Past ten entries the oldest is dropped, and that is the message currently on
                // screen.
                if (topMessages.size() > 10) {
                    topMessages.removeElementAt(0);
                }
                // A first message in an empty queue gets frameCounter 0, so the next tick computes
                // its start offset.
                if (MessageOverlay.topMessages.size() == 1) {
                    frameCounter = 0;
                }
            }
            if (type == 1) {
                MessageOverlay.sideMessages.addElement(msg);
                if (MessageOverlay.sideMessages.size() > 10) {
                    MessageOverlay.sideMessages.removeElementAt(0);
                }
            } else if (type == 7) {
                MessageOverlay.popupMessages.addElement(msg);
                if (MessageOverlay.popupMessages.size() > 10) {
                    MessageOverlay.popupMessages.removeElementAt(0);
                }
            }
        }
    }

    /**
     * Advances the side, top and popup queues by one tick, in that order.
     */
    public static void tickMessages() {
        int cWidth;
        if (sideMessages.size() > 0) {
            // The side line moves left 4 pixels a tick and goes once it has crossed the screen, so
            // the next one starts at the right edge.
            sideOffset += 4;
            if (sideOffset > FontCache.ofSize(20).stringWidth((String) sideMessages.elementAt(0)) + GameView.width) {
                sideOffset = 0;
                sideMessages.removeElementAt(0);
            }
        }
        if (MessageOverlay.topMessages.size() > 0) {
            cWidth = ScrollBox.primaryFont.stringWidth((String) MessageOverlay.topMessages.elementAt(0));
            if (frameCounter == 0) {
                // A message that fits is centered, with its x at half the screen minus half the
                // text; a wider one starts at x 0. On a 480 screen with 200-wide text,
                // scrollOffset is 340 and x is 140.
                scrollOffset = (short) (cWidth <= GameView.width ? (GameView.width >> 1) + (cWidth >> 1) : GameView.width);
            }
            frameCounter = frameCounter + 1;
            // Ticks 1 to 9 of a top message hold it still and return, so the popup countdown below
            // does not advance on those ticks.
            if (frameCounter >= 10) {
                // A message wider than the screen scrolls 4 pixels a tick until scrollOffset
                // reaches its width plus the screen width and is then removed; a message that fits
                // is removed on its 31st tick, once frameCounter passes 30.
                if (scrollOffset < cWidth + GameView.width && cWidth > GameView.width) {
                    scrollOffset += 4;
                } else if (cWidth > GameView.width || frameCounter > 30) {
                    // Removal also sets Game.scrollBox.itemY to the screen height and clears
                    // frameCounter, so the next message starts over.
                    Game.scrollBox.itemY = (short) GameView.height;
                    frameCounter = 0;
                    MessageOverlay.topMessages.removeElementAt(0);
                }
            } else {
                return;
            }
        }
        // The head popup stays for 11 ticks: ten ticks count popupCountdown from 10 down to 0, and
        // the next one removes it and sets the countdown back to 10.
        if (popupMessages.size() > 0) {
            cWidth = popupCountdown;
            if (cWidth > 0) {
                cWidth--;
                popupCountdown = (byte) cWidth;
                return;
            }
            popupCountdown = (byte) 10;
            popupMessages.removeElementAt(0);
        }
    }

    /**
     * Black fill at alpha 200 that leaves the clip unchanged.
     */
    public static final void fillBox(GraphicsContext g, int x, int y, int w, int h) {
        g.setColor(0);
        g.setAlpha(200.0f);
        g.fillRect(x, y, w, h);
    }

    public static void drawColoredText(GraphicsContext g, int x, int y, String text, int color, int align) {
        g.setColor(color);
        g.drawTextAligned(text, x, y + ScrollBox.padding, align);
    }

    /**
     * Rounded variant at alpha 100 with corner arcs of 10.
     */
    public static final void fillRoundBox(GraphicsContext g, int x, int y, int w, int h) {
        g.setColor(0);
        g.setAlpha(100.0f);
        g.fillRoundRect(x, y, w, h, 10, 10);
    }

    // '^' followed by two digits draws an icon; '#' followed by six characters switches the color
    public static void drawFormattedText(GraphicsContext g, int x, int y, String msg, int defaultColor, int align) {
        // Walks msg one character at a time, moving cursorX by each character's width in the
        // current text style or by 30 after an icon; cursorY never changes, so there is no
        // wrapping.
        int cursorY = y + ScrollBox.padding;
        g.setColor(defaultColor);
        int code = msg.length();
        int i = -1;
        int colorCount = 0;
        // colorCount is 1 while a parsed color is active. z turns false for the rest of the call
        // when a '#' meets a character outside '0'..'f' while no color is active, and after that a
        // later '#' followed by six characters is drawn as text.
        boolean z = true;
        int cursorX = x;
        outer:
        while (true) {
            i++;
            if (i >= code) {
                return;
            }
            char c = msg.charAt(i);
            // '^' plus two digits forms a number from 00 to 99. Only 0 to 8 draw a 30-by-28 icon
            // cell from Game.getImage(10) at source x number times 30, so '^03' reads from x 90
            // and skips both digits.
            if (c == '^') {
                int stride = 0;
                int numeral = 0;
                while (true) {
                    stride++;
                    if (stride > 2) {
                        if (numeral > -1 && numeral < 9) {
                            TileScroller.drawTileClipped(g, Game.getImage(10), cursorX, cursorY, numeral * 30, 0, 30, 28, 0);
                            cursorX += 30;
                            i += 2;
                            continue outer;
                        }
                        // A number of 9 or more, a non-digit or the end of msg leaves this loop,
                        // and the '^' itself is drawn as an ordinary character.
                        break;
                    }
                    int idx = i + stride;
                    if (idx >= code) {
                        break;
                    }
                    char digit = msg.charAt(idx);
                    if (digit < '0' || digit > '9') {
                        break;
                    }
                    // The first digit weighs 10 and the second 1.
                    numeral += (digit - '0') * (stride != 1 ? 1 : 10);
                }
            } else if (c == '#') {
                // textBuffer collects the six characters after '#' for Game.parseColor.
                Game.textBuffer.setLength(0);
                int dropIndex = 1;
                while (dropIndex < 7) {
                    int idx = i + dropIndex;
                    if (idx < code) {
                        char hex = msg.charAt(idx);
                        // Everything from '0' to 'f' in character order passes, uppercase letters
                        // included.
                        if (hex >= '0' && hex <= 'f') {
                            Game.textBuffer.append(hex);
                            dropIndex++;
                            continue;
                        }
                        if (colorCount == 0) {
                            z = false;
                            if (i + 6 >= code) {
                                break;
                            }
                            Game.textBuffer.append(hex);
                            dropIndex++;
                            continue;
                        }
                        // With a color active, a character outside the range ends it: the color
                        // returns to defaultColor and the '#' is not drawn, so a '#' followed by a
                        // space closes a colored run.
                        colorCount ^= 1;
                    }
                    // Running past the end of msg also lands here, resetting the color without
                    // drawing the '#'.
                    g.setColor(defaultColor);
                    continue outer;
                }
                // A complete code skips its six characters, sets the parsed color with
                // defaultColor as the fallback and marks a color as active.
                if (z) {
                    i += 6;
                    g.setColor(Game.parseColor(Game.textBuffer.toString(), defaultColor));
                    Game.textBuffer.delete(0, Game.textBuffer.length());
                    colorCount = 1;
                    continue;
                }
            }
            g.drawChar(c, cursorX, cursorY, 0);
            cursorX += g.getTextStyle().charWidth(c);
        }
    }
}
