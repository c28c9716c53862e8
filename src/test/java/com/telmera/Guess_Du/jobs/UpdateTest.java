/*
 * Checks what the launch-time update left behind: the downloaded package index, version 2, four
 * packages of which three are not present, and three events. It then taps the same menu spot
 * twice. The first tap, with an online setting of MinVersion=2, must bring the forced-update
 * dialog. The second, after the setting is cleared, brings the new-package dialog instead. The
 * setting reaches the app through a temp properties file named by the umeng.online system
 * property.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/** J2: the update check at launch (index, badges) and the PK version gate. */
public class UpdateTest extends PhoneTest {
    @Test
    public void newerIndexDownloadedBadgesCountedAndPkGated() throws Exception {
        knownPhone();
        toMenu();
        assertTrue(new File(CDirector.sdResource.getDataPath() + "json/PackageIndex.json").isFile());
        assertEquals(2, Game.packageManager.getVersion());
        assertEquals(4, Game.packageManager.getPackageCount());
        assertEquals(3, Game.packageManager.getNotExsitPackageCount());
        assertEquals(3, Game.eventCount);

        File online = File.createTempFile("umeng", ".properties");
        Files.write(online.toPath(), "MinVersion=2\n".getBytes());
        System.setProperty("umeng.online", online.getPath());
        try {
            phone.tap(240, 460);
            assertTrue(phone.waitForView(MsgDialog.class, 3));
            assertTrue(logged("dialog 您的版本过低，需要升级游戏！"));
            phone.tap(240, 514);
            assertTrue(phone.waitForView(MenuView.class, 3));
            assertTrue(ShadowLog.getLogsForTag("UmengUpdateAgent").stream()
                    .anyMatch(l -> l.msg.startsWith("forced update")));
        } finally {
            // Cleared in finally, so a failed assertion cannot leave the version gate on for the
            // second tap or for later tests in the same JVM.
            System.clearProperty("umeng.online");
        }
        phone.tap(240, 460);
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        assertTrue(logged("dialog 有新的主题包更新需要下载"));
    }
}
