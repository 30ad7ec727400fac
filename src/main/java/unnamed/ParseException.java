/*
 * Message-only ReadException subtype; a catch of ReadException also catches it.
 */
package unnamed;

public class ParseException extends ReadException
{
	public ParseException( String detailMessage )
	{
		super( detailMessage );
	}
}
