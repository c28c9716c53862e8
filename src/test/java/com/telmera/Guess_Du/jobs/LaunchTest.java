/*
 * Launches with settings left under a different device id and checks that they are wiped. The
 * splash view is logged first and then the menu. Afterwards the config holds the phone's own id,
 * the stored prop amount is gone and the hint prop is back at its initial amount. A background
 * thread keeps calling the garbage collector while the menu is awaited, and no exit status is
 * recorded.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.view.LogoView;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1: the splash, Game.onInit, the menu; a stored device id that differs wipes the settings. */
public class LaunchTest extends PhoneTest {
    @Test
    public void splashThenMenuAndForeignSettingsWiped() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("AppSetting", Context.MODE_PRIVATE);
        // Keys and values are stored Base64-encoded, as the game stores them, so the removal check
        // below must also use the encoded key.
        sp.edit().putString(enc("DeviceID"), enc("another phone")).putString(enc("Prop_1_Amount"), enc("42")).commit();

        // LogoView's schedules are held weakly by the scheduler; collecting garbage while the menu is awaited must not lose them.
        Thread collector = new Thread(() -> {
            // Runs every 3 ms until interrupted; the interrupt in the finally block stops it
            // whether the wait passes or fails.
            while (!Thread.currentThread().isInterrupted()) {
                System.gc();
                try { Thread.sleep(3); } catch (InterruptedException e) { return; }
            }
        });
        phone.launch();
        collector.start();
        assertTrue(Game.isCreated());
        assertTrue(logged("view " + LogoView.class.getName()));
        try {
            assertTrue(phone.waitUntil(() -> logged("view " + MenuView.class.getName()), 20));
        } finally {
            collector.interrupt();
        }

        // The foreign id stored before launch has been replaced by this phone's id.
        assertEquals("860000000000001", CDirector.config.getString("DeviceID", ""));
        assertFalse(sp.contains(enc("Prop_1_Amount")));
        // The hint prop has its initial amount, so nothing was carried over from the wiped
        // settings.
        assertEquals(Game.PROP_HINT_INIT_AMOUNT, (int) Game.propManager.getProp(Game.PROP_HINT).getAmount().getValue());
        assertEquals(null, phone.exitStatus);
    }
}
