package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import xc.yi.XiyouActivity;

/**
 * The hub. It holds the scene handlers GameView calls for its key stack (moveX enter, tapX update,
 * renderX render, releaseX leave): X = Up the title (type 0), Left the battle transition (7),
 * Right the world map (8), Menu the forms over the map (12), Pause the battle (13); Down, Confirm,
 * Cancel and Skip (1, 3, 4, 9) are pushed by nobody. It also holds the shared state of the world
 * (player, actors, connection, images) that CommandReader fills from the server's messages.
 */
public final class Game {
    /** The hub as an object: screen is pumped every loop pass, logger takes the UI's reports. */
    public static final Game screen = new Game();
    public static final Game logger = screen;

    /** The form page manager; GameView makes a new one when the surface is created. */
    public static Clock ui = new Clock();
    /** The top form, kept by the Clock. */
    public static UiComponent currentScreen;
    public static GameSession connection;
    public static Player player;
    /** A nullable actor of the world; contact with a battle actor drops it. */
    public static Actor pending;
    /**
     * The actors of the level by uid. The player is put in first, as the root, so the post-order
     * flushNodes updates it after every other actor of the frame has become a sprite.
     */
    public static final SortedTree sceneStack = new SortedTree();
    /** Actor sprites; the level's index table preloads into the same bank. */
    public static final SpriteBank frames = new SpriteBank("/sprites.idx", "/sprites.dat");
    public static final SpriteBank indexTableHandler = frames;
    public static final Hashtable levelCache = new Hashtable();
    public static final PacketBuffer packetBuffer = new PacketBuffer(1024);
    public static final StringBuffer textBuffer = new StringBuffer();
    public static ScrollBox scrollBox = new ScrollBox();
    public static TitleScreen title;
    /** The level the battle transition started on. */
    private static byte[] contactLevel;

    /** NPC title prompts by Actor.titleIndex; 3 is the fallback. */
    public static String[] titles = { "有什么可以帮你的吗？", "点击我进行对话", "点击我进行传送", "你好，旅行者" };
    /** The map name shown under the minimap. */
    public static String statusText = "";
    /** The last text given to showMessage. */
    public static String showMsg;

    /** Display options: 2 monster names, 4 player labels, 8 and 16 title lines, 64 minimap. */
    public static int options = 2 | 4 | 8 | 16 | 64;
    /** The record store of the display options (record key 1, one byte). */
    public static final String OPTIONS_STORE = "options";
    /** Action-bar buttons that blink for news: 1 memo, 2 task list, 4 bag. */
    public static int notices;
    public static int mode;
    public static int layoutMode;
    public static int screenMode;
    public static int gameState;
    public static int mapId;
    public static int mapTarget;
    public static int loadedImageCount;
    public static int holdFrames;
    public static boolean inputLocked;
    public static boolean paused;
    /** Drag walking on the map. */
    public static boolean dragging = true;
    /** Taps on the ground do not walk while set. */
    public static boolean pointerLocked;
    /** The waiting spinner GameView draws over everything. */
    public static boolean promptVisible;

    public static Image cursorImage, palette, tileImage, iconImage, cellImage;
    public static Image slotSheet, slotImage, altSlotImage, skillSheet, itemSheet;

    // ── The loop ─────────────────────────────────────────────────────────────────────────────

    /** Hands the server packets received since the last pass to CommandReader. */
    public void update() {
        if (connection != null) {
            connection.flushBuffers();
        }
    }

    public void report() {
    }

    /**
     * Once a frame: a session whose reader has ended sends the game back to the title. The reader
     * stops (running) before it reports the disconnect, so the scene waits for its thread to end.
     */
    public static void afterFrame() {
        if (connection != null && connection.readerPump != null && !connection.readerPump.running
                && !connection.readerPump.isAlive()) {
            changeScene(null);
        }
    }

    /**
     * Back to the title, dropping the connection, the forms and the world; message, if any, is
     * shown there.
     */
    public static void changeScene(String message) {
        GameView.pendingRestart = false;
        if (connection != null) {
            connection.kicked = true;
            connection.closePumps();
            connection = null;
        }
        Timer.reset();
        while (GameView.keyCount > 0) {
            GameView.popKey();
        }
        GameView.pushKey((byte) 0, 0);
        if (message != null) {
            showMessage(message);
        }
    }

