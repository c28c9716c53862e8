package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.view.store.PayConfirmDialog;

import org.junit.Test;

/** J11: using a prop with none left opens the purchase of its first tier. */
public class PropPurchaseTest extends PhoneTest {
    @Test
    public void emptyHintOpensItsPurchase() {
        knownPhone();
        toMenu();
        toSingleGame();
        phone.tap(55, 350); // the one hint a new player has
        assertTrue(phone.waitUntil(() -> Game.propManager.getProp(Game.PROP_HINT).getAmount().getValue() == 0, 3));
        phone.waitFor(1);
        phone.tap(55, 350);
        assertTrue(phone.waitForView(PayConfirmDialog.class, 3));
    }
}
