/*
 * Wraps an Android Paint together with a pixel text size and keeps a static cache of instances
 * keyed by font name, style and doubled size. On a cache miss, getCached loads the typeface from
 * the bundled asset "font/gamefont.ttf" whatever name is passed, so the name only tells cache keys
 * apart. create and applyStyle build uncached instances from the same asset. setPaint applies the
 * size to the paint and captures its metrics, and every width and height query goes through that
 * paint.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;

import xc.yi.XiyouActivity;

public class FontCache {
    public final Rect bounds = new Rect();
    public Paint.FontMetrics metrics;
    /**
     * Maps a lower-cased key of name + style + doubled size to a FontCache.
     */
    public static final HashMap<String, Object> cache = new HashMap<>(100); // initial capacity
    public Paint paint;
    /**
     * Text size handed to the paint in setPaint; getCached stores twice the requested size here.
     */
    public int size;

    public static FontCache defaultFont() {
        // Size 12 is cached, and drawn, at text size 24.
        return getCached("Monospaced", 0, 12);
    }

    public static FontCache ofSize(final int size) {
        return getCached("Monospaced", 0, size);
    }

    /**
     * Leaves paint null; setPaint must run before any measuring call.
     */
    public FontCache(int pSize) {
        size = pSize;
    }

    public FontCache(Paint pPaint, int pSize) {
        size = pSize; setPaint(pPaint);
    }

    /**
     * For "Monospaced", style 0, size 12 the key is "monospaced024", so names differing only in
     * case share one entry. A null name yields a key starting with "null".
     */
    public static FontCache getCached(String pFontName, int pFontStyle, int pFontSize) {
        final String cacheKey = (pFontName+pFontStyle+ (pFontSize*2) ).toLowerCase();
        FontCache out = (FontCache) cache.get(cacheKey);
        if(out == null) {
            if( (pFontName != null) &&
                ( !pFontName.equalsIgnoreCase("Serif")  &&  !pFontName.equalsIgnoreCase("TimesRoman") ) &&
                ( !pFontName.equalsIgnoreCase("SansSerif") && !pFontName.equalsIgnoreCase("Helvetica")  ) &&
                ( !pFontName.equalsIgnoreCase("Monospaced") && !pFontName.equalsIgnoreCase("Courier")   ) &&
                !pFontName.equalsIgnoreCase("Dialog")
            ) { }

            Paint paint = null;
                Typeface newTypeface = Typeface.createFromAsset(XiyouActivity.getInstance().getAssets(),
                "font/gamefont.ttf");
                paint = new Paint();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setTypeface(newTypeface);
            // The stored size is doubled here, while create keeps the size as given.
            out = new FontCache(paint, pFontSize*2);
            cache.put(cacheKey, out);
        }
        return out;
    }

    public static FontCache create(int pFontFace, int pFontStyle, int pFontSize) {
        return applyStyle(new FontCache(pFontSize), pFontFace, pFontStyle, pFontSize);
    }

    /**
     * Faces 0, 64 and 32 are accepted, and any other value throws IllegalArgumentException. The
     * chosen face only validates the call, because the paint gets the typeface loaded from the
     * asset. Only style bit 4 (underline) is honoured.
     */
    public static FontCache applyStyle(FontCache fontCache, int pFontFace, int pFontStyle, int pFontSize) {
        Typeface newTypeface = null;
        switch (pFontFace) {
            case 0: {
                newTypeface = Typeface.DEFAULT;
                break;
            }
            case 64: {
                newTypeface = Typeface.SANS_SERIF;
                break;
            }
            case 32: {
                newTypeface = Typeface.MONOSPACE;
                break;
            }
            default: {
                throw new IllegalArgumentException("unknown font " + pFontFace);
            }
        }
        int androidStyle = 0;
        if ( (pFontStyle & 4) != 0) {
            androidStyle |= Paint.UNDERLINE_TEXT_FLAG;
        }

        Typeface typeface = Typeface.createFromAsset(XiyouActivity.getInstance().getAssets(),
                "font/gamefont.ttf");

        // The Paint(int) constructor takes the flags directly, so the paint has no anti-aliasing
        // flag unlike the cached ones.
        Paint paint = new Paint(androidStyle);
        paint.setTypeface(typeface);
        fontCache.setPaint(paint);
        return fontCache;
    }

    public Paint.FontMetrics getMetrics() {
        return metrics;
    }

    /**
     * getFontMetricsInt(FontMetricsInt) fills the metrics and returns the font's recommended line
     * spacing.
     */
    public int getLineHeight() {
        Paint.FontMetricsInt _metrics = paint.getFontMetricsInt();
        return paint.getFontMetricsInt(_metrics);
    }

    /**
     * Measures the single char and truncates the float width toward zero.
     */
    public int charWidth(char pChar) {
        return (int) paint.measureText(Character.toChars(pChar), 0, 1);
    }

    public int stringWidth(String pString) {
        return (int) paint.measureText(pString);
    }

    /**
     * The size is set before the metrics are read, so the captured metrics match this size.
     */
    public void setPaint(Paint pPaint) {
        paint = pPaint;
        paint.setTextSize(getSize());
        metrics = paint.getFontMetrics();
    }

    public Paint getPaint() {
        return paint;
    }

    public int getSize() {
        return size;
    }
}