    /** Closes what the map shows over itself when a battle contact starts the transition. */
    public static void clearScene() {
        Timer.reset();
    }

    /** Keys every scene of type 7, 8, 12 and 13 shares: Back on the map asks to exit. */
    public static void applyKeyCode(int type) {
        if (type == 8 && GameView.getKeyState(4) == 1) {
            askExit();
        }
    }

    private static void askExit() {
        GameView.resetKeys();
        XiyouActivity.getInstance().sendMessage(2, null);
    }

    private static void holdInput(int frames) {
        inputLocked = true;
        holdFrames = frames;
    }

    private static void dropLockedInput() {
        if (inputLocked) {
            GameView.resetKeys();
            GameView.resetPoint();
        }
    }

    // ── 0: title ─────────────────────────────────────────────────────────────────────────────

    /**
     * GameView counts the title in before this returns, so the loop may reach the title's update
     * and render while its images still load: they wait for title. The display options the
     * system menu kept are read back here.
     */
    public static void moveUp() {
        TitleScreen next = new TitleScreen(0, 0, 0, 0);
        next.loadImages();
        loadSheets();
        byte[] saved = RecordStoreUtil.read(OPTIONS_STORE, 1);
        if (saved != null) {
            options = saved[0];
        }
        title = next;
    }

    /**
     * An open form takes the input. Otherwise Back asks to exit and a tap goes to the title: the
     * login button starts the SDK sign-in; in menu mode a second tap on row 0 opens the login
     * form and on row 1 the change-password form.
     */
    public static void tapUp() {
        dropLockedInput();
        if (title == null || ui.update()) {
            return;
        }
        if (GameView.getKeyState(4) == 1) {
            askExit();
            return;
        }
        if (GameView.getPointState() == -1) {
            int option = title.handleTouch(GameView.getUpX(), GameView.getUpY());
            GameView.resetPoint();
            if (XiyouActivity.isUnionIdValid()) {
                if (option == 0) {
                    CallbackHolder.getInstance().login(XiyouActivity.unionId, XiyouActivity.getInstance(), GameView.context);
                }
            } else if (option == 0) {
                Popups.show("login");
                byte[] account = RecordStoreUtil.read(Clock.ACCOUNT_STORE, 1);
                if (account != null) {
                    TextInputField user = (TextInputField) ui.getTopLevel().findById("user");
                    user.setValue(new String(account, StandardCharsets.UTF_8));
                    user.setText(user.value);
                }
            } else if (option == 1) {
                Popups.show("changepwd");
            }
        }
    }

    public static void renderUp(GraphicsContext g) {
        if (title == null) {
            return;
        }
        title.paint(g);
        ui.render(g);
        MessageOverlay.tickMessages();
        scrollBox = MessageOverlay.renderMessages(g, scrollBox);
    }

    public static void releaseUp() {
        title = null;
    }

    // ── 7: battle transition ─────────────────────────────────────────────────────────────────

    public static void moveLeft() {
        FadeEffect.reset();
        promptVisible = true;
        contactLevel = TileScroller.tileData;
    }

    /**
     * Leaves once the fade is done and the server has answered the contact: a battle started
     * under it, or a level (a portal) was loaded.
     */
    public static void tapLeft() {
        if (FadeEffect.isFinished() && (GameView.containsKey((byte) 13) || TileScroller.tileData != contactLevel)) {
            GameView.popKey();
        }
    }

    public static void renderLeft(GraphicsContext g) {
        FadeEffect.drawIrisFade(g);
        g.restore();
    }

    public static void releaseLeft() {
        promptVisible = false;
    }

    // ── 8: world map ─────────────────────────────────────────────────────────────────────────

    public static void moveRight() {
        holdInput(3);
    }

    public static void tapRight() {
        if (TileScroller.tileData == null) {
            return;
        }
        dropLockedInput();
        ActionSlot.updateAll(1);
        TileScroller.spriteCount = 0;
        sceneStack.flushNodes(sceneStack.m_Root);
        TileScroller.followSprite(player, false);
    }

