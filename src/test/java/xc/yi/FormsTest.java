package xc.yi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;

import unnamed.Clock;
import unnamed.DropdownElement;
import unnamed.Game;
import unnamed.GameView;
import unnamed.GroupElement;
import unnamed.MenuCell;
import unnamed.MessageOverlay;
import unnamed.Popups;
import unnamed.ScrollBox;
import unnamed.TextInputField;
import unnamed.UiComponent;

/**
 * Forms from the client's templates (login, sysMenu) and forms as the server sends them
 * (markup given to Game.ui.setContent), used by keys, taps and drags as a player would. The
 * worldmap template's trans2 function of its {@code <s>} block is MenuJobsTest's, an
 * "any" form's closing tap TitleScreenTest's.
 */
public class FormsTest extends ServerJobs {

    static UiComponent top() {
        return Game.ui.getTopLevel();
    }

    /** The stand-in server answers a command it does not know with a message naming it. */
    void untilTheServerGot(String command) {
        app.until("the server's answer to " + command,
                () -> MessageOverlay.topMessages.contains("系统：未知的指令 " + command));
    }

    static String variable(UiComponent form, String name) {
        return form.getMessageBar().getVariable(name).asString();
    }

    /** Pixels of about this colour in the rectangle. */
    int count(int rgb, int x0, int y0, int x1, int y1) {
        // Clips the rectangle to the screen, then counts pixels whose red, green and blue each lie
        // within 11 of rgb's. For example, 0x90d0f8 matches 0x98d7f0, since its channels differ by
        // 8, 7 and 8.
        int n = 0;
        for (int y = Math.max(y0, 0); y < Math.min(y1, GameView.height); y++) {
            for (int x = Math.max(x0, 0); x < Math.min(x1, GameView.width); x++) {
                int pixel = app.frame().getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(rgb)) < 12 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 12
                        && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 12) {
                    n++;
                }
            }
        }
        return n;
    }

    static int[] box(MenuCell cell) {
        // Only the first hit rectangle is used. Its entries are read as left, top, right, bottom,
        // the same order tapLink uses for its centre.
        return cell.hitRects[0];
    }

    @Test
    public void aTemplateFormLaysOutAndPaints() {
        app.start(null);
        Popups.show("login");
        app.run(300);
        UiComponent form = top();
        assertEquals("登陆界面", form.title2);
        TextInputField user = (TextInputField) form.findById("user");
        TextInputField pwd = (TextInputField) form.findById("pwd");
        int[] ok = box((MenuCell) form.findById("ok"));
        assertEquals("the fields in one column", user.drawX, pwd.drawX);
        // form.right serves as a y value here: the field rows lie below it, and the title band is
        // counted above it.
        assertTrue("rows top to bottom", form.right <= user.drawY && user.drawY < pwd.drawY && pwd.drawY < ok[1]);
        // The user field starts past a fifth of the form's width, which leaves the label cell on
        // its left, and it must end within the form.
        assertTrue("the label cell before the field", user.drawX > form.posX + form.widthHint / 5);
        assertTrue(user.drawX + user.widthHint <= form.posX + form.widthHint);
        assertEquals("the field box", Color.WHITE, app.frame().getPixel(user.drawX + 40, user.drawY + user.fieldHeight / 2));
        assertTrue("the title", count(0x98d7f0, form.posX, form.posY, form.posX + form.widthHint, form.right) > 200);
    }

    @Test
    public void keysAndTapsMoveFocusAndRunLinks() {
        app.enterWorld();
        // Android keycodes: 82 is MENU, 20 and 19 are D-pad down and up, 22 is D-pad right and 23
        // is D-pad centre.
        app.key(82);
        UiComponent menu = top();
        assertEquals("sysMenu", menu.tag);
        app.key(20);
        assertEquals("the first key focuses the first row and moves on", "opt4", menu.root.focusItem.tag);
        app.key(20);
        assertEquals("opt8", menu.root.focusItem.tag);
        app.key(19);
        assertEquals("opt4", menu.root.focusItem.tag);
        // D-pad right moves focus like down here, from opt4 to opt8.
        app.key(22);
        assertEquals("opt8", menu.root.focusItem.tag);
        int[] back = box((MenuCell) menu.findById("back"));
        // The back row's pixel 500 px in is sampled before the row is focused, so its lighting
        // shows as a changed pixel.
        int unlit = app.frame().getPixel(back[0] + 500, back[1] + 5);
        // Six more downs at most, so a back row that is never reached fails the assertion instead
        // of looping.
        for (int i = 0; i < 6 && !"back".equals(menu.root.focusItem.tag); i++) {
            app.key(20);
        }
        assertEquals("the last row", "back", menu.root.focusItem.tag);
        assertTrue("the focused row is drawn lit", app.frame().getPixel(back[0] + 500, back[1] + 5) != unlit);
        app.key(23);
        assertNull("OK ran the row's close()", top());
        assertEquals(8, GameView.peekKeyType());

        app.key(82);
        menu = top();
        int[] row = box((MenuCell) menu.findById("opt8"));
        // A tap 20 px into the row, halfway down, only focuses opt8. tapLink then taps back twice,
        // once to focus it and once to run it.
        app.tap(row[0] + 20, (row[1] + row[3]) / 2);
        assertEquals("a tap focuses", "opt8", menu.root.focusItem.tag);
        app.tapLink("back");
        assertNull("a tap on the focused row runs it", top());
        assertEquals(8, GameView.peekKeyType());
    }

    @Test
    public void linkCommandsReachTheServer() {
        app.start(null);
        // The g, c, s and send prefixes each carry a command the server does not know, so the
        // server's answer names each command.
        Game.ui.setContent("<form nm=\"cmds\" tl=\"指令\"><tb ln=\"l\" w=\"100%\">"
                + "<tr><td><a cmd=\"g:formstest:1\">g</a></td></tr>"
                + "<tr><td><a cmd=\"c:formstest:2\">c</a></td></tr>"
                + "<tr><td><a cmd=\"s:formstest:3\">s</a></td></tr>"
                + "<tr><td><a cmd=\"send:formstest:4\">send</a></td></tr></tb></form>");
        app.run(300);
        for (String command : new String[] {"g:formstest:1", "c:formstest:2", "s:formstest:3", "send:formstest:4"}) {
            app.tapLink(command);
            untilTheServerGot(command);
        }
        // Sending all four commands leaves the form open.
        assertEquals("cmds", top().tag);
    }

    @Test
    public void theTabBarShowsThePageOfTheChosenTab() {
        app.start(null);
        Game.ui.setContent("<form nm=\"tabs\" tl=\"属性\"><tag><a val=\"base\">基本</a><a val=\"gear\">装备</a></tag>"
                + "<form nm=\"base\"><tb ln=\"l\" w=\"100%\"><tr><td><a cmd=\"g:formstest:base\">力量 10</a></td></tr></tb></form>"
                + "<form nm=\"gear\"><tb ln=\"l\" w=\"100%\"><tr><td><a cmd=\"g:formstest:gear\">布衣</a></td></tr></tb></form>"
                + "</form>");
        app.run(300);
        UiComponent tabs = top();
        // The form's root takes the tag of the page shown, so root.tag names the chosen tab.
        assertEquals("the first tab's page", "base", tabs.root.tag);
        int[] first = box((MenuCell) tabs.tagHandler.getChild(0));
        int[] second = box((MenuCell) tabs.tagHandler.getChild(1));
        // The lit colour is counted in a 20 by 20 px patch, 20 px into each tab's box. The chosen
        // tab holds over 100 such pixels, the other none.
        int lit = 0x9c6d51;
        assertTrue("the chosen tab is drawn lit", count(lit, first[0] + 20, first[1], first[0] + 40, first[1] + 20) > 100);
        assertEquals(0, count(lit, second[0] + 20, second[1], second[0] + 40, second[1] + 20));

        app.key(22);
        assertEquals("D-pad right on the bar: the next tab", "gear", tabs.root.tag);
        assertTrue(count(lit, second[0] + 20, second[1], second[0] + 40, second[1] + 20) > 100);
        app.tap((first[0] + first[2]) / 2, (first[1] + first[3]) / 2);
        assertEquals("a tap on a tab", "base", tabs.root.tag);
        assertSame(tabs, top());
    }

    @Test
    public void theDropdownOpensItsListAndItsChoiceSetsIt() {
        app.start(null);
        // Items are separated by colons, and each one is a label and a value split by |. Choosing
        // 两个 sets content to 两个 and depth to 2.
        Game.ui.setContent("<form nm=\"shop\" tl=\"商店\"><tb ln=\"n\" w=\"100%\"><tr><td>数量</td>"
                + "<td><ddl nm=\"count\" list=\"一个|1:两个|2:三个|3\"/></td></tr></tb></form>");
        app.run(300);
        UiComponent shop = top();
        DropdownElement count = (DropdownElement) shop.findById("count");
        assertEquals("the first item shows", "一个", count.content);
        app.tap(count.posX + 10, count.posY + 5);
        app.tap(count.posX + 10, count.posY + 5);
        UiComponent list = top();
        assertEquals("count_ddl", list.tag);
        // The list is its own top form, tagged with the box's name plus _ddl, and its top edge is
        // the box's bottom edge.
        assertEquals("the list opens under the box", count.posY + count.heightHint, list.posY);
        assertTrue("its items are drawn", count(Color.WHITE, list.posX, list.posY, list.posX + list.widthHint,
                list.posY + list.heightHint) > 100);
        app.tapLink("g:ddl:shop:count:两个:2");
        assertSame("the choice closes the list", shop, top());
        assertEquals("两个", count.content);
        assertEquals(2, count.depth);
        // The choice reads in its box: drawn in the box's font, no wider.
        app.run(100);
        // end is the text's right edge: the 3 px inset, plus the content's width in secondaryFont,
        // plus 2 px. Black pixels must lie before it, and none between it and 20 px short of the
        // box's right side.
        int end = count.posX + 3 + ScrollBox.secondaryFont.stringWidth(count.content) + 2;
        int bottom = count.posY + ScrollBox.lineSpaceB - 1;
        assertTrue(count(Color.BLACK, count.posX + 3, count.posY + 2, end, bottom) > 20);
        assertEquals(0, count(Color.BLACK, end, count.posY + 2, count.posX + count.widthHint - 20, bottom));

        app.key(23);
        assertEquals("OK on the box opens it too", "count_ddl", top().tag);
    }

    @Test
    public void aLongFormScrollsWithADragThatRunsNoLink() {
        app.start(null);
        StringBuilder rows = new StringBuilder();
        // Forty linked rows make the content taller than the form's view.
        for (int i = 0; i < 40; i++) {
            rows.append("<tr><td><a cmd=\"g:formstest:row").append(i).append("\">第").append(i).append("行</a></td></tr>");
        }
        Game.ui.setContent("<form nm=\"long\" tl=\"长表\"><tb ln=\"l\" w=\"100%\">" + rows + "</tb></form>");
        app.run(300);
        UiComponent form = top();
        // At the top, scrollOffset equals form.right. It drops by the distance dragged.
        assertEquals("at the top", form.right, form.scrollOffset);
        assertTrue("longer than its view", form.contentHeight > form.innerH);
        app.drag(360, 900, 360, 500);
        // A 400 px drag up, from 900 to 500, moves the offset by exactly 400.
        assertEquals("the rows follow the finger", form.right - 400, form.scrollOffset);
        // An 800 px drag down from there stops at form.right.
        app.drag(360, 400, 360, 1200);
        assertEquals("no further than the top", form.right, form.scrollOffset);
        // TouchHandler reports a move 32 px away from the last one it reported.
        app.drag(360, 1100, 360, 200);
        // The three drags go up 900, 400 and 500 px, past the end, where the offset stops at right
        // less the overflow of contentHeight over innerH.
        app.drag(360, 1000, 360, 600);
        app.drag(360, 900, 360, 400);
        assertEquals("no further than the end", form.right - (form.contentHeight - form.innerH), form.scrollOffset);
        // focusItem is still null, so no drag's release focused a row.
        assertNull("no release of a drag was a tap on a row", form.root.focusItem);
    }

    @Test
    public void softKeysRunTheFormsLeftScriptAndTheRightOneCloses() {
        app.start(null);
        // bl and br label the soft keys, and ol holds the script the left key runs: here it sets
        // answer to yes.
        Game.ui.setContent("<form nm=\"sell\" tl=\"出售\" bl=\"确定\" br=\"取消\" ol='def(\"answer\", \"yes\")'>"
                + "<tb ln=\"l\" w=\"100%\"><tr><td><a>出售布衣？</a></td></tr></tb></form>");
        app.run(300);
        UiComponent form = top();
        // Each soft key is tapped 40 px in from its bottom corner and 30 px above the screen's
        // bottom edge.
        app.tap(40, GameView.height - 30);
        assertEquals("the left soft key ran ol", "yes", variable(form, "answer"));
        assertSame(form, top());
        app.tap(GameView.width - 40, GameView.height - 30);
        assertNull("the right soft key closes a form without or", top());
    }

    @Test
    public void openRunLinkAndCloseScriptsRunThroughAction() {
        app.start(null);
        // open sets ticks to max(0, -5), that is 0. run adds 1 on each frame, and close sends
        // g:formstest: followed by word.
        Game.ui.setContent("<form nm=\"calc\" tl=\"计算\" open='def(\"ticks\", max(0, -5))' run='def(\"ticks\", ticks + 1)'"
                + " close='send(\"g:formstest:\" + word)'><tb ln=\"l\" w=\"100%\">"
                + "<tr><td><a nm=\"go\" cmd=\"\" oc='def(\"word\", substr(\"hello\", 1, 3))'>算</a></td></tr></tb></form>");
        app.run(500);
        UiComponent form = top();
        assertTrue("open ran once, run on every frame", Integer.parseInt(variable(form, "ticks")) >= 3);
        app.tapLink("go");
        assertEquals("the link's oc", "el", variable(form, "word"));
        // Keycode 4 is KEYCODE_BACK. Closing runs the form's close script, which sends word as the
        // link set it.
        app.key(4);
        assertNull(top());
        untilTheServerGot("g:formstest:el");
    }

    @Test
    public void aCountCellWithoutSyAndABarFormReadAsTheirKinds() {
        app.start(null);
        Game.ui.setContent("<form nm=\"bar\" type=\"sm\" fs=\"6\"><tb ln=\"l\" w=\"100%\"><tr><td><a type=\"cr\">1</a></td>"
                + "<td><i nm=\"count\" t=\"n\"/></td></tr></tb></form>");
        app.run(300);
        UiComponent bar = top();
        TextInputField count = (TextInputField) bar.findById("count");
        assertNotNull("the markup after the cr cell is read", count);
        // The numeric field has no limit set in its markup, and its maximum comes out as
        // Long.MAX_VALUE.
        assertEquals("a numeric field of 200 digits takes any long", Long.MAX_VALUE, count.numericMax);
        // The bar's place comes from Clock.baseWidth: a base width of 720 puts it at x 72 and
        // makes it 576 wide.
        assertEquals("the bar sits 10% in", Clock.baseWidth / 10, bar.posX);
        assertEquals("and is 80% wide", Clock.baseWidth * 80 / 100, bar.widthHint);
    }

    @Test
    public void aGroupLaysItsRowsFromItsOwnCentredEdge() {
        app.start(null);
        Game.ui.setContent("<form nm=\"grp\" tl=\"分组\"><exp nm=\"g\" w=\"50%\" tl=\"更多\">"
                + "<a nm=\"in\" cmd=\"g:formstest:in\">里面</a><a nm=\"empty\"></a></exp></form>");
        app.run(300);
        GroupElement group = (GroupElement) top().findById("g");
        // group.bottom is used as an x edge here: the centred group's edge lies right of the
        // form's own, and the title cell's left side starts on it.
        assertTrue("centred", group.bottom > top().bottom);
        assertEquals("the title row starts at the group's edge", group.bottom, box((MenuCell) group.getChild(0))[0]);
        // Toggling the group and running 200 ms of frames settles its layout before edge is read.
        group.toggle();
        app.run(200);
        int edge = group.bottom;
        ((MenuCell) top().findById("empty")).drawFocused(null, new ScrollBox(), false);
        assertEquals("an empty cell gives back its indent", edge, group.bottom);
    }

    @Test
    public void aMarqueeScrollsPastItsFirst128Pixels() {
        app.start(null);
        Game.ui.setContent("<form nm=\"news\" tl=\"公告\"><tb ln=\"l\" w=\"100%\"><tr><td>"
                + "<a nm=\"notice\" pl=\"s\">本服将于今晚十二点停机维护两个小时，维护期间无法登录游戏，敬请谅解。</a></td></tr></tb></form>");
        app.run(300);
        MenuCell news = (MenuCell) top().findById("notice");
        // 15 s of frames move the marquee's offset past -128. An offset that had returned to the
        // right would lie above that.
        app.run(15000);
        assertTrue("moved on left, not back to the right: " + news.marqueeOffset, news.marqueeOffset < -128);
    }

    @Test
    public void aSheetFormPaintsItsTitleAfterSeveralTables() {
        app.start(null);
        Game.ui.setContent("<form nm=\"sheet\" tl=\"属性\" fs=\"3\">"
                + "<tb ln=\"l\" w=\"100%\"><tr><td><a cmd=\"g:formstest:1\">力量 10</a></td></tr></tb>"
                + "<tb ln=\"l\" w=\"100%\"><tr><td><a cmd=\"g:formstest:2\">敏捷 8</a></td></tr></tb></form>");
        app.run(300);
        UiComponent sheet = top();
        // With fs 3 and two tables, the band from the top of the screen down to sheet.right must
        // still hold over 200 pixels of the title colour.
        assertTrue("the title", count(0x98d7f0, 0, 0, GameView.width, sheet.right) > 200);
    }
}
