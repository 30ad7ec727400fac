/*
 * Models one form of a markup-driven UI and runs it. readAttributes reads the form's attributes
 * and then its nested form, s, tag, frameset and win elements, and finishes by calling setPosition
 * to work out the inner content rectangle. Each frame, updateScroll eases pending scroll into
 * scrollOffset and calls draw, which picks a paint method by type; those methods lay out the
 * root's children and record contentHeight. onKey, onTap and dragScroll move root.focusItem and
 * scrollOffset. Scripts such as open, close, run and the soft-key actions are appended to the
 * Action from getMessageBar. The root field points to this form unless attachTo redirects it, so
 * focus and scripts can live on another form.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public class UiComponent extends ContainerElement  implements Clickable, Scrollable, Parsable {
   /**
    * Set by setPosition to posY + defaultHeight + padY. updateScroll never lets scrollOffset go
    * above this value.
    */
   public int bottomY;
   public String marginLeft;
   public String marginRight;
   /**
    * Back-link set by addChild. getOutermostForm and getTopLevel follow it.
    */
   public UiComponent parentForm;
   /**
    * Selects the paint method in draw. The "mtl" attribute sets 1, "w" or "h" without a tooltip
    * set 4, type "any" sets 2, and "fs" sets any value directly. 0 and unknown values fall to
    * paintBox.
    */
   public byte type;
   public String title2;
   public String toolTip;
   public int imageId;
   /**
    * Only read and written through root, so forms attached with attachTo share one focused widget.
    */
   public Widget focusItem;
   public ScrollBox layout;
   /**
    * Vertical origin handed to the layout as box.itemY. It equals right when the content is at the
    * top and right - (contentHeight - innerH) when scrolled fully down. Smaller values show
    * content further down.
    */
   public int scrollOffset;
   /**
    * While true, updateScroll re-appends runTarget on every frame. clearSelection resets it.
    */
   public boolean running;
   public String linkCommand;
   /**
    * Created lazily by getMessageBar, or replaced by an "s" element while parsing. Every script
    * this class runs is appended to it.
    */
   public Action softKeyBar;
   public StringBuffer objectBuffer;
   public String runTarget;
   /**
    * Thumb offset below right, written by paintScrollBar. The value -1 means no bar has been
    * painted yet, and onTap then skips scroll-bar paging.
    */
   public int scrollBarHeight;
   /**
    * Thumb length written by paintScrollBar. getScrollBarHit uses it together with
    * scrollBarHeight.
    */
   public int scrollThumbHeight;
   /**
    * Height of the laid-out content, recomputed by each paint method as the layout's final itemY +
    * marginTop - scrollOffset.
    */
   public int contentHeight;
   /**
    * y of the last tap, stored by onTap for dragScroll. -1 means no tap has been recorded.
    */
   public int lastY;
   /**
    * Makes updateScroll run openScript once, on the next frame. Set by the "open" attribute,
    * showPopup and attachTo.
    */
   public boolean needsOpen;
   public String openScript;
   public String closeScript;
   public long lastTime;
   /**
    * Form whose focusItem, formType, scripts and child elements are used for input and painting.
    */
   public UiComponent root;
   public ButtonList tagHandler;
   public String leftSoftKey;
   public String rightSoftKey;
   public String onLeft;
   public String onRight;
   public String formType;
   /**
    * From the "scrollbar" attribute. When it is 0, dragScroll does nothing.
    */
   public int scrollable;
   public FrameSet frameSet;
   public Frame2 windowBar;
   public short scrollDelta;
   /**
    * Scroll amount still to apply. updateScroll consumes it in steps. Positive values move the
    * content up.
    */
   public volatile short pendingScroll;
   public String placement;
   public int scrollStep;
   /**
    * Recomputed in every updateScroll call. These two flags gate whether positive or negative
    * pendingScroll is consumed.
    */
   public boolean canScrollUp;
   public boolean canScrollDown;
   public Clock pageManager;
   public ObjectVector children;
   /**
    * Feeds the vertical offsets in paintSheet and the static computation of defaultHeight.
    */
   public static byte defaultIconId = 47;
   /**
    * Shared by all forms. While false, onTap returns at once. Parsing an "sm" form clears it.
    */
   public static boolean scriptEnabled = true;
   /**
    * Height reserved for the soft-key row, returned by getButtonHeight. updateScroll also uses it
    * as slack in its canScrollUp test.
    */
   public static short padding = 140;
   /**
    * Reference width for percentage "w" values, and the cap on type-4 widths in readAttributes.
    */
   public static int baseWidth = 705;
   public static int baseHeight;
   /**
    * Height of a text title: setPosition indents the content by it, and once scrollOffset passes
    * it updateScroll stops consuming negative pendingScroll.
    */
   public static short defaultHeight;

   /**
    * Most fields are assigned twice. The later assignments are the ones that stick, for example
    * formType "", an empty children vector, scrollOffset -32768 and the -1 scroll-bar markers.
    */
   public UiComponent() {
      this.marginLeft = null;
      this.marginRight = null;
      this.parentForm = null;
      this.type = 0;
      this.placement = null;
      this.formType = null;
      this.pageManager = null;
      this.children = null;
      this.title2 = null;
      this.toolTip = null;
      this.imageId = -1;
      this.focusItem = null;
      this.layout = null;
      this.scrollOffset = 0;
      this.running = false;
      this.linkCommand = null;
      this.softKeyBar = null;
      this.objectBuffer = null;
      this.runTarget = null;
      this.scrollBarHeight = 0;
      this.scrollThumbHeight = 0;
      this.contentHeight = 0;
      this.lastY = 0;
      this.needsOpen = false;
      this.openScript = null;
      this.closeScript = null;
      this.lastTime = 0L;
      this.root = this;
      this.tagHandler = null;
      this.leftSoftKey = null;
      this.rightSoftKey = null;
      this.onLeft = null;
      this.onRight = null;
      this.scrollable = 1;
      this.frameSet = null;
      this.windowBar = null;
      this.scrollDelta = 0;
      this.pendingScroll = 0;
      this.scrollStep = ScrollBox.lineSpaceB;
      this.canScrollUp = true;
      this.canScrollDown = true;
      // Left non-null so that hasButtons and isSoftKeyMode can call equals on it without a null
      // check.
      this.formType = "";
      this.children = new ObjectVector(0);
      this.layout = new ScrollBox();
      // Placeholder until setPosition moves the offset to the content top.
      this.scrollOffset = -32768;
      this.linkCommand = null;
      this.objectBuffer = new StringBuffer();
      // align is later handed to the border sprite as its count, and to drawWidgetBackground in
      // paintContent.
      this.align = -1;
      this.scrollBarHeight = -1;
      this.scrollThumbHeight = -1;
      this.lastY = -1;
      this.lastTime = 0L;
      this.marginRight = null;
      this.marginLeft = null;
      this.padX = 2;
      this.padY = 0;
   }

   /**
    * Nested forms are built with this constructor during parsing, so each child shares its
    * parent's page manager.
    */
   public UiComponent(Clock pageManager) {
      this();
      this.setPageManager(pageManager);
   }

   /**
    * Besides toggling tap handling for every form, it resets the static baseHeight to 0.
    */
   public static void setScriptEnabled(boolean enabled) {
      scriptEnabled = enabled;
      baseHeight = 0;
   }

   /**
    * Checks the two bottom-corner zones drawn by paintSoftKeyIcons. Each zone is half of icon 47
    * wide plus 8 px, and icon height plus 6 px tall. For an 80x40 icon on a 480x800 view, the left
    * zone is x < 48 and y > 754. Returns 0 for left, 1 for right and -1 for neither.
    */
   public final byte getSoftKeyHit(int x, int y) {
      Image icon = Game.getIcon(47);
      int halfWidth = icon.getWidth() / 2;
      int height = icon.getHeight();
      if(x < halfWidth + 8 && y > GameView.height - height - 6) {
         return 0;
      }

      if(x > GameView.width - 8 - halfWidth && y > GameView.height - height - 6) {
         return 1;
      }

      return -1;
   }

   /**
    * The hit column is the last 23 px of the form's width. Returns 0 for the thumb, 1 for the
    * track between right + 4 and the thumb top, 2 for the track below the thumb down to right +
    * innerH, and -1 otherwise. The results only mean something after paintScrollBar has filled in
    * scrollBarHeight and scrollThumbHeight.
    */
   public final int getScrollBarHit(int x, int y) {
      int hit;
      if(x > this.posX + this.widthHint - 3 - 20 && y > this.right + 4 + this.scrollBarHeight && x < this.posX + this.widthHint && y < this.right + 4 + this.scrollBarHeight + this.scrollThumbHeight) {
         hit = 0;
      } else if(x > this.posX + this.widthHint - 3 - 20 && x < this.posX + this.widthHint && y > this.right + 4 && y < this.right + 4 + this.scrollBarHeight) {
         hit = 1;
      } else if(x > this.posX + this.widthHint - 3 - 20 && x < this.posX + this.widthHint && y > this.right + 4 + this.scrollBarHeight + this.scrollThumbHeight && y < this.right + this.innerH) {
         hit = 2;
      } else {
         hit = -1;
      }

      return hit;
   }

   /**
    * Depth-first search that checks this form before its children, in insertion order, and
    * compares tags without regard to case. The first match wins.
    */
   public UiComponent findByName(String name) {
      UiComponent found;
      if(this.tag != null && this.tag.toLowerCase().equals(name.toLowerCase())) {
         found = this;
      } else {
         int count = this.children.size();
         int index = 0;

         while(true) {
            if(index >= count) {
               found = null;
               break;
            }

            UiComponent child = ((UiComponent)this.children.elementAt(index)).findByName(name);
            if(child != null) {
               found = child;
               break;
            }

            ++index;
         }
      }

      return found;
   }

   /**
    * Creates the shared Action with placeholder text " " on first use. Every later script is
    * appended to this same object.
    */
   public final Action getMessageBar() {
      if(this.softKeyBar == null) {
         this.softKeyBar = new Action();
         this.softKeyBar.setText(" ");
         this.softKeyBar.setListener(new Listener(this));
      }

      return this.softKeyBar;
   }

   /**
    * Handles one key. Forms of type "sm" ignore keys. A focused tag handler receives every key.
    * Keys below 0 only set up initial focus. Key 1 runs the left action. Keys 2 and 4 hand focus
    * to the tag handler or run the right action. Keys 19-22 move focus or scroll. Any other key is
    * matched against link shortcuts or forwarded to the focused item. In a form of type "any", any
    * key from 0 up closes the form.
    */
   @Override
   public final void onKey(int key) {
      String rootType = this.root.formType;
      if(rootType != null && rootType.equals("sm")) {
         return;
      }

      // A tag handler that holds focus takes all keys, including navigation, until something else
      // moves focus.
      if(this.getTopLevel().tagHandler != null && this.root.focusItem == this.getTopLevel().tagHandler) {
         this.getTopLevel().tagHandler.onKey(key);
         return;
      }

      Widget target = null;
      // The first key event on a form with no focus selects its first link, whatever the key is.
      if(this.root.focusItem == null) {
         ObjectVector initialLinks = ContainerElement.collectLinks(this.root, null);
         if(initialLinks.size() > 0) {
            this.root.focusItem = (Widget)initialLinks.firstElement();
            this.lastTime = Clock.currentTime;
         }
      }

      // Applies only when the form has no links to focus. The tag handler takes focus if it
      // accepts this form's tag.
      if(this.root.focusItem == null && this.getTopLevel().tagHandler != null && this.getTopLevel().tagHandler.selectByName(this.tag)) {
         this.root.focusItem = this.getTopLevel().tagHandler;
         return;
      }

      if(key > -1) {
         rootType = this.root.formType;
         if(rootType != null && rootType.equals("any")) {
            this.goBack();
            this.pageManager.clearPressedKeys();
            return;
         }

         // Keys 2 and 4 skip all navigation and land in the final branch, near the end of this
         // method.
         if(key != 2 && key != 4) {
            if(key == 1) {
               this.activateLeft();
               return;
            }

            Widget focus = this.root.focusItem;
            // A focused ButtonItem is always sent -1, so the actual key value is not passed to it.
            if(focus != null && focus instanceof ButtonItem) {
               focus.onKey(-1);
               return;
            }

            ObjectVector links = ContainerElement.collectLinks(this.root, null);
            ScrollBox box = this.layout;
            // Content height measured the same way as contentHeight in the paint methods. The
            // fully scrolled offset is right - (contentBottom - innerH); for example, with right
            // 100, contentBottom 900 and innerH 500 it is -300.
            int contentBottom = box.itemY + box.marginTop - this.scrollOffset;
            // navigation key codes 19-22 map to directions 0-3
            int direction;
            if(key == 19) {
               direction = 0;
            } else if(key == 20) {
               direction = 1;
            } else if(key == 21) {
               direction = 2;
            } else if(key == 22) {
               direction = 3;
            } else {
               direction = -1;
            }

            // A MenuCell with a command handles left itself, and one with an offLabel handles
            // right itself.
            if(this.root.focusItem != null && this.root.focusItem instanceof MenuCell && (((MenuCell)this.root.focusItem).command != null && direction == 2 || ((MenuCell)this.root.focusItem).offLabel != null && direction == 3)) {
               this.root.focusItem.onKey(key);
               return;
            }

            // Routing: down (1) and right (3) go to the next-link block. Up (0), and left (2) on
            // anything but a TextInputField, go to the previous-link block. Other keys, and left
            // on a text field, take the shortcut path below.
            if(direction != 1 && direction != 3) {
               if(direction != 0) {
                  Widget current = this.root.focusItem;
                  if(current instanceof TextInputField || direction != 2) {
                     if(current == null) {
                        return;
                     }

                     // getChar gives -1 when no character key is pending, which skips shortcut
                     // matching.
                     int keyCode = this.pageManager.getChar();
                     if(keyCode != -1) {
                        for(int i = 0; i < links.size(); ++i) {
                           Widget link = (Widget)links.elementAt(i);
                           if(link.getChar() != '\0') {
                              // match the item's shortcut character against the pressed key
                              int shortcut = link.getChar() - 48;
                              // Subtracting 48 turns '0'-'9' into 0-9. Shortcut '0' also answers
                              // to key 10, '#' (-13) to key 18 and '*' (-6) to key 17. Each
                              // matching link is activated, and the last one keeps focus.
                              if(shortcut == keyCode || shortcut == 0 && keyCode == 10 || shortcut == -13 && keyCode == 18 || shortcut == -6 && keyCode == 17) {
                                 this.root.focusItem = link;
                                 link.activate();
                                 // Scrolls the chosen link into view. Above the top, the offset
                                 // grows by the gap. Below the bottom, it shrinks by the overshoot
                                 // plus one line.
                                 if(link.posY < this.right) {
                                    this.scrollOffset += this.right - link.posY;
                                 }

                                 if(link.posY > this.right + this.innerH) {
                                    this.scrollOffset -= link.posY - (this.right + this.innerH) + ScrollBox.lineSpaceB;
                                 }

                                 this.pageManager.clearPressedKeys();
                              }
                           }
                        }
                     }

                     // Only the form that belongs to the page manager's current top-level root
                     // forwards the key. It does so only when the focused item lies inside the
                     // visible band right .. right + innerH.
                     if(this.pageManager.getTopLevel() != null && this.pageManager.getTopLevel().root == this.root) {
                        Widget selected = this.root.focusItem;
                        if(selected != null && selected.posY >= this.right && selected.posY <= this.right + this.innerH) {
                           selected.onKey(key);
                           this.pageManager.clearPressedKeys();
                        }
                     }

                     return;
                  }
               }

               // Moving up from the first link moves focus to the tag handler, if it accepts this
               // form's tag.
               if(direction == 0 && links.indexOf(this.root.focusItem) == 0 && this.root.getTopLevel().tagHandler != null && this.getTopLevel().tagHandler.selectByName(this.tag)) {
                  this.root.focusItem = this.root.getTopLevel().tagHandler;
                  return;
               }

               // With no focus, indexOf returns -1, so the index becomes -2 and the wrap or scroll
               // branches below run.
               int previousIndex = links.indexOf(this.root.focusItem) - 1;
               if(previousIndex >= 0) {
                  Widget current = this.root.focusItem;
                  if(current != null) {
                     // findChild is asked first for a neighbour in this direction. When it finds
                     // none, going up picks the nearest earlier link on a different row (different
                     // posY), and otherwise the link just before.
                     target = current.findChild(current, (byte)direction);
                  }

                  if(target == null && direction == 0) {
                     for(int i = previousIndex; i >= 0; --i) {
                        Widget candidate = (Widget)links.elementAt(i);
                        if(candidate.posY != this.root.focusItem.posY) {
                           target = candidate;
                           break;
                        }
                     }
                  }

                  if(target == null) {
                     target = (Widget)links.elementAt(previousIndex);
                  }

                  // Focus moves only if the target's top is at or below the view top. Otherwise
                  // the content scrolls one line toward the top, clamped at right.
                  if(target.posY >= this.right) {
                     this.root.focusItem = target;
                     this.lastTime = Clock.currentTime;
                  } else if((this.scrollOffset += ScrollBox.lineSpaceB) > this.right) {
                     this.scrollOffset = this.right;
                  }
               } else if(this.scrollOffset == this.right && links.size() > 0) {
                  this.root.focusItem = (Widget)links.elementAt(links.size() - 1);
                  this.lastTime = Clock.currentTime;
                  this.scrollOffset = this.right - (contentBottom - this.innerH);
               } else if((this.scrollOffset += ScrollBox.lineSpaceB) > this.right) {
                  this.scrollOffset = this.right;
               }

               // Content shorter than the view always stays pinned to the top.
               if(contentBottom < this.innerH) {
                  this.scrollOffset = this.right;
               }

               // After each move, the label script of the newly focused item is run.
               if(this.root.focusItem != null && this.root.focusItem.label != null) {
                  this.getMessageBar().appendText(this.root.focusItem.label);
               }

               return;
            }

            // With no focus, indexOf gives -1, so the search starts from the first link.
            int nextIndex = links.indexOf(this.root.focusItem) + 1;
            if(nextIndex < links.size()) {
               Widget current = this.root.focusItem;
               if(current != null) {
                  target = current.findChild(current, (byte)direction);
               }

               if(target == null && direction == 1) {
                  for(int i = nextIndex; i < links.size(); ++i) {
                     Widget candidate = (Widget)links.elementAt(i);
                     if(candidate.posY != this.root.focusItem.posY) {
                        target = candidate;
                        break;
                     }
                  }
               }

               if(target == null) {
                  target = (Widget)links.elementAt(nextIndex);
               }

               // Focus moves only if the target's top plus marginTop + 6 fits above the view
               // bottom. Otherwise the content scrolls down one line, snapping to the bottom
               // offset once the remaining content fits.
               int viewBottom = this.right + this.innerH;
               if(target.posY + box.marginTop + 6 <= viewBottom) {
                  this.root.focusItem = target;
                  this.lastTime = Clock.currentTime;
               } else {
                  this.scrollOffset -= ScrollBox.lineSpaceB;
                  if(box.itemY - ScrollBox.lineSpaceB + box.marginTop <= viewBottom) {
                     this.scrollOffset = this.right - (contentBottom - this.innerH);
                  }
               }
            } else if(this.scrollOffset != this.right - (contentBottom - this.innerH) && contentBottom >= this.innerH || links.size() <= 0) {
               this.scrollOffset -= ScrollBox.lineSpaceB;
               if(this.layout.itemY - ScrollBox.lineSpaceB + this.layout.marginTop <= this.right + this.innerH) {
                  this.scrollOffset = this.right - (contentBottom - this.innerH);
               }
            } else {
               this.root.focusItem = (Widget)links.firstElement();
               this.lastTime = Clock.currentTime;
               this.scrollOffset = this.right;
            }

            if(contentBottom < this.innerH) {
               this.scrollOffset = this.right;
            }

            if(this.root.focusItem != null && this.root.focusItem.label != null) {
               this.getMessageBar().appendText(this.root.focusItem.label);
            }

            return;
         }

         // Keys 2 and 4 are handled here.
         if(this.getTopLevel().tagHandler != null && this.getTopLevel().tagHandler.selectByName(this.tag)) {
            this.root.focusItem = this.getTopLevel().tagHandler;
         } else {
            this.activateRight();
         }
      }
   }

   /**
    * Handles a tap. Taps are ignored while scriptEnabled is false and on "sm" forms. Forms of type
    * "any", or a HitRegion result of 1, close the form. A result of 2 skips straight to clearing
    * the page manager's selection. Otherwise soft keys, the tag handler, links, flagged menu
    * cells, scroll-bar paging and edge zones are tried in that order, and many of them return
    * before the final clearSelection.
    */
   @Override
   public final void onTap(int x, int y) {
      try {
         if(!scriptEnabled) {
            return;
         }

         String rootType = this.root.formType;
         if(rootType != null && rootType.equals("sm")) {
            return;
         }

         rootType = this.root.formType;
         int hit;
         // hitTest only runs for forms whose type is not "any", because of short-circuit
         // evaluation.
         if((rootType == null || !rootType.equals("any")) && (hit = HitRegion.hitTest(x, y)) != 1) {
            if(hit != 2) {
               ObjectVector links = ContainerElement.collectLinks(this.root, null);
               // As in onKey, the first tap gives focus to the first link. lastTime is refreshed
               // only when that link is a MenuCell.
               if(this.root.focusItem == null && links.size() > 0) {
                  this.root.focusItem = (Widget)links.firstElement();
                  if(this.root.focusItem instanceof MenuCell) {
                     this.lastTime = Clock.currentTime;
                  }
               }

               // Soft-key corners take priority over links when the root is in soft-key mode.
               if(this.root.isSoftKeyMode()) {
                  if(this.getSoftKeyHit(x, y) == 0) {
                     this.root.activateLeft();
                     return;
                  }

                  if(this.getSoftKeyHit(x, y) == 1) {
                     this.root.activateRight();
                     return;
                  }
               }

               if(this.tagHandler != null && this.tagHandler.canHandle(x, y)) {
                  return;
               }

               Widget touched = null;
               int index;
               // Looks for the first interactive link under the point. If the loop ends with index
               // == links.size(), nothing matched and the value left in touched is ignored.
               for(index = 0; index < links.size(); ++index) {
                  touched = (Widget)links.elementAt(index);
                  if(touched.canHandle(x, y) && (touched instanceof TextInputField || touched instanceof MenuCell || touched instanceof LinkElement || touched instanceof DropdownElement || touched instanceof ButtonItem)) {
                     this.lastTime = Clock.currentTime;
                     break;
                  }
               }

               if(index < links.size()) {
                  // A tap on the item that already has focus is forwarded to it. A tap on another
                  // item only moves focus. Both cases run the item's label script.
                  if(this.root.focusItem != null && touched == this.root.focusItem) {
                     this.root.focusItem.onTap(x, y);
                     this.root.focusItem = touched;
                     if(touched != null && touched.label != null) {
                        this.getMessageBar().appendText(this.root.focusItem.label);
                     }
                  } else {
                     this.root.focusItem = touched;
                     if(touched != null && touched.label != null) {
                        this.getMessageBar().appendText(this.root.focusItem.label);
                     }
                  }
               }

               // Flagged MenuCells are tested separately. The first one containing the point takes
               // focus and runs its onLabel script.
               ObjectVector flagged = ContainerElement.collectFlagged(this.root, null);

               for(int i = 0; i < flagged.size(); ++i) {
                  Widget item = (Widget)flagged.elementAt(i);
                  if(item instanceof MenuCell && ((MenuCell)item).containsPoint(x, y)) {
                     if(((MenuCell)item).onLabel != null) {
                        this.getMessageBar().appendText(((MenuCell)item).onLabel);
                     }

                     this.root.focusItem = item;
                     break;
                  }
               }

               this.lastY = y;
               // Tapping the track pages the content by the distance from the tap to the thumb
               // edge. With right 100, scrollBarHeight 50 and a tap at y 120, the thumb top is
               // 154, so the offset grows by 34. It is clamped at the top (right) or at the bottom
               // offset.
               if(this.scrollBarHeight != -1) {
                  if(this.getScrollBarHit(x, y) == 1) {
                     if((this.scrollOffset += this.right + 4 + this.scrollBarHeight - y) >= this.right) {
                        this.scrollOffset = this.right;
                     }

                     return;
                  }

                  if(this.getScrollBarHit(x, y) == 2) {
                     if((this.scrollOffset -= y - (this.right + 4 + this.scrollBarHeight + this.scrollThumbHeight)) <= this.right - (this.contentHeight - this.innerH)) {
                        this.scrollOffset = this.right - (this.contentHeight - this.innerH);
                     }

                     return;
                  }
               }

               // On views wider than 330 px, icon-sized corners act as soft keys. Two 72x63 zones
               // next to the content send keys 21 and 22 to the tag handler. Narrower views use
               // fixed 60x60 corners and always return before the selection is cleared.
               if(GameView.width > 330) {
                  Image icon = Game.getIcon(47);
                  int halfWidth = icon.getWidth() / 2;
                  int iconHeight = icon.getHeight();
                  if(x < halfWidth + 8 && x > 0 && y < GameView.height && y > GameView.height - iconHeight - 6) {
                     this.root.activateLeft();
                  } else if(x < GameView.width && x > GameView.width - 8 - halfWidth && y < GameView.height && y > GameView.height - iconHeight - 6) {
                     this.root.activateRight();
                  } else if(this.tagHandler != null) {
                     if(this.bottom - 69 < x && x < this.bottom - 69 + 72 && y > this.right - 20 && y < this.right - 20 + 63) {
                        this.tagHandler.onKey(21);
                     } else if(this.bottom + 623 < x && x < this.bottom + 623 + 72 && y > this.right - 20 && y < this.right - 20 + 63) {
                        this.tagHandler.onKey(22);
                     } else {
                        return;
                     }
                  } else {
                     return;
                  }
               } else {
                  if(x < 60 && x > 0 && y < GameView.height && y > GameView.height - 60) {
                     this.root.activateLeft();
                     return;
                  }

                  if(x < GameView.width && x > GameView.width - 60 && y < GameView.height && y > GameView.height - 60) {
                     this.root.activateRight();
                  }

                  return;
               }
            }
         } else {
            this.goBack();
         }
      } catch (Throwable e) {
         throw e;
      }

      this.pageManager.clearSelection();
   }

   /**
    * Without a page manager, the event is dropped.
    */
   public final void forwardEvent(Widget widget, String event) {
      if(this.pageManager != null) {
         this.pageManager.forwardEvent(widget, event);
      }
   }

   /**
    * Positions a popup and gives it to the page manager. With "fw" it sits 10 px right of and
    * below the focus item; if it would pass Clock.baseWidth, it moves left so its right edge is at
    * focus.posX + 10. With "ddl" it drops below the focused item, 1 px inset and 2 px narrower.
    * Any other placement keeps the popup's own position.
    */
   public final void showPopup(UiComponent popup) {
      if(popup != null) {
         popup.needsOpen = true;
         Widget focus;
         if(popup.placement != null && popup.placement.equals("fw") && (focus = this.root.focusItem) != null) {
            int popupX = focus.posX + 10;
            int shiftedX = popupX - popup.widthHint;
            int popupY = focus.posY + 10;
            // Lowest allowed top, keeping the popup 23 px above the bottom. For example, with
            // focus at (600, 300), a 200-wide popup and baseWidth 705: 610 + 200 > 705, so x
            // becomes 410.
            int maxY = Clock.baseHeight - 16 - 7 - popup.heightHint;
            if(popup.widthHint + popupX > Clock.baseWidth) {
               popupX = shiftedX;
            }

            if(popupY >= maxY) {
               popupY = maxY;
            }

            popup.setPosition(popupX < 0 ? 0 : popupX, popupY < 0 ? 0 : popupY);
         } else if(popup.placement != null && popup.placement.equals("ddl")) {
            Widget anchor = this.root.focusItem;
            if(anchor != null) {
               int popupX = anchor.posX + 1;
               int popupY = anchor.posY + anchor.heightHint;
               popup.widthHint = anchor.widthHint - 2;
               popup.setPosition(popupX, popupY);
            }
         }

         this.pageManager.addChild(popup);
      }
   }

   public final void setPageManager(Clock pageManager) {
      this.pageManager = pageManager;
   }

   /**
    * Per-frame step. It eases pendingScroll into scrollOffset, runs pending open and run scripts,
    * updates the scroll limits and paints. The step is half of pendingScroll, or all of it when
    * below 32. For 100 the steps go 50, then 25, and then the remaining 25 is dropped because it
    * is not larger than the step. A negative value equals its own step, so it is applied in full
    * in one frame when canScrollDown allows.
    */
   public final void updateScroll(GraphicsContext g) {
      this.scrollStep = this.pendingScroll / 2;
      this.scrollStep = this.pendingScroll < 32 ? (int)this.pendingScroll : this.scrollStep;
      if(Math.abs(this.pendingScroll) > this.scrollStep) {
         if(this.canScrollUp && this.pendingScroll > 0) {
            this.scrollOffset -= this.scrollStep;
            this.pendingScroll = (short)(this.pendingScroll - this.scrollStep);
         } else if(this.canScrollDown && this.pendingScroll < 0) {
            this.scrollOffset += this.scrollStep * -1;
            this.pendingScroll = (short)(this.pendingScroll + this.scrollStep * -1);
         }
      } else {
         this.pendingScroll = 0;
      }

      if(this.scrollOffset > this.bottomY) {
         this.scrollOffset = this.bottomY;
      }

      // The open script runs once per open, since needsOpen is cleared first.
      if(this.root.needsOpen && this.root.openScript != null) {
         this.root.needsOpen = false;
         this.root.getMessageBar().appendText(this.root.openScript);
      }

      ScrollBox box = this.layout;
      // The layout starts at the content's left edge (bottom) and at the current scroll origin.
      box.offsetX = this.bottom;
      box.itemY = this.scrollOffset;
      // Stops upward scrolling once the scrolled distance plus the view, padding and 8 px exceeds
      // the measured content height. This test only applies after a paint has measured the
      // content.
      if(this.contentHeight > 0 && Math.abs(box.itemY) + this.innerH + padding + 8 > this.contentHeight) {
         this.canScrollUp = false;
      } else {
         this.canScrollUp = true;
      }

      if(this.scrollOffset > defaultHeight) {
         this.canScrollDown = false;
      } else {
         this.canScrollDown = true;
      }

      box = this.layout;
      box.viewHeight = this.innerH;
      box.viewTop = this.right;
      this.draw(g, box);
      // This runs every frame while running stays true, not once.
      if(this.root.runTarget != null && this.root.running) {
         this.root.getMessageBar().appendText(this.root.runTarget);
      }

   }

   public final UiComponent getOutermostForm() {
      // Follows parentForm links to the outermost form.
      return this.parentForm != null ? this.parentForm.getOutermostForm() : this;
   }

   /**
    * Searches the whole tree from the outermost form, not just this form's subtree.
    */
   public final UiComponent findFromRoot(String name) {
      return this.getOutermostForm().findByName(name);
   }

   /**
    * HitRegion is cleared first so tap regions come only from this frame's paint. Type 5 forces a
    * 200 px width before painting as content.
    */
   @Override
   public ScrollBox draw(GraphicsContext g, ScrollBox box) {
      HitRegion.clear();
      switch(this.type) {
      case 1:
         return this.paintFrame(g, box);
      case 2:
         return this.paintInfoBox(g, box);
      case 3:
         return this.paintSheet(g, box);
      case 4:
         return this.paintPanel(g, box);
      case 5:
         this.widthHint = 200;
         this.innerW = 200;
         return this.paintContent(g, box);
      case 6:
         return this.paintPlain(g, box);
      default:
         return this.paintBox(g, box);
      }
   }

   /**
    * Moves the offset by the finger's travel since lastY and keeps it between the top (right) and
    * the fully scrolled offset.
    */
   public final void dragScroll(int x, int y) {
      if(this.scrollable != 0) {
         // Drags only while the pointer state is 3 and a previous y was recorded by onTap. The
         // offset follows the finger and is clamped between top and bottom.
         if(this.lastY != -1 && GameView.getPointState() == 3) {
            this.scrollOffset = this.scrollOffset - (this.lastY - y);
            if(this.scrollOffset >= this.right) {
               this.scrollOffset = this.right;
            } else if(this.scrollOffset <= this.right - (this.contentHeight - this.innerH)) {
               this.scrollOffset = this.right - (this.contentHeight - this.innerH);
            }
         }

      }
   }

   /**
    * Parses the form's attributes, then sizes and places it, then reads child elements until this
    * form's closing tag. Plain "w" and "h" values under 150 are multiplied by 4. Percentages use
    * baseWidth for "w" and the Clock sizes for the others. For example, "50%" gives 352 and "100"
    * gives 400. A missing x or y stays -32768, which later means centred. Attribute order matters:
    * "mtl" must come before "w" and "h" to keep type 1 and the 226 px minimum height.
    */
   @Override
   public void readAttributes(Tokenizer parser) {
      this.tagDepth = parser.depth;
      int count = parser.count;
      int formX = 0;
      int x = -32768;
      int y = -32768;

      for(int i = 0; i < count; ++i) {
         String name = parser.getAttributeName(i);
         String value = parser.getAttributeValue(i);
         if(name.equals("nm")) {
            this.tag = value;
         } else if(name.equals("tl")) {
            this.title2 = value;
         } else if(name.equals("mtl")) {
            this.toolTip = value;
            this.type = 1;
         } else if(name.equals("pic")) {
            this.imageId = Integer.parseInt(value);
         } else if(name.equals("w")) {
            if(value.indexOf('%') >= 0) {
               String trimmed = value.trim();
               this.widthHint = Short.parseShort(trimmed.substring(0, trimmed.length() - 1)) * baseWidth / 100;
            } else {
               this.widthHint = Short.parseShort(value);
               if(this.widthHint < 150) {
                  this.widthHint = this.widthHint * 4;
               }
            }

            if(this.toolTip == null) {
               this.type = 4;
               int width = this.widthHint;
               if(width > baseWidth) {
                  width = baseWidth;
               }

               this.widthHint = width;
            }
         } else if(name.equals("h")) {
            if(value.indexOf('%') >= 0) {
               String trimmed = value.trim();
               this.heightHint = Short.parseShort(trimmed.substring(0, trimmed.length() - 1)) * Clock.baseHeight / 100;
            } else {
               this.heightHint = Short.parseShort(value);
               if(this.heightHint < 150) {
                  this.heightHint = this.heightHint * 4;
               }
            }

            if(this.toolTip != null) {
               int height = this.heightHint;
               if(height <= 226) {
                  height = 226;
               }

               this.heightHint = height;
            } else {
               this.type = 4;
            }
         } else if(name.equals("x")) {
            if(value.indexOf('%') >= 0) {
               String trimmed = value.trim();
               x = Short.parseShort(trimmed.substring(0, trimmed.length() - 1)) * Clock.baseWidth / 100;
            } else {
               x = Short.parseShort(value);
            }
         } else if(name.equals("y")) {
            if(value.indexOf('%') >= 0) {
               String trimmed = value.trim();
               y = Short.parseShort(trimmed.substring(0, trimmed.length() - 1)) * Clock.baseHeight / 100;
            } else {
               y = Short.parseShort(value);
            }
         } else if(name.equals("pl")) {
            this.placement = value;
         } else if(name.equals("run")) {
            this.runTarget = value;
            this.running = true;
         } else if(name.equals("ob")) {
            this.objectBuffer.append(value);
         } else if(name.equals("lc")) {
            this.linkCommand = value;
         } else if(name.equals("type")) {
            this.formType = value;
            if("any".equals(value)) {
               this.type = 2;
            }
         } else if(name.equals("open")) {
            this.openScript = value;
            this.needsOpen = true;
         } else if(name.equals("close")) {
            this.closeScript = value;
         } else if(name.equals("bt")) {
            // "bt" sets align, and "c" is read as hexadecimal into index.
            this.align = Byte.parseByte(value);
         } else if(name.equals("c")) {
            this.index = Integer.parseInt(value, 16);
         } else if(name.equals("text")) {
            this.content = value;
         } else if(name.equals("ol")) {
            this.onLeft = value;
         } else if(name.equals("or")) {
            this.onRight = value;
         } else if(name.equals("bl")) {
            this.leftSoftKey = value;
         } else if(name.equals("br")) {
            this.rightSoftKey = value;
         } else if(name.equals("mr")) {
            this.marginRight = value;
         } else if(name.equals("ml")) {
            this.marginLeft = value;
         } else if(name.equals("fs")) {
            this.type = (byte)Integer.parseInt(value);
         } else if(name.equals("scrollbar")) {
            this.scrollable = Integer.parseInt(value);
         }
      }

      // Every form gets a border sprite built from the game palette. Its count is set from align
      // once parsing ends.
      this.border = Sprite.create();
      this.border.setImage(Game.palette);
      this.border.setAlign((byte)1);
      String kind = this.formType;
      // An "sm" form becomes a one-line bar 80% of the Clock width, starting at 10%, and
      // vertically centred.
      if(kind != null && kind.equals("sm")) {
         x = Clock.baseWidth * 10 / 100;
         y = Clock.baseHeight - (ScrollBox.lineSpaceB + 4) >> 1;
         this.widthHint = Clock.baseWidth * 80 / 100;
         this.heightHint = ScrollBox.lineSpaceB + 4;
         // Clears the static flag for every form, so onTap ignores all taps until
         // setScriptEnabled(true) runs again.
         scriptEnabled = false;
      }

      // Width or height still holding the -32768 sentinel defaults to the full Clock size.
      if(this.widthHint == -32768) {
         this.widthHint = Clock.baseWidth;
      }

      if(this.heightHint == -32768) {
         this.heightHint = Clock.baseHeight;
      }

      try {
         if(x == -32768) {
            // Centring uses (base - size) >> 1; subtraction binds before the shift. For example,
            // (705 - 352) >> 1 = 176.
            x = Clock.baseWidth - this.widthHint >> 1;
         }

         if(y == -32768) {
            y = Clock.baseHeight - this.heightHint >> 1;
         }

         String placement = this.placement;
         // "ld" anchors the form to the bottom-left with a 2 px margin.
         if(placement != null && placement.equals("ld")) {
            y = Clock.baseHeight - this.heightHint - 2;
            x = 2;
         }

         // Forms that are not in soft-key mode and are larger than the Clock area shrink to 4 px
         // less and move to offset 2.
         if(!this.isSoftKeyMode()) {
            if(this.widthHint > Clock.baseWidth) {
               this.widthHint = Clock.baseWidth - 4;
               x = 2;
            }

            if(this.heightHint > Clock.baseHeight) {
               this.heightHint = Clock.baseHeight - 4;
               y = 2;
            }
         }

         // Type-0 forms ignore the computed x and size. In Game.mode 1 they fill the view at y 0.
         // Otherwise they take 90% by 70% of the view, centred horizontally at y 150.
         if(this.type == 0) {
            if(Game.mode == 1) {
               this.widthHint = GameView.width;
               this.heightHint = GameView.height;
               y = 0;
            } else {
               this.widthHint = (int)(GameView.width * 0.9D);
               this.heightHint = (int)(GameView.height * 0.7D);
               formX = (GameView.width - this.widthHint) / 2;
               y = 150;
            }
         } else {
            formX = x;
         }

         // Each child start tag is handled, and then require checks that its handler stopped on
         // the matching end tag. The loop stops only at the end of a "form" at this form's own
         // depth, so the end tags of nested forms do not end it.
         do {
            parser.next();
            String tagName = parser.name;
            this.parseText(parser);
            if(parser.eventType == XmlPullParser.START_TAG) {
               if(tagName.equals("form")) {
                  // The child is added before it parses, so its parentForm link already exists
                  // while it reads its own elements.
                  UiComponent child = new UiComponent(this.pageManager);
                  this.addChild(child);
                  child.readAttributes(parser);
               } else if(tagName.equals("s")) {
                  // Reads the element's text as a script and replaces any existing message bar
                  // with a new Action.
                  parser.next();
                  String script = parser.getText();
                  this.softKeyBar = new Action();
                  this.softKeyBar.setText(script);
                  this.softKeyBar.setListener(new Listener(this));
                  Widget.skipTo(parser, tagName);
               } else if(tagName.equals("tag")) {
                  this.tagHandler = new ButtonList(this);
                  this.tagHandler.readAttributes(parser);
               } else if(tagName.equals("frameset")) {
                  this.frameSet = new FrameSet(this);
                  this.frameSet.readAttributes(parser);
               } else if(tagName.equals("win")) {
                  this.windowBar = new Frame2();
                  this.windowBar.readAttributes(parser);
                  System.out.println("Window parse over!");
               } else {
                  this.parseTag(parser);
               }

               parser.require(XmlPullParser.END_TAG, null, tagName);
            }
         } while(parser.eventType != XmlPullParser.END_TAG || !parser.name.equals("form") || this.tagDepth != parser.depth);

         // Runs after the children are read because setPosition depends on the frameSet, windowBar
         // and tagHandler they may create.
         this.setPosition(formX, y);
         if(this.border != null) {
            this.border.setCount(this.align);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void addChild(UiComponent child) {
      this.children.addElement(child);
      // This back-link is what getOutermostForm and getTopLevel follow.
      child.parentForm = this;
   }

   /**
    * Draws one header, checked in order: a text title (with a special picture for "BITMAP"), then
    * a tooltip panel whose last flag depends on whether the form is of type "any", then an image.
    * The caller's font is restored afterwards.
    */
   public void paintTitle(GraphicsContext g) {
      FontCache previousFont = g.getTextStyle();
      g.setFontSize(40);
      String title = this.title2;
      if(title != null) {
         if(title.equals("BITMAP")) {
            PanelRenderer.drawSectSelectTitle(g);
         } else {
            if(!this.title2.equals("\u9009\u62e9\u4eba\u7269") && !this.title2.equals("\u767b\u9646\u754c\u9762") && !this.title2.equals("\u4fee\u6539\u5bc6\u7801")) {
               this.title2.equals("\u670d\u52a1\u5668\u5217\u8868");
            }

            int left = this.posX;
            MessageOverlay.drawOutlinedText(g, (this.widthHint >> 1) + left, this.posY + 20, this.title2, 10016752, 0, 17);
         }
      } else if(this.toolTip != null) {
         if("any".equals(this.formType)) {
            PanelRenderer.drawLabeledPanel(g, this.posX, this.posY + 20, this.widthHint, defaultHeight, this.toolTip, false);
         } else {
            PanelRenderer.drawLabeledPanel(g, this.posX, this.posY + 20, this.widthHint, defaultHeight, this.toolTip, true);
         }
      } else if(this.imageId != -1) {
         ResourceCache.reserve(this.imageId, this.posX, this.posY);
      }

      g.setTextStyle(previousFont);
   }

   public void setBackground(String script) {
      if(script != null) {
         this.getMessageBar().appendText(script);
      }

   }

   /**
    * Only text titles other than "BITMAP" indent the content. Tooltip and image headers get 0.
    */
   public int getIndent() {
      short indent = 0;
      if(this.title2 != null) {
         if(!this.title2.equals("BITMAP")) {
            indent = defaultHeight;
         }
      }

      return indent;
   }

   /**
    * Looks at most one level up: itself if it has a tag handler, otherwise its parent, otherwise
    * itself. It does not climb to the outermost form.
    */
   public final UiComponent getTopLevel() {
      UiComponent topLevel;
      if(this.tagHandler != null) {
         topLevel = this;
      } else if(this.parentForm != null) {
         topLevel = this.parentForm;
      } else {
         topLevel = this;
      }

      return topLevel;
   }

   /**
    * Unlike findByName, this checks direct children only and compares tags case-sensitively.
    */
   public final UiComponent getChildByName(String name) {
      for(int i = 0; i < this.children.size(); ++i) {
         UiComponent child = (UiComponent)this.children.elementAt(i);
         if(child.tag != null && child.tag.equals(name)) {
            return child;
         }
      }

      return null;
   }

   /**
    * Used for type 5. Draws the widget background, lays out the root's child elements from
    * scrollOffset, records contentHeight and adds the scroll bar and soft keys. Empty content with
    * no inner height is logged as a UI error and painting stops.
    */
   public ScrollBox paintContent(GraphicsContext g, ScrollBox box) {
      if(!this.visible) {
         return box;
      }

      g.clipTo(this.bottom, this.right, this.innerW, this.innerH);
      g.setClip(this.posX, this.posY, this.widthHint + 10, this.heightHint + 10);
      PanelRenderer.drawWidgetBackground(g, this, this.align, this.index, this.posX, this.posY, this.widthHint, this.heightHint);
      g.clipTo(0, 0, GameView.width, GameView.height);
      box.marginTop = 0;

      for(int i = 0; i < this.root.count; ++i) {
         box = this.root.getChild(i).layout(g, box);
      }

      g.setClip(this.posX, this.posY, this.widthHint, this.heightHint);
      if((this.contentHeight = box.itemY + box.marginTop - this.scrollOffset) == 0 && this.innerH <= 0) {
         Check.logMessage(true, "ui error!name:" + this.tag);
         Game.logger.report();
         return box;
      }

      if(this.isOverlay()) {
         this.paintScrollThumb(g);
      }

      if(this.needsScroll()) {
         this.paintScrollBar(g);
      }

      g.setClip(0, 0, Clock.baseWidth, Clock.baseHeight);
      if(this.hasButtons()) {
         this.paintSoftKeyIcons(g);
      }

      return box;
   }

   /**
    * Computes the content rectangle. bottom is the left edge and right is the top. Space is taken
    * off the top for the title, frameSet and windowBar, and off the bottom for buttons. For
    * example, posY 100 and heightHint 800 with a text title gives right 255 and innerH 645, or 505
    * with buttons. The scroll then resets to the top.
    */
   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
      this.maxH = this.posY;
      this.bottom = this.posX + this.padY;
      this.innerW = this.widthHint - this.padY * 2;
      this.right = this.posY;
      this.innerH = this.heightHint;
      this.bottomY = this.posY + defaultHeight + this.padY;
      if(this.hasLabel()) {
         this.right += this.getIndent();
         this.innerH -= this.getIndent();
      }

      if(this.hasButtons()) {
         this.innerH -= this.getButtonHeight();
      }

      if(this.frameSet != null) {
         this.frameSet.fitTo(this);
         int[] bounds = this.frameSet.getBounds();
         int freeWidth = this.widthHint - bounds[0];
         int frameTop = this.right;
         // The frameSet is centred horizontally within the form's width. Its adjusted height moves
         // the content top down.
         int frameLeft = this.posX + (freeWidth >> 1);
         this.frameSet.setPosition(frameLeft, frameTop);
         this.frameSet.adjustHeight();
         int[] adjusted = this.frameSet.getBounds();
         this.right += adjusted[1];
         this.innerH -= adjusted[1];
      }

      if(this.windowBar != null) {
         this.windowBar.layout(this);
         this.windowBar.setTop(this.right);
         Frame2 bar = this.windowBar;
         // The window bar is centred within the inner width, directly above the content.
         bar.setLeft(this.bottom + (this.innerW - bar.getWidth()) / 2);
         this.right += this.windowBar.getHeight();
         this.innerH -= this.windowBar.getHeight();
      }

      this.bottom += 0;
      this.innerW -= 0;
      this.right += 0;
      this.innerH -= 0;
      this.scrollOffset = this.right;
      if(this.tagHandler != null) {
         // A form with a tag handler starts with the handler focused.
         this.root.focusItem = this.tagHandler;
      }

   }

   /**
    * Uses the same visibility scroll as the shortcut path. Items at posY 0 or above are not
    * scrolled down into view.
    */
   public final void selectItem(Widget item) {
      this.root.focusItem = item;
      if(item != null) {
         if(item.posY > 0 && item.posY < this.right) {
            this.scrollOffset += this.right - item.posY;
         }

         if(item.posY > this.right + this.innerH) {
            this.scrollOffset -= item.posY - (this.right + this.innerH) + ScrollBox.lineSpaceB;
         }
      }

   }

   /**
    * Makes this form use the target's focus and scripts. The target's open script runs on the next
    * frame, focus goes to this form's top-level tag handler (which may be null), and the scroll
    * returns to the top.
    */
   public void attachTo(UiComponent target) {
      if(target != null) {
         this.root = target;
         this.root.needsOpen = true;
         this.root.focusItem = this.getTopLevel().tagHandler;
         this.scrollOffset = this.right;
      }
   }

   /**
    * Draws the left half of icon 47 at the bottom-left and the right half at the bottom-right,
    * matching the zones in getSoftKeyHit.
    */
   public void paintSoftKeyIcons(GraphicsContext g) {
      Image icon = Game.getIcon(47);
      TileScroller.drawTileClipped(g, icon, 8, GameView.height - icon.getHeight() - 6, 0, 0, icon.getWidth() / 2, icon.getHeight(), 0);
      TileScroller.drawTileClipped(g, icon, GameView.width - icon.getWidth() / 2, GameView.height - icon.getHeight() - 6, icon.getWidth() / 2, 0, icon.getWidth() / 2, icon.getHeight(), 0);
   }

   public int getButtonHeight() {
      return padding;
   }

   /**
    * Default paint: frameSet, windowBar and border first, then the root's child elements at font
    * size 25, then border frames, contentHeight, scroll bar and tooltip, and last the title or tag
    * handler and the soft keys.
    */
   public ScrollBox paintBox(GraphicsContext g, ScrollBox box) {
      if(!this.visible) {
         return box;
      }

      if(this.frameSet != null) {
         this.frameSet.layoutSelf(g);
      }

      if(this.windowBar != null) {
         this.windowBar.draw(g);
      }

      g.clipTo(this.bottom, this.right, this.innerW, this.innerH - 10);
      g.setClip(this.posX, this.posY, this.widthHint + 10, this.heightHint + 10);
      if(this.border != null) {
         this.border.draw(g, this.posX, this.posY, this.widthHint, this.heightHint);
      }

      g.clipTo(this.bottom, this.right, this.innerW, this.innerH + 40);
      box.marginTop = 0;
      FontCache previousFont = g.getTextStyle();
      g.setFontSize(25);

      for(int i = 0; i < this.root.count; ++i) {
         box = this.root.getChild(i).layout(g, box);
      }

      g.setTextStyle(previousFont);
      if(this.border != null) {
         this.border.drawFrames(g, this.bottom, this.right, this.innerW, this.innerH);
      }

      g.setClip(this.posX, this.posY, this.widthHint, this.heightHint);
      if((this.contentHeight = box.itemY + box.marginTop - this.scrollOffset) == 0 && this.innerH <= 0) {
         Check.logMessage(true, "ui error!name:" + this.tag);
         Game.logger.report();
         return box;
      }

      if(this.isOverlay()) {
         this.paintScrollThumb(g);
      }

      if(this.needsScroll()) {
         this.paintScrollBar(g);
      }

      this.paintTooltip(g);
      g.setClip(0, 0, Clock.baseWidth, Clock.baseHeight);
      if(this.tagHandler != null) {
         this.tagHandler.draw(g, box);
      } else if(this.hasLabel()) {
         this.paintTitle(g);
      }

      if(this.hasButtons()) {
         this.paintSoftKeyIcons(g);
      }

      return box;
   }

   @Override
   public void measure() {
   }

   /**
    * Empty in this class. isOverlay returns false here, so the paint methods never call it.
    */
   public void paintScrollThumb(GraphicsContext g) {
   }

   public boolean hasLabel() {
      return this.title2 != null || this.toolTip != null || this.imageId != -1;
   }

   /**
    * Used for type 3. Covers the whole view with 38 px tiles; the +1 covers a partial tile, so a
    * 480 px width gives 13 columns. It then draws translucent panels and corner icons offset by
    * defaultIconId. Each child is laid out between save and restore, so one child's graphics state
    * does not leak to the next.
    */
   public ScrollBox paintSheet(GraphicsContext g, ScrollBox box) {
      ScrollBox result = box;
      if(!this.visible) {
         return box;
      }

      g.setClip(0, 0, GameView.width, GameView.height);
      int columns = GameView.width / 38 + 1;
      int rows = GameView.height / 38 + 1;
      Image tile = Game.tileImage;

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            g.drawImageAligned(tile, 38 * column, 38 * row, 20);
         }
      }

      g.setColor(0);
      g.setAlpha(133.0F);
      g.fillRect(6, defaultIconId + 72, GameView.width - 12, GameView.height - 78 - defaultIconId);
      g.fillRect(30, defaultIconId + 49, GameView.width - 60, 23);
      g.setColor(0);
      TileScroller.drawTileClipped(g, Game.getIcon(48), 6, defaultIconId + 48, 0, 0, 24, 24, 0);
      TileScroller.drawTileClipped(g, Game.getIcon(48), GameView.width - 6 - 24, defaultIconId + 48, 0, 0, 24, 24, 2);
      if(this.frameSet != null) {
         this.frameSet.layoutSelf(g);
      }

      if(this.windowBar != null) {
         this.windowBar.draw(g);
      }

      g.save();
      g.clipTo(this.bottom, this.right, this.innerW, this.innerH + 200);
      box.marginTop = 0;

      for(int i = 0; i < this.root.count; ++i) {
         // The "playerList" form resets the clip to the full view before each child.
         if("playerList".equals(this.tag)) {
            g.setClip(0, 0, GameView.width, GameView.height);
         }

         g.save();
         result = this.root.getChild(i).layout(g, result);
         g.restore();
      }

      if(this.border != null) {
         this.border.drawFrames(g, this.bottom, this.right, this.innerW, this.innerH);
      }

      g.setClip(this.posX, this.posY, this.widthHint, this.heightHint);
      if((this.contentHeight = result.itemY + result.marginTop - this.scrollOffset) == 0 && this.innerH <= 0) {
         Check.logMessage(true, "ui error!name:" + this.tag);
         Game.logger.report();
         return result;
      }

      if(this.isOverlay()) {
         this.paintScrollThumb(g);
      }

      if(this.needsScroll()) {
         this.paintScrollBar(g);
      }

      this.paintTooltip(g);
      g.restore();
      g.clipTo(0, 0, Clock.baseWidth, Clock.baseHeight);
      if(this.tagHandler != null) {
         this.tagHandler.draw(g, result);
      } else if(this.hasLabel()) {
         g.setClip(0, 0, Clock.baseWidth, Clock.baseHeight);
         this.paintTitle(g);
      }

      if(this.hasButtons()) {
         g.setClip(0, 0, Clock.baseWidth, Clock.baseHeight);
         this.paintSoftKeyIcons(g);
      }

      return result;
   }

   /**
    * The thumb offset is (right - scrollOffset) * innerH / contentHeight and its length is innerH
    * squared / contentHeight. With innerH 500, contentHeight 1000 and 200 px scrolled, the offset
    * is 100 and the length 250. It is called only when contentHeight exceeds innerH, and the
    * stored values also drive tap paging.
    */
   public void paintScrollBar(GraphicsContext g) {
      int top = this.right;
      int viewHeight = this.innerH;
      int scrolled = (top - this.scrollOffset) * viewHeight;
      int total = this.contentHeight;
      this.scrollBarHeight = scrolled / total;
      this.scrollThumbHeight = viewHeight * viewHeight / total;
      int barX = this.posX + this.widthHint - 4;
      int barY = top + this.scrollBarHeight;
      PanelRenderer.drawWidgetBackground(g, this, 34, 0, barX, barY, 4, this.scrollThumbHeight);
      PanelRenderer.drawItemSlot(g, this, 34, 0, barX, barY, 4, this.scrollThumbHeight);
   }

   /**
    * "nobut" forms get no soft-key icons and no button-height reservation.
    */
   public boolean hasButtons() {
      return !this.formType.equals("nobut");
   }

   /**
    * Used for type 1 (tooltip forms). Draws nested rounded rectangles, each inset further, and
    * starts the content 20 px lower. It paints no scroll bar.
    */
   public ScrollBox paintFrame(GraphicsContext g, ScrollBox box) {
      if(!this.visible) {
         return box;
      }

      g.setClip(0, 0, GameView.width, GameView.height);
      g.clipTo(this.bottom, this.right, this.innerW + 10, this.innerH + 150);
      box.marginTop = 0;
      g.setColor(0);
      g.setAlpha(210.0F);
      g.fillRoundRect(this.bottom + 3, this.right + 3, this.widthHint - 6, this.heightHint - 6, 10, 10);
      g.setColor(16771410);
      g.setAlpha(130.0F);
      g.strokeRoundRect(this.bottom + 2, this.right + 2, this.widthHint - 4, this.heightHint - 4, 10, 10);
      g.setColor(16771410);
      g.fillRoundRect(this.bottom + 12, this.right + 12, this.widthHint - 24, this.heightHint - 24, 10, 10);
      g.setColor(4209201);
      g.fillRoundRect(this.bottom + 14, this.right + 14, this.widthHint - 28, this.heightHint - 28, 10, 10);
      g.setColor(6971730);
      g.fillRoundRect(this.bottom + 18, this.right + 18, this.widthHint - 36, this.heightHint - 36, 10, 10);
      box.itemY += 20;

      for(int i = 0; i < this.root.count; ++i) {
         box = this.root.getChild(i).layout(g, box);
      }

      g.setClip(this.posX, this.posY, this.widthHint, this.heightHint + 150);
      if((this.contentHeight = box.itemY + box.marginTop - this.scrollOffset) == 0 && this.innerH <= 0) {
         Check.logMessage(true, "ui error!name:" + this.tag);
         Game.logger.report();
      }

      return box;
   }

   /**
    * Shows the focused item's title in a box, unless it is empty or starts with a backtick. The
    * box is at most half the Clock width and placed above the item: posY - (lines * lineSpace + 2)
    * + lineSpace / 2, so 3 lines of 20 px at posY 300 give 248. If that is above the content top,
    * the box goes one line below the item.
    */
   public final void paintTooltip(GraphicsContext g) {
      Widget focus = this.root.focusItem;
      if(focus != null) {
         String text = focus.title;
         if(text != null && !"".equals(text) && text.charAt(0) != '`' && text.length() > 0) {
            int boxX = this.root.focusItem.posX + ScrollBox.charWidth;
            int boxWidth = Clock.baseWidth - boxX;
            int halfScreen = Clock.baseWidth >> 1;
            if(boxWidth > halfScreen) {
               boxWidth = halfScreen;
            }

            String[] lines = Widget.wrapText(text, boxWidth - 4, ScrollBox.primaryFont);
            int lineCount = lines.length;
            byte lineSpace = ScrollBox.lineSpace;
            int boxY = this.root.focusItem.posY - (lineCount * lineSpace + 2) + lineSpace / 2;
            int drawX = boxX + boxWidth > Clock.baseWidth ? Clock.baseWidth - boxWidth - 2 : boxX;
            // A single line is sized to its characters plus 4 px. Wrapped text uses the full box
            // width.
            int drawWidth = lines.length == 1 ? lines[0].length() * ScrollBox.charWidth + 4 : boxWidth;
            int drawY = boxY < this.right ? this.root.focusItem.posY + ScrollBox.lineSpace : boxY;
            g.setTextStyle(ScrollBox.primaryFont);
            MessageOverlay.drawBox(g, drawX, drawY, text, -1, drawWidth);
            g.setTextStyle(ScrollBox.secondaryFont);
         }
      }

   }

   public final boolean isFullScreen() {
      return this.widthHint == Clock.baseWidth && this.heightHint == Clock.baseHeight;
   }

   /**
    * Used for type 2 ("any" forms). Draws a header band and icon, and starts the content 100 px
    * down. On each frame in which the inner bottom is more than 20 px above the view bottom, the
    * height moves 10 px toward the content height, then snaps to content + 5 once within 10 px.
    * For content 300 the height goes 400, 390 ... 310, then 305.
    */
   public ScrollBox paintInfoBox(GraphicsContext g, ScrollBox box) {
      if(!this.visible) {
         return box;
      }

      g.setClip(0, 0, GameView.width, GameView.height);
      box.marginTop = 0;
      g.setColor(3620929);
      g.fillRoundRect(this.bottom, this.right, this.widthHint, this.heightHint, 10, 10);
      g.setColor(4936275);
      g.strokeRoundRect(this.bottom + 4, this.right + 4, this.widthHint - 8, this.heightHint - 8, 10, 10);
      g.setColor(10244451);
      g.fillRoundRect(this.bottom + 8, this.right + 9, this.widthHint - 16, 80, 10, 10);
      g.setColor(-1);
      MessageOverlay.drawColoredText(g, this.bottom + this.widthHint / 2, this.right + 12, "\u4fe1\u606f\u63d0\u793a", -1, 17);
      Game.getIcon(52).doubleSize();
      TileScroller.drawTileClipped(g, Game.getIcon(52), this.bottom + 26, this.right + 36, 0, 0, 23, 25, 0);
      box.itemY += 100;

      for(int i = 0; i < this.root.count; ++i) {
         box = this.root.getChild(i).layout(g, box);
      }

      g.setClip(this.posX, this.posY, this.widthHint, this.heightHint + 100);
      int height = box.itemY + box.marginTop - this.scrollOffset;
      this.contentHeight = height;
      if(height > 0 && this.right + this.innerH < GameView.height - 20) {
         int difference = this.heightHint - height;
         if(Math.abs(difference) > 10) {
            if(this.heightHint > this.contentHeight) {
               this.heightHint -= 10;
               this.innerH -= 10;
            } else {
               this.heightHint += 10;
               this.innerH += 10;
            }
         } else if(difference != 0) {
            int fitted = this.contentHeight + 5;
            this.heightHint = fitted;
            this.innerH = fitted;
         }
      }

      if(this.contentHeight == 0 && this.innerH <= 0) {
         Check.logMessage(true, "ui error!name:" + this.tag);
         Game.logger.report();
      }

      return box;
   }

   /**
    * Clears the shared focus, stops the run script and queues the close script.
    */
   public final void clearSelection() {
      this.root.focusItem = null;
      this.running = false;
      if(this.root.closeScript != null) {
         this.root.getMessageBar().appendText(this.closeScript);
      }

   }

   /**
    * "nobut" forms are never in soft-key mode. Forms exactly the Clock size always are. Others are
    * only when a "bl" or "br" label is set.
    */
   public final boolean isSoftKeyMode() {
      if(this.formType.equals("nobut")) {
         return false;
      }

      if(this.widthHint == Clock.baseWidth && this.heightHint == Clock.baseHeight) {
         return true;
      }

      return this.leftSoftKey != null || this.rightSoftKey != null;
   }

   /**
    * Used for type 4. Unlike paintInfoBox, it only grows: by 30 px while the content reaches or
    * exceeds the height by more than 10 px. Within 10 px it snaps to content + 5. Height 300 with
    * content 400 goes 330, 360, 390, then 405.
    */
   public ScrollBox paintPanel(GraphicsContext g, ScrollBox box) {
      if(!this.visible) {
         return box;
      }

      g.setClip(0, 0, GameView.width, GameView.height);
      g.clipTo(this.bottom, this.right, this.innerW + 10, this.heightHint + 50);
      box.marginTop = 0;
      g.setColor(3620929);
      g.fillRoundRect(this.bottom, this.right, this.widthHint, this.heightHint, 10, 10);
      g.setColor(4936275);
      g.strokeRoundRect(this.bottom + 4, this.right + 4, this.widthHint - 8, this.heightHint - 8, 10, 10);
      box.itemY += 10;

      for(int i = 0; i < this.root.count; ++i) {
         box = this.root.getChild(i).layout(g, box);
      }

      g.setClip(this.posX, this.posY, this.widthHint, this.heightHint + 100);
      int height = box.itemY + box.marginTop - this.scrollOffset;
      this.contentHeight = height;
      if(height > 0 && this.right + this.innerH < GameView.height - 20) {
         int difference = this.heightHint - height;
         if(Math.abs(difference) > 10) {
            if(this.heightHint <= this.contentHeight) {
               this.heightHint += 30;
               this.innerH += 30;
            }
         } else if(difference != 0) {
            int fitted = this.contentHeight + 5;
            this.heightHint = fitted;
            this.innerH = fitted;
         }
      }

      if(this.contentHeight == 0 && this.innerH <= 0) {
         Check.logMessage(true, "ui error!name:" + this.tag);
         Game.logger.report();
      }

      return box;
   }

   /**
    * Runs the close logic before asking the page manager to close the current form.
    */
   public final void goBack() {
      this.clearSelection();
      this.pageManager.closeCurrent();
   }

   public boolean isOverlay() {
      return false;
   }

   /**
    * Used for type 6. Lays out the children with no decoration and only records contentHeight.
    */
   public ScrollBox paintPlain(GraphicsContext g, ScrollBox box) {
      if(!this.visible) {
         return box;
      }

      g.clipTo(0, 0, GameView.width, GameView.height);
      box.marginTop = 0;

      for(int i = 0; i < this.root.count; ++i) {
         box = this.root.getChild(i).layout(g, box);
      }

      g.setClip(this.posX, this.posY, this.widthHint, this.heightHint);
      if((this.contentHeight = box.itemY + box.marginTop - this.scrollOffset) == 0 && this.innerH <= 0) {
         Check.logMessage(true, "ui error!name:" + this.tag);
         Game.logger.report();
      }

      return box;
   }

   /**
    * Runs the root's onLeft script if there is one. Otherwise it taps the focused item at (-1,
    * -1). Either way the page manager's pressed keys and selection are then cleared.
    */
   public final void activateLeft() {
      if(this.root.onLeft != null) {
         this.root.getMessageBar().appendText(this.root.onLeft);
      } else if(this.root.focusItem != null) {
         this.root.focusItem.onTap(-1, -1);
      }

      this.pageManager.clearPressedKeys();
      this.pageManager.clearSelection();
   }

   public boolean needsScroll() {
      return this.contentHeight > this.innerH;
   }

   /**
    * Runs the root's onRight script if there is one, otherwise closes the form, and then clears
    * keys and selection like activateLeft.
    */
   public final void activateRight() {
      if(this.root.onRight != null) {
         this.root.getMessageBar().appendText(this.root.onRight);
      } else {
         this.goBack();
      }

      this.pageManager.clearPressedKeys();
      this.pageManager.clearSelection();
   }

   static {
      // Runs once at class initialisation, after defaultIconId has its value: 47 + 53 + 55 = 155.
      // Later changes to defaultIconId do not update it.
      defaultHeight = (short)(defaultIconId + 53 + 55);
   }
}
