/*
 * Message-only ReadException subtype, so ReadException handlers catch it too.
 */
package unnamed;

public class StateException extends ReadException
{
	public StateException( String detailMessage )
	{
		super( detailMessage );
	}
}
