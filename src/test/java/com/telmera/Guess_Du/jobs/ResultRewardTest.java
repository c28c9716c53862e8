/*
 * Starts a single game with items 1001 to 1004 already passed and 1005 playing, then answers 1005
 * to make the fifth pass. It checks the reward dialog, its analytics event, and that Next on the
 * result view loads another item.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.view.gameview.SingleGameView;
import com.telmera.Guess_Du.game.view.gameview.SingleResultView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** J9: every fifth pass gives a reward; Next plays the next item. */
public class ResultRewardTest extends PhoneTest {
    @Test
    public void fifthPassRewardedThenNext() {
        knownPhone();
        // Four earlier passes, so answering 1005 makes five.
        for (int id = 1001; id <= 1004; id++) {
            store("Music_1:" + id + "_Passed", "true");
        }
        store("Package_1_Playing", "1005");
        toMenu();
        toSingleGame();
        enter(playingAnswer());
        assertTrue(phone.waitForView(PropRewardDialog.class, 3));
        // The reward opens above the result view, not in place of it, which is why Back returns to
        // that view.
        assertTrue(CDirector.getPrevView(1) instanceof SingleResultView);
        assertTrue(ShadowLog.getLogsForTag("UMGameAgent").stream().anyMatch(l -> l.msg.startsWith("onEvent SingleGameReward")));
        phone.waitFor(1);
        phone.back();
        assertTrue(phone.waitForView(SingleResultView.class, 3));
        phone.waitFor(1);
        phone.tap(240, 483);
        assertTrue(phone.waitForView(SingleGameView.class, 3));
        String next = playingAnswer();
        // Either of these two answers counts as the next item.
        assertTrue(next.equals("小城大雨夜") || next.equals("雪花落无痕"));
    }
}
