package unnamed;

public class DropdownElement extends Widget {

	/** The number of list items. */
	public int itemCount;
	/** The script ("ocg") run when a choice is set. */
	public String onChangeCommand = null;
	/** The value key. */
	public String valueKey = null;

	/**
	 * Constructs a new dropdown iface with the given parent.
	 * 
	 * @param parent
	 *            the parent.
	 */
	public DropdownElement(Widget parent) {
		this.parent = parent;
	}

	/** {@inheritDoc} */
	@Override
	public final void onKey(int input) {
		if (getRoot().pageManager != null)
			if (input == 23) {
				UiComponent popup = getPopup();
				UiComponent dropdown = popup.findFromRoot(tag + "_ddl");
				dropdown.heightHint = (short) (((ScrollBox.lineSpace + 2) * (itemCount >= 6 ? 6 : itemCount)) + 8);
				int spaceBelow = GameView.height - heightHint - posY;
				if (spaceBelow < (ScrollBox.lineSpace + 2 + 8)) {
					if (dropdown.heightHint > posY)
						dropdown.heightHint = posY;
					popup.showPopup(dropdown);
					dropdown.setPosition(posX, posY - dropdown.heightHint);
				} else {
					if (spaceBelow < dropdown.heightHint)
						dropdown.heightHint = (short) spaceBelow;
					popup.showPopup(dropdown);
				}
			}

	}

	/** {@inheritDoc} */
	@Override
	public final void onTap(int x, int y) {
		UiComponent popup = getPopup();
		UiComponent dropdown = popup.findFromRoot(tag + "_ddl");
		popup.showPopup(dropdown);
	}

