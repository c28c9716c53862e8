package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telmera.Guess_Du.game.view.GiftView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1 on a phone without telephony: it has no device id, and its settings stay from one start to the next. */
public class NoTelephonyLaunchTest extends PhoneTest {
    @Test
    public void settingsKeptWithoutDeviceId() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(null);
        // what an earlier start left on this phone: no device id, and this week's gift taken
        store("LoginYear", "9999");
        store("LoginWeek", "99");
        store("LoginDay", "9");
        store("NickName", "测试玩家");
        toMenu();
        assertFalse(CDirector.getTopView() instanceof GiftView);
        assertEquals(9999, CDirector.config.getInt("LoginYear", 0));
        assertEquals("测试玩家", CDirector.config.getString("NickName", ""));
    }
}
