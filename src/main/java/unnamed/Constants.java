/*
 * Shared base number and its double, truncated to a byte at class load.
 */
package unnamed;

public final class Constants
{
	public static int base = 2;
	public static byte doubled = (byte) (Constants.base * 2);
}
