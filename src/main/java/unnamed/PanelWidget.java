/*
 * Builds a panel from the show element of a widget file. readAttributes takes size, position and
 * the c and bt values, then parses child tags until the matching end tag. draw clips to the panel,
 * paints its background and passes one ScrollBox through each child in turn, so each child
 * continues from where the previous one left the box. layoutFor seeds that box from the inner area
 * that setPosition derives.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public final class PanelWidget extends UiComponent {
	public int scrollY;
	public ScrollBox scrollBox;
	public PanelWidget parent3;

	/**
	 * Any loading or parsing exception is swallowed, leaving a widget with no children and
	 * heightHint 0. scrollY stays at -32768 until setPosition copies the top edge into it.
	 */
	public PanelWidget(String path) {
		this.parent3 = null;
		this.scrollBox = null;
		this.scrollY = 0;
		this.scrollBox = new ScrollBox();
		this.scrollY = -32768;
		this.heightHint = 0;

		try {
			this.parseStream(Clock.loadWidget(path), "show");
		} catch (Exception e) {
		}

	}

	public final ScrollBox layoutFor(GraphicsContext g) {
		this.scrollBox.offsetX = this.bottom;
		this.scrollBox.itemY = this.scrollY;
		this.scrollBox.viewHeight = this.innerH;
		this.scrollBox.viewTop = this.right;
		return this.draw(g, this.scrollBox);
	}

	@Override
	public final ScrollBox draw(GraphicsContext g, ScrollBox box) {
		int x = g.getClipX();
		int y = g.getClipY();
		int w = g.getClipWidth();
		int h = g.getClipHeight();
		// The clip reaches 10 pixels above posY and is restored after the children draw.
		g.setClip(Math.max(x, this.posX), Math.max(y, this.posY) - 10, Math.min(w, this.widthHint),
				Math.min(h, this.heightHint) + 10);
		PanelRenderer.drawWidgetBackground(g, this, this.align, this.index, this.posX, this.posY, this.widthHint,
				this.heightHint);

		box.marginTop = 0;
		for (int i = 0; i < this.count; ++i) {
			box = this.getChild(i).draw(g, box);
		}

		g.setClip(x, y, w, h);
		// A full-screen height is replaced by the height of the laid-out content
		if (this.heightHint == GameView.height) {
			this.heightHint = box.itemY * 2 + box.marginTop - this.scrollY + 2;
			this.innerH = this.heightHint;
		}

		return box;
	}

	@Override
	public final void readAttributes(Tokenizer scanner) {
		short x = 0;
		short y = 0;
		this.tagDepth = scanner.depth;
		int attrCount = scanner.count;

		for (int i = 0; i < attrCount; ++i) {
			String attrName = scanner.getAttributeName(i);
			String attrValue = scanner.getAttributeValue(i);
			if (attrName.equals("w")) {
				// Char 37 is '%'. "50%" with Clock.baseWidth 480 gives 240.
				if (attrValue.indexOf(37) >= 0) {
					attrValue = attrValue.trim();
					this.widthHint = Short.parseShort(attrValue.substring(0, attrValue.length() - 1)) * Clock.baseWidth / 100;
				} else {
					this.widthHint = Short.parseShort(attrValue);
				}
			}

			if (attrName.equals("h")) {
				if (attrValue.indexOf(37) >= 0) {
					attrValue = attrValue.trim();
					this.heightHint = Short.parseShort(attrValue.substring(0, attrValue.length() - 1)) * Clock.baseWidth / 100;
				} else {
					this.heightHint = Short.parseShort(attrValue);
				}
			}

			if (attrName.equals("x")) {
				x = Short.parseShort(attrValue);
			}

			if (attrName.equals("y")) {
				y = Short.parseShort(attrValue);
			}

			if (attrName.equals("c")) {
				// Read as hexadecimal, so "ff" gives 255.
				this.index = Integer.parseInt(attrValue, 16);
			}

			if (attrName.equals("bt")) {
				this.align = Byte.parseByte(attrValue);
			}
		}

		String tagName;
		// Stops only at an end tag named show at the panel's own depth, so a nested show element
		// does not end the loop.
		do {
			scanner.next();
			tagName = scanner.name;
			this.parseText(scanner);
			if (scanner.eventType == XmlPullParser.START_TAG) {
				this.parseTag(scanner);
				scanner.require(XmlPullParser.END_TAG, null, tagName);
			}
		} while (scanner.eventType != XmlPullParser.END_TAG || !scanner.name.equals("show") || this.tagDepth != scanner.depth);

		this.setPosition(x, y);
	}

	@Override
	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
		this.bottom = this.posX;
		this.innerW = this.widthHint;
		this.right = this.posY;
		this.innerH = this.heightHint;
		this.bottom += 3;
		this.innerW -= 2;
		this.scrollY = this.right;
	}
}
