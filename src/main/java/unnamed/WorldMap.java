/*
 * Shows a world map image scaled to the screen width and centred, with a 50-pixel box for each
 * node record read from a packet. load reads the nodes and a list of ids, turns the ids into a
 * table of link cells inside the worldmap template, and hands the page to the UI. Touches and keys
 * pick a node into selected. Choosing the selected node again, by touch or key 23, either opens
 * the trans2Op popup or shows a message, as MapNodeRegistry.canTeleport decides. Keyboard steps
 * move index within order's length and read selected from nodes at that index.
 */
package unnamed;

public final class WorldMap {
    public static Image mapImage;
    public final int limit = 7;
    public short[] nodeIds;
    public final byte[][] routes = new byte[][]{{0}, {1}, {2}, {3, 4, 5}, {6, 70, 7}, {8}, {9}, {10, 11}, {12}, {13}, {14, 15, 16}, {17, 18}, {19, 20}, {21}, {22, 23, 24, 25}, {26}, {27}};
    /**
     * Lists node ids in selection order; selectIndex maps an id to its position, so id 70 gives 6
     * and id 6 gives 7.
     */
    public final byte[] order = new byte[]{0, 1, 2, 3, 4, 5, 70, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27};
    public final byte[] flags = new byte[]{0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1};
    public int index = 0;
    public int tileWidth = 16;
    public int tileHeight = 16;
    public Image backdrop;
    public int lastIndex;
    public int scrollX;
    public int scrollY;
    public int columns;
    public int rows;
    public int pending;
    public ObjectVector nodes;
    public ItemRecord selected;
    public float zoom;
    public short originX;
    public short originY;
    public short targetId;

    public WorldMap() {
        this.lastIndex = 0;
        this.pending = 0;
        this.zoom = 1.0F;
        // The map is scaled to the screen width; a 960-wide image on a 480 screen gives zoom 0.5.
        // The shared image is scaled only once, so the zoom is taken from its unscaled width.
        this.zoom = (float) GameView.width * 1.0F / (float) mapImage.width;
        mapImage.scale(this.zoom);
        // Subtraction binds before the shift, so this is half the leftover space. A 480x800 screen
        // with an image scaled to 480x300 gives originX 0 and originY 250.
        this.originX = (short) (GameView.width - mapImage.getWidth() >> 1);
        this.originY = (short) (GameView.height - mapImage.getHeight() >> 1);
    }

    static {
        mapImage = Image.load("/worldmap.png");
    }

    public final String buildLinks(short[] ids) {
        // Game.textBuffer is cleared and reused, and toString copies out the result.
        StringBuffer buf = Game.textBuffer;
        buf.setLength(0);

        for (int i = -1; ++i < ids.length; ) {
            for (int j = -1; ++j < this.nodes.size(); ) {
                ItemRecord node = (ItemRecord) this.nodes.elementAt(j);
                if (ids[i] == node.id) {
                    // Row breaks follow each id's position in ids, not the number of cells
                    // written. An id with several matching nodes gets one cell for each.
                    int column = i % 2;
                    if (column == 0) {
                        buf.append("<tr>");
                    }

                    buf.append("<td>");
                    buf.append("<a nm='t");
                    buf.append(ids[i]);
                    buf.append("' ");
                    buf.append("type='but' pl='min' cmd='' oc='trans2(");
                    buf.append('\"');
                    buf.append(ids[i]);
                    buf.append('\"');
                    buf.append(")'>");
                    buf.append(node.name);
                    buf.append("</a>");
                    buf.append("</td>");
                    if (column == 1) {
                        buf.append("</tr>");
                    }
                }
            }
        }

        // An odd count leaves the last row open, so ids 1, 2 and 3 give two rows, the second
        // holding one cell.
        if (ids.length % 2 == 1) {
            buf.append("</tr>");
        }

        return buf.toString();
    }

