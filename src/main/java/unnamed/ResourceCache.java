package unnamed;

import java.util.Hashtable;

public final class ResourceCache {
	public static Hashtable cache = new Hashtable();

	/**
	 * The body is empty, so a call has no effect.
	 */
	public static void reserve(int type, int id, int size) {
	}
}
