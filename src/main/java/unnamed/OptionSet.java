package unnamed;

/**
 * Base class for objects that define a set of named options and can turn
 * action arguments into values.
 */
 abstract public class OptionSet
{

  /**
   * Returns an array of Strings holding the possible options which this object defines.
   */
   public abstract String[] getOptions();

  /** Parses a value for the given action from the argument list.
   * 
   * @param thisOne the action that is being processed
   * @param adjs the list of arguments
   * @param index the position of the argument to parse
   * @return the parsed value
   */
   public abstract Value parseValue( Action thisOne, ObjectVector adjs, int index );

  /**
   * Returns the index of the option whose lower-cased form equals the given String, or -1 if there is none.
   */
   public final int indexOf( final String optionValue )
  {
    final String [] options = getOptions();
    // A null options array yields -1.
    if ( options != null )
    {
      for ( int i = 0; i < options.length; i++ )
      {
        // Only the options are lower-cased, so optionValue must already be lower case. With
        // options {"Red", "Blue"}, "blue" gives 1 but "Blue" gives -1. A duplicate returns its
        // first index, and a null optionValue throws.
        if ( optionValue.equals( options[ i ].toLowerCase() ) )
        {
          return i;
        }
      }
    }
    return -1;
  }
}
