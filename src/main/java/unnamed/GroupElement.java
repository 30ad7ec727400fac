package unnamed;

import org.xmlpull.v1.XmlPullParser;

public class GroupElement extends ContainerElement {

	/** The width attribute. */
	public String widthAttr;
	/** Whether or not the menu is expanded. */
	public boolean expanded = false;
	/** The indentation of the elements of the menu. */
	public byte spacing;

	/**
	 * Creates a new menu with the given parent.
	 * 
	 * @param parent
	 *            the parent.
	 */
	public GroupElement(Widget parent) {
		this.widthAttr = null;
		this.expanded = false;
		this.spacing = 7;
		this.parent = parent;
	}

	/** {@inheritDoc} */
	@Override
	public ScrollBox draw(GraphicsContext gfx, ScrollBox painter) {
		if (!visible)
			return painter;
		addOffset();
		if (parent != null) {
			if (widthAttr != null) {
				if (widthAttr.indexOf('%') < 0)
					widthHint = innerW = Short.parseShort(widthAttr);
				else
					widthHint = innerW = (short) (parent.innerW
							* Integer.parseInt(widthAttr.substring(0, widthAttr.indexOf('%'))) / 100);
				bottom = posX = (short) (parent.bottom + ((parent.innerW - innerW) >> 1));
			} else {
				innerW = widthHint = parent.innerW;
				bottom = posX = parent.bottom;
			}
		}
		painter.offsetX = bottom;
		painter.itemY += 3 + painter.marginTop;
		painter.marginTop = 0;
		for (int index = -1; ++index < count;)
			painter = getChild(index).draw(gfx, painter);
		removeOffset();
		return painter;
	}

	/**
	 * Builds a menu's contents from the tokens up to the matching closing
	 * "exp" tag.
	 * 
	 * @param tokens
	 *            the tokenizer.
	 */
	@Override
	public final void readAttributes(Tokenizer tokens) {
		tagDepth = tokens.depth;
		widthAttr = tokens.getAttributeValue(null, "w");
		readName(tokens);
		content = tokens.getAttributeValue(null, "tl");
		String spacingStr = tokens.getAttributeValue(null, "ew");
		if (spacingStr != null)
			spacing = Byte.parseByte(spacingStr);
		MenuCell cell = new MenuCell(this);
		cell.content = content;
		cell.index = 12564849;
		cell.command = "exp:";
		cell.onDepth(1);
		addChild(cell);
		addChild(new LineBreakElement(this));
		do {
			tokens.next();
			String tag = tokens.name;
			parseText(tokens);
			if (tokens.eventType == XmlPullParser.START_TAG) {
				parseTag(tokens);
				tokens.require(XmlPullParser.END_TAG, null, tag);
			}
		} while (tokens.eventType != XmlPullParser.END_TAG || !tokens.name.equals("exp") || tagDepth != tokens.depth);
		setExpanded(false);
	}

	/**
	 * Set the expanded state of the menu.
	 * 
	 * @param expand
	 *            whether or not the menu is expanded.
	 */
	public void setExpanded(boolean expand) {
		expanded = expand;
		ObjectVector children = collectAll(this, new ObjectVector());
		((Widget) children.elementAt(0)).onDepth(expanded ? 2 : 1);
		for (int index = 0; ++index < children.size();) {
			((Widget) children.elementAt(index)).setVisible(expand);
			((Widget) children.elementAt(index)).offX = spacing;
			((Widget) children.elementAt(index)).spanW = -spacing;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void measure() {
		return;
	}

	/** Toggles the expanded setting of the menu. */
	public void toggle() {
		setExpanded(!expanded);
	}

}
