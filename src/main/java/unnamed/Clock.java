package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The form page manager: a stack of parsed forms (UiComponent) of which the top one takes the
 * keys and taps. It also holds the UI clock (currentTime), the layout base (the screen size) and
 * the helpers that load form markup from assets.
 */
public final class Clock {
    /** Milliseconds, advanced by tick once per frame. */
    public static long currentTime = System.currentTimeMillis();
    /** The layout base forms size and centre themselves against: the screen size. */
    public static int baseWidth;
    public static int baseHeight;

    /** The record store of the last account name (record key 1). */
    public static final String ACCOUNT_STORE = "account";

    /** The open forms, bottom first. */
    private ObjectVector forms = new ObjectVector();
    /** Set while the pointer drags, so the release that ends a drag is not taken as a tap. */
    private boolean dragging;

    public Clock() {
        tick();
    }

    /**
     * Advances currentTime and takes the layout base from the screen size, which surfaceChanged
     * may change.
     */
    public void tick() {
        currentTime = System.currentTimeMillis();
        baseWidth = GameView.width;
        baseHeight = GameView.height;
    }

    /**
     * Parses a page whose root is a form and shows it on top. An open form of the same name is
     * replaced, so a page the server sends again does not pile up.
     */
    public void setContent(String markup) {
        UiComponent form = new UiComponent(this);
        form.parseStream(new ByteArrayInputStream(markup.getBytes(StandardCharsets.UTF_8)), "form");
        for (int i = this.forms.size() - 1; form.tag != null && i >= 0; --i) {
            if (form.tag.equals(((UiComponent) this.forms.elementAt(i)).tag)) {
                this.forms.removeElementAt(i);
            }
        }
        this.addChild(form);
    }

    /**
     * Puts a form (a new page or a popup of an open one) on top. Over any scene but the title,
     * scene 12 is pushed so the forms paint over it and take its input. A form with a tab bar
     * shows the page of its selected tab.
     */
    public void addChild(UiComponent form) {
        int index = this.forms.indexOf(form);
        if (index >= 0) {
            this.forms.removeElementAt(index);
        }
        this.forms.addElement(form);
        if (form.tagHandler != null && form.tagHandler.count > 0) {
            form.tagHandler.setSelected(form.tagHandler.selected);
        }
        this.refresh();
        this.topChanged();
        if (GameView.keyCount > 0 && GameView.peekKeyType() != 0) {
            GameView.pushKey((byte) 12, 0);
        }
    }

    /**
     * Removes the top form. When the last one closes, scene 12 is left.
     */
    public void closeCurrent() {
        if (this.forms.size() > 0) {
            this.forms.removeElementAt(this.forms.size() - 1);
        }
        this.topChanged();
        if (this.forms.size() == 0 && GameView.peekKeyType() == 12) {
            GameView.popKey();
        }
    }

    /** The form on top, or null when none is open. */
    public UiComponent getTopLevel() {
        return this.forms.size() > 0 ? (UiComponent) this.forms.lastElement() : null;
    }

