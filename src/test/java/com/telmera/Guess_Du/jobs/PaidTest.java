/*
 * Runs two purchases with Paying.pay() called before launch. Buying the first hint tier credits
 * its base amount plus its promotion, 6 attack props and 6 shield props, and logs an IapBuyProp
 * analytics event. Three Backs return to the menu. The first-pay offer from the store then credits
 * its exclude gift and marks the first-pay gift used.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qdq.Paying;
import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** J11 and J4 when the charge goes through: the prop, its gifts and the first-pay gift arrive. */
public class PaidTest extends PhoneTest {
    private int amount(int prop) {
        return Game.propManager.getProp(prop).getAmount().getValue();
    }

    @Test
    public void paidPropAndFirstPayGiftAreCredited() {
        Paying.pay();
        knownPhone();
        toMenu();
        // Amounts before the purchase, so each check below measures only what the purchase added.
        int hints = amount(Game.PROP_HINT), attacks = amount(Game.PROP_ATTACK), shields = amount(Game.PROP_SHIELD);
        buyFirstTier();
        assertTrue(phone.waitForView(PropRewardDialog.class, 5));
        phone.waitFor(0.5);
        assertEquals(hints + Game.PROP_HINT_CELL_BASE_AMOUNT[0] + Game.PROP_HINT_CELL_PROMOTION[0], amount(Game.PROP_HINT));
        assertEquals(attacks + 6, amount(Game.PROP_ATTACK));
        assertEquals(shields + 6, amount(Game.PROP_SHIELD));
        // The analytics call is found through Robolectric's captured log lines for the UMGameAgent
        // tag.
        assertTrue(ShadowLog.getLogsForTag("UMGameAgent").stream().anyMatch(l -> l.msg.startsWith("onEvent IapBuyProp")));
        // Three Backs close the screens opened for the purchase, and the menu is awaited after a 1
        // s pause.
        phone.back();
        phone.back();
        phone.back();
        phone.waitFor(1);

        assertTrue(phone.waitForView(MenuView.class, 3));
        firstPayFromStore();
        int excludes = amount(Game.PROP_EXCLUDE);
        phone.tap(240, 666);
        assertTrue(phone.waitForView(PropRewardDialog.class, 5));
        phone.waitFor(0.5);
        assertEquals(excludes + Game.FIRST_PAY_GIFT[1], amount(Game.PROP_EXCLUDE));
        // The default of true means only a stored false passes, which shows the first-pay gift is
        // marked used.
        assertFalse(CDirector.config.getBoolean(Game.KEY_FIRST_PAY_GIFT, true));
    }
}
