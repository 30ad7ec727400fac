/*
 * Mutable holder for a pen position (x, y), an origin (offsetX, offsetY), a right-hand limit and a
 * flags value; TextCell.drawText reads it and advances it.
 */
package unnamed;

public class Bounds2
{
   public int x;
   
   public int getOffsetX()
   {
	   return this.offsetX;
   }

   public int y;

   public int flags;

   public int offsetX;

   public int offsetY;

   public int limit;

   public void setFlags( int flags )
   {
	   this.flags = flags;
   }

   public void shift( int x, int y, int right, int bottom )
   {
	   this.setOffsetX(x);
	   this.setOffsetY(y);
	   this.setLimit(x + right);
	   // shift stores y + bottom in flags, so y 10 and bottom 5 give flags 15.
	   this.setFlags(y + bottom);
   }
   
   public int getLimit()
   {
	   return this.limit;
   }

   public void setOffsetX( int offsetX )
   {
	   this.offsetX = offsetX;
   }

   public int getOffsetY()
   {
	   return this.offsetY;
   }

   public void setLimit( int limit )
   {
	   this.limit = limit;
   }

   public void setOffsetY( int offsetY )
   {
	   this.offsetY = offsetY;
   }
}
