package unnamed;

/**
 * Colours the overlays draw with: text is the scrolling top message.
 */
public final class Palette {
    public static final Color2 text = Color2.WHITE;
}
