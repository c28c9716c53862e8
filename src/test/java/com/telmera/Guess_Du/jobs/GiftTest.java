package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.view.GiftView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;

import java.util.Calendar;

/** J3: the weekly login gift on the first launch of a day. */
public class GiftTest extends PhoneTest {
    @Test
    public void firstLaunchOfTheDayGivesTheGift() {
        phone.launch();
        assertTrue(phone.waitForView(GiftView.class, 20));
        phone.waitFor(1);
        int attack = Game.propManager.getProp(Game.PROP_ATTACK).getAmount().getValue();
        phone.tap(240, 726);
        assertTrue(phone.waitForView(PropRewardDialog.class, 3));
        // first day of the week: REWARD_PROP_LOGIN[0], 5 attacks
        assertEquals(attack + Game.REWARD_PROP_LOGIN[0][1],
                (int) Game.propManager.getProp(Game.PROP_ATTACK).getAmount().getValue());
        Calendar now = Calendar.getInstance();
        now.setFirstDayOfWeek(Calendar.MONDAY);
        assertEquals(now.get(Calendar.YEAR), CDirector.config.getInt(Game.KEY_LOGIN_YEAR, 0));
        assertEquals(now.get(Calendar.WEEK_OF_YEAR), CDirector.config.getInt(Game.KEY_LOGIN_WEEK, 0));
        assertEquals(1, CDirector.config.getInt(Game.KEY_LOGIN_COUNT, 0));
        phone.tap(240, 544);
        assertTrue(phone.waitUntil(() -> !(CDirector.getTopView() instanceof PropRewardDialog
                || CDirector.getTopView() instanceof GiftView), 3));
        // the same day gives no second gift
        assertFalse(Game.giftManager.isTodayGift());
    }
}