    public final void selectIndex(int id) {
        // Every position is scanned, so the last match wins; an id missing from order leaves index
        // unchanged.
        for (int i = -1; ++i < this.order.length; ) {
            if (this.order[i] == id) {
                this.index = i;
            }
        }

    }

    public void handleClick(int x, int y) {
        for (int i = -1; ++i < this.nodes.size(); ) {
            ItemRecord node = (ItemRecord) this.nodes.elementAt(i);
            // The box matches draw: it sits 50 pixels to the left of the scaled node point, with
            // its top 130 pixels above it. With origin 0, zoom 0.5 and node.x 400, it spans x 150
            // to 200.
            int nodeX = this.originX + (int) (node.x * this.zoom);
            int nodeY = this.originY + (int) (node.y * this.zoom) - 130;
            if (TouchController.pointInRect(x, y, nodeX - 50, nodeY, 50, 50)) {
                // A first tap selects and centres the node, and a tap on the already selected node
                // goes to the teleport check. The loop does not stop at a hit, so with overlapping
                // boxes each node is handled in turn.
                if (this.selected != node) {
                    this.selected = node;
                    this.selectById(node.id, this.targetId);
                } else if (!MapNodeRegistry.canTeleport()) {
                    UiComponent panel = Game.ui.findWidget("worldmap");
                    if (panel != null) {
                        UiComponent option = panel.getChildByName("trans2Op");
                        panel.showPopup(option);
                        option.running = true;
                        UiComponent.setScriptEnabled(true);
                    }
                } else {
                    Game.showMessage("系统", "跟随状态，不可传送！");
                }
            }
        }

    }

    public final void setSelected(ItemRecord node) {
        if (this.selected != node) {
            this.selected = node;
        }
    }

    public final void centerOn(ItemRecord node, boolean immediate) {
        if (node == null) {
            return;
        }
        // This is the distance that would put the node at the screen centre, using node
        // coordinates without zoom or origin.
        int dx = node.x - (GameView.width >> 1) - this.scrollX;
        int dy = node.y - (GameView.height >> 1) - this.scrollY;
        if (immediate) {
            this.scrollX += dx;
            this.scrollY += dy;
        } else {
            // Without immediate, each call moves by TileScroller.easeStep of the distance, given
            // 48 horizontally and 112 vertically with the distance's sign.
            this.scrollX += TileScroller.easeStep(dx, dx < 0 ? -48 : 48);
            this.scrollY += TileScroller.easeStep(dy, dy < 0 ? -112 : 112);
        }

        this.clampScroll();
    }

    public void load(PacketBuffer buf) {
        // Node records come first in the buffer, then a count byte and that many node ids.
        this.readNodes(buf);
        int count = buf.readNextByte();
        this.nodeIds = new short[count];

        for (int i = -1; ++i < this.nodeIds.length; ) {
            this.nodeIds[i] = (short) buf.readNextByte();
        }

        this.backdrop = Game.getImage(31);
        this.publishMap();
        // publishMap sets gameState to 2; this later assignment leaves it at 1 once load returns.
        Game.gameState = 1;
        Game.refreshScreen();
    }

    public final void draw(GraphicsContext gc, int x, int y) {
        TileScroller.drawTileClipped(gc, mapImage, this.originX + 0, this.originY + 0, 0, 0, mapImage.getWidth(), mapImage.getHeight(), 0);

        for (int i = -1; ++i < this.nodes.size(); ) {
            ItemRecord node = (ItemRecord) this.nodes.elementAt(i);
            gc.setPaintColor(Color2.WHITE);
            gc.strokeRect(this.originX + (int) (node.x * this.zoom) - 50, this.originY + (int) (node.y * this.zoom) - 130, 50, 50);
        }

    }

