package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.GiftManager;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.view.GiftView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Calendar;

/** J3: the weekly login gift on the first launch of a day, also when the day starts a week at the turn of the year. */
public class GiftTest extends PhoneTest {
    /** The date the gift manager goes by, as if fetched. */
    private static void fetched(int year, int month, int day) throws ReflectiveOperationException {
        Calendar date = Calendar.getInstance();
        date.setFirstDayOfWeek(Calendar.MONDAY);
        date.set(year, month, day, 12, 0);
        Field calendar = GiftManager.class.getDeclaredField("calendar");
        calendar.setAccessible(true);
        calendar.set(Game.giftManager, date);
    }

    @Test
    public void firstLaunchOfTheDayGivesTheGift() throws ReflectiveOperationException {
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
        assertEquals(now.getWeekYear(), CDirector.config.getInt(Game.KEY_LOGIN_YEAR, 0));
        assertEquals(now.get(Calendar.WEEK_OF_YEAR), CDirector.config.getInt(Game.KEY_LOGIN_WEEK, 0));
        assertEquals(1, CDirector.config.getInt(Game.KEY_LOGIN_COUNT, 0));
        phone.tap(240, 544);
        assertTrue(phone.waitUntil(() -> !(CDirector.getTopView() instanceof PropRewardDialog
                || CDirector.getTopView() instanceof GiftView), 3));
        // the same day gives no second gift
        assertFalse(Game.giftManager.isTodayGift());

        // a late-December Sunday's gift, then the next day, which starts week 1 in the same year
        fetched(2025, Calendar.DECEMBER, 28);
        Game.giftManager.receivedTodayGift();
        fetched(2025, Calendar.DECEMBER, 29);
        assertTrue(Game.giftManager.isTodayGift());
        assertEquals(0, Game.giftManager.queryLoginDayCount());
    }
}
