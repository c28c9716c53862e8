/*
 * Checks the exit confirmation on the menu. The first Back is answered no, and the activity keeps
 * running. The second is answered yes, after which the exit status is 0, the activity is
 * destroyed, the draw and input threads stop, and the settings held in memory are found in the
 * config.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;

/** J23: Back on the menu asks to exit; no stays, yes saves, stops the threads, finishes and ends the process. */
public class ExitTest extends PhoneTest {
    @Test
    public void backAsksThenExits() {
        knownPhone();
        toMenu();
        phone.back();
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        assertTrue(logged("dialog 是否退出游戏？"));
        phone.tap(324, 514);
        assertTrue(phone.waitForView(MenuView.class, 3));
        assertFalse(phone.controller.get().isFinishing());

        // Set in memory only, so finding 7 in the config afterwards shows that the exit path saved
        // it.
        Game.eventCount = 7;
        phone.back();
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        phone.tap(154, 514);
        assertTrue(phone.waitUntil(() -> Integer.valueOf(0).equals(phone.exitStatus), 3));
        assertTrue(phone.controller.get().isDestroyed());
        // The threads are polled for up to 3 s rather than checked once after the exit status
        // appears.
        assertTrue(phone.waitUntil(() -> !CDirector.getThDraw().isAlive() && !CDirector.getThInput().isAlive(), 3));
        assertEquals(7, CDirector.config.getInt(Game.KEY_EVENT_COUNT, 0));
        assertFalse(CDirector.config.getBoolean(Game.KEY_IS_FIRST_RUN, true));
    }
}
