package unnamed;

import org.xmlpull.v1.XmlPullParser;

/**
 * A block of text lines with its own style, which it lays out and renders
 * through its line elements.
 */
public class Block
{

  /** The block's width, in screen pixels */
  public int width;

  /** The block's height, in screen pixels */
  public int height;

  /** The block's desired width */
  public String widthAttr;

  /** The block's desired height */
  public String heightAttr;

  /** Alignment on the X axis */
  public int alignX = -1;

  /** Alignment on the Y axis */
  public int alignY = -1;

  public int rollStep = 0;
 
  public int flowPos=0;
 
  public int minSpan=0;
 
  public Sprite style;
 
  public ObjectVector children = new ObjectVector();
 
  public Bounds2 bounds = new Bounds2();

  /**
   * Returns the height of the block, in screen pixels
   * 
   * @return the block's height, in screen pixels
   */
  public int getHeight()
  {
    return height;
  }

  /**
   * Performs line layout: lets every line lay itself out inside the block's bounds and sets the block's height
   * from the result.
   * 
   * @return the block's new height
   */
  public int layout( GraphicsContext g )
  {
    Bounds2 r = new Bounds2();

    // The usable width excludes the scrollOffset inset on both sides. For example, width 200 and
    // scrollOffset 10 give 180.
    r.shift( style.scrollOffset, style.count, getWidth() - 2 * style.scrollOffset, 0 );
    r.x = bounds.getOffsetX();
    r.y = bounds.getOffsetY();

    int len = children.size();
    for ( int i = 0; i < len; i++ )
    {
      TextCell line = ( TextCell )children.elementAt( i );
      // Each line returns the bounds that the next line continues from, so children must stay in
      // display order.
      r = line.drawText( g, r );
    }

    // Example: an end y of 120, cellSize 16, start offset 20 and count 5 give 120 + 16 - 20 + 10 =
    // 126.
    setHeight( r.y + TextCell.cellSize - r.getOffsetY() + style.getCount() * 2 );

    return getHeight();
  }

  /**
   * Returns the block's desired width attribute.
   */
  public String getWidthAttr()
  {
    return widthAttr;
  }

  /**
   * Recomputes the block's alignment offsets from the style and the total width of its lines.
   */
  public final void computeAlignment()
  {
    int len = children.size();
    int width = 0;
    for ( int i = 0; i < len; i++ )
    {
      TextCell l = ( TextCell )children.elementAt( i );
      width += ( l.measure() );
    }

    final int totalWidth = getWidth() - 2 * style.scrollOffset;
    // 0 = left, 1 = center, 2 = right
    switch ( style.getStyleIndex() )
    {
      case 0:
        alignX = 0;
      break;
      case 1:
        // Example: totalWidth 180 and text width 100 give alignX 40. Text at least as wide as
        // totalWidth is pinned to 0.
        alignX = width >= totalWidth ? 0 : ( totalWidth - width ) / 2;
      break;
      case 2:
        // Right alignment with the same numbers gives 80. A style index other than 0..2 leaves
        // alignX at -1, so alignment is recomputed on every render.
        alignX = width >= totalWidth ? 0 : totalWidth - width;
      break;
    }

    // A padding value outside 0..2 leaves alignY at -1, with the same effect as above.
    switch ( style.getPadding() )
    {
      case 0:
      case 1:
      case 2:
        alignY = 0;
      break;
    }
  }

  /** Sets the block's height, in screen pixels. */
  public void setHeight( int height )
  {
    this.height = height;
    // minSpan is the height without the count margin on both sides, floored at 0. Height 50 and
    // count 10 give 30, while height 15 gives 0.
    minSpan = height - style.getCount() * 2 > 0 ? height - style.getCount() * 2 : 0;
  }

  /**
   * Loads a line element from the tokenizer if the current tag is "l" and adds it to the block's children.
   */
  public final void loadChild( Tokenizer token )
  {
    // Only "l" tags create a child, and every other tag is ignored here.
    if ( "l".equals( token.name ) )
    {
      final TextCell line = new TextCell();
      line.load( token );
      line.setStyle( style );
      children.addElement( line );
      return;

    }
  }

  /**
   * Draws the block's style at the given position, using this block's width and height.
   */
  public final void draw( GraphicsContext g, final int x, final int y )
  {
    if ( style != null )
    {
      style.draw( g, x, y, getWidth(), getHeight() );
    }
  }

  /**
   * Returns true if the block has only one child.
   */
  public boolean isSingleChild()
  {
    return ( children.size() == 1 );
  }

  /**
   * Returns the block's desired width, in screen pixels
   * 
   * @return the block's width, in screen pixels
   */
  public int getWidth()
  {
    return width;
  }

  public void setRollStep( int step )
  {
    rollStep = step;
  }

  /**
   * Adds the tokenizer's current text, with line breaks turned into spaces and trimmed, as a new line element
   * unless it is empty.
   */
  public final void loadText( Tokenizer token )
  {
    String line = token.getText();
    if ( line != null )
    {

      // Line breaks become spaces before trimming, so whitespace-only text adds nothing. Lines
      // made here get no style.
      line = line.replace( '\n', ' ' ).replace( '\r', ' ' ).trim();

      if ( line.length() > 0 )
      {
        final TextCell l = new TextCell();
        l.text = line;
        children.addElement( l );
      }
    }
  }

