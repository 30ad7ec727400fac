/*
 * Runs against a started title screen and covers four areas: action-bar key binding and slot
 * packets, keyed records in RecordStoreUtil stores, and the world map's zoom, node order and link
 * table. The slots helper builds the same packet layout that ActionSlot.readSlots parses. Tests
 * that change static state (WorldMap.mapImage, ActionSlot.pageIndex) set it back, because later
 * tests read the same statics.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xc.yi.AppHarness;
import xc.yi.FrameSurface;
import xc.yi.XiyouActivity;

/** The rules the menu tests rest on: the action bar's slots and keys, the records, the world map's nodes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-xxhdpi", shadows = FrameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuRulesTest {

    @Before
    public void title() {
        // Each test starts from a fresh title screen, so the statics the checks read are set up
        // again each time.
        new AppHarness(false).start(null);
    }

    /** [s8 kind][s8 key][u8 icon][s32 value] entries after the unused byte and the count. */
    static PacketBuffer slots(int... entries) {
        // The count byte is entries.length / 4 because each slot takes four ints: kind, key, icon
        // and value. A trailing group of fewer than four would be counted out but would index past
        // the array.
        PacketBuffer buf = new PacketBuffer(64).writeByte(0).writeByte(entries.length / 4);
        for (int i = 0; i < entries.length; i += 4) {
            buf.writeByte(entries[i]).writeByte(entries[i + 1]).writeByte(entries[i + 2]).writeInt(entries[i + 3]);
        }
        // The buffer is flipped so the reader starts at the unused byte.
        return buf.flip();
    }

    @Test
    public void theWorldMapOpenedAgainKeepsTheZoomOfItsImage() {
        Image shown = WorldMap.mapImage;
        // An image twice the view's width should open at zoom 0.5. Building the map a second time
        // must give the same zoom, not a zoom scaled again.
        WorldMap.mapImage = Image.create(GameView.width * 2, 640);
        try {
            assertEquals(0.5f, new WorldMap().zoom, 0f);
            assertEquals("opened again", 0.5f, new WorldMap().zoom, 0f);
        } finally {
            // Restores the shared image whether or not the asserts pass.
            WorldMap.mapImage = shown;
        }
    }

    @Test
    public void fixedButtonsBindByKeyCodeAndSkillsAndItemsByPageColumn() {
        // A player is created first, because the checks read Player's static activeTiles and
        // wideTiles.
        new Player((byte) 0);
        ActionSlot.initKeys();
        // Keys 7, 8, 10, 14, 16, 17 and 18 map in order to buttons 1 through 7, and button n
        // starts out doing action n.
        int[] keys = {7, 8, 10, 14, 16, 17, 18};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(i + 1, ActionSlot.keyToIndex(keys[i]));
            assertEquals("button " + (i + 1) + " fires on its key", keys[i], Player.activeTiles[i].getSkillCode());
            assertEquals("and does action " + (i + 1), i + 1, Player.activeTiles[i].itemId);
        }
        assertEquals("the phone's 1 is key 8: button 2", 8, GameView.mapKey(8));
        // In this binding an unbound key such as 9 reports index 8.
        assertEquals("an unbound key", 8, ActionSlot.keyToIndex(9));
        // Three entries, traced: kind 2 with key 8 sets button 2 (activeTiles[1]) to action 5.
        // Kind 0 with key 6, icon 3 and value 10 fills wideTiles[1]. Kind 1 with key 5, icon 200
        // and value 7 fills wideTiles[0].
        ActionSlot.readSlots(slots(2, 8, 0, 5, 0, 6, 3, 10, 1, 5, 200, 7));
        assertEquals("key 8 rebinds button 2 to action 5", 5, Player.activeTiles[1].itemId);
        assertEquals(3, Player.wideTiles[1].skillId);
        assertEquals(10, Player.wideTiles[1].slotKey);
        assertEquals("the icon byte is unsigned", 200, Player.wideTiles[0].skillId);
        assertEquals(1, Player.wideTiles[0].kind);
        assertEquals(7, Player.wideTiles[0].slotKey);
        assertEquals("a skill of column 2 fires on key 9 in battle", 9, Player.wideTiles[1].getSkillCode());
        ActionSlot.pageIndex = 1;
        // On page 1, key 5 lands at wideTiles[7], not at wideTiles[0].
        ActionSlot.readSlots(slots(0, 5, 4, 11));
        // Resets the page so later slot reads land on page 0.
        ActionSlot.pageIndex = 0;
        assertEquals("column 1 of page 2", 11, Player.wideTiles[7].slotKey);
    }

    @Test
    public void aRecordReplacesTheOneOfItsKeyAndAMissingStoreReadsAsNothing() throws ReadException {
        // A store that was never written reads as null, and reading it must not create its rms_
        // file.
        assertNull(RecordStoreUtil.read("none", 1));
        assertFalse("reading makes no store", new File(XiyouActivity.getInstance().getFilesDir(), "rms_none").exists());
        // Records are keyed by their type byte. The third write reuses key 1, so it replaces "a"
        // with "cd" and leaves key 2 alone.
        RecordStoreUtil.writeWithType("prefs", new byte[] {'a'}, (byte) 1);
        RecordStoreUtil.writeWithType("prefs", new byte[] {'b'}, (byte) 2);
        RecordStoreUtil.writeWithType("prefs", new byte[] {'c', 'd'}, (byte) 1);
        assertArrayEquals("cd".getBytes(), RecordStoreUtil.read("prefs", 1));
        assertArrayEquals("b".getBytes(), RecordStoreUtil.read("prefs", 2));
        assertNull(RecordStoreUtil.read("prefs", 3));
        // Two nextId calls and then no more means the store holds exactly two records after three
        // writes.
        RecordCursor records = RecordDb.open("prefs", false).enumerate(null, null, false);
        records.nextId();
        records.nextId();
        assertFalse("two records, the first replaced", records.hasNext());
        // A raw record's first byte is its key; a shorter one read into a buffer keeps its tail.
        RecordStoreUtil.write("raw", new byte[] {5, 1, 2, 3});
        RecordStoreUtil.write("raw", new byte[] {5, 9});
        PacketBuffer out = new PacketBuffer(3);
        // Byte 1 is preset to 7. After loading {5, 9} the buffer reads {9, 7, 0}: the key byte 5
        // is dropped, 9 fills byte 0, and the 2 from the replaced record never appears.
        out.buffer[1] = 7;
        RecordStoreUtil.loadInto("raw", 5, out);
        assertArrayEquals(new byte[] {9, 7, 0}, out.buffer);
    }

    @Test
    public void theWorldMapPutsItsLastNodeAtIndexSixAndLinksTheListedIds() {
        String[] names = {"长安", "城外", "花果山", "高老庄", "流沙河", "五庄观", "火焰山", "天宫"};
        // Id 70 is listed last but is expected at index 6, ahead of id 6.
        int[] ids = {0, 1, 2, 3, 4, 5, 6, 70};
        PacketBuffer buf = new PacketBuffer(512).writeByte(ids.length);
        for (int i = 0; i < ids.length; i++) {
            // Each node record is an id byte, a name, x = 100 + i and y = 200.
            buf.writeByte(ids[i]).writeString(names[i]).writeShort(100 + i).writeShort(200);
        }
        WorldMap map = new WorldMap();
        map.readNodes(buf.flip());
        int[] order = {0, 1, 2, 3, 4, 5, 70, 6};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((ItemRecord) map.nodes.elementAt(i)).id);
        }
        ItemRecord last = (ItemRecord) map.nodes.elementAt(6);
        assertEquals("天宫", last.name);
        // The node at index 6 was written at i = 7, so its x is 107 plus originX and its y is 200
        // + 32 = 232.
        assertEquals("x moved by the map's left", 107 + map.originX, last.x);
        assertEquals("y by 32", 232, last.y);
        assertEquals(map.nodes.elementAt(0), map.selected);
        // For ids {0, 70, 1} the table puts two cells per row, 0 and 70 and then 1 alone. Each
        // cell names its link t<id> and calls trans2 with the id.
        String cell = "<td><a nm='t%d' type='but' pl='min' cmd='' oc='trans2(\"%d\")'>%s</a></td>";
        assertEquals("<tr>" + String.format(cell, 0, 0, "长安") + String.format(cell, 70, 70, "天宫") + "</tr><tr>"
                + String.format(cell, 1, 1, "城外") + "</tr>", map.buildLinks(new short[] {0, 70, 1}));
    }
}
