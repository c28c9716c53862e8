package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.view.SelectPkgView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** J6: a package is downloaded, unzipped and loaded; a download without network fails and says so. */
public class DownloadTest extends PhoneTest {
    @Test
    public void downloadUnzipAndLoadThenFailure() throws ReflectiveOperationException {
        knownPhone();
        toMenu();
        phone.tap(240, 356);
        assertTrue(phone.waitForView(SelectPkgView.class, 3));
        phone.waitFor(1);
        phone.drag(400, 400, 250, 400);
        phone.waitFor(2.5); // the carousel settles on the next package
        assertTrue(Game.packageManager.getPackage(2).isNeedDownload());
        startDownload();
        assertTrue(phone.waitUntil(() -> ShadowToast.showedToast("解压文件成功！"), 20));
        String data = CDirector.sdResource.getDataPath();
        assertTrue(new File(data + "Package2/Index.json").isFile());
        assertTrue(new File(data + "Package2/Content/2006.mp3").isFile());
        assertFalse(new File(data + "Download/2.zip").exists());
        assertFalse(Game.packageManager.getPackage(2).isNeedDownload());
        assertTrue(Game.packageManager.getPackage(2).getMediaCount() == 6);

        // package 3's download ends while package 2 is centred: the list stays on package 2
        Method refreshPkg = SelectPkgView.class.getDeclaredMethod("refreshPkg", int.class);
        refreshPkg.setAccessible(true);
        refreshPkg.invoke(CDirector.getTopView(), 3);
        Field selected = SelectPkgView.class.getDeclaredField("selectedPackage");
        selected.setAccessible(true);
        assertSame(Game.packageManager.getPackage(2), selected.get(CDirector.getTopView()));

        // offline, the next download ends in the failure path; online again, it succeeds
        phone.setOnline(false);
        phone.drag(400, 400, 250, 400);
        phone.waitFor(2.5); // the carousel settles on the next package
        startDownload();
        assertTrue(phone.waitUntil(() -> ShadowToast.showedToast("下载出错！"), 20));
        assertTrue(Game.packageManager.getPackage(3).isNeedDownload());
        assertTrue(Game.downloadMap.isEmpty());
        phone.setOnline(true);
        startDownload();
        assertTrue(phone.waitUntil(() -> !Game.packageManager.getPackage(3).isNeedDownload(), 20));
    }
}
