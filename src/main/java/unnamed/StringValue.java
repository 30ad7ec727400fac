/*
 * Script value wrapping a Java string, which asString returns unchanged.
 */
package unnamed;

public final class StringValue extends Value
{
   public String value;

   public StringValue( String str )
   {
      this.value = null;

      this.value = str;
   }

   @Override
   public final String asString()
   {
      return this.value;
   }
}
