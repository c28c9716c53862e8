/*
 * Exercises engine classes directly under Robolectric with native graphics, backed by a local web
 * server that serves the stubs/web folder for the HTTP and download tests. The server starts on
 * port 0 before each test, so the system picks a free port and host is built from it, and it stops
 * after each test. Some tests set CDirector's static fields (activity, action) or push onto its
 * shared view stack; the view-stack test clears that stack at its end so later tests start from an
 * empty one.
 */
package com.telmera.libcgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telmera.libcgame.action.CActionManager;
import com.telmera.libcgame.action.finite.CCallBack;
import com.telmera.libcgame.action.finite.CDelay;
import com.telmera.libcgame.action.group.CSequence;
import com.telmera.libcgame.download.CFileDownloader;
import com.telmera.libcgame.protection.CDataInt;
import com.telmera.libcgame.resource.GifHelper;
import com.telmera.libcgame.resource.ZipUtils;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.util.CDock;
import com.telmera.libcgame.ui.util.CScroller;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.util.CConfig;
import com.telmera.libcgame.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.WebServer;

/** The engine's own parts: settings, HTTP, ranged downloads, unzip, GIF decoding, views, actions, objects. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
    /**
     * A fresh folder per test holds downloaded and unzipped files, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebServer web;
    private String host;

    @Before
    public void serve() throws IOException {
        // Port 0 asks for any free port; getPort() then gives the one chosen.
        web = new WebServer(0, new File("stubs/web")).start();
        host = "http://127.0.0.1:" + web.getPort() + "/";
    }

    @After
    public void stopServing() {
        web.stop();
    }

    @Test
    public void configStoresEncodedAndReadsBack() {
        CDirector.activity = Robolectric.setupActivity(Activity.class);
        // A second CConfig reads back the values the first one wrote.
        new CConfig().putInt("Prop_1_Amount", 12).putBoolean("IsFirstRun", false);
        CConfig config = new CConfig();
        assertEquals(12, config.getInt("Prop_1_Amount", 0));
        assertFalse(config.getBoolean("IsFirstRun", true));
        // A key never written gives back the default passed in.
        assertEquals("none", config.getString("Missing", "none"));
        // keys are stored encoded in AppSetting, not in plain text
        assertFalse(CDirector.activity.getSharedPreferences("AppSetting", Context.MODE_PRIVATE).contains("Prop_1_Amount"));
        config.removeValue("Prop_1_Amount");
        // After removal the default is returned again.
        assertEquals(3, config.getInt("Prop_1_Amount", 3));
    }

    @Test
    public void httpGetTrimsBodyAndFailsOnErrorStatus() throws IOException {
        // The expected body has no surrounding whitespace, matching the trimmed result.
        assertEquals("2", HttpUtil.sentGet(host + "packet/queryVersion.php"));
        try {
            HttpUtil.sentGet(host + "no/such/page");
            // Reached only if sentGet returns normally; AssertionError is not an IOException, so
            // the catch below cannot swallow it.
            throw new AssertionError("404 must fail");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
    }

    /**
     * Turns CFileDownloader's finish and error callbacks into a latch and a stored message, so the
     * test thread can block until either happens and then see which one it was.
     */
    private static class Download extends CFileDownloader {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> error = new AtomicReference<>();

        Download(String url, String dir, int threads) {
            super(url, dir, threads);
        }

        @Override
        protected void onFinish() {
            done.countDown();
        }

        @Override
        protected void onError(String errMsg) {
            // Set before the countdown, so a thread released by await sees the message.
            error.set(errMsg);
            done.countDown();
        }
    }

    @Test
    public void rangedDownloadThenUnzip() throws Exception {
        // A single worker fetches the whole archive.
        Download download = new Download(host + "download/2.zip", tmp.getRoot().getPath(), 1);
        download.start();
        // await returns false on timeout, so a stuck download fails here instead of hanging.
        assertTrue(download.done.await(20, TimeUnit.SECONDS));
        assertNull(download.error.get());
        File zip = new File(download.getFileName());
        // The file on disk, the size the downloader reported and the bytes it counted must all
        // agree.
        assertEquals(download.getFileSize(), zip.length());
        assertEquals(download.getFileSize(), download.getDownloadedSize());

        File dest = new File(tmp.getRoot(), "Package2");
        ZipUtils.upZipFile(zip.getPath(), dest.getPath());
        // The unzipped index must match the source copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/web/packages/Package2/Index.json").toPath()),
                Files.readAllBytes(new File(dest, "Index.json").toPath()));
        assertTrue(new File(dest, "Content/2001.mp3").isFile());

        // 487 bytes in three parts: the last worker fetches the odd byte too
        Download parts = new Download(host + "download/PackageIndex.json", tmp.getRoot().getPath(), 3);
        parts.start();
        assertTrue(parts.done.await(20, TimeUnit.SECONDS));
        assertNull(parts.error.get());
        // Compared as whole files, so a gap or overlap between the parts would show.
        assertArrayEquals(Files.readAllBytes(new File("stubs/web/download/PackageIndex.json").toPath()),
                Files.readAllBytes(new File(parts.getFileName()).toPath()));
        assertEquals(parts.getFileSize(), parts.getDownloadedSize());
    }

    @Test
    public void failedWorkerReachesOnError() throws Exception {
        // The test expects this URL to fail.
        Download download = new Download(host + "download/99.zip", tmp.getRoot().getPath(), 1);
        download.start();
        // A failing worker that never called onError would leave the latch up, and this message
        // names that case.
        assertTrue("the downloader must end", download.done.await(20, TimeUnit.SECONDS));
        assertNotNull(download.error.get());
    }

    @Test
    public void gifDecodedFrameByFrame() throws IOException {
        GifHelper gif = new GifHelper();
        // read returns 0 for this file and 1 for input that is not a GIF, as the last assertion
        // shows.
        assertEquals(0, gif.read(new FileInputStream("src/main/assets/Package1/Content/1006.gif")));
        GifHelper.GifFrame[] frames = gif.getFrames();
        assertEquals(3, frames.length);
        // Expected ARGB colour of each frame at pixel (100, 100).
        int[] colours = {0xff2980b9, 0xff8e44ad, 0xfff39c12};
        for (int i = 0; i < 3; i++) {
            assertEquals(500, frames[i].delay);
            assertEquals(235, frames[i].image.getWidth());
            assertEquals(colours[i], frames[i].image.getPixel(100, 100));
        }
        assertTrue(new GifHelper().isGif(new FileInputStream("src/main/assets/Package1/Content/1006.gif")));
        // A stream that starts like a PNG must be rejected.
        assertFalse(new GifHelper().isGif(new ByteArrayInputStream("PNG....".getBytes(StandardCharsets.US_ASCII))));
        assertEquals(1, new GifHelper().read(new ByteArrayInputStream("not a gif".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    public void popsStopAtAViewThatRefusesToClose() throws InterruptedException {
        CView below = new CView();
        // close() returning false is the refusal every pop must stop at.
        CView refusing = new CView() {
            @Override
            public boolean close() {
                return false;
            }
        };
        CDirector.getViewStack().push(below);
        CDirector.getViewStack().push(refusing);
        // The pops run on a daemon thread with a 3000 ms join, so a loop on the refusing view
        // fails the test instead of hanging it, and the daemon flag lets the JVM exit.
        Thread pops = new Thread(() -> {
            // Three pop forms are tried, to a count, to a view instance and to a view class; each
            // must return with the refusing view still on top.
            CDirector.popViewToCount(0);
            CDirector.popViewTo(below);
            CDirector.popViewTo(CView.class);
        });
        pops.setDaemon(true);
        pops.start();
        pops.join(3000);
        assertFalse("the pops must end", pops.isAlive());
        assertSame(refusing, CDirector.getTopView());
        // The view stack is static, so it is emptied for later tests.
        CDirector.getViewStack().clear();
    }

    @Test
    public void stoppedSequenceSkipsItsUnstartedSteps() {
        AtomicBoolean called = new AtomicBoolean();
        CSequence sequence = new CSequence(new CDelay(1), new CCallBack() {
            @Override
            protected void onCallBack(Object arg) {
                called.set(true);
            }
        });
        sequence.step(10);
        sequence.stop();
        assertTrue(sequence.isStop());
        assertFalse(called.get());
    }

    /**
     * A square of the given size at (left, top) that draws nothing, so only its geometry is
     * tested.
     */
    private static CObject box(float left, float top, float size) {
        CObject box = new CObject(size, size) {
            @Override
            protected void drawSelf(Canvas canvas) {
            }
        };
        box.setPosition(left, top);
        return box;
    }

    @Test
    public void childrenScaleWithTheirParentAndLeaveItWhenCleared() {
        CDirector.action = new CActionManager();
        CObject parent = box(0, 0, 100);
        CObject child = box(80, 80, 10);
        parent.addChild(child);
        parent.setScale(2); // about the parent's centre, 50, 50
        // The child's left of 80 is 30 from the centre 50; doubled that is 60, so 50 + 60 = 110,
        // and its width of 10 becomes 20.
        assertEquals(110, child.getLeft(), 0.001f);
        assertEquals(110, child.getTop(), 0.001f);
        assertEquals(20, child.getWidth(), 0.001f);

        // Clearing detaches the child, so it can be added to another parent.
        parent.clearChild();
        assertNull(child.getParent());
        CObject other = box(0, 0, 10);
        other.addChild(child);
        assertSame(other, child.getParent());
    }

    @Test
    public void dockWithoutPointsIgnoresPrevAndFling() {
        // A dock with no dock points, so neither dockPrev nor a fling can move it off -1.
        CDock dock = new CDock(CScroller.ScrollDirection.SCROLL_X, 300, 100);
        dock.dockPrev();
        dock.refresh(16);
        long t = SystemClock.uptimeMillis();
        // A swipe from x 80 to 0 inside the 100 by 100 area, a fling to the left.
        dock.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 50, 0), 0, 0, 100, 100);
        dock.onTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 40, 50, 0), 0, 0, 100, 100);
        dock.onTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, 0, 50, 0), 0, 0, 100, 100);
        dock.refresh(16);
        assertEquals(-1, dock.getNowDock());
    }

    @Test
    public void protectedValueBuiltFromAValueReadsAndChanges() {
        // Built from 5 and changed by 2, it must read back 7.
        CDataInt value = new CDataInt(5);
        value.changeValue(2);
        assertEquals(7, (int) value.getValue());
    }
}
