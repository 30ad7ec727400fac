/*
 * Plain record of a notice: title, content, timestamp and type.
 */
package unnamed;

public class NoticeEntry {
	public String title;
	public String content;
	public long timestamp;
	public byte type;
}
