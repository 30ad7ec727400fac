/*
 * Feeds hand-built server messages to CommandReader.handle and checks what lands in the world
 * statics: Game.player, Game.sceneStack, TileScroller, HudOverlay, MessageOverlay, Game.ui and
 * Game.connection. enterWorld and level build the two messages most tests need, in that order: the
 * player exists before the level places it and adds NPCs. Each message is an id byte followed by
 * its fields, built in a PacketBuffer and flipped before reading. The @After drops the scene root
 * so that actors and forms do not carry over. Other checks here cover SpriteBank image eviction
 * and SortedTree.clear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xc.yi.AppHarness;
import xc.yi.FrameSurface;

/** The server messages' dispatch, the level and actor readers, and the A* path they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-xxhdpi", shadows = FrameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerMessagesTest {

    @Before
    public void title() {
        new AppHarness(false).start(null);
        MessageOverlay.updateMessages();
    }

    @After
    public void dropWorld() {
        // Its player would come back from Actor's pool as the next test's NPC; the messages and
        // forms would cover the next title.
        Game.sceneStack.setRoot(null);
        MessageOverlay.updateMessages();
    }

    /**
     * 4096 bytes is room for the largest message here, a level with its cells and NPC records.
     */
    static PacketBuffer message(int id) {
        return new PacketBuffer(4096).writeByte(id);
    }

    static void send(PacketBuffer message) {
        // Flipping makes the reader start at the id byte.
        CommandReader.handle(message.flip());
    }

    /** uid 7, job 1, "`新手`仙灵`name" at (x, y), speed 4 | green, badge 2 | 6, level 12, looks 0x321. */
    static void enterWorld(int x, int y) {
        // 0x41 packs speed 4 in the high nibble and name colour 1 in the low one. 0x26 packs badge
        // 2 and low nibble 6, which the test expects as status 32. The labels are separated by
        // backquotes, with the name last.
        send(message(CommandReader.ENTER_WORLD).writeLong(7).writeByte(1).writeByte(1).writeString("`新手`仙灵`阿飞")
                .writeShort(x).writeShort(y).writeByte(0x41).writeByte(0x26).writeByte(12).writeInt(0x321));
    }

    /**
     * Map 3, cols x rows of walkable grass with the blocked cells (col, row pairs), tilesets 0
     * and 1, sprites 0 and 5 to load, then the NPC records: uid 50 "老者" kind 2 at (40, 44)
     * title 1, uid 51 "传送" kind 1 at (72, 44).
     */
    static void level(int x, int y, int cols, int rows, int... blocked) {
        // The 16, 16 after the three shorts are followed by the cell counts cols and rows.
        PacketBuffer out = message(CommandReader.LEVEL).writeShort(3).writeShort(x).writeShort(y);
        out.writeByte(16).writeByte(16).writeByte(cols).writeByte(rows).writeByte(2);
        byte[] attr = new byte[cols * rows];
        java.util.Arrays.fill(attr, (byte) 0x10);
        for (int i = 0; i < blocked.length; i += 2) {
            // Cells are stored row by row, so (col, row) is at row * cols + col. For example, (2,
            // 1) in a 6-wide map is cell 8.
            attr[blocked[i + 1] * cols + blocked[i]] = 0;
        }
        for (byte a : attr) {
            // Each cell is three bytes, and the third is the attribute: 0x10 for open cells and 0
            // for blocked ones.
            out.writeByte(a == 0 ? 3 : 0).writeByte(255).writeByte(a);
        }
        out.writeByte(2).writeByte(16).writeByte(16).writeByte(0).writeByte(1);
        out.writeByte(2).writeByte(0).writeByte(5).writeByte(0).writeByte(2);
        // Each NPC record holds the uid, a byte 5, the name, x, y, then three bytes whose last one
        // is the kind (2 for the elder, 1 for the portal).
        out.writeLong(50).writeByte(5).writeString("老者").writeShort(40).writeShort(44).writeByte(0).writeByte(1)
                .writeByte(2);
        out.writeLong(51).writeByte(5).writeString("传送").writeShort(72).writeShort(44).writeByte(0).writeByte(2)
                .writeByte(1);
        send(out);
    }

    @Test
    public void levelAndActorRecordsAreReadIntoTheWorld() {
        enterWorld(0, 0);
        Player player = Game.player;
        assertEquals(7, player.uid);
        assertEquals(1, player.type);
        assertEquals("阿飞", player.name);
        assertEquals("仙灵", player.labels[1]);
        assertEquals("name colour", 1, player.data[16]);
        assertEquals("walk speed", 4, player.rate);
        assertEquals("badge", 2, player.data[13]);
        // Low nibble 6 in the second packed byte shows up as 32 in data[20].
        assertEquals("status bit of low nibble 6", 32, player.data[20]);
        assertEquals(12, player.data[0]);
        assertEquals("阿飞", GameCore.session.roleName);

        // Blocks cells (2, 1) and (3, 1) of a 6 x 4 map.
        level(24, 28, 6, 4, 2, 1, 3, 1);
        assertEquals(3, Game.mapId);
        assertEquals(6, TileScroller.mapCols);
        assertEquals(4, TileScroller.mapRows);
        // The attribute is the high nibble of a cell's third byte: 0x10 gives 1 and 0 gives 0.
        // Column 6 lies outside the 6 columns and also reads 0.
        assertEquals(1, TileScroller.cellAttribute(0, 0));
        assertEquals(0, TileScroller.cellAttribute(2, 1));
        assertEquals(0, TileScroller.cellAttribute(6, 0));
        // tileData[2] is cell (0, 0)'s attribute byte. 0x93 is negative as a Java byte, yet it
        // must read as 9, so the nibble is taken unsigned.
        TileScroller.tileData[2] = (byte) 0x93;
        assertEquals("an attribute of 8 and up", 9, TileScroller.cellAttribute(0, 0));
        assertEquals(24, player.posX);
        // After a level loads, the front key type is 8. Once a form opens it becomes 12, as the
        // last test shows.
        assertEquals(8, GameView.peekKeyType());
        Actor elder = Game.sceneStack.find(50);
        assertEquals("老者", elder.name);
        assertEquals(40, elder.posX);
        assertEquals(44, elder.posY);
        assertEquals(1, elder.titleIndex);
        // Kind 2 sets flag 16 and kind 1 sets flag 128, and each NPC carries only one of the two.
        assertEquals("a plain NPC", 16, elder.flagBits & (16 | 128));
        assertEquals("a portal", 128, Game.sceneStack.find(51).flagBits & (16 | 128));
        assertEquals("minimap marks", 2, HudOverlay.sprites.size());
        assertNotNull("index table sprite", Game.frames.sprites[5]);
        // Past the image memory limit the oldest image goes, unless it is one the bank keeps.
        SpriteBank bank = new SpriteBank(null, null);
        bank.images = new Image[6];
        // Traced: the sizes add up to 1 + 2 + 10240001 = 10240004, which passes the limit. Slot 5
        // is evicted and slot 0 stays, even though both hold the same image.
        bank.sizes = new int[] {1, 0, 0, 0, 0, 2, 10240001};
        bank.images[0] = bank.images[5] = Game.getImage(0);
        bank.evictImages(new int[0]);
        assertNotNull("kept", bank.images[0]);
        assertNull(bank.images[5]);

        // The second level message has no blocked cells and is sent to the same map. The player
        // keeps its uid-7 entry while both NPCs are built again.
        level(24, 28, 6, 4);
        assertEquals("a new level keeps the player", player, Game.sceneStack.find(7));
        assertEquals("and its NPCs are new", 2, HudOverlay.sprites.size());
        assertTrue(Game.sceneStack.find(50) != player && Game.sceneStack.find(51) != player);
    }

    @Test
    public void personsWithFewerLabelsKeepTheNameLastAndAClearedTreeIsEmpty() {
        enterWorld(40, 44);
        level(40, 44, 6, 4);
        String[] names = {"阿青", "`仙灵`阿紫"};
        for (int i = 0; i < names.length; i++) {
            // One name has no backquote and one has a single label. Both keep the name as the last
            // part, and the labelled one puts its label at labels[1].
            send(message(CommandReader.ADD_ACTOR).writeLong(62 + i).writeByte(0).writeByte(1).writeString(names[i])
                    .writeShort(56).writeShort(44).writeByte(0x41).writeByte(0x10).writeByte(5).writeInt(0));
        }
        assertEquals("阿青", Game.sceneStack.find(62).name);
        assertEquals("阿紫", Game.sceneStack.find(63).name);
        assertEquals("仙灵", Game.sceneStack.find(63).labels[1]);

        // A tree holding one actor must find nothing after clear.
        SortedTree tree = new SortedTree();
        Actor actor = Actor.acquire();
        actor.uid = 5;
        tree.insert(5, actor);
        tree.clear();
        assertNull(tree.find(5));
    }

    @Test
    public void eachWorldMessageReachesItsHandler() {
        enterWorld(0, 0);
        level(24, 28, 6, 4);
        // A kind of 1 in ADD_ACTOR marks a monster with flag 8.
        send(message(CommandReader.ADD_ACTOR).writeLong(60).writeByte(1).writeByte(20).writeString("山贼")
                .writeShort(56).writeShort(44).writeByte(2).writeByte(0));
        assertEquals("kind 1 is a monster", 8, Game.sceneStack.find(60).flagBits & 8);
        // Moving a non-player sets only its destination. Moving uid 7, the player, sets its
        // position directly.
        send(message(CommandReader.MOVE_ACTOR).writeLong(60).writeShort(88).writeShort(44));
        assertEquals(88, Game.sceneStack.find(60).destX);
        send(message(CommandReader.MOVE_ACTOR).writeLong(7).writeShort(40).writeShort(28));
        assertEquals("the player is placed", 40, Game.player.posX);
        send(message(CommandReader.REMOVE_ACTOR).writeLong(60));
        assertNull(Game.sceneStack.find(60));
        // The body uses the slot layout read by ActionSlot: unused 0, count 1, kind 1, key 6, icon
        // 100, value 9. Key 6 lands in wideTiles[1].
        send(message(CommandReader.ACTION_BAR).writeByte(0).writeByte(1).writeByte(1).writeByte(6).writeByte(100)
                .writeInt(9));
        assertEquals(9, Player.wideTiles[1].slotKey);
        // A TEAM entry for uid 61 registers it with MapNodeRegistry.
        send(message(CommandReader.TEAM).writeByte(0).writeLong(61).writeByte(1).writeByte(10).writeByte(20)
                .writeByte(20).writeByte(0));
        assertTrue(MapNodeRegistry.contains(61));
        // The type byte picks the queue: 5 goes to topMessages and 0 goes to popupMessages.
        send(message(CommandReader.MESSAGE).writeByte(5).writeString("系统：你好"));
        assertEquals("系统：你好", MessageOverlay.topMessages.elementAt(0));
        send(message(CommandReader.MESSAGE).writeByte(0).writeString("确认"));
        assertEquals("确认", MessageOverlay.popupMessages.elementAt(0));
        send(message(CommandReader.FORM)
                .writeString("<form nm=\"f\" tl=\"表\"><tb><tr><td><a cmd=\"g:x\">x</a></td></tr></tb></form>"));
        assertEquals("f", Game.ui.getTopLevel().tag);
        assertEquals("forms over the map", 12, GameView.peekKeyType());
        // The byte after BATTLE_END becomes the player's level.
        send(message(CommandReader.BATTLE_END).writeByte(13));
        assertTrue(Combat.ending);
        assertEquals("the player's level after it", 13, Game.player.data[0]);
        // Kick needs a live connection object to mark as kicked. Code 6 maps to the text asserted
        // below.
        Game.connection = new GameSession("socket");
        send(message(CommandReader.KICK).writeByte(6));
        assertEquals("服务器没开门，要等会哦!", Game.showMsg);
        assertTrue(Game.connection.kicked);
    }
}
