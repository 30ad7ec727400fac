package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Game-specific bitmap loading utils.
 */
public class BitmapUtil
{


  /**
   * These two instances are static and shared by every caller in the process. Nothing in this
   * class resets the matrix or rebinds the canvas between uses.
   */
  public static final Matrix scratchMatrix = new Matrix();
  public static final Canvas scratchCanvas = new Canvas();

  //
  // A cache for loaded images
  //
  public static final Map<String, Image> imageCache =
          Collections.synchronizedMap( new HashMap<String, Image>( 30 ) );


  /**
   * The synchronized wrapper locks each single call only. Iterating over the map or its views
   * still requires holding the map itself as the lock.
   */
  public static final Map<String, Object> objectCache =
             Collections.synchronizedMap( new HashMap<String, Object>( 30 ) );

  //
  // Bitmap decoding options
  //
  public static final BitmapFactory.Options options4444 = new BitmapFactory.Options();
  public static final BitmapFactory.Options options8888 = new BitmapFactory.Options();
  public static final BitmapFactory.Options options565 = new BitmapFactory.Options();

  static
  {
    //
    // First set up 8888 options
    //
    options8888.inDither = false;
    options8888.inJustDecodeBounds = false;
    options8888.inPreferredConfig = Bitmap.Config.ARGB_8888;

    //
    // And then options4444
    //
    options4444.inDither = false;
    options4444.inJustDecodeBounds = false;
    options4444.inPreferredConfig = Bitmap.Config.ARGB_4444;

    //
    // And finally, options565
    //
    options565.inDither = false;
    options565.inJustDecodeBounds = false;
    options565.inPreferredConfig = Bitmap.Config.RGB_565;

    //
    // Turn on the purgeable and input-shareable flags through reflection; failures are ignored
    //
    try
    {
      // getField throws when a field does not exist on the running platform. Because the calls run
      // in sequence, an absent inPurgeable means the inInputShareable lines never run either. The
      // empty catch hides both cases.
      BitmapFactory.Options.class.getField( "inPurgeable" ).set( options8888, true );
      BitmapFactory.Options.class.getField( "inPurgeable" ).set( options4444, true );
      BitmapFactory.Options.class.getField( "inPurgeable" ).set( options565, true );

      BitmapFactory.Options.class.getField( "inInputShareable" ).set( options8888, true );
      BitmapFactory.Options.class.getField( "inInputShareable" ).set( options4444, true );
      BitmapFactory.Options.class.getField( "inInputShareable" ).set( options565, true );
    }
    catch ( Exception e )
    {
    }
  }

  /**
   * Computes a simple hash value based on a few pixels chosen from the bitmap. This is not a super-great
   * hash function, but it should be good enough for comparing a bitmap against a few others for equality.
   */
  public static int pixelHash( Bitmap argb )
  {
    int width = argb.getWidth();
    int height = argb.getHeight();
    // Example: width 100 and height 50 give 100 ^ 6400 = 6500 as the seed.
    int hash = width ^ ( height << 7 );
    // Each step shifts left by 7, so older bits move past bit 31. Only the pixels sampled at i =
    // 15..19 affect the result, and i = 15 adds only its low 4 bits. The size seed is shifted out
    // entirely.
    for ( int i = 0; i < 20; i++ )
    {
      // The coordinates wrap with modulo. For example, width 120 and i = 3 sample x = 150 % 120 =
      // 30.
      hash = ( hash << 7 ) ^ argb.getPixel( ( i * 50 ) % width, ( i * 100 ) % height );
    }
    return hash;
  }


  /**
   * Scales a bitmap using a scale factor.
   */
  public static Bitmap scaleBitmap( Bitmap argb, float scale )
  {
    Matrix mat = new Matrix();
    mat.postScale( scale, scale );
    // The last argument turns on filtering when resampling. The result keeps the source's full
    // extent scaled, so scale 0.5 on a 64x64 bitmap gives 32x32.
    return Bitmap.createBitmap( argb, 0, 0, argb.getWidth(), argb.getHeight(), mat, true );
  }

  public static Bitmap resize( Bitmap argb, int width, int height )
  {
    return Bitmap.createScaledBitmap( argb, width, height, true );
  }


  /**
   * Scales a bitmap using separate x and y scale factors.
   */
  public static Bitmap scaleBitmapXY( Bitmap argb, float scaleX, float scaleY )
  {
    Matrix mat = new Matrix();
    mat.postScale( scaleX, scaleY );
    return Bitmap.createBitmap( argb, 0, 0, argb.getWidth(), argb.getHeight(), mat, true );
  }

  /**
   * Decodes a byte array into an Image, using the ARGB_4444 options if twoByte is set and the RGB_565 options
   * otherwise.
   */
  public final static Image decodeImage( final byte[] buf, final int offset, final int len, final boolean twoByte )
  {
    // decodeByteArray yields null for bytes it cannot decode. The Image constructor then reads the
    // width through setBitmap, so such input ends in a NullPointerException.
    return new Image( buf, BitmapFactory.decodeByteArray( buf, offset, len, twoByte ? options4444 : options565 ) );
  }

}
