/*
 * A Node subclass that only passes its tag name to Node.
 */
package unnamed;

public class TagNode extends Node
{
   public TagNode( String tag )
   {
      super( tag );
   }
}
