package unnamed;

public abstract class ContainerElement extends Widget {
	
	/** The number of child ifaces in this container iface. */
	public short count;
	/** The depth of this container's start tag; its reader stops at the end tag of the same depth. */
	public int tagDepth;
	/** The child ifaces in this container iface. */
	public Widget[] children;

	public ContainerElement() {
		children = new Widget[4];
		count = 0;
		tagDepth = -1;
		padX = 0;
		padY = 0;
	}

	/**
	 * Collect visible focusable widgets, descending into visible containers.
	 * 
	 * @param root
	 *            the root container.
	 * @param result
	 *            the result array, or null to create one.
	 * @return the result array with the matching widgets added.
	 */
	public static ObjectVector collectLinks(ContainerElement root, ObjectVector result) {
		if (result == null)
			result = new ObjectVector();
		final short itemCount = root.count;
		for (int index = 0; index < itemCount; index++) {
			Widget child = root.getChild(index);
			if (child.canFocus() && child.isVisible())
				result.addElement(child);
			else if (child instanceof ContainerElement && child.isVisible())
				collectLinks((ContainerElement) child, result);
		}
		return result;
	}

	/**
	 * Collect all direct children of a container.
	 * 
	 * @param root
	 *            the root container.
	 * @param result
	 *            the result array, or null to create one.
	 * @return the result array with the children added.
	 */
	public static ObjectVector collectAll(ContainerElement root, ObjectVector result) {
		if (result == null)
			result = new ObjectVector();
		final short itemCount = root.count;
		for (short index = 0; index < itemCount; index++)
			result.addElement(root.getChild(index));
		return result;
	}

	/**
	 * Collect visible leaf widgets, descending into visible containers.
	 * 
	 * @param root
	 *            the root container.
	 * @param result
	 *            the result array, or null to create one.
	 * @return the result array with the matching widgets added.
	 */
	public static ObjectVector collectSpans(ContainerElement root, ObjectVector result) {
		if (result == null)
			result = new ObjectVector();
		final short itemCount = root.count;
		for (short index = 0; index < itemCount; index++) {
			Widget child = root.getChild(index);
			if (child.hasFocus() && child.isVisible())
				result.addElement(child);
			else if (child instanceof ContainerElement && child.isVisible())
				collectSpans((ContainerElement) child, result);
		}
		return result;
	}

	/**
	 * Collect visible leaf widgets, descending into visible containers.
	 * 
	 * @param root
	 *            the root container.
	 * @param result
	 *            the result array, or null to create one.
	 * @return the result array with the matching widgets added.
	 */
	public static ObjectVector collectFlagged(ContainerElement root, ObjectVector result) {
		if (result == null)
			result = new ObjectVector();
		final short itemCount = root.count;
		for (short index = 0; index < itemCount; index++) {
			Widget child = root.getChild(index);
			if (child.hasFocus() && child.isVisible())
				result.addElement(child);
			else if (child instanceof ContainerElement && child.isVisible())
				collectFlagged((ContainerElement) child, result);
		}
		return result;
	}

	/**
	 * Return the index of the given iface falling within this iface.
	 * 
	 * @param iface
	 *            the iface.
	 * @return the index of the given iface or -1 if not found.
	 */
	public final int indexOf(Widget iface) {
		final int itemCount = this.count;
		for (int index = 0; index < itemCount; ++index)
			if (children[index] == iface)
				return index;
		return -1;
	}

	/**
	 * Return the iface at a given index.
	 * 
	 * @param index
	 *            the index.
	 * @return the iface or null if nonexistent.
	 */
	public final Widget getChild(int index) {
		if (count > index && index >= 0)
			return children[index];
		return null;
	}

	/**
	 * Return the iface having the given tag/name.
	 * 
	 * @param tag
	 *            the tag.
	 * @return the matching iface or null if not found.
	 */
	@Override
	public final Widget findById(String tag) {
		if (this.tag != null && this.tag.equals(tag))
			return this;
		final int itemCount = this.count;
		for (int index = 0; index < itemCount; ++index) {
			Widget child = getChild(index).findById(tag);
			if (child != null)
				return child;
		}
		return null;
	}

	/**
	 * Add a child iface and set its parent link.
	 * 
	 * @param child
	 *            the iface.
	 */
	public void addChild(Widget child) {
		if (children.length <= count)
			grow();
		children[count] = child;
		++count;
		child.parent = this;
	}

