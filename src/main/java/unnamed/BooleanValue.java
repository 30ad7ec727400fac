package unnamed;

/**
 * A boolean value
 */
public final class BooleanValue extends Value
{
  /** True or False */
  public boolean value = false;

  /**
   * Create a boolean value given a boolean initial value
   * 
   * @param v the initial value
   */
  public BooleanValue( boolean v )
  {
    value = v;
  }

  /**
   * Create a boolean value given a String
   * 
   * @param v the initial value. True if the String equals 'true', ignoring case
   */
  public BooleanValue( String v )
  {
    // Only "true" in any letter case gives true. "yes", "1" and "" all give false, and a null
    // String throws.
    value = v.toLowerCase().equals( "true" );
  }

  /**
   * Returns the value as a String
   */
  @Override
  public final String asString()
  {
    return new Boolean( value ).toString();
  }

  /**
   * Returns true if the passed in String is a boolean String
   * 
   * @param s the string to check
   * @return true or false depending on whether s represents a boolean or not
   */
  public static boolean isBooleanString( String s )
  {
    // A null String throws here rather than returning false.
    String str = s.toLowerCase();
    return str.equals( "true" ) || str.equals( "false" );
  }
}
