/*
 * Checks the first-pay offer. On a known phone it opens by itself at launch and already counts one
 * refusal in the config. It ignores Back and closes with the tap at its top right. Opened again
 * from the store, its buy button ends in the failure toast, which leaves the exclude prop
 * unchanged and the first-pay gift still pending.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.Guess_Du.game.view.store.FirstPayDialog;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J4: the first-pay offer on the menu and in the store; unpaid, it gives nothing. */
public class FirstPayTest extends PhoneTest {
    @Test
    public void offerShownCountedAndUnpaid() {
        knownPhone();
        phone.launch();
        assertTrue(phone.waitForView(FirstPayDialog.class, 20));
        phone.waitFor(1);
        // Read while the dialog is still open: showing the offer is enough to store one refusal.
        assertEquals(1, CDirector.config.getInt(Game.KEY_REFUSE_FIRST_PAY, 0));
        phone.back(); // Back is swallowed
        assertTrue(CDirector.getTopView() instanceof FirstPayDialog);
        phone.tap(422, 213);
        assertTrue(phone.waitForView(MenuView.class, 3));

        firstPayFromStore();
        int excludes = Game.propManager.getProp(Game.PROP_EXCLUDE).getAmount().getValue();
        phone.tap(240, 666);
        assertTrue(phone.waitUntil(() -> ShadowToast.showedToast("购买失败！"), 5));
        assertEquals(excludes, (int) Game.propManager.getProp(Game.PROP_EXCLUDE).getAmount().getValue());
        // The default of true would also pass a missing key; what matters is that no false was
        // stored for the gift.
        assertTrue(CDirector.config.getBoolean(Game.KEY_FIRST_PAY_GIFT, true));
    }
}
