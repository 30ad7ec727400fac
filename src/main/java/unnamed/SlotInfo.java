/*
 * Plain record for a slot: type, label, value, flags, level, count and extra.
 */
package unnamed;

public class SlotInfo {
	public byte type;
	public String label;
	public int value;
	public byte flag, level;
	public byte flag2;
	public byte sub;
	public int count;
	public int extra;
}