  /**
   * Draws the style's frames at the given position, using this block's width and height.
   */
  public final void drawFrames( GraphicsContext g, final int x, final int y )
  {
    if ( style != null )
    {
      style.drawFrames( g, x, y, getWidth(), getHeight() );
    }
  }

  /**
   * Returns true if the alignment offsets have not been computed yet.
   */
  public final boolean needsAlignment()
  {
    // -1 marks an axis whose offset has not been computed yet.
    return ( alignX == -1 || alignY == -1 );
  }

  /**
   * Advances the flow position by the gap and resets it to minSpan once it moves past the block.
   */
  public final int getFlowPos()
  {
    // Every call changes state, and render calls it once per draw. Example: gap 2, height 50 and
    // minSpan 30 give a threshold of 130. The 66th call reaches -132 and resets flowPos to 30.
    flowPos -= rollStep;
    if ( minSpan + getHeight() * 2 < Math.abs( flowPos ) )
    {
      flowPos = minSpan;
    }
    return flowPos;
  }



  /**
   * Sets the block's desired width.
   * 
   * @param w the desired width, in screen pixels
   */
  public void setWidth( int w )
  {
    width = w;
  }







  /**
   * Loads this block from the given tokenizer: reads its attributes, then its text and "l" children until the
   * closing "fra" tag at the same depth, and finally creates its style.
   */
  public final void parse( Tokenizer token )
  {
    // The loop below stops only at a closing "fra" at this same depth, so nested "fra" tags do not
    // end it.
    int scope = token.depth;
    widthAttr = token.getAttributeValue( null, "w" );
    heightAttr = token.getAttributeValue( null, "h" );

    // scrollOffset attribute

    String loc = token.getAttributeValue( null, "xbr" );
    int scrollOffset = 0;
    if ( loc != null && ( ( loc = loc.trim() ).length() != 0 ) )
    {
      // Missing or blank attributes mean 0. Text that is not a number throws
      // NumberFormatException.
      scrollOffset = Integer.parseInt( loc );
    }
    // yOff attribute
    loc = token.getAttributeValue( null, "ybr" );
    int yOffset = 0;
    if ( loc != null && ( ( loc = loc.trim() ).length() != 0 ) )
    {
      yOffset = Integer.parseInt( loc );
    }
    // style type attribute
    loc = token.getAttributeValue( null, "bt" );

    byte borderType = 0x00;
    if ( loc != null && ( ( loc = loc.trim() ).length() != 0 ) )
    {
      // parseByte accepts only -128..127. Larger values throw.
      borderType = Byte.parseByte( loc );
    }
    // x and y alignment
    loc = token.getAttributeValue( null, "xsnap" );
    byte align = 0;
    if ( loc != null && ( ( loc = loc.trim() ).length() != 0 ) )
    {
      align = Byte.parseByte( loc );
    }

    loc = token.getAttributeValue( null, "ysnap" );
    byte valign = 0;
    if ( loc != null && ( ( loc = loc.trim() ).length() != 0 ) )
    {
      valign = Byte.parseByte( loc );
    }
    // gap
    loc = token.getAttributeValue( null, "roll" );

    if ( loc != null && ( ( loc = loc.trim() ).length() != 0 ) )
    {
      byte gap = Byte.parseByte( loc );
      // negative gaps are treated as zero
      setRollStep( gap >= 0 ? gap : 0 );
    }


    do
    {
      token.next();
      String tag = token.name;
      loadText( token );
      if ( token.eventType == XmlPullParser.START_TAG )
      {
        loadChild( token );
        // The tag name is read before loadChild, so this skip targets the child just loaded.
        token.require( XmlPullParser.END_TAG, null, tag );
      }
    }
    while ( token.eventType != XmlPullParser.END_TAG || !token.name.equals( "fra" ) || scope != token.depth );

    // The style is created only after all children are read. The attribute values collected above
    // are applied to it here.
    style = Sprite.createWithFill( borderType );

    style.setScrollOffset( scrollOffset );
    style.setCount( yOffset );
    style.setStyleIndex( align );
    style.setPadding( valign );

  }

 
  public void render( GraphicsContext g, final int x, final int y )
  {
    if ( bounds == null )
    {
      bounds = new Bounds2();
    }

    if ( needsAlignment() )
    {
      computeAlignment();
    }

    // These four values are handed back to setClip in this same order after drawing, so keep them
    // in step with its parameters.
    final int clipX = g.getClipX();

    final int clipY = g.getClipY();

    final int clipWidth = g.getClipWidth();
    final int clipHeight = g.getClipHeight();

    g.setClip( x, y, getWidth(), getHeight() );

    // getFlowPos advances on every render, so repeated renders move the text even when nothing
    // else changes.
    bounds.shift( x + style.scrollOffset, y + style.count + getFlowPos(), getWidth() - 2 * style.scrollOffset, 0 );
    bounds.x = bounds.getOffsetX() + alignX;
    bounds.y = bounds.getOffsetY() + alignY;
    // The style is drawn first, then the lines, then the frames, so the frames end up on top of
    // the text.
    draw( g, x, y );
    int len = children.size();
    for ( int i = 0; i < len; i++ )
    {
      final TextCell line = ( TextCell )children.elementAt( i );
      bounds = line.drawText( g, bounds );
    }
    drawFrames( g, x, y );
    // restore the previous clip
    g.setClip( clipX, clipY, clipWidth, clipHeight );

  }

 }
