package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import xc.yi.XiyouActivity;

/**
 * Image wraps an Android Bitmap together with its size, scaling helpers and a
 * renderer for drawing into it.
 */
public class Image
{

  /** The underlying Bitmap associated with this Image object */
  public Bitmap bitmap;
  public GraphicsContext renderer;

  public Image( int w, int h, boolean alpha )
  {
    try
    {
      // The size is stored before allocation, so width and height keep the requested size even if
      // both attempts fail and bitmap stays null.
      width = w;
      height = h;
      // Only Exception subclasses are caught. An OutOfMemoryError passes straight through without
      // the RGB_565 retry.
      bitmap = Bitmap.createBitmap( w, h, alpha ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565 );
    }
    catch ( Exception err )
    {
      try
      {
        width = w;
        height = h;
        bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.RGB_565 );
      }
      catch ( Exception err2 )
      {
        err2.printStackTrace();
      }
    }
  }


  public Image( Bitmap java )
  {
    setBitmap( java );
  }

  public Image( byte[] src, Bitmap java )
  {
    setBitmap( java );
    this.sourceBytes = src;
  }

  static public Image create( final int w, final int h )
  {
    return new Image( w, h, false );
  }


  /**
   * This is a plain HashMap keyed by the name after one leading slash is removed, so "/a.png" and
   * "a.png" share an entry. Failed loads are not stored, so they are retried on every call.
   */
  public static Map<String, Image> cache = new HashMap<String, Image>();

  /**
   * The bytes this image was decoded from, if any
   */
  public byte[] sourceBytes = null;

  static public Image load( String name )
  {
    if ( name.startsWith( "/" ) )
    {
      name = name.substring( 1 );
    }

    final Image cached = cache.get( name );
    if ( cached != null )
    {
      return cached;
    }

    try
    {
      final AssetManager am = XiyouActivity.getInstance().getAssets();
      // decodeStream gives null for undecodable data, and the Image constructor would then throw.
      final InputStream in = am.open( name );
      final Bitmap img = BitmapFactory.decodeStream( in );
      in.close();
      final Image nImg = new Image( img );
      cache.put( name, nImg );
      return nImg;
    }
    catch ( IOException err )
    {
      err.printStackTrace();
    }

    // null is returned only when the asset cannot be opened.
    return null;
  }

  static public Image decode( byte[] pngBytes, final int offset, final int len )
  {
    return BitmapUtil.decodeImage( pngBytes, offset, len, false );

  }


  static final public Image fromPixels( int[] pixels, int w, int h, boolean alpha )
  {
    Bitmap imgData;
    try
    {
      imgData = Bitmap.createBitmap( pixels, w, h, alpha ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565 );
    }
    catch ( Exception e )
    {
      // There is one retry after collecting garbage. A second failure propagates to the caller.
      DeviceInfo.collectGarbage();
      imgData = Bitmap.createBitmap( pixels, w, h, alpha ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565 );
    }
    return new Image( imgData );
  }


  public int getHeight()
  {
    return bitmap.getHeight();
  }


  public Bitmap getBitmap()
  {
    return bitmap;
  }

  public GraphicsContext getRenderer()
  {
    // A disabled renderer is replaced, so callers always receive a working one.
    if ( renderer == null || renderer.isDisabled() )
    {
      renderer = new CanvasPainter( bitmap );
    }
    return renderer;
  }

  @Override
  public Image clone()
  {
    // The clone shares this Bitmap object and starts with scaled false, so it may still be scaled
    // once on its own.
    return new Image( bitmap );
  }



  /** Internal - has this image been resized? */
  public boolean scaled = false;

  /**
   * Resizes the image to double its original size. Note that this destructively modifies the Image data.
   */
  public void doubleSize()
  {
    // Scaling happens at most once across doubleSize, scale and scaleXY, and later calls are
    // ignored.
    if ( scaled )
      return;
    bitmap = BitmapUtil.scaleBitmap( bitmap, 2.0f );
    scaled = true;
  }

  /**
   * Scales the image by a factor equal to the scale parameter. A scale of 1 means that the image will be unchanged,
   * a scale of two doubles its size, a scale of 0.5 halves the size etc. The image is only ever resized once.
   */
  public void scale(float scale)
  {
     if ( scaled )
       return;
     bitmap = BitmapUtil.scaleBitmap( bitmap, scale );
     scaled = true;
  }

  /**
   * Scales the image by using separate x and y scales
   * @param scaleX the x scale factor
   * @param scaleY the y scale factor
   */
  public void scaleXY( float scaleX, float scaleY )
  {
     if ( scaled )
       return;
     bitmap = BitmapUtil.scaleBitmapXY( bitmap, scaleX, scaleY );
     scaled = true;
  }

  /**
   * Scaling does not update these fields, while getWidth and getHeight read the bitmap. After
   * doubleSize on a 40x30 image, getWidth() returns 80 but width stays 40.
   */
  public int width;
  public int height;

  public void setBitmap( Bitmap img )
  {
    width = img.getWidth();
    height = img.getHeight();
    bitmap = img;
  }

  public int getWidth()
  {
    return bitmap.getWidth();
  }

  @Override
  public int hashCode()
  {
    return BitmapUtil.pixelHash( bitmap );
  }

}
