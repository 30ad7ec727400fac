/*
 * Draws the title screen and maps touches to its options. paint draws the title, cursor, buttons
 * and notice in that order, and loadImages must run first because the drawing and touch code use
 * the images it loads. When XiyouActivity.isUnionIdValid() is true, a single centered login button
 * is shown and touches test loginArea and the age badge. Otherwise a right-aligned bar of stacked
 * option buttons is used, and selectedIndex tracks the highlighted one.
 */
package unnamed;

import xc.yi.XiyouActivity;

public class TitleScreen {
    public ClipArea loginArea;
    public Image titleImage;
    public Image cursorImage;
    public Image cursorBarImage;
    public int noticeY = 59;
    public int selectedIndex = 0;
    public static Image ageBadge;
    public static Bounds ageBounds = new Bounds();

    /**
     * The arguments are not used; all state comes from the field initializers and loadImages.
     */
    public TitleScreen(int flags, int credits, int difficulty, int level) {
    }

    public static void drawNotice(GraphicsContext gc) {
        if (ageBadge != null) {
            TileScroller.drawTileClipped(gc, ageBadge, 5, 10, 0, 0, ageBadge.getWidth(), ageBadge.getHeight(), 0);
            ageBounds.setRect(5, 10, ageBadge.getWidth(), ageBadge.getHeight());
        }
        gc.setFontSize(13);
        gc.setPaintColor(Color2.BLACK);
        String[] messages = new String[]{"本公司积极履行《网络游戏行业防沉迷自律公约》", "抵制不良游戏,拒绝益版游戏。注意自我保护,谨防受骗上当。", "适度游戏益脑,沉迷游戏伤身。合理安排时间,享受健康生活。", "本游戏适合年满12周岁以上的用户使用,请你确定已如实进行实名注册。", "为了您的健康,请合理控制游戏时间。", "游戏著作权人:示例游戏工作室 出版服务单位:示例发行机构", "批准文号：新广出审[2016]344号   出版物号:ISBN 978-7-89404-339-9", "著作权号：2015SR216276"};
        int y = GameView.height - 270 - 20;
        int centerX = GameView.width / 2;
        for (byte i = 0; i < 8; i = (byte) (i + 1)) {
            MessageOverlay.drawOutlinedText(gc, centerX, y, messages[i], Color2.BLACK.toArgb(), Color2.BLUE.toArgb(), 17);
            y += 30;
        }
    }

    // Returns the option tapped a second time, 0 for the login button, otherwise -1.
    public int handleTouch(int x, int y) {
        int barBottom;
        int buttonHeight;
        int optionIndex;
        int barLeft;
        if (XiyouActivity.isUnionIdValid()) {
            if (ageBadge != null && TouchController.pointInRegion(x, y, ageBounds)) {
                Popups.show("age12");
                return -1;
            } else if (loginArea != null && loginArea.contains(x, y)) {
                return 0;
            } else {
                return -1;
            }
        }
        // Only points right of the bar's left edge and within its vertical span, from noticeY to
        // noticeY plus its height, count.
        barBottom = noticeY + cursorBarImage.getHeight();
        barLeft = GameView.width - cursorBarImage.getWidth();
        if (x < barLeft || y < noticeY || y > barBottom) {
            return -1;
        }
        // Splits the bar into five equal buttons and finds the first whose bottom lies below y;
        // the third button onward returns -1. Example: height 100 gives buttonHeight 20. With
        // noticeY 59, y=85 fails 85<79 and passes 85<99, so optionIndex is 2, meaning option 1.
        buttonHeight = cursorBarImage.getHeight() / 5;
        optionIndex = 1;
        while (optionIndex <= 5) {
            if (optionIndex >= 3) {
                return -1;
            }
            if (y < (buttonHeight * optionIndex) + noticeY) {
                break;
            }
            optionIndex++;
        }
        // A first tap on an option only selects it and returns -1; a tap on the option already
        // selected returns its index, 0 or 1.
        if (selectedIndex != optionIndex - 1) {
            selectedIndex = optionIndex - 1;
            return -1;
        }
        return selectedIndex;

    }

    public void loadImages() {
        titleImage = Image.load("/titlehead.png");
        // The ratio and the multiplier cancel out, so, up to float rounding, the title is resized
        // to the full screen size.
        int newHeight = (int) ((((float) GameView.height) * 1.0f) / ((float) titleImage.getHeight()) * ((float) titleImage.getHeight()));
        int newWidth = (int) ((((float) GameView.width) * 1.0f) / ((float) titleImage.getWidth()) * ((float) titleImage.getWidth()));
        titleImage = new Image(BitmapUtil.resize(titleImage.getBitmap(), newWidth, newHeight));

        cursorBarImage = Image.load("/cursorbar.png");
        cursorImage = Image.load("/cursor.png");
        if (XiyouActivity.isUnionIdValid()) {
            // In login mode, the login button image replaces the cursor bar.
            cursorBarImage = Image.load("/loginbut.png");
        }
        // ageBadge is static, so it is loaded once and shared by every instance.
        if (ageBadge == null) {
            ageBadge = Image.load("/12_age.png");
        }
    }

    // The cursor bar image holds five stacked buttons; only the selected one is drawn.
    public final void drawButtons(GraphicsContext gc) {
        if (XiyouActivity.isUnionIdValid()) {
            // Centers the login button horizontally at four fifths of the screen height. loginArea
            // captures that rectangle on the first draw only, so handleTouch can hit-test it.
            int buttonX = GameView.width / 2 - cursorBarImage.getWidth() / 2;
            int buttonY = GameView.height * 4 / 5;
            gc.drawImageAligned(cursorBarImage, GameView.width / 2 - cursorBarImage.getWidth() / 2, GameView.height * 4 / 5, 0);
            if (loginArea == null) {
                loginArea = new ClipArea(new Bounds(cursorBarImage, buttonX, buttonY, cursorBarImage.getWidth(), cursorBarImage.getHeight()));
            }
            return;
        }
        cursorBarImage.doubleSize();
        // Copies the source row at selectedIndex*buttonHeight to the same offset below noticeY, so
        // only the highlighted button appears, in its own place.
        int buttonHeight = cursorBarImage.getHeight() / 5;
        TileScroller.drawTileClipped(gc, cursorBarImage, GameView.width - cursorBarImage.getWidth(), noticeY + (selectedIndex * buttonHeight), 0, selectedIndex * buttonHeight, cursorBarImage.getWidth(), buttonHeight, 0);
    }

    public void paint(GraphicsContext gc) {
        gc.setClip(0, 0, GameView.width, GameView.height);
        drawTitle(gc);
        drawCursorBar(gc);
        drawButtons(gc);
        drawNotice(gc);
    }

    public final void drawTitle(GraphicsContext gc) {
        if (titleImage == null) {
            return;
        }
        TileScroller.drawTileClipped(gc, titleImage, (GameView.width / 2) - (titleImage.getWidth() / 2), 0, 0, 0, titleImage.getWidth(), titleImage.getHeight(), 0);
    }

    public final void drawCursorBar(GraphicsContext gc) {
        if (XiyouActivity.isUnionIdValid()) {
            return;
        }
        if (cursorImage == null) {
            return;
        } else {
            cursorImage.doubleSize();
            // Draws the top three fifths of the cursor image, right-aligned at noticeY.
            TileScroller.drawTileClipped(gc, cursorImage, GameView.width - cursorImage.getWidth(), noticeY, 0, 0, cursorImage.getWidth(), (cursorImage.getHeight() * 3) / 5, 0);
        }
    }
}
