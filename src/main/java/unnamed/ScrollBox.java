/*
 * A layout cursor for widget drawing, plus static fonts and metrics shared by all layouts. Each
 * new instance picks two font sizes by mode (mode 1 gives 25 and 15) and stores each font's glyph
 * width and line height as bytes. A mode outside 0 to 2 keeps the earlier fonts and static
 * defaults.
 */
package unnamed;

public final class ScrollBox {
	public static FontCache primaryFont;
	public static FontCache secondaryFont;
	public static byte charWidth;
	public static byte lineSpace;
	public static byte charWidthB;
	public static byte lineSpaceB;
	public static byte padding;
	public static byte gap;
	public static byte rowGap;
	public static byte barHeight;
	public static byte mode;
	public int offsetX;
	public int itemY;
	public int marginTop;
	public int viewTop;
	public int viewHeight;

	public ScrollBox() {
		this.offsetX = this.itemY = this.marginTop = this.viewTop = this.viewHeight = 0;
		
		switch (mode) {
		case 0:
			setSecondaryFont(FontCache.create(0, 0, (byte) 20));
			setPrimaryFont(FontCache.create(0, 0, (byte) 15));
			break;
		case 1:
			setSecondaryFont(FontCache.create(0, 0, (byte) 25));
			setPrimaryFont(FontCache.create(0, 0, (byte) 15));
			break;
		case 2:
			setSecondaryFont(FontCache.create(0, 0, (byte) 60));
			setPrimaryFont(FontCache.create(0, 0, (byte) 30));
			break;
		default:return;
		}
		
	}

	public static void setPrimaryFont(FontCache a) {
		primaryFont = a;
		// Width is measured on one wide CJK glyph and truncated to a byte.
		charWidth = (byte) a.charWidth('中');
		lineSpace = (byte) a.getLineHeight();
	}

	public static void setSecondaryFont(FontCache a) {
		secondaryFont = a;
		charWidthB = (byte) a.charWidth('中');
		lineSpaceB = (byte) a.getLineHeight();
	}

	public final boolean isVisible() {
		// Visible when itemY+marginTop is at or past viewTop and itemY is above the view bottom:
		// viewTop 100, height 200, itemY 90 and marginTop 20 give true.
		return this.viewTop <= this.marginTop + this.itemY && this.itemY < this.viewTop + this.viewHeight;
	}

	static {
		charWidth = 13;
		lineSpace = 15;
		charWidthB = 13;
		lineSpaceB = 15;
		padding = 4;
		gap = 46;
		rowGap = 12;
		barHeight = 8;
		mode = 1;
	}

}
