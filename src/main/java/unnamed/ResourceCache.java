package unnamed;

import java.util.Hashtable;

public final class ResourceCache {
	public static Hashtable cache = new Hashtable();

	/**
	 * Registers image type, whole, as the Cursor that TextCell's icon key String.valueOf(type)
	 * names (its pic 50..99 then cuts 13x12 cells from it). Called with a form's pic image when its
	 * title is painted; id and size (the form's position) are not needed.
	 */
	public static void reserve(int type, int id, int size) {
		String key = String.valueOf(type);
		if (!cache.containsKey(key)) {
			Image image = Game.getImage(type);
			Cursor cursor = new Cursor();
			cursor.index = type;
			cursor.width = image.getWidth();
			cursor.height = image.getHeight();
			cache.put(key, cursor);
		}
	}
}
