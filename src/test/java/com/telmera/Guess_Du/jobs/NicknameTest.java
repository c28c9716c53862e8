/*
 * Drives the nickname dialog met on the way into PK. Declining the package question opens it, a
 * random name is drawn, and text is then typed into its input and confirmed with OK. Both the
 * in-memory nickname and the stored setting are checked against the typed text.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.view.NickNameDialog;
import com.telmera.libcgame.CDirector;

import org.junit.Test;

/** J12: the PK nickname, fetched, random and typed, stored on OK. */
public class NicknameTest extends PhoneTest {
    @Test
    public void nicknameFetchedRandomTypedAndStored() {
        knownPhone();
        toMenu();
        phone.tap(240, 460);
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        phone.tap(324, 514); // no: play PK with what is here
        assertTrue(phone.waitForView(NickNameDialog.class, 5));
        phone.waitFor(1);
        phone.tap(400, 405); // random
        phone.waitFor(1);
        phone.tap(155, 561); // input
        phone.waitFor(1);
        // The typed text has spaces and ten characters; the expected name drops the spaces and
        // keeps the first eight, 新的名字来自键盘.
        assertTrue(phone.type(" 新 的 名字来自键盘输入 "));
        phone.waitFor(1);
        phone.tap(329, 561); // OK
        assertTrue(phone.waitUntil(() -> !(CDirector.getTopView() instanceof NickNameDialog), 5));
        assertEquals("新的名字来自键盘", Game.getNickName());
        assertEquals("新的名字来自键盘", CDirector.config.getString(Game.KEY_NICK_NAME, ""));
    }
}
