/*
 * Window frame read from markup; it lays out child Block columns side by side and draws them
 * inside a bordered Sprite style. readAttributes reads the size specs and border values, collects
 * "fra" children into items, and then creates the style. The width, height, left and top setters
 * depend on that style and do nothing while it is null. layout sizes the frame from a UiComponent,
 * splits the content width among the blocks and equalizes their heights. draw then paints the
 * background, the blocks from left to right and the border, all within a clip.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public class Frame2
{
   public int left;

   public int top;
   
   public int width;

   public int height;

   public int contentX;

   public int contentY;

   public int contentWidth;

   public int contentHeight;

   public String widthSpec;

   public String heightSpec;

   public ObjectVector items;

   /**
    * getScrollOffset acts as the horizontal border width and getCount as the vertical border
    * height in every content calculation.
    */
   public Sprite style;
   
   /**
    * Static, so every frame shares it; applyBounds sets it to half the container height and
    * fitColumns caps column height with it.
    */
   public static int heightLimit;

   public int getHeight()
   {
      return this.height;
   }

   public Frame2()
   {
	  items = new ObjectVector();
   }
   
   /**
    * A block with a width attribute gets a fixed pixel width or a percentage of contentWidth. The
    * other blocks share what is left equally, and any remainder goes to the first of them. With
    * contentWidth 100, one block at "30%" and two without widths, the result is 30, 35 and 35. If
    * 71 were left for two blocks they would get 36 and 35. Every block gets contentHeight.
    */
   public final void layoutItems()
   {
      int count = this.items.size();
      int[] widths = new int[count];
      int fixedCount = 0;
      int usedWidth = 0;
      
      for (int i = 0; i < count; ++i)
      {
         Block block = (Block)this.items.elementAt(i);
         if (block.getWidthAttr() != null)
         {
            if (block.getWidthAttr().indexOf('%') < 0)
            {
               widths[i] = Short.parseShort(block.getWidthAttr());
            }
            else
            {
            	int percent = block.getWidthAttr().indexOf('%');
               
            	widths[i] = this.contentWidth * Integer.parseInt(block.getWidthAttr().substring(0, percent)) / 100;
            }
            usedWidth += widths[i];
            fixedCount++;
            block.setWidth(widths[i]);
         }
         block.setHeight(this.contentHeight);
      }
      int remaining = count - fixedCount;
      if (remaining > 0)
      {
         int total = this.contentWidth - usedWidth;
         int each = total / remaining;
         int remainder = total % remaining;
         for (int i = 0; i < count; ++i)
         {
            Block block = (Block)this.items.elementAt(i);
            // A zero width marks a block still waiting for a share, so a block whose attribute
            // parsed to 0 also gets a share here.
            if (widths[i] == 0)
            {
               widths[i] = each;
               if (remainder != 0)
               {
                  widths[i] += remainder;
                  remainder = 0;
               }
               block.setWidth(widths[i]);
            }
         }
      }
   }
   
   public void setHeight( int height )
   {
	  if( this.style == null )
	  {
		 System.out.println("Style is null");
		 return;
	  }
	  
      this.height = height;
      // Removes a border of getCount pixels at both top and bottom, so height 100 with getCount 4
      // gives 96.
      this.contentHeight = height - 2 * this.style.getCount();
   }

   public final void readItem(Tokenizer tokenizer)
   {
      String tag = tokenizer.name;
      // Only "fra" elements become blocks; other tags are ignored.
      if ("fra".equals(tag))
      {
         Block block = new Block();
         block.parse(tokenizer);
         this.items.addElement(block);
      }
   }
   
   public void layout( UiComponent component )
   {
      if( component == null )
         return;
      
      // The order matters: applyBounds sets the content size that layoutItems splits, and
      // fitColumns then replaces the heights.
      applyBounds( component );
      layoutItems();
      fitColumns();
   }

   public final void drawBackground( GraphicsContext canvas )
   {
	  if( this.style == null )
		 return;
		  
      this.style.draw( canvas, this.left, this.top, this.width, this.height );
   }
   
   public int getWidth()
   {
      return this.width;
   }

   /**
    * Measures each column on an offscreen screen-sized image. The shared column height is at least
    * the current content height and at most heightLimit minus both borders; with getCount 4 and
    * heightLimit 120 it is capped at 112 and the frame becomes 120 tall.
    */
   public final void fitColumns()
   {
      GraphicsContext canvas = Image.create( GameView.width, GameView.height ).getRenderer();
      int count = this.items.size();
      int maxHeight = 0;
      for (int i = 0; i < count; ++i)
      {
        Block block = (Block)this.items.elementAt(i);
        // A single-child block taller than the cap gets roll step 2. layout is then called again
        // below, after that change, and maxHeight takes getHeight rather than the value layout
        // returns.
        if( block.layout(canvas) > (heightLimit - this.style.getCount() * 2)
        		&& block.isSingleChild() )
        	block.setRollStep(2);
        if( block.layout(canvas) > maxHeight )
            maxHeight = block.getHeight();
      }
      if( maxHeight < this.getHeight() - this.style.getCount() * 2 )
          maxHeight = this.getHeight() - this.style.getCount() * 2;
      if( maxHeight > heightLimit - this.style.getCount() * 2 )
          maxHeight = heightLimit - this.style.getCount() * 2;
      for (int i = 0; i < count; i++)
         ((Block)this.items.elementAt(i)).setHeight( maxHeight );
      this.setHeight( maxHeight + this.style.getCount() * 2 );
   }

   public void setWidth( int width )
   {
	  if( this.style == null )
	  {
		 System.out.println("Style is null");
		 return;
	  }
	  
      this.width = width;
      // The content width drops getScrollOffset pixels on each side.
      this.contentWidth = width - 2 * this.style.getScrollOffset();
   }

   public final void readAttributes( Tokenizer tokenizer )
   {
	  int depth = tokenizer.depth;
	  
      // The specs are kept as raw text and resolved later in applyBounds, either as pixels or as a
      // percentage such as "50%".
      this.widthSpec = tokenizer.getAttributeValue( null, "w" );
      this.heightSpec = tokenizer.getAttributeValue( null, "h" );
      
      int xbr = 0;
      
      String str = tokenizer.getAttributeValue( null, "xbr" );
      
      if( str != null )
      {
    	  str = str.trim();
    	  if( str.length() != 0 )
    	     xbr = Integer.parseInt( str );
      }
      
      int ybr = 0;
      
      str = tokenizer.getAttributeValue( null, "ybr" );
      
      if( str != null )
      {
    	  str = str.trim();
    	  if( str.length() != 0 )
    	     ybr = Integer.parseInt( str );
      }

      byte borderType = 0;
      
      str = tokenizer.getAttributeValue( null, "bt" );
      
      if( str != null )
      {
    	  str = str.trim();
    	  borderType = str.length() == 0 ? 0 : Byte.parseByte( str );
      }
      
      String tag = null;
      
      // read the child frames up to the matching closing "win" tag
      do
      {
         tokenizer.next();
         tag = tokenizer.name;
         if (tokenizer.eventType == XmlPullParser.START_TAG)
         {
            readItem( tokenizer );
            // require checks that readItem left the parser on the child's own end tag.
            tokenizer.require( XmlPullParser.END_TAG, null, tag );
         }
      }
      while( tokenizer.eventType != XmlPullParser.END_TAG || !tokenizer.name.equals( "win" ) || depth != tokenizer.depth );
      
      // xbr and ybr are stored in the new sprite as scrollOffset and count, which the setters
      // later read through getScrollOffset and getCount.
      Sprite sprite = Sprite.createWithFill( borderType );
      this.style = sprite;
      sprite.scrollOffset = xbr;
      sprite.count = ybr;
   }

   /**
    * The component must be a UiComponent. Width defaults to the container width and is capped at
    * it. Height defaults to half the container height and is capped there too, so with a container
    * 320 high, h="80%" gives 256 and is cut to 160.
    */
   public final void applyBounds( UiComponent component )
   {
	  int containerWidth = component.innerW;
      int containerHeight = component.innerH;
      
      int newWidth = containerWidth;;
      int newHeight;

      if( this.widthSpec != null )
      {
         if( this.widthSpec.indexOf( '%' ) < 0 )
            newWidth = Short.parseShort( this.widthSpec );
         else
        	newWidth = containerWidth * Integer.parseInt( this.widthSpec.substring( 0, this.widthSpec.indexOf( '%' ) ) ) / 100;
      }
      if( this.heightSpec != null )
      {
         if( this.heightSpec.indexOf( '%' ) < 0 )
            newHeight = Short.parseShort( this.heightSpec );
         else
        	newHeight = containerHeight * Integer.parseInt( this.heightSpec.substring( 0, this.heightSpec.indexOf( '%' ) ) ) / 100;
      }
      else
         newHeight = containerHeight >> 1;
      
      int tmpHeight = containerHeight >> 1;
      
      heightLimit = containerHeight >> 1;
      
      newHeight = newHeight > tmpHeight ? tmpHeight : newHeight;
      setWidth( newWidth > containerWidth ? containerWidth : newWidth );
      setHeight( newHeight );
   }

   public void setLeft(int left)
   {
      if( this.style == null )
      {
  	 	 System.out.println("Style is null");
  	 	 return;
      }
      
      this.left = left;
      // Content starts getScrollOffset pixels in from the left edge.
      this.contentX = left + this.style.getScrollOffset();
   }

   public final void drawBorder( GraphicsContext canvas )
   {
	  if( this.style == null )
		 return;
	  
      this.style.drawFrames( canvas, this.left, this.top, this.width, this.height );
   }

   public void draw( GraphicsContext canvas )
   {
      // The caller's clip is saved here and restored at the end, so the clip set for this frame
      // does not leak out.
      int clipX = canvas.getClipX();
      int clipY = canvas.getClipY();
      int clipHeight = canvas.getClipHeight();
      int clipWidth = canvas.getClipWidth();
      
      canvas.setClip( this.left, this.top, this.getWidth(), this.getHeight() );
      
      this.drawBackground( canvas );
      int x = 0;
      int count = this.items.size();
      for( int i = 0; i < count; i++ )
      {
    	  Block block = (Block)this.items.elementAt(i);
    	  // Each block starts at contentX plus the summed widths of the blocks before it.
    	  block.render( canvas, this.contentX + x, this.contentY );
    	  x += block.getWidth();
      }
      this.drawBorder( canvas );
     
      canvas.setClip( clipX, clipY, clipWidth, clipHeight );
   }
   
   public void setTop(int top)
   {
      if( this.style == null )
      {
     	 System.out.println("Style is null");
		 return;
      }
      
      this.top = top;
      // Content starts getCount pixels below the top edge.
      this.contentY = top + this.style.getCount();
   }
}
