package unnamed;

/**
 * Simple RGBA color holder with helpers for packing and unpacking
 * int color values.
 */
public class Color2 {

    /**
       * The color white.
       */
      public final static Color2 WHITE = new Color2 (255, 255, 255);

      /**
       * The color light gray.
       */
      public final static Color2 LIGHT_GRAY = new Color2 (192, 192, 192);

      /**
       * The color gray.
       */
      public final static Color2 GRAY = new Color2 (128, 128, 128);

      /**
       * The color dark gray.
       */
      public final static Color2 DARK_GRAY = new Color2 (64, 64, 64);

      /**
       * The color black.
       */
      public final static Color2 BLACK = new Color2 (0, 0, 0);

      /**
       * The color red.
       */
      public final static Color2 RED = new Color2 (255, 0, 0);

      /**
       * The color pink.
       */
      public final static Color2 PINK = new Color2 (255, 175, 175);

      /**
       * The color orange.
       */
      public final static Color2 ORANGE = new Color2 (255, 200, 0);

      /**
       * The color yellow.
       */
      public final static Color2 YELLOW = new Color2 (255, 255, 0);

      /**
       * The color green.
       */
      public final static Color2 GREEN = new Color2 (0, 255, 0);

      /**
       * The color magenta.
       */
      public final static Color2 MAGENTA = new Color2 (255, 0, 255);

      /**
       * The color cyan.
       */
      public final static Color2 CYAN = new Color2 (0, 255, 255);

      /**
       * The color blue.
       */
      public final static Color2 BLUE = new Color2 (0, 0, 255);

     
      /**
       * The default color.
       */
      public final static Color2 DEFAULT = new Color2(0x565643);

  /**
   * The red, green, blue, and alpha values of the color in the range 0-255.
   */
  public int red, green, blue, alpha;

  /**
   * Only the four-argument constructor fills this array. The packed-int constructor leaves it
   * null, and setAlpha does not update it.
   */
  public int[] components;

  /**
   * Creates a color from a packed ARGB value: alpha in bits 24-31, red in
   * bits 16-23, green in bits 8-15 and blue in bits 0-7.
   *
   * @param rgb the combined ARGB components
   */
  public Color2(int rgb)
  {
      // Example: 0x80FF4000 gives alpha 128, red 255, green 64 and blue 0. A value with no top
      // byte, such as DEFAULT's, gets alpha 0.
      red   = (rgb>>16)&0xFF;
      green = (rgb>> 8)&0xFF;
      blue  = (rgb>> 0)&0xFF;
      alpha = (rgb>>24)&0xff;
  }

  /**
   * Creates an opaque color with the specified red, green and blue
   * values in the range (0 - 255). Alpha is set to 255.
   *
   * @param r the red component
   * @param g the green component
   * @param b the blue component
   */
  public Color2(int r, int g, int b)
  {
      this(r,g,b,255);
  }

  
  /**
   * Creates a color with the specified red, green, blue, and alpha
   * values in the range (0 - 255).
   *
   * @param r the red component
   * @param g the green component
   * @param b the blue component
   * @param a the alpha component
   */
  public Color2(int r, int g, int b, int a)
  {
      red   = r;
      green = g;
      blue  = b;
      alpha = a;
      components = new int[]{r,g,b,a};
  }

  /** Sets alpha from a value from 0.0 to 1.0 */
  public void setAlphaFraction(float nAlpha)
  {
    // The cast truncates, so 0.5 gives 127. Inputs outside 0..1 are not clamped.
    this.setAlpha( (int)( nAlpha * 255 ) );
  }
  
  public void setAlpha( int nAlpha )
  {
    // No clamping is done here. Since packArgb shifts alpha left by 24, an alpha of 256 packs as
    // 0.
    this.alpha = nAlpha;
  }
  
  
  /** Return this color as an ARGB packed value, with the high 8 bits representing alpha, and the other 8 redgreenblue respectively. */
  public int toArgb()
  {
    return Color2.packArgb( red, green, blue, alpha );
  }
  
  /** Return this color as a packed value with red, green and blue.
   *  This method ignores the alpha value--the alpha channel is always opaque.*/
   public int toRgb()
   {
     return Color2.packRgb( red, green, blue );
   }
  
   
   static public int opaque( int existingArgb )
   {
     int red   = ( existingArgb >> 16 ) & 0xFF;
     int green = ( existingArgb >> 8 ) & 0xFF;
     int blue  = ( existingArgb ) & 0xFF;
     
     // Any existing alpha is discarded. For example, 0x00123456 becomes 0xFF123456.
     return packRgb( red, green, blue );
   }
   
  /** Pack four color values into a single int, one per byte. */
  static public int packArgb( final int red, final int green, final int blue, final int alpha )
  {
    // Components are ORed without masking, so each must be 0..255. A red of 256 would set bit 24
    // and change alpha. Example: (255, 64, 0, 128) packs to 0x80FF4000, a negative int.
    return ( red << 16 ) | ( blue ) | ( green << 8 ) | ( alpha << 24 );
  }
  
  /** Pack three color values into a single int, one per byte. Alpha value is 255 (opaque) */
  static public int packRgb( final int red, final int green, final int blue )
  {
    return packArgb( red, green, blue, 255 );
  }
  
  /** Given a color int, return the alpha value */
  static public int alphaOf( final int argb )
  {
    // The unsigned shift makes alpha 0x80 read as 128 rather than -128, so no mask is needed.
    return argb >>> 24; 
  }
  
  static public int redOf( final int argb )
  {
    return ( argb >> 16 ) & 0xFF; 
  }
  
  static public int greenOf( final int argb )
  {
    return ( argb >> 8 ) & 0xFF; 
  }
  
  static public int blueOf( final int argb )
  {
    return argb & 0xFF; 
  }
}
