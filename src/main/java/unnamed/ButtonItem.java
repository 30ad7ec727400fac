package unnamed;

/**
 * The {@code <map nm>} element: shows the world map (worldmap.png with its node boxes) in a form
 * and hands it the form's keys and taps. worldMap is the map the server's node list was loaded
 * into; it draws centred on the screen, outside the form's flow.
 */
public final class ButtonItem extends Widget {
    public static WorldMap worldMap;

    public ButtonItem(Widget parent) {
        this.parent = parent;
    }

    @Override
    public void readAttributes(Tokenizer tokens) {
        readName(tokens);
        skipTo(tokens, "map");
    }

    @Override
    public boolean canFocus() {
        return true;
    }

    @Override
    public boolean canHandle(int x, int y) {
        return x >= posX && y >= posY && x < posX + widthHint && y < posY + heightHint;
    }

    /** The map reads the key states itself. */
    @Override
    public void onKey(int key) {
        worldMap.handleInput();
    }

    @Override
    public void onTap(int x, int y) {
        worldMap.handleClick(x, y);
    }

    @Override
    public void measure() {
    }

    @Override
    public ScrollBox draw(GraphicsContext g, ScrollBox box) {
        posX = worldMap.originX;
        posY = worldMap.originY;
        widthHint = WorldMap.mapImage.getWidth();
        heightHint = WorldMap.mapImage.getHeight();
        worldMap.draw(g, posX, posY);
        return box;
    }
}
