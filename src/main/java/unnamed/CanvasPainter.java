/*
 * Implements GraphicsContext by drawing onto an Android Canvas bound to a bitmap, or onto a canvas
 * attached from outside. One shared Paint carries the current color and font for shape, bitmap and
 * text calls, and the disabled flag turns many of these calls into no-ops. The clipRect field
 * mirrors the canvas clip. Both init and attachCanvas save one base canvas state, and setClip
 * restores to that state whenever a new clip must grow, because a canvas clip can only be
 * narrowed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public final class CanvasPainter implements GraphicsContext {
   public static final DashPathEffect dashEffect;
   public static final Matrix identityMatrix = new Matrix();
   public int width;
   public int height;
   /**
    * Clears no paint flags and adds anti-aliasing and bitmap filtering to every draw; it is
    * installed only when DeviceInfo.isLegacy() is true.
    */
   public static final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
   public Canvas canvas;
   public Paint paint;
   public Rect clipRect;
   public FontCache textStyle;
   /**
    * While true, color, text, shape and clip calls return early, and the font and color getters
    * return null or 0; init sets it back to false.
    */
   public boolean disabled;
   public float[] colorMatrix = new float[]{-1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
   public Bitmap bitmap;

   public CanvasPainter(Bitmap bitmap) {
      this.bitmap = bitmap;
      this.init();
   }

   /**
    * Reuses an existing paint and canvas, rebinds the canvas to the bitmap, clips to the full
    * bitmap, records that clip, resets the font and then saves the base state.
    */
   public void init() {
      if(this.paint == null) {
         this.paint = new Paint();
         this.paint.setAntiAlias(true);
         this.paint.setFilterBitmap(true);
      }

      if(this.canvas == null) {
         this.canvas = new Canvas(this.bitmap);
      } else {
         this.canvas.setBitmap(this.bitmap);
      }

      if(DeviceInfo.isLegacy()) {
         this.canvas.setDrawFilter(drawFilter);
      }

      this.width = this.bitmap.getWidth();
      this.height = this.bitmap.getHeight();
      // Clipping first and reading the bounds back makes the mirror equal to the full bitmap; a
      // 240x320 bitmap gives (0,0,240,320).
      this.canvas.clipRect(0, 0, this.width, this.height);
      this.clipRect = this.canvas.getClipBounds();
      this.setTextStyle(FontCache.defaultFont());
      // setClip pops this base state when a clip has to widen, so this save must happen after the
      // full-bitmap clip is applied.
      this.canvas.save();
      this.disabled = false;
   }

   @Override
   public FontCache getFont() {
      if(this.disabled) {
         return null;
      } else {
         return this.textStyle;
      }
   }

   @Override
   public final int getColor() {
      if(this.disabled) {
         return 0;
      } else {
         // Masks off the alpha byte, so a paint color of 0x80FF0000 is reported as 0xFF0000.
         return this.paint.getColor() & 16777215;
      }
   }

   @Override
   public int getClipX() {
      return this.clipRect.left;
   }

   @Override
   public int getClipY() {
      return this.clipRect.top;
   }

   @Override
   public int getClipHeight() {
      Rect clip = this.clipRect;
      return clip.bottom - clip.top;
   }

   @Override
   public int getClipWidth() {
      Rect clip = this.clipRect;
      return clip.right - clip.left;
   }

   @Override
   public Rect getClipRect() {
      // Returns a copy because setClip changes the fields of clipRect in place.
      return new Rect(this.clipRect);
   }

   @Override
   public void drawDashedLine(int x1, int y1, int x2, int y2, int color) {
      // Uses a fresh stroke paint with the given color, so the shared paint's color and style are
      // left alone; dashes are 5 on and 5 off with a phase of 1.
      Paint linePaint = new Paint();
      linePaint.setStyle(Paint.Style.STROKE);
      linePaint.setColor(color);
      Path path = new Path();
      path.moveTo((float)x1, (float)y1);
      path.lineTo((float)x2, (float)y2);
      linePaint.setPathEffect(new DashPathEffect(new float[]{5.0F, 5.0F, 5.0F, 5.0F}, 1.0F));
      this.canvas.drawPath(path, linePaint);
   }

   @Override
   public void setAlpha(float alpha) {
      // Keeps the current RGB, replaces the alpha with the truncated argument (127.9 becomes 127)
      // and writes the result back through setColorObject, so nothing changes while disabled.
      Color2 color = new Color2(this.paint.getColor());
      color.setAlpha((int)alpha);
      this.setColorObject(color);
   }

   @Override
   public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
      if(!this.disabled) {
         RectF bounds = new RectF((float)x, (float)y, (float)(x + w), (float)(y + h));
         this.canvas.drawRoundRect(bounds, (float)arcWidth, (float)arcHeight, this.paint);
      }
   }

   @Override
   public void setColor(int color) {
      if(!this.disabled) {
         this.paint.setColor(Color2.opaque(color));
      }
   }

   public void setColorObject(Color2 color) {
      if(!this.disabled) {
         this.paint.setColor(color.toArgb());
      }
   }

   @Override
   public void setColorRgb(int red, int green, int blue) {
      if(!this.disabled) {
         this.paint.setColor(Color2.packRgb(red, green, blue));
      }
   }

   @Override
   public void setBitmap(Bitmap target) {
      this.width = target.getWidth();
      this.height = target.getHeight();
      this.canvas.clipRect(0, 0, this.width, this.height);
      this.canvas.setBitmap(target);
   }

   /**
    * A null image is silently skipped.
    */
   public void drawBitmap(Bitmap image, int x, int y) {
      if(!this.disabled) {
         if(image != null) {
            this.canvas.drawBitmap(image, (float)x, (float)y, this.paint);
         }
      }
   }

   /**
    * Anchor bits shift the top-left corner: 8 subtracts the full width and 1 half of it, while 32
    * subtracts the full height and 2 half of it. A 40x20 image with anchor 1|32 at (100,50) is
    * drawn at (80,30). The default 20 sets none of these bits, so it draws at the top-left.
    */
   public void drawBitmapAligned(Bitmap image, int x, int y, int anchor) {
      if(!this.disabled) {
         if(image != null) {
            // an anchor of 0 falls back to the default anchor 20
            if(anchor == 0) {
               anchor = 20;
            }

            // Bit 8 takes precedence over bit 1, and bit 32 over bit 2.
            if((anchor & 8) != 0) {
               x -= image.getWidth();
            } else if((anchor & 1) != 0) {
               x -= image.getWidth() / 2;
            }

            if((anchor & 32) != 0) {
               y -= image.getHeight();
            } else if((anchor & 2) != 0) {
               y -= image.getHeight() / 2;
            }

            this.canvas.drawBitmap(image, (float)x, (float)y, this.paint);
         }
      }
   }

   @Override
   public void setTextStyle(FontCache style) {
      if(!this.disabled) {
         // When a paint already exists, only size, typeface and underline are copied, so the
         // current color survives. Otherwise the font's paint is cloned and anti-aliasing and
         // filtering are turned back on.
         Paint source = style.getPaint();
         if(this.paint != null) {
            this.paint.setTextSize(style.getSize());
            this.paint.setTypeface(source.getTypeface());
            this.paint.setUnderlineText(source.isUnderlineText());
         } else {
            this.paint = new Paint(source);
            this.paint.setAntiAlias(true);
            this.paint.setFilterBitmap(true);
         }

         this.textStyle = style;
      }
   }

   @Override
   public FontCache getTextStyle() {
      return this.disabled?null:this.textStyle;
   }

   @Override
   public void save() {
      if(!this.disabled) {
         this.canvas.save();
      }
   }

   @Override
   public void restore() {
      if(!this.disabled) {
         this.canvas.restore();
      }
   }

   @Override
   public void attachCanvas(Canvas target) {
      if(!this.disabled) {
         if(DeviceInfo.isLegacy()) {
            target.setDrawFilter(drawFilter);
         }

         this.canvas = target;
         this.clipRect = target.getClipBounds();
         this.setTextStyle(FontCache.defaultFont());
         target.save();
      }
   }

   @Override
   public void setClipRect(Rect rect) {
      // Converts the rectangle's corners to the origin-plus-size form that setClip expects.
      this.setClip(rect.left, rect.top, rect.width(), rect.height());
   }

   @Override
   public void setFontSize(int size) {
      // Always picks the Monospaced family with style 0; only the size varies.
      this.setTextStyle(FontCache.getCached("Monospaced", 0, size));
   }

   @Override
   public void drawImage(Image image, int x, int y) {
      if(image != null) {
         this.drawBitmap(image.getBitmap(), x, y);
      }
   }

   @Override
   public void drawImageAligned(Image image, int x, int y, int anchor) {
      if(image != null) {
         this.drawBitmapAligned(image.getBitmap(), x, y, anchor);
      }
   }

   @Override
   public void drawImageTransformed(Image image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
      if(image != null) {
         this.canvas.save();
         // the transform mirrors and/or rotates around (x, y); the offsets move the region back into place
         int offsetX = 0;
         int offsetY;
         // Example: transform 3 rotates by 180 degrees and uses offsets (w,h), so the window
         // (x-w,y-h)-(x,y) is mapped onto (x,y)-(x+w,y+h) on screen.
         switch(transform) {
         case 1:
            this.canvas.scale(-1.0F, 1.0F, (float)x, (float)y);
            this.canvas.rotate(180.0F, (float)x, (float)y);
            offsetY = h;
            break;
         case 2:
            this.canvas.scale(-1.0F, 1.0F, (float)x, (float)y);
            offsetX = w;
            offsetY = 0;
            break;
         case 3:
            this.canvas.rotate(180.0F, (float)x, (float)y);
            offsetX = w;
            offsetY = h;
            break;
         case 4:
            this.canvas.scale(-1.0F, 1.0F, (float)x, (float)y);
            this.canvas.rotate(90.0F, (float)x, (float)y);
            offsetY = 0;
            break;
         case 5:
            this.canvas.rotate(90.0F, (float)x, (float)y);
            offsetY = h;
            break;
         case 6:
            this.canvas.rotate(270.0F, (float)x, (float)y);
            offsetX = w;
            offsetY = 0;
            break;
         case 7:
            this.canvas.scale(-1.0F, 1.0F, (float)x, (float)y);
            this.canvas.rotate(270.0F, (float)x, (float)y);
            offsetX = w;
            offsetY = h;
            break;
         default:
            offsetY = 0;
         }

         int left = x - offsetX;
         int top = y - offsetY;
         this.canvas.clipRect(left, top, w + left, h + top);
         // Subtracting srcX and srcY places the requested source region under the clip window; the
         // rest of the bitmap is clipped away.
         this.canvas.drawBitmap(image.getBitmap(), (float)(left - srcX), (float)(top - srcY), this.paint);
         this.canvas.restore();
      }
   }

   @Override
   public void setPaintColor(Color2 color) {
      if(!this.disabled) {
         this.paint.setColor(color.toRgb());
      }
   }

   @Override
   public void drawText(String text, int x, int y) {
      if(!this.disabled) {
         // For this draw, the flags are replaced by anti-aliasing alone, which also drops bitmap
         // filtering and underline; the saved flags are put back afterwards so later draws keep
         // them.
         int flags = this.paint.getFlags();
         this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
         this.canvas.drawText(text, (float)x, (float)y, this.paint);
         this.paint.setFlags(flags);
      }
   }

   @Override
   public void drawChar(char character, int x, int y, int anchor) {
      this.drawTextAligned(String.valueOf(character), x, y, anchor);
   }

   @Override
   public void drawTextAligned(String text, int x, int y, int anchor) {
      if(!this.disabled) {
         // Adjusts the baseline: if the font's line height differs from ScrollBox.lineSpace, y
         // moves by the amount that ScrollBox.mode selects (other modes add nothing); otherwise y
         // moves down by one pixel.
         if(this.textStyle.getLineHeight() != ScrollBox.lineSpace) {
            byte mode = ScrollBox.mode;
            if(mode == 0) {
               y += ScrollBox.barHeight;
            } else if(mode == 1) {
               y += ScrollBox.rowGap;
            } else if(mode == 2) {
               y += ScrollBox.gap;
            }
         } else {
            ++y;
         }

         // an anchor of 0 falls back to the default anchor 20
         if(anchor == 0) {
            anchor = 20;
         }

         // Ascent is negative, so a top anchor (16) moves y down; with an ascent of -11, y=10
         // becomes 21. The default anchor 20 includes 16, so text is top-anchored unless told
         // otherwise.
         if((anchor & 16) != 0) {
            y = (int)((float)y - this.textStyle.getMetrics().ascent);
         } else if((anchor & 32) != 0) {
            y = (int)((float)y - this.textStyle.getMetrics().descent);
         }

         // Widths are measured with the font's own paint; text 30 px wide, centered (1) at x=100,
         // starts at 85, and right-aligned (8) it starts at 70.
         if((anchor & 1) != 0) {
            x = (int)((float)x - this.textStyle.getPaint().measureText(text) / 2.0F);
         } else if((anchor & 8) != 0) {
            x = (int)((float)x - this.textStyle.getPaint().measureText(text));
         }

         int flags = this.paint.getFlags();
         this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
         this.canvas.drawText(text, (float)x, (float)y, this.paint);
         this.paint.setFlags(flags);
      }
   }

   @Override
   public void setClip(int left, int top, int w, int h) {
      if(!this.disabled) {
         Rect clip = this.clipRect;
         if(left == clip.left && left + w == clip.right && top == clip.top && top + h == clip.bottom) {
            return;
         }

         // a clip that grows beyond the current one needs the saved, unclipped state back first
         if(left < clip.left || left + w > clip.right || top < clip.top || top + h > clip.bottom) {
            try {
               // If restore throws, the stack trace is printed and the new save still runs.
               this.canvas.restore();
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.canvas.save();
         }

         clip.left = left;
         clip.top = top;
         clip.right = left + w;
         clip.bottom = top + h;
         this.canvas.clipRect(clip);
      }
   }

   @Override
   public void clipTo(int x, int y, int w, int h) {
      if(!this.disabled) {
         this.canvas.clipRect(x, y, w + x, h + y);
         this.clipRect = this.canvas.getClipBounds();
      }
   }

   @Override
   public boolean isDisabled() {
      return this.disabled;
   }

   @Override
   public void strokeRect(int x, int y, int w, int h) {
      if(!this.disabled) {
         // Stroke style is set only for this draw and the old style is put back, so later fills
         // still fill.
         Paint.Style style = this.paint.getStyle();
         this.paint.setStyle(Paint.Style.STROKE);
         this.canvas.drawRect((float)x, (float)y, (float)(x + w), (float)(y + h), this.paint);
         this.paint.setStyle(style);
      }
   }

   @Override
   public void strokeRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
      if(!this.disabled) {
         // The stroke width of 1 stays on the shared paint after this call.
         this.paint.setStrokeWidth(1.0F);
         Paint.Style style = this.paint.getStyle();
         this.paint.setStyle(Paint.Style.STROKE);
         RectF bounds = new RectF((float)x, (float)y, (float)(x + w), (float)(y + h));
         this.canvas.drawRoundRect(bounds, (float)arcWidth, (float)arcHeight, this.paint);
         this.paint.setStyle(style);
      }
   }

   @Override
   public void fillRect(int x, int y, int w, int h) {
      if(!this.disabled) {
         this.canvas.drawRect((float)x, (float)y, (float)(x + w), (float)(y + h), this.paint);
      }
   }

   @Override
   public void drawLine(int x1, int y1, int x2, int y2) {
      if(!this.disabled) {
         // When DeviceInfo.hasSdkLevel() is true, the end points are used as given.
         if(DeviceInfo.hasSdkLevel()) {
            this.canvas.drawLine((float)x1, (float)y1, (float)x2, (float)y2, this.paint);
            return;
         }

         // otherwise extend the far end by one pixel so the last point is drawn; a vertical line
         // grows only in y, a horizontal line or a point only in x
         if(x1 > x2) {
            // Example: (10,3) to (2,3) runs right to left, so x1 becomes 11 and y stays the same,
            // because y1 equals y2.
            ++x1;
         } else if(x1 < x2 || y1 == y2) {
            ++x2;
         }

         if(y1 > y2) {
            ++y1;
         } else if(y1 < y2) {
            ++y2;
         }

         this.canvas.drawLine((float)x1, (float)y1, (float)x2, (float)y2, this.paint);
      }
   }

   @Override
   public String toString() {
      return CanvasPainter.class.getSimpleName();
   }

   static {
      dashEffect = new DashPathEffect(new float[]{5.0F, 5.0F}, 0.0F);
   }
}