    /**
     * Looks through the open forms from the top, and through their child forms, for the form of
     * that name (case-insensitive).
     */
    public UiComponent findWidget(String name) {
        for (int i = this.forms.size() - 1; i >= 0; --i) {
            UiComponent found = ((UiComponent) this.forms.elementAt(i)).findByName(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Takes a command of a link or cell, "action:rest" with action g, c, s or send. A dropdown
     * choice, "g:ddl:form:ddl:text[:value]", is applied to the dropdown and closes its list;
     * every other command goes to the server as it is.
     */
    public void forwardEvent(Widget widget, String event) {
        if (event.startsWith("g:ddl:")) {
            UiComponent list = widget.getRoot();
            DropdownElement dropdown = (DropdownElement) list.parentForm.findById(getField(event, 3));
            dropdown.content = getField(event, 4);
            String value = getField(event, 5);
            if (value != null) {
                dropdown.setSelectedIndex(Integer.parseInt(value));
            }
            if (this.getTopLevel() == list) {
                this.closeCurrent();
            }
            return;
        }
        if (event.equals("login")) {
            // The login form's account (kept for the next time it opens) and password; the form
            // closes once they are sent.
            UiComponent form = widget.getRoot();
            String user = ((TextInputField) form.findById("user")).value;
            RecordStoreUtil.writeWithType(ACCOUNT_STORE, user.getBytes(StandardCharsets.UTF_8), (byte) 1);
            LoginManager.login(user, ((TextInputField) form.findById("pwd")).value);
            if (this.getTopLevel() == form) {
                this.closeCurrent();
            }
            return;
        }
        CommandReader.execute(event);
    }

    /**
     * One frame of input for the top form: the key pressed this frame goes to onKey, a press
     * starts a drag, a drag scrolls, and a release that did not drag is a tap (onTap). Returns
     * false, taking nothing, when no form is open.
     */
    public boolean update() {
        this.tick();
        UiComponent top = this.getTopLevel();
        if (top == null) {
            return false;
        }

        int key = GameView.findPressedKey();
        if (key > -1) {
            top.onKey(key);
            this.refresh();
        }

        int state = GameView.getPointState();
        if (state == 1) {
            this.dragging = false;
            top.lastY = GameView.getPointY();
        } else if (state == 3) {
            this.dragging = true;
            top.dragScroll(GameView.getPointX(), GameView.getPointY());
            top.lastY = GameView.getPointY();
        } else if (state == -1) {
            if (!this.dragging) {
                top.onTap(GameView.getUpX(), GameView.getUpY());
                this.refresh();
            }
            this.dragging = false;
        }
        return true;
    }

    /** Paints the open forms, bottom first, so popups lie over their pages. */
    public void render(GraphicsContext g) {
        this.tick();
        for (int i = 0; i < this.forms.size(); ++i) {
            ((UiComponent) this.forms.elementAt(i)).updateScroll(g);
        }
    }

    /**
     * After a tab change the tab bar's form holds the chosen page as its focus; the form then
     * shows that page (attachTo).
     */
    public void refresh() {
        UiComponent top = this.getTopLevel();
        if (top != null && top.tagHandler != null && top.root.focusItem instanceof UiComponent) {
            top.attachTo((UiComponent) top.root.focusItem);
        }
    }

    /** Drops the keys of this frame, once a form has used them. */
    public void clearPressedKeys() {
        GameView.resetKeys();
    }

    /** Drops the pointer of this frame, once a form has used it. */
    public void clearSelection() {
        GameView.resetPoint();
    }

    /**
     * The number key pressed this frame as a link shortcut: 1..9 for keys 1..9, 10 for 0, 17 for
     * '*' and 18 for '#'; -1 for none.
     */
    public int getChar() {
        for (int key = 7; key <= 18; ++key) {
            if (GameView.getKeyState(key) == 1) {
                return key == 7 ? 10 : key <= 16 ? key - 7 : key;
            }
        }
        return -1;
    }

    /**
     * Game.currentScreen follows the top form. Taps stay off while a "sm" bar is on top and come
     * back when another form covers it or it closes.
     */
    private void topChanged() {
        UiComponent top = this.getTopLevel();
        Game.currentScreen = top;
        UiComponent.setScriptEnabled(top == null || !"sm".equals(top.formType));
    }

    /**
     * Field index of a ':'-separated text ("l:6:2f4a3f" gives "6" for 1), or null when the text
     * has fewer fields.
     */
    public static String getField(String text, int index) {
        int start = 0;
        for (int i = 0; i < index; ++i) {
            start = text.indexOf(':', start) + 1;
            if (start == 0) {
                return null;
            }
        }
        int end = text.indexOf(':', start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }

    /** An asset as a stream (a leading '/' is allowed), or null when it cannot be opened. */
    public static InputStream loadWidget(String path) {
        return AssetCache.openAsset(path);
    }

    /** The form template forms/&lt;name&gt;.xml from assets as UTF-8 text, or null if missing. */
    public static String loadTemplate(String name) {
        try {
            InputStream in = loadWidget("forms/" + name + ".xml");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Every occurrence of key in text replaced by value. */
    public static String replace(String text, String key, String value) {
        return text.replace(key, value);
    }
}