    public static void renderRight(GraphicsContext g) {
        if (TileScroller.tileData == null) {
            return;
        }
        TileScroller.updateView(g);
        TileScroller.drawSprites(g);
        if (HudOverlay.drawHud(g) >= 0) {
            g.setClip(0, 0, GameView.width, GameView.height);
        }
        ActionSlot.drawSlots(g);
        MapNodeRegistry.drawAll(g);
        MessageOverlay.renderCenterPrompt(g);
        MessageOverlay.renderOverlay(g, (byte) 0);
    }

    public static void releaseRight() {
        player.resetWorld();
        sceneStack.setRoot(null);
        player = null;
    }

    // ── 12: forms over the map ───────────────────────────────────────────────────────────────

    public static void menu() {
    }

    /** The top form takes the input; with no form left the scene goes. */
    public static void tapMenu() {
        if (!ui.update() && GameView.peekKeyType() == 12) {
            GameView.popKey();
        }
    }

    public static void renderMenu(GraphicsContext g) {
        ui.render(g);
        g.restore();
    }

    public static void releaseMenu() {
    }

    // ── 13: battle ───────────────────────────────────────────────────────────────────────────

    public static void pause() {
        promptVisible = false;
        holdInput(3);
    }

    /**
     * A battle frame (fighters, effects, rounds; Combat.finish leaves). While the player chooses
     * (phase 1, or 4 with a target marked) a tap on a monster marks it and a second tap attacks it
     * (USE_SKILL with slot key 0); the skill panel uses its skill or item on the marked monster.
     */
    public static void tapPause() {
        dropLockedInput();
        Combat.update();
        if (!GameView.containsKey((byte) 13) || Combat.phase != 1 && Combat.phase != 4) {
            return;
        }
        if (GameView.getPointState() == -1) {
            Actor tapped = Combat.findAt(GameView.getUpX(), GameView.getUpY());
            if (tapped != null && tapped.teamSize >= 2 && (tapped.flagBits & 64) == 0) {
                GameView.resetPoint();
                if (tapped == Player.extraEntity && Combat.phase == 4) {
                    Cache.send(CommandReader.USE_SKILL, 0);
                } else {
                    Player.extraEntity = tapped;
                    Combat.phase = 4;
                }
                return;
            }
        }
        ActionSlot.updateAll(0);
    }

    public static void renderPause(GraphicsContext g) {
        Combat.draw(g);
        ActionSlot.drawPanel(g, 100, GameView.width - 700 >> 1, GameView.height - 100);
    }

    public static void releasePause() {
        Combat.clear();
        holdInput(3);
    }

    // ── 1, 3, 4, 9: nothing pushes them ──────────────────────────────────────────────────────

    public static void moveDown() {
    }

    public static void tapDown() {
    }

    public static void renderDown(GraphicsContext g) {
    }

    public static void releaseDown() {
    }

    public static void confirm() {
    }

    public static void tapConfirm() {
    }

    public static void renderConfirm(GraphicsContext g) {
    }

    public static void releaseConfirm() {
    }

    public static void cancel() {
    }

    public static void tapCancel() {
    }

    public static void renderCancel(GraphicsContext g) {
    }

    public static void releaseCancel() {
    }

    public static void skip() {
    }

    public static void tapSkip() {
    }

    public static void renderSkip(GraphicsContext g) {
    }

    public static void releaseSkip() {
    }

    // ── World ────────────────────────────────────────────────────────────────────────────────

    /** Sends the hero's position (packet 33) to the server. */
    public static void sendMove() {
        player.sendPosition();
    }

    /**
     * Next waypoint of an actor's path: on reaching the current cell the head node goes; home is
     * the centre of the next cell, or the destination itself on the last one.
     */
    public static void handleBlocked(Actor actor) {
        Region node = actor.path;
        if (node == null) {
            actor.homeX = actor.destX;
            actor.homeY = actor.destY;
            return;
        }
        if (node.next != null && actor.posX == actor.homeX && actor.posY == actor.homeY) {
            actor.path = node.next;
            node.next = null;
            PathFinder.releaseNode(node);
            node = actor.path;
        }
        if (node.next == null) {
            actor.homeX = actor.destX;
            actor.homeY = actor.destY;
        } else {
            actor.homeX = (node.x << 4) + 8;
            actor.homeY = (node.y << 4) + 12;
        }
    }

