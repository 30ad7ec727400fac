package unnamed;

/**
 * A markup node, known by its tag name.
 */
public class Node
{
   public String tag;

   public Node( String tag )
   {
      this.tag = tag;
   }
}