    public final void clampScroll() {
        // X is held between 0 and columns times tileWidth minus the screen width.
        if (this.scrollX < 0) {
            this.scrollX = 0;
        } else {
            int maxX = this.columns * this.tileWidth - GameView.width;
            if (this.scrollX > maxX) {
                this.scrollX = maxX;
            }
        }

        // 越过上界取0，越过下界取最大值
        int maxY = 0;
        // Y gets the same clamp: with 50 rows of 16 pixels and a screen 480 high the limit is 320,
        // so 400 becomes 320 and -5 becomes 0.
        if (this.scrollY >= 0) {
            maxY = this.rows * this.tileHeight - GameView.height;
            if (this.scrollY <= maxY) {
                return;
            }
        }

        this.scrollY = maxY;
    }

    public final void selectById(int id, int count) {
        // Negative ids select nothing. Otherwise the first node with the id becomes selected,
        // index moves to its place in order, and the view jumps to it.
        if (id >= 0) {
            for (int i = -1; ++i < this.nodes.size(); ) {
                ItemRecord node = (ItemRecord) this.nodes.elementAt(i);
                if (node.id == id) {
                    this.setSelected(node);
                    this.selectIndex(node.id);
                    this.centerOn(this.selected, true);
                    break;
                }
            }
        }

    }

    public final void readNodes(PacketBuffer buf) {
        // The first byte N sets targetId. N-1 records fill the sized list by position, then the
        // last record is inserted at position 6, shifting those after it up by one. Each record is
        // read with the originX computed by the constructor.
        this.targetId = (short) buf.readNextByte();
        if (this.nodes == null) {
            this.nodes = new ObjectVector();
        } else {
            this.nodes.removeAllElements();
        }

        this.nodes.setSize(this.targetId - 1);

        for (int i = -1; ++i < this.targetId - 1; ) {
            ItemRecord node = new ItemRecord();
            node.readFrom(buf, this.originX);
            this.nodes.setElementAt(node, i);
        }

        ItemRecord itemRecord = new ItemRecord();
        itemRecord.readFrom(buf, this.originX);
        this.nodes.insertElementAt(itemRecord, 6);
        this.selected = (ItemRecord) this.nodes.elementAt(0);
    }

    public void selectNext() {
        // Index stops at the last position of order instead of wrapping, and selected is read from
        // nodes at that same position.
        if (++this.index >= this.order.length) {
            this.index = this.order.length - 1;
        }

        this.selected = (ItemRecord) this.nodes.elementAt(this.index);
    }

    public void selectPrevious() {
        if (--this.index < 0) {
            this.index = 0;
        }

        this.selected = (ItemRecord) this.nodes.elementAt(this.index);
    }

    public void publishMap() {
        String page = Clock.loadTemplate("worldmap");
        page = Clock.replace(page, "$replace1", this.buildLinks(this.nodeIds));
        Game.ui.setContent(page);
        this.selectById(Game.mapTarget, this.targetId);
        Game.gameState = 2;
    }

    public void stepForward() {
        if (++this.index >= this.order.length) {
            this.index = this.order.length - 1;
        }

        this.selected = (ItemRecord) this.nodes.elementAt(this.index);
    }

    public final void handleInput() {
        if (this.selected != null) {
            if (GameView.getKeyState(23) == 1) {
                if (!MapNodeRegistry.canTeleport()) {
                    UiComponent panel = Game.ui.findWidget("worldmap");
                    if (panel != null) {
                        UiComponent option = panel.getChildByName("trans2Op");
                        panel.showPopup(option);
                        option.running = true;
                        UiComponent.setScriptEnabled(true);
                    }
                } else {
                    Game.showMessage("系统", "跟随状态，不可传送！");
                }
            } else if ((this.selected.type & 64) == 0) {
                if (GameView.getKeyState(19) == 1) {
                    this.stepBack();
                } else if (GameView.getKeyState(20) == 1) {
                    this.selectNext();
                } else if (GameView.getKeyState(21) == 1) {
                    this.selectPrevious();
                } else if (GameView.getKeyState(22) == 1) {
                    this.stepForward();
                }
            }

        }
    }

    public void stepBack() {
        if (--this.index < 0) {
            this.index = 0;
        }

        this.selected = (ItemRecord) this.nodes.elementAt(this.index);
    }
}