    /** Whether the actor is within the view at this scroll, or 100 px around it. */
    public static boolean isVisibleAt(int scrollX, int scrollY, Actor actor) {
        return actor.posX > scrollX - 100 && actor.posX < scrollX + GameView.width + 100
                && actor.posY > scrollY - 100 && actor.posY < scrollY + GameView.height + 100;
    }

    /** Cells whose collision nibble is 0 block. */
    public static boolean isWalkable(int col, int row) {
        return TileScroller.cellAttribute(col, row) != 0;
    }

    public static boolean isBlocked(int col, int row) {
        return !isWalkable(col, row);
    }

    public static boolean hasFlag(int flag) {
        return (options & flag) != 0;
    }

    public static boolean isUnlocked(int notice) {
        return (notices & notice) != 0;
    }

    /** Sets or, once the panel is opened, clears the news blink of its action-bar button. */
    public static void openPanel(int notice, boolean on) {
        if (on) {
            notices |= notice;
        } else {
            notices &= ~notice;
        }
    }

    /** A centred popup message. */
    public static void showMessage(String text) {
        showMsg = text;
        MessageOverlay.pushMessage(text, 7);
    }

    /** A line in the top message bar, headed by its sender. */
    public static void showMessage(String sender, String text) {
        showMsg = text;
        MessageOverlay.pushMessage(sender + "：" + text, 5);
    }

    public static void refreshScreen() {
        TileScroller.dirty = true;
    }

    /** The hero's cell under the status text of the minimap. */
    public static void drawStatus(GraphicsContext g, int y) {
        String text = (player.posX >> 4) + "," + (player.posY >> 4);
        int x = GameView.width - g.getTextStyle().stringWidth(text) - 10;
        int color = g.getColor();
        g.setColor(0x000000);
        g.drawTextAligned(text, x + 1, y + 10, 0);
        g.setColor(0xFFFFFF);
        g.drawTextAligned(text, x, y + 9, 0);
        g.setColor(color);
    }

    /** Six hex digits as an RGB colour, or the default when they are not hex. */
    public static int parseColor(String hex, int defaultColor) {
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return defaultColor;
        }
    }

    // ── Images ───────────────────────────────────────────────────────────────────────────────

    /** Asset /n.png, cached by Image.load. */
    public static Image getImage(int n) {
        return Image.load("/" + n + ".png");
    }

    /** Asset /icons/n.png, cached by Image.load. */
    public static Image getIcon(int n) {
        return Image.load("/icons/" + n + ".png");
    }

    /** Fills the empty slots of images with prefix + id + ".png", each scaled by scale. */
    public static Image[] loadImages(String prefix, Image[] images, int[] ids, int scale) {
        for (int i = 0; i < ids.length; ++i) {
            if (images[i] == null) {
                images[i] = Image.load(prefix + ids[i] + ".png");
                if (scale != 1) {
                    images[i].scale(scale);
                }
            }
        }
        return images;
    }

    /** The named sheets, loaded once; cursorImage comes from GameView.surfaceChanged. */
    private static void loadSheets() {
        if (slotSheet != null) {
            return;
        }
        // The first loadSprites allocates the bank, which loadSprite (Actor.setKind) needs: the
        // four job sprites, before the player is made.
        frames.loadSprites(new int[] {0, 1, 2, 3});
        tileImage = Image.load("/bgtile.png");
        iconImage = Image.load("/iconbg.png");
        cellImage = Image.load("/face.png");
        slotSheet = Image.load("/slot.png");
        slotImage = Image.load("/slotbut.png");
        altSlotImage = Image.load("/slotalt.png");
        skillSheet = Image.load("/skill.png");
        itemSheet = Image.load("/item.png");
    }

    // ── Log (no-ops) ─────────────────────────────────────────────────────────────────────────

    public static void log(String text) {
    }

    public static void log(String label, Object value) {
    }

    public static void logError(String label, int value) {
    }

    public static void debugValue(String label, int value) {
    }
}
