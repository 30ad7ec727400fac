/*
 * Keeps up to three entries, each a nonzero long id in ids with five bytes in the matching row of
 * stats, and draws them as a column of dark rounded panels. An id of 0 marks a free slot: add
 * fills the first free one, remove zeroes one, and drawing skips them. Both arrays are created by
 * the first add. selectedId marks one entry and also feeds canTeleport.
 */
package unnamed;

/**
 * 最多三个条目的列表，每项绘制图标、数值和两条状态条
 */
public class MapNodeRegistry {
    public static long[] ids;          // Actor UID 列表
    public static byte[][] stats;      // 本格式：{jobIcon, name, atkBar, defBar, state}
    public static long selectedId;
    public static Image jobIcon;      // 职业图标图集
    public static FontCache valueFont;

    public static void setSelectedId(long id) {
        selectedId = id;
    }

    /**
     * Once the arrays exist, contains(0) is true whenever a slot is free.
     */
    public static boolean contains(long id) {
        if (ids == null || stats == null) return false;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return true;
        }
        return false;
    }

    public static boolean canTeleport() {
        if (ids == null || stats == null) return false;
        // Past these checks, the answer is whether byte 15 of the player's data equals 1.
        if (selectedId == Game.player.uid) return false;
        return PacketBuffer.byteAt(Game.player.data, 15) == 1;
    }

    public static void add(long id, byte jobIconIdx, byte name, byte atkBar, byte defBar, byte state) {
        if (ids == null) {
            ids = new long[3];
            stats = new byte[3][5];
        }
        // A repeated id is ignored, and so is add with id 0 once a slot is free, since that free
        // slot matches. With all three slots taken, the new id is dropped.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 0) {
                ids[i] = id;
                stats[i][0] = jobIconIdx;
                stats[i][1] = name;
                stats[i][2] = atkBar;
                stats[i][3] = defBar;
                stats[i][4] = state;
                return;
            }
        }
    }

    /**
     * The parameter order differs from add, and the icon byte is left as it was; an unknown id
     * changes nothing.
     */
    public static void updateStats(long id, byte atkBar, byte defBar, byte name, byte state) {
        if (ids == null) return;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                stats[i][1] = name;
                stats[i][2] = atkBar;
                stats[i][3] = defBar;
                stats[i][4] = state;
                return;
            }
        }
    }

    public static void remove(long id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                ids[i] = 0;
                return;
            }
        }
    }

    public static void drawAll(GraphicsContext g) {
        if (ids == null) return;
        int y = 93;
        // Occupied entries are packed 57 pixels apart from y 93, so entries in slots 0 and 2 draw
        // at 93 and 150.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != 0) {
                drawEntry(i, 5, y, g);
                y += 57;
            }
        }
        if (Game.player.uid == selectedId) {
            TileScroller.drawTileClipped(g, Game.getImage(0), 17, 22, 86, 13, 7, 7, 0);
        }
    }

    public static void drawEntry(int i, int x, int y, GraphicsContext g) {
        if (jobIcon == null) {
            jobIcon = Image.load("/job.png");
        }
        if (valueFont == null) {
            valueFont = FontCache.ofSize(8);
        }
        if (ids[i] == 0) return;
        g.setColor(0x00000);
        g.setAlpha(150.0F);
        g.fillRoundRect(x, y, 44, 44, 5, 5);
        // Each bar is as many pixels wide as its attack or defence byte, drawn as a 1-pixel light
        // line over a 2-pixel dark one. State 0 uses the brighter pair and other states the darker
        // one; state 2 hides both bars.
        if (stats[i][4] != 2) {
            g.setColor(stats[i][4] == 0 ? 0xF9859E : 0xC36E79);
            g.fillRect(x + 8, y + 35, stats[i][2], 1);
            g.setColor(stats[i][4] == 0 ? 0xC92D34 : 0x723334);
            g.fillRect(x + 8, y + 36, stats[i][2], 2);
        }
        if (stats[i][4] != 2) {
            g.setColor(stats[i][4] == 0 ? 0x7FC5FA : 0x7191B7);
            g.fillRect(x + 8, y + 39, stats[i][3], 1);
            g.setColor(stats[i][4] == 0 ? 0x2785EF : 0x314986);
            g.fillRect(x + 8, y + 40, stats[i][3], 2);
        }
        if (stats[i][4] != 2) {
            TileScroller.drawTileClipped(g, jobIcon, x + 10, y + 5, stats[i][0] * 26, 0, 26, 24, 0);
        } else {
            // State 2 takes the icon five 26-pixel columns further along, so icon 1 is cut from x
            // 156 instead of 26.
            TileScroller.drawTileClipped(g, jobIcon, x + 10, y + 5, (stats[i][0] + 5) * 26, 0, 26, 24, 0);
        }
        g.setColor(0xFFFFFFFF);
        FontCache pf = g.getFont();
        g.setTextStyle(valueFont);
        // The name byte is drawn as its decimal number in the size-8 font.
        g.drawText(String.valueOf(stats[i][1]), x + 30, y + 42);
        if (ids[i] == selectedId) {
            TileScroller.drawTileClipped(g, Game.getImage(0), x, y + 11, 86, 13, 7, 7, 0);
        }
        g.setTextStyle(pf);
    }
}