	/**
	 * Insert a child iface before an index and set its parent link.
	 * 
	 * @param child
	 *            the iface.
	 */
	public final void insertChild(Widget child, int index) {
		if (children.length <= count)
			this.grow();
		if (index <= this.count) {
			for (int i = (this.count - 1); i >= index; --i)
				children[i + 1] = children[i];
			children[index] = child;
			child.parent = this;
			++this.count;
		}
	}

	/**
	 * Remove the given iface from the child array.
	 * 
	 * @param iface
	 *            the iface.
	 */
	public final void removeChild(Widget iface) {
		boolean found = false;
		for (int index = 0; index < count; index++) {
			if (children[index] == iface || found) {
				if (index + 1 < children.length)
					children[index] = children[index + 1];
				found = true;
			} else if (children[index] instanceof ContainerElement)
				((ContainerElement) children[index]).removeChild(iface);
		}
		if (found) {
			--count;
			UiComponent rootContainer = iface.getRoot();
			rootContainer.selectItem(null);
			ObjectVector linkList = collectLinks(rootContainer, new ObjectVector());
			if (linkList.size() > 0)
				rootContainer.selectItem((Widget) linkList.elementAt(0));
		}
	}

	/**
	 * Remove the child at the given index.
	 * 
	 * @param index
	 *            the index of the child to remove.
	 */
	public final void removeAt(int index) {
		if (index >= children.length)
			return;
		removeChild(children[index]);
	}

	/**
	 * Parses a tag. It calls constructors on subclasses as specified by the
	 * tag name.
	 * 
	 * @param tokens
	 *            the tokenizer.
	 */
	public final void parseTag(Tokenizer tokens) {
		String tag = tokens.name;
		Widget child = null;
		if (tag.equals("br")) {
			child = new LineBreakElement(this);
			((LineBreakElement) child).readAttributes(tokens);
		} else if (tag.equals("a")) {
			child = new MenuCell(this);
			((MenuCell) child).readAttributes(tokens);
		} else if (tag.equals("i")) {
			child = new TextInputField(this);
			((TextInputField) child).readAttributes(tokens);
		} else if (tag.equals("tb")) {
			Panel window = new Panel(this);
			window.readAttributes(tokens);
			if (GameView.width > 330) {
				window.widthHint += (3 * window.widthHint) / 10;
				window.widthHint = (short) (window.widthHint > GameView.width ? GameView.width : window.widthHint);
				window.heightHint += (3 * window.heightHint) / 10;
				window.heightHint = (short) (window.heightHint > GameView.height ? GameView.height : window.heightHint);
			}
			addChild(window);
			return;
		} else if (tag.equals("tr")) {
			child = new LinkElement(this);
			((LinkElement) child).readAttributes(tokens);
		} else if (tag.equals("td")) {
			child = new LayoutBox(this);
			((LayoutBox) child).readAttributes(tokens);
			addChild(child);
			return;
		} else if (tag.equals("ddl")) {
			child = new DropdownElement(this);
			((DropdownElement) child).readAttributes(tokens);
			addChild(child);
			return;
		} else if (tag.equals("map")) {
			child = new ButtonItem(this);
			((ButtonItem) child).readAttributes(tokens);
			addChild(child);
			return;
		} else if (tag.equals("exp")) {
			child = new GroupElement(this);
			((GroupElement) child).readAttributes(tokens);
		} else
			return;
		addChild(child);
	}

	/**
	 * Parses a text token. It adds the text as a new cell of the current
	 * container.
	 * 
	 * @param tokens
	 *            the tokenizer.
	 */
	public final void parseText(Tokenizer tokens) {
		String text = tokens.getText();
		if (text != null) {
			text = text.replace('\n', ' ').replace('\r', ' ').trim();
			if (text.length() > 0) {
				Widget child = new MenuCell(this);
				child.content = text;
				addChild(child);
			}
		}
	}

	/** Make the internal array of child ifaces grow. */
	public void grow() {
		Widget[] buffer2 = new Widget[children.length << 1];
		System.arraycopy(this.children, 0, buffer2, 0, this.count);
		this.children = buffer2;
	}

	public void clear() {
		count = 0;
	}

}
