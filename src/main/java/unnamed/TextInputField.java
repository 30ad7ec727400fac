/*
 * A form text field drawn inline in a scrolling form, whose actual editing is handed to an Android
 * EditText. readAttributes sets the mode, value and size from tokenizer attributes. draw then
 * places the field on the shared ScrollBox cursor and renders its text with ^NN icons, horizontal
 * scrolling and a blinking caret, and canHandle hit-tests against the position draw saved. A tap
 * or key posts message 1 with this field to the activity. buildLayout builds the EditText with OK
 * and back buttons, and updateInputType picks the keyboard and hint for the mode. In password mode
 * (112), value and displayBuffer keep the real characters, while text and passwordBuffer hold the
 * masked string that is drawn.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import xc.yi.XiyouActivity;

public final class TextInputField extends Widget {
   public boolean autoSize = false, visible2 = false;
   /**
    * inputMode holds the character code of the "t" attribute's first letter; hideCountdown is the
    * number of draws the newest password character stays unmasked.
    */
   public byte inputMode = 0, hideCountdown = 0;
   /**
    * drawX and drawY hold where the last draw placed the field after any row wrap, and canHandle
    * tests against them.
    */
   public int color = 0, blinkCounter = 0, maxDigits = 0, cursor = 0, scrollPos = 0, drawX = 0, drawY = 0;
   public long numericMax = 0, blinkInterval = 0, startTime = 0, lastTime = 0;
   public short fieldHeight;
   /**
    * value is the real content, and text is what draw renders, which in password mode is the mask.
    */
   public String value = null, text = null, hint = null, label3 = null;
   /**
    * displayBuffer mirrors the real value; passwordBuffer mirrors the drawn password text,
    * including an unmasked last character.
    */
   public StringBuffer displayBuffer = null, passwordBuffer = null;
   public Context appContext;// Android 上下文
   public TextView titleView = null, hintView = null;
   public LinearLayout buttonRow;
   public TableLayout rootLayout;
   public EditText inputEditText;
   public Button okButton, backButton;
   public static final String multiTapKeys[] = { "", "1,.+_)(*&^%$#@", "abc2", "def3",
   "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", "0" };
   public static final String digitKeys[] = { "", "1", "2", "3", "4", "5", "6", "7", "8",
   "9", "0" };
   public static String digitString = "01234567890";
   /**
    * maskChar is shared by maskString, readAttributes and the password step in draw.
    */
   public static char maskChar = '*';
   /**
    * confirmed and cancelled are set by onTap; noSubmit and showIcon only record whether the
    * "isno" and "ic" attributes were present.
    */
   public boolean noSubmit = false, confirmed = false, cancelled = false, showIcon = false;
   /**
    * The default mode is 99 ('c'), which draws as plain text with a caret. displayBuffer stays
    * null until readAttributes, so setValue must not run before it.
    */
   public TextInputField(Widget parent) {
      this.autoSize = false;
      this.inputMode = 99;
      this.visible2 = true;
      this.color = 0;
      this.displayBuffer = null;
      this.passwordBuffer = null;
      this.blinkCounter = 0;
      this.maxDigits = 200;
      this.cursor = -1;
      this.scrollPos = 0;
      this.blinkInterval = 1000;
      this.lastTime = 0;
      this.hideCountdown = 0;
      this.numericMax = -1;
      this.startTime = 0;
      this.titleView = null;
      this.value = "";
      this.text = "";
      this.drawX = 0;
      this.drawY = 0;
      this.hint = null;
      this.label3 = null;
      this.noSubmit = false;
      this.confirmed = false;
      this.cancelled = false;
      this.showIcon = false;
      super.parent = parent;
      this.appContext = XiyouActivity.getInstance();
   }
    @Override
    public final void onKey(int code) {
       // The key code is ignored, so every key press, like onTap's -1, posts the same message with
       // this field.
       XiyouActivity.getInstance().sendMessage(1, this);
    }
    @Override
    public final void onTap(int x, int y) {
    	if(!this.cancelled) {
    		// A tap always ends with both confirmed and cancelled true. onKey then ignores its
    		// code and opens the input view.
    		this.cancelled = true;
    	} 
    	this.confirmed = true;
    	this.onKey(-1);
    }
    @Override
    public final ScrollBox draw(GraphicsContext g, ScrollBox v) {
       if(this.visible == false) {
          return v;
       } 
       // -32768 marks an unset width. It becomes 320 and is then clamped to the parent: with
       // innerW 240 the field is 240 wide.
       if(this.widthHint == -32768) {
          this.widthHint = 320;
       } 
       if(this.widthHint > this.parent.innerW) {
          this.widthHint = this.parent.innerW;
       } 
       // posX/posY take the position before any row wrap; drawX/drawY below take it after.
       super.posX = v.offsetX;
       super.posY = v.itemY;
       // The field moves to a new row when it would reach the parent's edge. With offsetX 200,
       // widthHint 120, parent.bottom 0 and innerW 300, 320 >= 300, so itemY grows by marginTop
       // and offsetX returns to parent.bottom.
       if(v.offsetX + this.widthHint >= this.parent.bottom + this.parent.innerW) {
          v.itemY += v.marginTop;
          v.offsetX = this.parent.bottom;
       } 
       this.drawY = v.itemY;
       this.drawX = v.offsetX;
       if(this.fieldHeight < ScrollBox.lineSpaceB - 1) {
          this.fieldHeight = (short)(ScrollBox.lineSpaceB - 1);
       } 
       boolean focused = ((UiComponent)this.getRoot()).focusItem == this;
       if(v.isVisible()) {
          g.setColor(-1);
          g.fillRoundRect(v.offsetX, v.itemY, this.widthHint, this.fieldHeight, 10, 10);
          if(focused) {
             g.setColor(16177726);
             // Two round rects inset by 2 and 3 px give a 2-px focus border.
             g.strokeRoundRect(v.offsetX + 2, v.itemY + 2, this.widthHint - 4, this.fieldHeight - 4, 10, 10);
             g.strokeRoundRect(v.offsetX + 3, v.itemY + 3, this.widthHint - 6, this.fieldHeight - 6, 10, 10);
          } 
          int clipX = g.getClipX();
          int clipY = g.getClipY();
          int clipWidth = g.getClipWidth();
          int clipHeight = g.getClipHeight();
          // The clip starts no higher than the root's right field and is cut at right+innerH. With
          // right 0, innerH 400, itemY 390 and lineSpaceB 20, 411 > 400, so the height is trimmed
          // to 10.
          g.clipTo(
                     v.offsetX,
                     v.itemY >= this.getRoot().right ? v.itemY : this.getRoot().right,
                     this.widthHint,
                     v.itemY + ScrollBox.lineSpaceB + 1 <= this.getRoot().right
                              + ((Widget)this.getRoot()).innerH ? this.fieldHeight : this.getRoot().right
                              + ((Widget)this.getRoot()).innerH - v.itemY);
          g.setColor(0);
          // The value is drawn in the font it is measured with, not the one the form left set.
          FontCache formFont = g.getTextStyle();
          g.setTextStyle(ScrollBox.primaryFont);
          if(this.text != null) {
             int endX = v.offsetX + 6;
             int textBaseline = (short)(v.itemY + ScrollBox.padding);
             // While hideCountdown is positive, each draw decrements it. When it reaches 0 the
             // last password character is replaced by maskChar. The pre-decrement only runs when
             // the count is positive, so it never goes below 0 here.
             if(this.inputMode == 112 && this.hideCountdown > 0
                      && (--this.hideCountdown == 0 && this.passwordBuffer.length() > 0)) {
                this.passwordBuffer.setCharAt(this.passwordBuffer.length() - 1, maskChar);
                this.setText(this.passwordBuffer.toString());
             } 
             boolean scrollable;
             int scrollOffset;
             if((this.inputMode == 115 || this.inputMode == 101 || this.inputMode == 112)
                      && ((UiComponent)this.getRoot()).focusItem == this
                      && measureText(this.text) > this.widthHint - 24) {
                // A focused field in mode 115/101/112 whose text overflows is drawn relative to a
                // fixed endX. With offsetX 10 and widthHint 320, that is 10+6+290 = 306. This
                // branch measures '^' codes as plain characters and draws no icons.
                scrollOffset = this.widthHint - 30;
                endX += scrollOffset;
                g.drawTextAligned(this.text, endX, textBaseline + 2, 24);
             } else {
                scrollOffset = 0;
                // Otherwise the text shifts left by its overflow. In mode 101 with widthHint 320
                // and an encoded width of 350, 320-24 = 296 px are available, so scrollOffset is
                // 54 and the first 54 px fall outside the clip.
                scrollable = measureEncoded(this.text) > this.widthHint
                         - (this.inputMode == 115 || this.inputMode == 101 || this.inputMode == 112 ? 24 : 0);
                if(scrollable) {
                   scrollOffset = measureEncoded(this.text)
                            - (this.widthHint - (this.inputMode == 115 || this.inputMode == 101 || this.inputMode == 112
                                     ? 24 : 0));
                } 
                boolean hasIcon = false;
                for(int i = 0; i < this.text.length(); i++) {
                   char c = this.text.charAt(i);
                   hasIcon = false;
                   // "^" 后跟两位数字 00-08 表示图标
                   if(c == '^') {
                      int numVal = 0;
                      int j = 1;
                      while(j <= 2 && i + j < this.text.length()) {
                         char digit = this.text.charAt(i + j);
                         if(digit >= '0' && digit <= '9') {
                            numVal += (digit - '0') * (j == 1 ? 10 : 1);
                            j++;
                         } else {
                            break;
                         } 
                      } 
                      // j > 2 only when both digits were read. "^5x" stops at j = 2 and "^12"
                      // gives 12, so both draw the '^' and digits as ordinary characters.
                      hasIcon = (j > 2 && numVal > -1 && numVal < 9);
                      if(hasIcon) {
                         // Icon n is the 30x28 tile at source x n*30 in image 10, so "^04" takes x
                         // 120. Skipping i past the two digits keeps them from being drawn again.
                         TileScroller.drawTileClipped(g, Game.getImage(10), endX - scrollOffset, textBaseline + 2, numVal * 30, 0,
                                  30, 28, 0);
                         endX += 30;
                         i += 2;
                         hasIcon = true;
                      } 
                   } 
                   if(hasIcon == false) {
                      g.drawChar(c, endX - scrollOffset, textBaseline + 2, 20);
                      endX += (c < '\u00ff') ? ScrollBox.primaryFont.charWidth(c) : ScrollBox.charWidth;
                   } 
                } 
             } 
             // The caret sits 2 px after the last drawn character. In the overflow branch endX is
             // not advanced per character, so there it stays at that fixed endX. Modes 116 and 97
             // never show a caret.
             if(((UiComponent)this.getRoot()).focusItem == this) {
                if(this.inputMode == 116 || this.inputMode == 97) {
                } else {
                   drawBlink(g, endX + 2, v.itemY);
                } 
             } 
          } else if(((UiComponent)this.getRoot()).focusItem == this) {
             if(this.inputMode == 116 || this.inputMode == 97) {
             } else {
                drawBlink(g, v.offsetX + 2, v.itemY);
             } 
          } 
          // marginTop grows to the tallest field in the row, and the next wrap moves down by this
          // amount.
          if(v.marginTop < this.fieldHeight) {
             v.marginTop = this.fieldHeight;
          } 
          g.setClip(clipX, clipY, clipWidth, clipHeight);
          g.setTextStyle(formFont);
       } 
       // These layout updates run even when v is not visible, so off-screen fields still advance
       // the cursor.
       super.heightHint = v.marginTop;
       // 3 px separate this field from the next item in the row.
       v.offsetX += (short)(this.widthHint + 3);
       return v;
    } 
    public final void drawBlink(GraphicsContext g, int offsetX, int itemY) {
       g.setColor(0);
       // The counter cycles 1,2,3,4,5,0. The line shows for 1, 2 and 0, so the caret is on for 3
       // of every 6 draws.
       if(++this.blinkCounter > 5) {
          this.blinkCounter = 0;
       } 
       if(this.blinkCounter < 3) {
          g.drawLine(offsetX, itemY + 3, offsetX, itemY + ScrollBox.lineSpaceB - 3);
       } 
    } 
    @Override
    public final boolean canHandle(int x, int y) {
       // The bounds are strict, so the edge pixels miss. Before the first draw, drawX and drawY
       // are 0.
       return x > this.drawX && y > this.drawY && x < this.drawX + this.widthHint
                && y < this.drawY + this.fieldHeight;
    } 
    @Override
    public final boolean canFocus() {
       return true;
    }
    /**
     * This measures '^' codes as plain characters. Use measureEncoded for the width that draw
     * draws.
     */
    public static int measureText(String text) {
       int width = 0;
       for(int i = 0; i < text.length(); i++) {
          char c = text.charAt(i);
          width += (c < '\u00ff') ? ScrollBox.primaryFont.charWidth(c) : ScrollBox.charWidth;
       } 
       return width;
    } 
    /**
     * The '^' parsing matches draw's, so the scroll offset draw derives fits what it renders.
     * "a^05b" measures as width(a)+30+width(b), and "^9" counts as two characters.
     */
    public static int measureEncoded(String text) {
       int width = 0;
       for(int i = 0; i < text.length(); i++) {
          char c = text.charAt(i);
          if(c == '^') {
             int numVal = 0;
             int j = 1;
             boolean hasDigits = true;
             char digit;
             while(j <= 2) {
                if(i + j >= text.length() || (digit = text.charAt(i + j)) < '0' || digit > '9') {
                   hasDigits = false;
                   break;
                } 
                numVal += (digit - '0') * (j == 1 ? 10 : 1);
                j++;
             } 
             // Each valid ^NN counts as 30px, matching the icon drawn in draw.
             boolean validRange = hasDigits && numVal > -1 && numVal < 9;
             if(validRange) {
                width += 30;
                i += 2;
                continue;
             } 
          } 
          width += (c < '\u00ff') ? ScrollBox.primaryFont.charWidth(c) : ScrollBox.charWidth;
       } 
       return width;
    } 
    /**
     * The mask keeps the length: "abc" becomes "***".
     */
    public static String maskString(String text) {
       StringBuffer buffer = new StringBuffer();
       int length = text.length();
       for(int i = 0; i < length; i++) {
          buffer.append(maskChar);
       } 
       return buffer.toString();
    }
    @Override
    public void measure() {
    } 
    @Override
    public final void readAttributes(Tokenizer tokenizer) {
       byte inputMode = 0;
       String result = tokenizer.getAttributeValue((String)null, "t");
       if(result != null) {
          // The mode is the first letter's character code, e.g. "p" gives 112 (password) and "n"
          // gives 110 (numeric).
          inputMode = (byte)result.charAt(0);
          this.inputMode = inputMode;
       } 
       super.readName(tokenizer);
       // Only the presence of "isno" and "ic" matters; their values are not read.
       String noSubmitAttr = tokenizer.getAttributeValue((String)null, "isno");
       if(noSubmitAttr != null) {
          this.noSubmit = true;
       } 
       String iconAttr = tokenizer.getAttributeValue((String)null, "ic");
       if(iconAttr != null) {
          this.showIcon = true;
       } 
       String widthAttr = tokenizer.getAttributeValue((String)null, "w");
       if(widthAttr != null) {
          // Non-numeric "w" or "h" values make Short.parseShort throw, and a non-hex "c" makes
          // Integer.parseInt throw.
          super.widthHint = Short.parseShort(widthAttr);
       } 
       String valueAttr = tokenizer.getAttributeValue((String)null, "v");
       if(valueAttr != null) {
          this.value = valueAttr;
       } 
       String labelAttr = tokenizer.getAttributeValue((String)null, "s");
       if(labelAttr != null) {
          this.text = labelAttr;
       } 
       String colorAttr = tokenizer.getAttributeValue((String)null, "c");
       if(colorAttr != null) {
          this.color = Integer.parseInt(colorAttr, 16);
       } 
       String heightAttr = tokenizer.getAttributeValue((String)null, "h");
       if(heightAttr != null) {
          this.fieldHeight = Short.parseShort(heightAttr);
       } 
       // This runs after "s" is read, so in non-password modes displayBuffer starts as the label
       // text.
       this.displayBuffer = new StringBuffer(this.text);
       if(this.inputMode == 112) {
          this.displayBuffer = new StringBuffer(this.value);
          this.passwordBuffer = new StringBuffer();
          int len = this.displayBuffer.length();
          // text is set inside the loop, so an empty value leaves text as the "s" attribute or "".
          for(int i = 0; i < len; i++) {
             this.passwordBuffer.append(maskChar);
             this.text = this.passwordBuffer.toString();
          } 
       } else if(this.inputMode == 110) {
          // This builds a repunit of maxDigits ones times 9. With maxDigits 3 it gives 111 * 9 =
          // 999. Past 18 digits every long fits, so the limit is Long.MAX_VALUE.
          long maxVal = 0;
          for(int i = 0; i < this.maxDigits; i++) {
             maxVal = maxVal * 10 + 1;
          } 
          // With maxDigits still at its constructor value of 200, numericMax becomes
          // Long.MAX_VALUE.
          this.numericMax = this.maxDigits > 18 ? Long.MAX_VALUE : maxVal * 9;
       } 
       // skipTo comes last so every attribute above is read before the tokenizer moves on.
       Widget.skipTo(tokenizer, "i");
    } 
    /**
     * This returns null until buildLayout has run.
     */
    public static EditText getInputField(TextInputField field) {
       return field.inputEditText;
    }
    public View getView() {
       return this.rootLayout;
    }
    public void buildLayout(Context context) {
       // hintView is also dropped so that showHint adds a fresh hint to the new layout instead of
       // updating one in the old layout.
       if(this.rootLayout != null) {
          this.inputEditText = null;
          this.okButton = null;
          this.backButton = null;
          this.buttonRow = null;
          this.rootLayout = null;
          this.hintView = null;
       } 
       this.rootLayout = new TableLayout(context);
       // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT, so the layout spans the full width
       // and wraps its content height.
       this.rootLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
       this.inputEditText = new EditText(context);
       this.inputEditText.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
       this.inputEditText.setFocusable(true);
       this.inputEditText.setBackgroundColor(-1);
       this.rootLayout.addView(this.inputEditText);
       this.buttonRow = new LinearLayout(context);
       this.buttonRow.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
       this.okButton = new Button(context);
       this.okButton.setLayoutParams(new AbsListView.LayoutParams(200, -2));
       this.okButton.setText("确定");
       this.okButton.setOnClickListener(new ConfirmListener(this));
       this.backButton = new Button(context);
       this.backButton.setLayoutParams(new AbsListView.LayoutParams(200, -2));
       this.backButton.setText("返回");
       this.backButton.setOnClickListener(new CancelListener(this));
       this.buttonRow.addView(this.okButton);
       this.buttonRow.addView(this.backButton);
       TextView label = new TextView(context);
       label.setText("点击输入框进行输入");
       label.setTextColor(-1);
       this.buttonRow.addView(label);
       this.rootLayout.addView(this.buttonRow);
       // The EditText starts with the real value, not the masked text. updateInputType must come
       // after rootLayout exists, because its hints are added to rootLayout.
       this.inputEditText.setText(this.value);
       this.updateInputType();
    }
    public void showHint(String message) {
       // rootLayout must already exist. The hint view is added once per layout and only its text
       // changes on later calls.
       if(this.hintView == null) {
          this.hintView = new TextView(this.appContext);
          this.hintView.setTextColor(-1);
          this.hintView.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
          this.hintView.setText(message);
          this.rootLayout.addView(this.hintView);
       } else {
          this.hintView.setText(message);
       } 
    } 
    public final void setValue(String value) {
       this.value = value;
       // displayBuffer must already exist, which readAttributes ensures. It is rebuilt only when
       // its content differs.
       if(!this.displayBuffer.toString().equals(value)) {
          this.displayBuffer = new StringBuffer(value);
       } 
    } 
    public final void setText(String text) {
       this.text = text;
       // In password mode the drawn text goes into passwordBuffer, and displayBuffer keeps the
       // real value.
       if(this.inputMode == 112) {
          this.passwordBuffer = new StringBuffer(text);
       } else {
          this.displayBuffer = new StringBuffer(text);
       } 
    } 
    public final boolean isEmpty() {
       // In password mode this tests the mask, which has the same length as the value.
       return this.text == null || this.text.length() == 0;
    }
    public void updateInputType() {
       // Before buildLayout there is no EditText, so this does nothing.
       if(this.inputEditText == null) {
          return;
       } 
       // Setting plain text first gives any mode not listed below, such as 115, a text keyboard
       // with no hint.
       this.inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
       if(this.inputMode == 97 || this.inputMode == 99) {
          this.inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
       } else if(this.inputMode == 101) {
          this.inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
          this.showHint("请输入数字和字母.");
       } else if(this.inputMode == 110) {
          this.inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
          this.showHint("请输入0-9数字.");
       } else if(this.inputMode == 112) {
          this.inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
          this.showHint("请输入数字和字母.");
       } else if(this.inputMode == 116) {
          this.inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
       } 
    } 
 }
