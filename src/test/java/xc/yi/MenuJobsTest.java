/*
 * Drives the app inside the world through AppHarness taps, keys and links, then waits with
 * app.until for the server's reply to show in the game's static state: the top form's tag, the map
 * id, the option bits, the log or a started intent. ServerJobs starts a server before each test
 * and shuts it down after, and each test begins with app.enterWorld. The helpers turn where a
 * widget is drawn at the moment of the call into a tap point.
 */
package xc.yi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;

import com.ixtenix.talkingfriends.bradedex.real.RealNameWebView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.Actor;
import unnamed.ButtonItem;
import unnamed.DropdownElement;
import unnamed.Game;
import unnamed.GameView;
import unnamed.ItemRecord;
import unnamed.MapNodeRegistry;
import unnamed.Player;
import unnamed.WorldMap;

/** Menus and forms from the world, against the stand-in server on a free port. */
public class MenuJobsTest extends ServerJobs {

    static String top() {
        return Game.ui.getTopLevel() == null ? null : Game.ui.getTopLevel().tag;
    }

    /** Taps fixed action bar button i (0..6) where it is drawn. */
    void tapButton(int i) {
        // The tap lands 55 px right of and below the tile's posX and posY, so a tile at (100, 700)
        // is tapped at (155, 755).
        app.tap(Player.activeTiles[i].posX + 55, Player.activeTiles[i].posY + 55);
    }

    /** Walks up to 长安老者 and talks to it: its dialog opens. */
    void talkToTheElder() {
        Actor npc = Game.sceneStack.find(101);
        // Standing 40 px to the NPC's right at its height lets the next 300 ms of frames focus it,
        // which WorldTest's NPC test checks, so the centre key then opens its dialog.
        Game.player.resetPosition(npc.posX + 40, npc.posY);
        app.run(300);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.until("dialog", () -> "npc".equals(top()));
    }

    /** The system menu's 世界地图 row: the menu closes and the server's node list opens the map. */
    void openTheWorldMap() {
        app.key(KeyEvent.KEYCODE_MENU);
        app.tapLink("g:worldmap");
        app.until("world map", () -> "worldmap".equals(top()));
        assertNull("the menu closed", Game.ui.findWidget("sysMenu"));
    }

    /** Taps the world map's node with this id where it is drawn (WorldMap.handleClick's box). */
    void tapNode(int id) {
        // A node at map point (x, y) is drawn at origin plus point times zoom, and the -25 and
        // -130 + 25 offsets move the tap into its box. With origin (10, 200), zoom 1 and node
        // (100, 300), the tap is at (85, 395).
        WorldMap map = ButtonItem.worldMap;
        for (int i = 0; i < map.nodes.size(); i++) {
            ItemRecord node = (ItemRecord) map.nodes.elementAt(i);
            if (node.id == id) {
                app.tap(map.originX + (int) (node.x * map.zoom) - 25,
                        map.originY + (int) (node.y * map.zoom) - 130 + 25);
                return;
            }
        }
        throw new AssertionError("no node " + id);
    }

    @Test
    public void actionBarButtonsAndKeysGetTheirFormsFromTheServer() {
        app.enterWorld();
        assertEquals("the server's item slot, bag index 0", 100, Player.wideTiles[1].skillId);
        // forms[i - 2] pairs button i with its tag, so button 2 opens memo and button 6 opens
        // around.
        String[] forms = {"memo", "bags", "tasks", "quick", "around"};
        for (int i = 2; i < 7; i++) {
            tapButton(i);
            String form = forms[i - 2];
            app.until(form, () -> form.equals(top()));
            Game.ui.closeCurrent();
            app.run(100);
        }
        // The phone's "1" key fires button 2: not following, it asks for the team.
        app.key(KeyEvent.KEYCODE_1);
        app.until("team form", () -> "team".equals(top()));
        assertEquals("队伍", AppHarness.title());
        Game.ui.closeCurrent();
        // The elder's news is a new task: the task list's button blinks until it opens.
        talkToTheElder();
        app.tapLink("g:npc:101:news");
        // Game.isUnlocked(2) is the flag the test reads as the blink: the news turns it on, and
        // opening the tasks form with button 4 turns it off.
        app.until("news", () -> Game.isUnlocked(2));
        Game.ui.closeCurrent();
        tapButton(4);
        app.until("tasks", () -> "tasks".equals(top()));
        assertFalse("no more blinking", Game.isUnlocked(2));
    }

