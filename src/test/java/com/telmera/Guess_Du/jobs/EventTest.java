/*
 * Plays event 2 through to its reward. Opening the list logs a waiting view, loads three events
 * and downloads their images. Two answers from the shipped package then raise the stored progress
 * until the completion dialog appears. Claiming adds 3 exclude props, removes the progress setting
 * and lowers the event count from 3 to 2. A further tap on the same event reports that it was
 * already done.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.view.SelectEventView;
import com.telmera.Guess_Du.game.view.WaitingView;
import com.telmera.Guess_Du.game.view.gameview.EventGameView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;

import java.io.File;

/** J19: the event list, joining, playing to the end, and claiming the reward. */
public class EventTest extends PhoneTest {
    /**
     * Looks up a package 1 item's answer by its id through the package manager; the event asks
     * items 1004 and 1006.
     */
    private String answer(int item) {
        return Game.packageManager.getPackage(1).getMediaInfo(item).getAnswer();
    }

    @Test
    public void joinPlayFinishAndClaim() {
        knownPhone();
        toMenu();
        phone.tap(240, 563);
        assertTrue(phone.waitForView(SelectEventView.class, 5));
        assertTrue(logged("view " + WaitingView.class.getName()));
        assertEquals(3, Game.eventCount);
        // The list shows before its images arrive, so the test waits for event 2's image file
        // before tapping the event.
        assertTrue(phone.waitUntil(() -> new File(CDirector.sdResource.getDataPath() + "EventImg/2.png").isFile(), 5));
        phone.waitFor(1);

        // event 2: two pictures of the shipped package, rewarded with 3 excludes
        phone.tap(395, 405);
        assertTrue(phone.waitForView(EventGameView.class, 5));
        phone.waitFor(1);
        enter(answer(1004));
        // After the first answer the progress reads 1; the default 0 covers the key not being
        // written yet.
        assertTrue(phone.waitUntil(() -> CDirector.config.getInt("Event_2_Progress", 0) == 1, 3));
        phone.waitFor(1);
        enter(answer(1006));
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        assertTrue(logged("dialog 恭喜您完成此任务，请返回任务界面领取奖励！"));
        phone.tap(240, 514);
        assertTrue(phone.waitForView(SelectEventView.class, 3));
        phone.waitFor(1);

        // Amount before claiming, so the check below measures the reward as a difference.
        int excludes = Game.propManager.getProp(Game.PROP_EXCLUDE).getAmount().getValue();
        phone.tap(395, 405); // Reward
        assertTrue(phone.waitForView(PropRewardDialog.class, 5));
        phone.waitFor(0.5);
        assertEquals(excludes + 3, (int) Game.propManager.getProp(Game.PROP_EXCLUDE).getAmount().getValue());
        // Passes only once the progress setting is removed, since hasKey reads a missing key as
        // none.
        assertFalse(hasKey("Event_2_Progress"));
        assertEquals(2, Game.eventCount);
        phone.back();
        assertTrue(phone.waitForView(SelectEventView.class, 3));
        phone.waitFor(1);
        phone.tap(395, 405); // Done
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        assertTrue(logged("dialog 您已参加过此任务！"));
    }

    /**
     * True when the setting exists, because getString returns the placeholder none for a missing
     * key; a stored value of exactly none would also read as missing.
     */
    private boolean hasKey(String key) {
        return !CDirector.config.getString(key, "none").equals("none");
    }
}
