package unnamed;

/**
 * Integer values
 */
public final class IntValue extends Value
{
  public int value = 0;

  /** Create an integer value given an initial integer value
   * 
   * @param v the initial value
   */  
  public IntValue( int v )
  {
    value = v;
  }
  
  /** Create an integer given a String representing an integer
   * 
   * @param v the initial value
   */
  public IntValue( String v )
  {
    // parseInt throws NumberFormatException for null, for surrounding whitespace, and for values
    // outside the int range.
    value = Integer.parseInt( v );
  }

  /** Return this value as a String */
  @Override
  public final String asString()
  {
    return Integer.toString( value );
  }
}