    @Test
    public void systemMenuOptionsChangeTheMapAndAreKeptAcrossARestart() {
        app.enterWorld();
        // The pixel at the left edge, mid-height, is the ground colour. The pixel 60 px from the
        // right edge at y 100 differs from it while the minimap is drawn.
        int grass = app.frame().getPixel(20, GameView.height / 2);
        assertNotEquals("the minimap", grass, app.frame().getPixel(GameView.width - 60, 100));
        app.key(KeyEvent.KEYCODE_MENU);
        assertEquals("系统菜单", AppHarness.title());
        // opt64 and opt4 each clear one option bit. After back and a 300 ms redraw, the minimap
        // pixel matches the ground and flag 4 is off.
        app.tapLink("opt64");
        app.tapLink("opt4");
        app.tapLink("back");
        assertNull(top());
        app.run(300);
        assertEquals("no minimap", grass, app.frame().getPixel(GameView.width - 60, 100));
        assertFalse(Game.hasFlag(4));
        // A new process starts with every option on; the title reads the kept ones.
        Game.options = 2 | 4 | 8 | 16 | 64;
        app.start(null);
        assertEquals(2 | 8 | 16, Game.options);
    }

    @Test
    public void worldMapFromTheSystemMenuTeleportsToTheChosenMap() {
        app.enterWorld();
        openTheWorldMap();
        assertEquals(8, ButtonItem.worldMap.nodes.size());
        // The first tap on node 1 leaves the world map on top. A second tap on the same node opens
        // the trans2Op form, whose t1 link then takes the player to map 2.
        tapNode(1);
        assertEquals("worldmap", top());
        tapNode(1);
        assertEquals("trans2Op", top());
        app.tapLink("t1");
        app.until("map 2", () -> Game.mapId == 2);
        assertNull(top());
        app.run(300);
        // Map 1's grass is the colour with green above 140 and red below 90, the same test
        // WorldTest applies at the left edge. The right edge must no longer show it.
        int edge = app.frame().getPixel(GameView.width - 20, GameView.height / 2);
        assertFalse("no grass of map 1 left at the view's edge", Color.green(edge) > 140 && Color.red(edge) < 90);
        app.until("the mate's HUD entry darkens: not on this map", () -> MapNodeRegistry.stats[0][4] == 1);
    }

    @Test
    public void teamMessagesFillTheHudAndFollowingBlocksWalkingAndTeleport() {
        app.enterWorld();
        assertNotEquals("the team mate", 0, MapNodeRegistry.ids[0]);
        int grass = app.frame().getPixel(20, GameView.height / 2);
        assertNotEquals("job.png in the team HUD", grass, app.frame().getPixel(28, 110));
        app.key(KeyEvent.KEYCODE_1);
        app.until("team form", () -> "team".equals(top()));
        app.tapLink("g:team:follow");
        // The follow link is done when canTeleport turns true; the later wait for it to turn false
        // marks the end of following.
        app.until("following", MapNodeRegistry::canTeleport);
        int x = Game.player.posX;
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("no walking while following", x, Game.player.posX);
        openTheWorldMap();
        tapNode(1);
        // The same two taps that moved the player in the world map test now leave the map on top
        // and set Game.showMsg instead.
        tapNode(1);
        assertEquals("worldmap", top());
        assertEquals("跟随状态，不可传送！", Game.showMsg);
        Game.ui.closeCurrent();
        app.key(KeyEvent.KEYCODE_1);
        app.until("following ends", () -> !MapNodeRegistry.canTeleport());
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(Game.player.posX > x);
        app.key(KeyEvent.KEYCODE_1);
        app.until("team form", () -> "team".equals(top()));
        app.tapLink("g:team:leave");
        app.until("the mate leaves the HUD", () -> MapNodeRegistry.ids[0] == 0);
    }

    @Test
    public void aBrowserLinkOpensTheUrlAndEndsTheApp() {
        app.enterWorld();
        tapButton(2);
        app.until("memo", () -> "memo".equals(top()));
        int exit = app.exitStatus(() -> app.tapLink("b:https://xiyou.example.com/"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://xiyou.example.com/", intent.getDataString());
        assertTrue(app.activity.isFinishing());
        assertEquals(0, exit);
    }

    @Test
    public void shopCommandsGetTheServersSdkCallsPayAndTheWebScreen() {
        app.enterWorld();
        talkToTheElder();
        app.tapLink("g:shop");
        app.until("shop", () -> "shop".equals(top()));
        // Two of them, chosen in the dropdown, go with the buying command.
        DropdownElement count = (DropdownElement) Game.ui.getTopLevel().findById("count");
        app.tap(count.posX + 10, count.posY + 5);
        app.tap(count.posX + 10, count.posY + 5);
        app.tapLink("g:ddl:shop:count:2:2");
        app.tapLink("buy60");
        app.until("the unpaid answer", () -> AppHarness.logged("jksdk pay fail:"));
        assertTrue(AppHarness.logged("pay info : gold:120元宝:1200:1:"));
        app.tapLink("g:realname");
        // The web screen is started from the activity, so the wait peeks at the activity's started
        // intents and the next line takes that intent.
        app.until("the web screen", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(RealNameWebView.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("WebViewUrl").startsWith("https://xiyou.example.com/realname?uid="));
    }
}
