/*
 * Checked exception declared by DataSource.readBytes, with an optional cause; ParseException and
 * StateException extend it.
 */
package unnamed;

public class ReadException extends Exception
{
	public ReadException( String detailMessage )
	{
		super( detailMessage );
	}

	public ReadException( String detailMessage, Throwable throwable )
	{
		super( detailMessage, throwable );
	}
}
