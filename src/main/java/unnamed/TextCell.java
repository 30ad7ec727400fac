/*
 * One line item of rich text, loaded from an "l" element, that can show an icon slice followed by
 * text. measure gives its single-line width. drawText renders it while advancing a shared Bounds2
 * pen, wrapping to offsetX and down by cellSize when the next glyph would pass the limit or a
 * backtick appears. Mode 0 draws font characters and reads '#' plus six characters as a colour
 * change. Mode 1 draws digit images sized by symbolSet and draws '/' as a marker.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public final class TextCell {
	
	public int cursorX;
	
	public int cursorY;

	public String iconKey;

	public byte picIndex;

	public String text;

	public int symbolSet;
	
	public int fontSize;
	
	public int leading;
	
	public byte mode;
	
	/**
	 * Static line height, copied from ScrollBox.lineSpace by each constructor call and shared by
	 * all cells.
	 */
	public static int cellSize;

	
	public TextCell()
	{
		this.iconKey = null;
		this.picIndex = -1;
		this.text = null;
		cellSize = ScrollBox.lineSpace;
	}
	
	/**
	 * Adds the icon width, at least one character cell wide, to the text width; nothing wraps
	 * here.
	 */
	public int measure()
	{
		int width = 0;
		
		if( hasIcon() )
		{
			Cursor cursor = getSlice();
			
			if( hasPic() )
				applyStyle( cursor );
			
			if( cursor != null )
			{
				width += cursor.width > ScrollBox.charWidth ?
					  cursor.width : ScrollBox.charWidth;
			}
		}
		
		if( hasText() )
		{
			int size = text.length();
			
			switch( mode )
			{
				case 0:
				{
	   			    boolean isSkip = false;
	   			    nextSymbol:
					for (int k = 0; k < size; ++k)
					{
						char symbol = text.charAt(k);
				
						// '#' may start a six-character color code
						if( symbol == '#' )
						{
							// Game.textBuffer is static, so it is cleared before each scan rather
							// than trusted to be empty.
							Game.textBuffer.setLength(0);
					
				   		    boolean scan = true;
							for( int j = 1; j < 7; ++j)
							{
								int n = k + j;
								
								if( n >= size )
									continue nextSymbol;
								
								char color = text.charAt(n);
								
								// Code characters are checked against the range '0' to 'f', which
								// also admits uppercase letters and some punctuation.
								if ( ( color < '0'  ) || ( color > 'f' ) )
								{
						            if( isSkip )
						            {
						                isSkip = false;
						                continue nextSymbol;
						            }
						            
						            if( (k + 6) >= size )
						            {
						        	    scan = false;
						        	    break;
						            }
						            
						            scan = false;
								}
								
								Game.textBuffer.append(color);
						    }

				    	    // A complete six-character code is skipped and takes no width, so
				    	    // "#ff0000ab" measures two characters.
				    	    if( scan )
				    	    {
				    	        k+= 6;
				    	        Game.textBuffer.delete(0, Game.textBuffer.length());
				    	        isSkip = true;
				    	        continue;
				    	    }
					    }
						    
						if( symbol != '`' )
						     width += ScrollBox.charWidth;
					}
				break;
				}
				
				case 1:
				{
					// Every character except a backtick counts as one digit width.
					int[] size2 = digitSize( symbolSet );
					
					for( int n = 0; n < size; ++n )
					{
						char symbol = text.charAt(n);

						if( symbol == '~' )
						{
							width += size2[0];
					    	continue;
					    }
						else
						if( symbol == '`' )
					    {
						   	continue;
					    }
						else
				            width += size2[0];
					}
					break;
				}
			}
		}

		return width;
	}

	/**
	 * Looks the icon up in ResourceCache.cache by iconKey; a miss is only logged, and the callers
	 * treat null as no icon.
	 */
	public final Cursor getSlice()
	{
		Cursor cursor = (Cursor)ResourceCache.cache.get(iconKey);
		
		if( cursor == null )
			System.out.println("Slice "+iconKey+"is null");
		
		return cursor;
	}

	/**
	 * Starts from the position held in offset and writes the end position back into it, so
	 * consecutive cells continue along the same line. A null offset is returned as is.
	 */
	public Bounds2 drawText(GraphicsContext canvas, Bounds2 offset)
	{
		if( offset == null )
			return offset;

       int offsetX = offset.getOffsetX();
       int offsetY = offset.getOffsetY();
		   
		cursorX = offset.x;
		cursorY = offset.y;
		 
		if( hasIcon() )
		{
			if( drawIconAt( canvas, cursorX, cursorY ) )
			{
				// A pen at or past the limit wraps to offsetX and keeps the Y that drawSlice
				// produced. A pen more than cellSize below offsetY rises by one cell. Otherwise
				// the pen returns to the offsetY row.
				if( cursorX >= offset.getLimit() )
				{
					offset.x = offsetX;
			        offset.y = cursorY;
				}
				else
				if( (cursorY - offsetY) > cellSize )
				{
					offset.x = cursorX;
					offset.y = cursorY - cellSize;
				}
				else
				{
					offset.x = cursorX;
					offset.y = offsetY;
				}
				
				cursorX = offset.x;
				cursorY = offset.y;
			}
		}
		
		if( hasText() )
		{
			int size = text.length();
			
			switch( mode )
			{
				case 0:
				{
					// font is the colour given to drawGlyph; it starts as fontSize, and a parsed
					// '#' code replaces it for the rest of the text.
					int font = fontSize;
   			
	   			    boolean isSkip = false;
	   			    nextSymbol:
					for (int k = 0; k < size; ++k)
					{
						char symbol = text.charAt(k);
				
						// '#' may start a six-character color code
						if( symbol == '#' )
						{
							Game.textBuffer.setLength(0);
					
				   		    boolean scan = true;
							for( int j = 1; j < 7; )
							{
								int n = k + j;
								
								if( n < size )
								{
									char color = text.charAt(n);
								
									if ( ( color >= '0'  ) && ( color <= 'f' ) )
									{
										Game.textBuffer.append(color);
										++j;
										continue;
									}
									
						            if( !isSkip )
						            {
						            	if( (k + 6) >= size )
						            	{
						            		scan = false;
						            		break;
						            	}
						            	
						        	    scan = false;
									    Game.textBuffer.append(color);
									    ++j;
							    		continue;
							    	}
						            
						            isSkip = false;
								}
								
								// Running off the end of the text, or meeting an invalid character
								// right after a previous code, drops the '#' undrawn and restores
								// the default colour.
								font = fontSize;
								continue nextSymbol;
						    }

				    	    if( scan )
				    	    {
				    	        k += 6;
				    	        // Game.parseColor turns the six collected characters, with
				    	        // fontSize as its second argument, into the colour for the
				    	        // following glyphs.
				    	        font = Game.parseColor(Game.textBuffer.toString(), fontSize);
				    	        Game.textBuffer.delete(0, Game.textBuffer.length() );
				    	        isSkip = true;
				    	        continue;
				    	    }
					    }
					     
					// The wrap test runs before drawing, so no glyph starts past the limit; a
					// backtick always forces a new line.
					if( (cursorX + ScrollBox.charWidth) > offset.getLimit()
							 || symbol == '`' )
					{
						cursorX = offsetX;
						offset.x = offsetX;
					    cursorY += cellSize;
						offset.y = cursorY;
					}
					
					if( symbol == '~' )
					{
						cursorX += ScrollBox.charWidth;
					}
					else
					{
						drawGlyph( canvas, symbol, cursorX, cursorY, font, 0 );
						cursorX += ScrollBox.charWidth;
					}
				}
				break;
				}
					
				case 1:
				{
					int[] size2 = digitSize( symbolSet );

					int offsetY2 = 0;					
					
					// Centres digits vertically in the line: with cellSize 13 and digit height 9
					// they move down 2.
					if( cellSize > size2[1] )
						offsetY2 = ( cellSize - size2[1] ) >> 1;
				     
					for( int n = 0; n < size; ++n )
					{
						char symbol = text.charAt(n);
				 			
					 	// This wrap test uses a fixed 7-pixel allowance, not the digit width from
					 	// digitSize.
					 	if( (cursorX + 7) > offset.getLimit() || symbol == '`' )
					 	{
				 			offset.x = offsetX;
				 			cursorX = offsetX;
				    	    cursorY += cellSize;
							offset.y = cursorY; 

						}
						 			 		
				 		if( symbol == '/' )
				 			TouchController.drawMarker( canvas,
		 	    				cursorX + 0, cursorY + offsetY2, symbolSet );
				 		else
				 		{
				 		 try{
				 			TouchController.drawDigits(
				    			canvas, Game.getImage(3), symbol - 48, cursorX + 0, cursorY + offsetY2,
				    			symbolSet );
				 		 }
				 		 catch(Exception exception)
				 		 {
				 			Game.logError("!! error digital ->", symbol);
				 		 }
				 		}

				 			cursorX += size2[0];
					}
				break;
				}
			}
		}
		
		offset.x = cursorX;
		offset.y = cursorY;

		return moveTo( offset, cursorX, cursorY );
	}

	public final Bounds2 moveTo(Bounds2 bounds, int newX, int newY)
	{
		bounds.x = newX;
		bounds.y = newY;
		return bounds;
	}
	
	/**
	 * Reads the icon, pic, sy and type attributes, then the element text, then skips to the
	 * closing "l" tag. sy defaults to 2 and type to mode 0, and whitespace-only text leaves text
	 * as it was.
	 */
	public final void load( Tokenizer tokenizer )
	{
		String tag = "l";
		
		iconKey = tokenizer.getAttributeValue( null, "icon" );
		
		String pic = tokenizer.getAttributeValue( null, "pic" );
		
		if( pic != null )
		{
			pic = pic.trim();
			
			if( pic.length() != 0 )
				picIndex = Byte.parseByte( pic );
		}
		
		symbolSet = tokenizer.getAttributeValue( null, "sy" ) != null ?
				Integer.parseInt( tokenizer.getAttributeValue( null, "sy" ) ) : 2;

		String val = tokenizer.getAttributeValue( null, "type" );

		if( val != null )
		{
			val = val.trim();
			mode = val.length() == 0 ? 0 : Byte.parseByte( val );
		}
		else
			mode = 0;
		
		val = tokenizer.nextText();
		
		if( val.trim().length() != 0 )
			text = val;
		
		skipUntil( tokenizer, tag );
	}
	
	public void skipUntil(Tokenizer tokenizer, String str)
	{
		// Advances until the tokenizer stands on the end tag named str, and does not move if it is
		// already there.
		for ( ; !str.equals(tokenizer.name) || tokenizer.eventType != XmlPullParser.END_TAG; tokenizer.next())
			;
	}
	
	public final void applyStyle(Cursor cursor) {
		if (cursor == null)
			return;

		// pic values 50 to 99 select a 13 by 12 cell from a horizontal strip, so pic 52 gives posX
		// 26. This edits the cached Cursor itself, so other users of the same key see the change.
		if (picIndex >= 50 && picIndex < 100) {
			cursor.posX = (picIndex - 50) * 13;
			cursor.posY = 0;
			cursor.width = 13;
			cursor.height = 12;
		}
	}
	
	public void setStyle(Sprite style) {
		if (style == null) {
			fontSize = -1;
			leading = 0;
		} else {
			fontSize = style.getCursorIndex();

			leading = style.getWidth();
		}
	}
	
	// formats 1 to 3 draw an outline in the leading color first; other unknown formats draw nothing
	public final void drawGlyph(GraphicsContext canvas, char symbol, int x, int y, int cursorIndex, int format) {
		switch (format) {
		case 0:
			break;
		case 1:
			canvas.setColor(leading);
			
				canvas.drawChar(symbol, x, y - 1, 20);
				canvas.drawChar(symbol, x, y + 1, 20);
			break;
		case 2:
			canvas.setColor(leading);
			
				canvas.drawChar(symbol, x - 1, y, 20);
				canvas.drawChar(symbol, x + 1, y, 20);
			break;
		case 3:
			canvas.setColor(leading);
			
				canvas.drawChar(symbol, x - 1, y, 20);
				canvas.drawChar(symbol, x + 1, y, 20);
				canvas.drawChar(symbol, x, y - 1, 20);
				canvas.drawChar(symbol, x, y + 1, 20);
			break;
		default:
			return;
		}

		canvas.setColor(cursorIndex);
		
		canvas.drawChar(symbol, x, y, 20);
	}

	public final boolean hasIcon() {
		return iconKey != null && !iconKey.equals("");
	}

	public final boolean hasText() {
		return text != null;
	}

	public final boolean hasPic() {
		return picIndex != -1;
	}

	public final boolean drawIconAt(GraphicsContext canvas, int x, int y) {
		Cursor cursor = getSlice();
		
		if( hasPic() )
			applyStyle( cursor );
		
		return cursor == null ? false : drawSlice(canvas, cursor, x, y);
	}

	public final boolean drawSlice(GraphicsContext canvas, Cursor cursor, int x, int y)
	{
		int vOffset = 0;

		int hOffset = 0;

		// An icon smaller than a cell is centred in it. The pen then moves right by the icon width
		// or one character, whichever is wider, and down by the icon height plus both vertical
		// margins.
		if (cursor.height < cellSize)
			vOffset = (cellSize - cursor.height) >> 1;

		if (cursor.width < ScrollBox.charWidth)
			hOffset = (ScrollBox.charWidth - cursor.width) >> 1;
		
		TileScroller.drawTileClipped( canvas,
				Game.getImage(cursor.index),
				x + hOffset, y + vOffset,
				cursor.posX, cursor.posY,
				cursor.width, cursor.height, 0 );

		if( cursor.width > ScrollBox.charWidth )
			cursorX = x + cursor.width;
		else
			cursorX = x + ScrollBox.charWidth;
		
		cursorY = y + cursor.height + ( vOffset << 1 );
		
		return true;
	}
	
	/**
	 * Returns {width, height} of one digit: sets 0 and 1 give 7 by 9, set 6 gives 5 by 5, and any
	 * other set gives 6 by 7.
	 */
	public final int[] digitSize( int num )
	{
		int[] result = { 5, 7 };
		
		  switch( num )
		  {
			case 0:
			case 1:
				result[0] = 7;
				result[1] = 9;
			break;
		
			case 6:
				result[1] = 5;
			break;
			
			default:
				result[0] = 6;
			break;
		  }
		return result;
	}
}
