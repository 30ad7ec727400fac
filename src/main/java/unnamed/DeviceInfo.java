/*
 * Reads device and platform facts once, in a static initializer, from android.os.Build. It keeps
 * the lowercased brand, model and product, the release string, a coarse sdkLevel derived from that
 * string, and emulator and legacy flags derived from those. The static getters return these
 * values.
 */
package unnamed;

import android.os.Build;

import java.util.Random;

public class DeviceInfo
{
	public final static String lineSeparator = System.getProperty("line.separator", "\n");
	
	/**
	 * Falls back to a backslash when the property is missing.
	 */
	public final static String fileSeparator = System.getProperty("file.separator", "\\");
	
	public final static Random random = new Random();
	
	public static boolean debugMode = false;
	
    public static final String brand;
    
    public static final String model;
	
    public static final String product;
    
    public static final String release;

    public static float scaleX = 1;
	
    public static float scaleY = 1;

    public static final String sdkVersion;

    public static int sdkLevel = 0;
    
    public static boolean isEmulator;
	
	public static boolean isLegacy;
	
	static {
		
		  brand   = Build.BRAND.toLowerCase();
		
		  model   = Build.MODEL.toLowerCase();
		
		  product = Build.PRODUCT.toLowerCase();
		  
		  release = Build.VERSION.RELEASE;

		  sdkVersion = Build.VERSION.SDK;

		  // Tests run in order and the first substring match wins: "3.0.1" gives 7, while an
		  // unlisted, later release such as "4.0" gives 8.
		  if( release.indexOf("1.1") != -1 )
			  sdkLevel = 0;
		  else
		  if( release.indexOf("1.5") != -1 )
			  sdkLevel = 1;
		  else
		  if( release.indexOf("1.6") != -1 )
			  sdkLevel = 2;
		  else
		  if( release.indexOf("2.0") != -1 )
			  sdkLevel = 3;
			  else
			  if( release.indexOf("2.1") != -1 )
				  sdkLevel = 4;
			  else
			  if( release.indexOf("2.2") != -1 )
				  sdkLevel = 5;
			  else
			  if( release.indexOf("2.3") != -1 )
				  sdkLevel = 6;
			  else
			  if( release.indexOf("3.0") != -1 )
				  sdkLevel = 7;
		  else
			  sdkLevel = 8;

		  // Emulator detection needs both a "generic" brand and an "sdk" model, matched as
		  // substrings of the lowercased values.
		  isEmulator = brand.indexOf("generic") != -1 && model.indexOf("sdk") != -1;

		  // Legacy means a release matched as "1.1" or "1.5" (sdkLevel 0 or 1) on a device not
		  // detected as an emulator.
		  isLegacy = ( sdkLevel < 2 && !isEmulator );
	}

	public static String getRelease() {
		return release;
	}

	public static final void collectGarbage() {
		System.gc();
	}

	public static boolean isLegacy() {
		return DeviceInfo.isLegacy;
	}
	
	public DeviceInfo() {
		
	}

	public static String getProduct() {
		return product;
	}

	/**
	 * False only while sdkLevel is 0, which the initializer sets for a release containing "1.1".
	 */
	public static boolean hasSdkLevel() {
		return DeviceInfo.sdkLevel > 0;
	}
}
