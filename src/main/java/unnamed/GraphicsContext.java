/*
 * Declares the drawing calls the widgets and map code make on a surface: colour and alpha, filled
 * and stroked rectangles and rounded rectangles, plain and dashed lines, text and single
 * characters, and images placed plainly, by anchor, or from a source region with a transform. It
 * also covers a clip rectangle that can be set, narrowed and read back, alongside save and
 * restore.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Drawing surface shared by widgets and map code. Callers pair getTextStyle (or getFont) with setTextStyle to put
 * back the previous font.
 */
public interface GraphicsContext {
    void attachCanvas(Canvas canvas);

    boolean isDisabled();

    void setBitmap(Bitmap bitmap);

    void setFontSize(int size);

    void setClipRect(Rect rect);

    void strokeRect(int x, int y, int width, int height);

    void setColor(int color);

    void setAlpha(float alpha);

    int getClipY();

    Rect getClipRect();

    /**
     * Takes a Color2 object, as WorldMap passes Color2.WHITE before strokeRect; setColor and
     * setColorRgb take a packed int or three channel values instead.
     */
    void setPaintColor(Color2 color);

    void fillRect(int x, int y, int width, int height);

    void restore();

    void drawImage(Image image, int x, int y);

    void drawTextAligned(String text, int x, int y, int anchor);

    void setColorRgb(int red, int green, int blue);

    void setTextStyle(FontCache font);

    int getClipHeight();

    void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    FontCache getFont();

    int getClipWidth();

    void drawImageTransformed(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor);

    void drawDashedLine(int startX, int startY, int endX, int endY, int color);

    void drawText(String text, int x, int y);

    void setClip(int x, int y, int width, int height);

    void drawLine(int startX, int startY, int endX, int endY);

    FontCache getTextStyle();

    void save();

    void clipTo(int x, int y, int width, int height);

    void strokeRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    int getColor();

    void drawChar(char ch, int x, int y, int anchor);

    void drawImageAligned(Image image, int x, int y, int anchor);

    int getClipX();
}
