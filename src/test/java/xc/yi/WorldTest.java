/*
 * Takes the app from the title into the world against a server that ServerJobs starts for each
 * test. It checks sign-in, the login form, the server, character and sect choices, the drawn world
 * scene, walking, NPC talk, messages and a dropped link. Steps go through AppHarness taps, keys,
 * links and typed text, and app.until waits for the game's static state or the server's session to
 * show the answer. session reads the server's first session, so a test calls it only after a login
 * has opened one.
 */
package xc.yi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;

import standin.GameServer;
import unnamed.Actor;
import unnamed.CanvasPainter;
import unnamed.Clock;
import unnamed.FontCache;
import unnamed.Game;
import unnamed.GameView;
import unnamed.HudOverlay;
import unnamed.Image;
import unnamed.LoginManager;
import unnamed.MessageOverlay;
import unnamed.Player;
import unnamed.RecordStoreUtil;
import unnamed.Region;
import unnamed.TextInputField;
import unnamed.TileScroller;
import unnamed.UiComponent;

/** From the title to the world, against the stand-in server on a free port. */
public class WorldTest extends ServerJobs {

    GameServer.Session session() {
        return server.sessions.get(0);
    }

    @Test
    public void channelSignInEndsInTheServersAnswerToTheLogin() throws InterruptedException {
        app.start(null);
        // This is the same point as the login button that TitleScreenTest samples: mid-width, 4 px
        // below four fifths of the height.
        app.tap(GameView.width / 2, GameView.height * 4 / 5 + 4);
        app.until("the server's list after the SDK sign-in", () -> "服务器列表".equals(AppHarness.title()));
        assertTrue(LoginManager.isOpen());
        // Signing in again after the server dropped the link opens one new link.
        server.kick();
        app.until("back on the title", () -> GameView.peekKeyType() == 0 && Game.title != null && Game.ui.getTopLevel() == null);
        // The drop's message goes, and the SDK takes a new sign-in 2 s after the last.
        app.run(1200);
        Thread.sleep(2000);
        app.tap(GameView.width / 2, GameView.height * 4 / 5 + 4);
        app.until("the server's list again", () -> "服务器列表".equals(AppHarness.title()));
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void menuLoginFormSendsAccountAndPasswordAndKeepsTheAccount() {
        app.start("20001");
        int barX = GameView.width - 20;
        // Two taps at y 69 open the login form: the first selects the row, the second opens it.
        app.tap(barX, 69);
        app.tap(barX, 69);
        assertEquals("登陆界面", AppHarness.title());
        app.tapLink("user");
        app.type("hero01");
        // The value reads inside its box: drawn, and clear of the box's bottom rows.
        TextInputField user = (TextInputField) Game.ui.getTopLevel().findById("user");
        // The scan runs from 4 px inside the field's left to 10 px short of widthHint, and from 2
        // px below its top to the row before drawY + fieldHeight - 1. A pixel with red below 80
        // counts as text, and those in the last 3 rows, from drawY + fieldHeight - 4, also count
        // as bottom. With fieldHeight 30 the rows are 2..28 and the bottom ones 26..28.
        int inside = 0, bottom = 0;
        for (int x = user.drawX + 4; x < user.drawX + user.widthHint - 10; x++) {
            for (int y = user.drawY + 2; y < user.drawY + user.fieldHeight - 1; y++) {
                if (Color.red(app.frame().getPixel(x, y)) < 80) {
                    inside++;
                    bottom += y >= user.drawY + user.fieldHeight - 4 ? 1 : 0;
                }
            }
        }
        assertTrue(inside > 20);
        assertEquals(0, bottom);
        app.tapLink("ok");
        app.until("the server's refusal of an empty password", () -> MessageOverlay.popupMessages.size() > 0);
        assertEquals("the form closed when the login was sent", null, AppHarness.title());
        // A single tap now reopens the form, since the row stays selected from before.
        app.tap(barX, 69);
        app.tapLink("pwd");
        app.type("secret");
        app.tapLink("ok");
        app.until("server list", () -> "服务器列表".equals(AppHarness.title()));
        assertNull(Game.ui.findWidget("login"));
        // Record 1 of Clock.ACCOUNT_STORE holds the account's bytes once the login has brought the
        // server list.
        assertEquals("hero01", new String(RecordStoreUtil.read(Clock.ACCOUNT_STORE, 1)));
        Game.ui.closeCurrent();
        app.tap(barX, 69);
        assertEquals("the account shows in its field", "hero01", ((TextInputField) Game.ui.getTopLevel().findById("user")).text);
        Game.ui.closeCurrent();
        // Two taps at y 159 open the password change form, as in TitleScreenTest.
        app.tap(barX, 159);
        app.tap(barX, 159);
        app.tapLink("new");
        app.type("newpw");
        MessageOverlay.updateMessages();
        app.tapLink("ok");
        app.until("the server's answer to the change", () -> MessageOverlay.popupMessages.size() > 0);
    }

    @Test
    public void serverListCharacterAndSectChoiceEnterTheWorldAsThatJob() {
        app.start(null);
        // The login goes straight through LoginManager, without the form, and Game.player.name
        // later shows this account.
        LoginManager.login("tester", "pw");
        app.until("server list", () -> "服务器列表".equals(AppHarness.title()));
        app.tapLink("g:server:1");
        app.until("character choice", () -> "选择人物".equals(AppHarness.title()));
        app.tapLink("g:role:0");
        app.until("sect choice", () -> "BITMAP".equals(AppHarness.title()));
        app.tapLink("g:sect:3");
        app.until("world", () -> GameView.peekKeyType() == 8 && Game.player != null);
        assertEquals(3, Game.player.type);
        assertEquals("tester", Game.player.name);
        assertEquals(null, Game.ui.getTopLevel());
    }

    @Test
    public void worldSceneDrawsMapActorsCameraMinimapBarAndMessages() {
        app.enterWorld();
        assertNotNull(Game.sceneStack.find(101));
        assertNotNull("the team mate", Game.sceneStack.find(900));
        // The camera is centred when scrollX plus half the width is within 40 px of the player's
        // x. With width 1080 and posX 800, scrollX must be 221..299.
        assertTrue("camera on the player", Math.abs(TileScroller.scrollX + GameView.width / 2 - Game.player.posX) < 40);
        assertEquals("the NPCs on the minimap", 3, HudOverlay.sprites.size());
        assertEquals("the server's skill slot", 1, Player.wideTiles[0].skillId);
        assertTrue("the server's welcome", MessageOverlay.topMessages.size() > 0);
        int grass = app.frame().getPixel(20, GameView.height / 2);
        assertTrue("grass of mi0.png", Color.green(grass) > 140 && Color.red(grass) < 90);
        assertNotEquals("the minimap", grass, app.frame().getPixel(GameView.width - 60, 100));
        assertNotEquals("the action bar", grass, app.frame().getPixel(60, GameView.height - 70));
        // below is 2 px under the minimap's mapRows * scale, and the scan counts exactly white
        // pixels in the right 200 px over 80 rows there. With mapRows 60 and scale 2 it starts at
        // y 122.
        int white = 0, below = TileScroller.mapRows * HudOverlay.scale + 2;
        for (int x = GameView.width - 200; x < GameView.width; x++) {
            for (int y = below; y < below + 80; y++) {
                white += app.frame().getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue("the player's cell under the minimap", white > 20);
    }

    @Test
    public void aTileOverTheClipsEdgeKeepsItsVisiblePartAndThePromptsBoxKeepsTheClip() {
        app.start(null);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        CanvasPainter g = new CanvasPainter(bitmap);
        int[] red = new int[16 * 16];
        Arrays.fill(red, Color.RED);
        g.setClip(10, 10, 30, 30);
        TileScroller.drawTileClipped(g, Image.fromPixels(red, 16, 16, true), 0, 0, 0, 0, 16, 16, 0);
        // (14, 14) lies inside both the 16 x 16 tile drawn at the origin and the clip set above.
        assertEquals("the tile's part inside the clip", Color.RED, bitmap.getPixel(14, 14));
        MessageOverlay.fillBoxClipped(g, 20, 20, 5, 5);
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 40, 40);
        assertEquals("drawing after the box fills the clip", Color.BLUE, bitmap.getPixel(30, 30));
        FontCache font = new FontCache(new Paint(), 40);
        // The 0.01 delta compares the float ascents of the FontCache's metrics and of its own
        // Paint.
        assertEquals("metrics of the font's size", font.getPaint().getFontMetrics().ascent, font.getMetrics().ascent, 0.01f);
    }

    @Test
    public void keysDragAndTapWalkAroundWallsAndTheServerTracksThePlayer() {
        app.enterWorld();
        int x = Game.player.posX;
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("D-pad right", Game.player.posX > x);
        int y = Game.player.posY;
        int scrollY = TileScroller.scrollY;
        app.drag(360, 700, 360, 900);
        assertTrue("drag down", Game.player.posY > y);
        assertTrue("the view follows", TileScroller.scrollY > scrollY);
        // The stone block of map 1 covers cells 10..22 x 30..34.
        app.tap(16 * 16 - TileScroller.scrollX, 32 * 16 - TileScroller.scrollY);
        assertEquals("好象走不到的样子!", MessageOverlay.popupMessages.elementAt(0));
        // Below the water of cells 36..40 x 56..60: the path goes round it.
        int toX = 38 * 16 + 8, toY = 62 * 16 + 8;
        app.tap(toX - TileScroller.scrollX, toY - TileScroller.scrollY);
        // Each cell of the planned path, followed through next, must be walkable, so the route
        // goes round the water rather than through it.
        for (Region node = Game.player.path; node != null; node = node.next) {
            assertTrue(Game.isWalkable(node.x, node.y));
        }
        // >> 4 divides by 16, turning pixel positions into cells.
        app.until("walked there", () -> Game.player.posX >> 4 == 38 && Game.player.posY >> 4 == 62);
        // The server's session must then hold the same pixel position as the client's player.
        app.until("the server tracked it", () -> session().x == Game.player.posX && session().y == Game.player.posY);
    }

    @Test
    public void talkingToTheNpcOpensItsDialogAndItsLinkGetsTheServersAnswer() {
        app.enterWorld();
        Actor npc = Game.sceneStack.find(101);
        Game.player.resetPosition(npc.posX + 40, npc.posY);
        app.run(300);
        assertEquals("touching the NPC focuses it", npc, Player.focusEntity);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.until("dialog", () -> Game.ui.getTopLevel() != null && "npc".equals(Game.ui.getTopLevel().tag));
        // first keeps the first dialog so the wait can tell the next page apart by identity, since
        // both pages carry the npc tag.
        UiComponent first = Game.ui.getTopLevel();
        app.tapLink("g:npc:101:news");
        app.until("the next page", () -> Game.ui.getTopLevel() != first && "npc".equals(Game.ui.getTopLevel().tag));
        MessageOverlay.updateMessages();
        app.tapLink("g:npc:101:bye");
        app.until("farewell", () -> MessageOverlay.topMessages.size() > 0);
    }

    @Test
    public void aServerMessageShowsAndAClosedSocketReturnsToTheTitle() {
        app.enterWorld();
        assertTrue(MessageOverlay.topMessages.size() > 0);
        MessageOverlay.pushMessage("好", 1);
        app.until("the side line crossed the screen", () -> MessageOverlay.sideMessages.size() == 0);
        server.kick();
        app.until("back on the title", () -> GameView.peekKeyType() == 0 && Game.title != null);
        assertEquals("接收连接已断开.", Game.showMsg);
    }
}
