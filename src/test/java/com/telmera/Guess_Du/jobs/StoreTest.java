/*
 * Buys a prop's first tier from the menu while billing answers unpaid. It checks that the waiting
 * view appears, the failure toast shows and the waiting view goes away. The hint count must be
 * unchanged.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.view.WaitingView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J11: store, buy tiers, confirm; the billing stand-in answers unpaid and nothing is credited. */
public class StoreTest extends PhoneTest {
    @Test
    public void buyingUnpaidCreditsNothing() {
        knownPhone();
        toMenu();
        // Read before buying, so the unpaid purchase must leave exactly this value.
        int hints = Game.propManager.getProp(Game.PROP_HINT).getAmount().getValue();
        buyFirstTier();
        assertTrue(logged("view " + WaitingView.class.getName()));
        assertTrue(phone.waitUntil(() -> ShadowToast.showedToast("购买失败！"), 5));
        assertTrue(phone.waitUntil(() -> !(CDirector.getTopView() instanceof WaitingView), 3));
        assertEquals(hints, (int) Game.propManager.getProp(Game.PROP_HINT).getAmount().getValue());
    }
}
