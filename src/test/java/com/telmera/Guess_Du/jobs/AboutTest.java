/*
 * Checks the About screen on a launched game. The about text is built by formatting about_info
 * with the app name and then the version name. The same menu tap opens AboutView twice: once it is
 * closed by a tap on its button and once by Back, and each time MenuView comes back on top.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.R;
import com.telmera.Guess_Du.game.view.AboutView;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;

/** J21: About shows the app name and version; OK or Back closes it. */
public class AboutTest extends PhoneTest {
    @Test
    public void aboutShowsNameAndVersion() {
        knownPhone();
        toMenu();
        // The expected string fixes the order of the format arguments, app name first and version
        // name second, so swapping them in about_info fails here.
        assertEquals("猜歌曲\n版本：1.0", String.format(CDirector.activity.getString(R.string.about_info),
                CDirector.activity.getString(R.string.app_name), CDirector.getVersionName()));
        phone.tap(60, 800);
        assertTrue(phone.waitForView(AboutView.class, 3));
        phone.tap(240, 570);
        assertTrue(phone.waitForView(MenuView.class, 3));
        phone.tap(60, 800);
        assertTrue(phone.waitForView(AboutView.class, 3));
        phone.back();
        assertTrue(phone.waitForView(MenuView.class, 3));
    }
}
