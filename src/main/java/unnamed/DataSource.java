/*
 * Byte source queried for end and length; reads may throw ReadException.
 */
package unnamed;

public interface DataSource
{
	boolean isEnd();
	int getLength();
	byte[] readBytes() throws ReadException;
	void destroy();
}
