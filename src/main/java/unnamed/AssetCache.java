package unnamed;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import xc.yi.XiyouActivity;

/**
 * Opens assets as input streams and holds a shared cache of loaded objects.
 * If an asset cannot be opened, null is returned.
 */

public abstract class AssetCache
{
  /** Lock object */
  static final public Object lock = new Object();

  /** The underlying cache of loaded byte arrays and images */
  static final public Map<String, Object> cache = new HashMap<String, Object>( 30 );

  static public ClassLoader classLoader;
  
  static
  {
    try
    {
      // getClassLoader may return null. Any Throwable also leaves the field null, so users must
      // handle null.
      classLoader = AssetCache.class.getClassLoader();
    }
    catch ( Throwable ub )
    {
      classLoader = null;
    }
  }

  /**
   * Finds the given asset name and opens an input stream for it. If the asset cannot be opened, the error is
   * printed and null is returned.
   * 
   * @param resName the resource identifier, possibily with a leading forward slash
   * @return the resulting input stream, or null
   */
  static public InputStream openAsset( String resName )
  {
    try
    {
      // Strip the leading slash, if the resource name starts with it
      
      if ( resName.startsWith( "/" ) )
      {
        // Only one leading slash is removed, so "//a" becomes "/a".
        resName = resName.substring( 1 );
      }
      final AssetManager am = XiyouActivity.getInstance().getAssets();
      // The caller owns the returned stream and must close it.
      return am.open( resName );
    }
    catch ( Exception exc )
    {
      // Every failure, including a missing activity instance, ends up as a null return.
      exc.printStackTrace();
      return null;
    }
  }

  /**
   * Clears this resource loader's internal cache.
   */
  static public void clearCache()
  {
    // The cache is a plain HashMap. Concurrent users are expected to hold lock, and this call does
    // not take it.
    cache.clear();
  }

  /**
   * Finalize method makes sure the cache is cleared when this loader is shutdown.
   */
  @Override
  public void finalize()
  {
    // The cache is static, so finalizing any one instance empties it for every user.
    clearCache();
  }
}