	/** {@inheritDoc} */
	@Override
	public boolean canFocus() {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean canHandle(int px, int py) {
		return px > posX && py > posY && px < posX + widthHint && py < posY + heightHint;
	}

	/**
	 * Search for the enclosing page.
	 * 
	 * @return the enclosing page.
	 */
	public UiComponent getPopup() {
		Widget iface = this;
		do
			iface = iface.parent;
		while (!(iface instanceof UiComponent));
		return (UiComponent) iface;
	}

	/** Draws the box with the selected item text and the arrow image. */
	@Override
	public ScrollBox draw(GraphicsContext gfx, ScrollBox painter) {
		if (!visible)
			return painter;
		if (widthHint == Short.MIN_VALUE)
			widthHint = (short) (ScrollBox.charWidth * 6);
		if (widthHint > parent.innerW)
			widthHint = parent.innerW;
		posX = painter.offsetX;
		posY = painter.itemY;
		// wrap to the next line when the box does not fit into the parent
		if (posX + widthHint >= parent.innerW + parent.bottom) {
			painter.itemY += painter.marginTop;
			painter.offsetX = parent.bottom;
		}
		if (painter.isVisible()) {
			UiComponent root = getRoot();
			if (root.focusItem == this)
				gfx.setColorRgb(255, 255, 255);
			else
				gfx.setColorRgb(67, 94, 83);
			gfx.fillRect(painter.offsetX, painter.itemY, widthHint, ScrollBox.lineSpaceB + 1);
			int clipX = gfx.getClipX();
			int clipY = gfx.getClipY();
			int clipWidth = gfx.getClipWidth();
			int clipHeight = gfx.getClipHeight();
			gfx.clipTo(painter.offsetX, painter.itemY >= root.right ? painter.itemY : root.right, widthHint,
					painter.itemY + ScrollBox.lineSpaceB + 1 <= root.right + root.innerH
							? ScrollBox.lineSpaceB + 1
							: root.right + root.innerH - painter.itemY);
			gfx.setColor(0);
			// The text is drawn in the font of the box's line height, not the one the form left set.
			FontCache formFont = gfx.getTextStyle();
			gfx.setTextStyle(ScrollBox.secondaryFont);
			gfx.drawTextAligned(content, painter.offsetX + 3, painter.itemY + 1, 20);
			gfx.setTextStyle(formFont);
			gfx.setColor(0);
			gfx.strokeRect(painter.offsetX, painter.itemY, widthHint - 1, ScrollBox.lineSpaceB);
			gfx.strokeRect(painter.offsetX - 1, painter.itemY - 1, widthHint + 1, ScrollBox.lineSpaceB + 2);
			TileScroller.drawTileClipped(gfx, Game.getImage(9), widthHint + painter.offsetX - 16, painter.itemY + 3, 0, 0,
					11, 11, 0);
			if (painter.marginTop < ScrollBox.lineSpaceB + 1)
				painter.marginTop = (short) (ScrollBox.lineSpaceB + 1);
			gfx.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		heightHint = painter.marginTop;
		painter.offsetX += (short) (widthHint + 3);
		return painter;
	}

	/** {@inheritDoc} */
	@Override
	public final void readAttributes(Tokenizer tokens) {
		String tmp = tokens.getAttributeValue(null, "w");
		widthHint = 200;
		readName(tokens);
		tmp = tokens.getAttributeValue(null, "num");
		if (tmp != null)
			depth = Integer.parseInt(tmp);
		parseItems(tokens.getAttributeValue(null, "list"));
		onChangeCommand = tokens.getAttributeValue(null, "ocg");
		skipTo(tokens, "ddl");
	}

	/**
	 * Parses the list items. It adds an overlay with the dropdown list to the
	 * enclosing page.
	 * 
	 * @param content
	 *            the colon-separated list of items.
	 */
	public final void parseItems(String content) {
		StringBuffer buffer = new StringBuffer(content);
		String token;
		ObjectVector items = new ObjectVector();
		while ((token = MenuCell.readToken(buffer, ':')) != null && token.length() > 0)
			items.addElement(token);
		if (items.size() == 0)
			return;
		itemCount = items.size();
		int rows = itemCount > 6 ? 6 : itemCount;
		UiComponent popup = getPopup();
		UiComponent dropdown = popup.getChildByName(tag + "_ddl");
		if (dropdown == null) {
			dropdown = new UiComponent(popup.pageManager);
		} else {
			dropdown.clear();
			this.depth = -1;
		}
		((UiComponent) dropdown.root).focusItem = null;
		dropdown.heightHint = (short) (rows * (2 + ScrollBox.lineSpaceB) + 8);
		Panel window = new Panel(dropdown);
		window.widthHint = 200;
		window.innerW = 200;
		dropdown.tag = tag + "_ddl";
		dropdown.placement = "ddl";
		dropdown.formType = "nobut";
		dropdown.align = 4;
		dropdown.index = 0;
		for (int idx = -1; ++idx < items.size();) {
			LinkElement link = new LinkElement(window);
			LayoutBox box = new LayoutBox(link);
			MenuCell cell = new MenuCell(box);
			String itemText = (String) items.elementAt(idx);
			int startIndex = itemText.indexOf("|");
			if (startIndex > -1) {
				cell.content = itemText.substring(0, startIndex);
				cell.zIndex = Integer.parseInt(itemText.substring(startIndex + 1));
			} else
				cell.content = itemText;
			String encodedName = itemText.replace('|', ':');
			cell.command = "g:ddl:" + this.getPopup().tag + ":" + this.tag + ':' + encodedName;
			cell.kind = 1;
			box.addChild(cell);
			link.addChild(box);
			window.addChild(link);
		}
		window.highlightStyle = "n";
		dropdown.addChild(window);
		dropdown.widthHint = 200;
		dropdown.innerW = 200;
		dropdown.border = new Sprite();
		dropdown.border.fillIndex = 4;
		dropdown.type = 5;
		if (this.getPopup().getChildByName(tag + "_ddl") == null)
			this.getPopup().addChild(dropdown);
		if (this.depth == -1) {
			String itemText = (String) items.elementAt(0);
			int startIndex = itemText.indexOf("|");
			if (startIndex > -1) {
				this.content = itemText.substring(0, startIndex);
				this.depth = Integer.parseInt(itemText.substring(startIndex + 1));
			} else {
				this.content = itemText;
				this.depth = 0;
			}
		} else
			selectItem(this.depth);
	}

	/** {@inheritDoc} */
	@Override
	public void measure() {
		return;
	}

	/**
	 * Selects the first list item matching a given option index and shows its
	 * text.
	 * 
	 * @param index
	 *            the option index.
	 */
	public final void selectItem(int index) {
		UiComponent popup = getPopup();
		UiComponent dropdown = popup.getChildByName(tag + "_ddl");
		if (dropdown != null) {
			ObjectVector items = ContainerElement.collectLinks(dropdown, null);
			for (int idx = -1; ++idx < items.size();)
				if (((MenuCell) items.elementAt(idx)).zIndex == index) {
					content = ((MenuCell) items.elementAt(idx)).content;
					this.depth = index;
					return;
				}
		}
	}

	/**
	 * Updates the widget's selected index and runs its change script, if any.
	 * 
	 * @param selectedIndex
	 *            the selected index.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.depth = selectedIndex;
		if (onChangeCommand != null)
			getPopup().getMessageBar().appendText(onChangeCommand);
	}

}
