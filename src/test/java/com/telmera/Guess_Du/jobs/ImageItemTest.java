package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.telmera.Guess_Du.game.media.ImageDetailView;
import com.telmera.Guess_Du.game.view.gameview.SingleGameView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;

/** J8 and J10: a GIF item animates in its frame; tapping it shows it whole, a touch closes it. */
public class ImageItemTest extends PhoneTest {
    @Test
    public void gifAnimatesAndOpensInDetail() {
        knownPhone();
        store("Package_1_Playing", "1006");
        toMenu();
        toSingleGame();
        // the three frames change every 0.5 s: the centre of the picture changes colour
        int first = CDirector.captureScreen().getPixel(240, 395);
        assertTrue(phone.waitUntil(() -> CDirector.captureScreen().getPixel(240, 395) != first, 3));

        phone.tap(240, 395);
        assertTrue(phone.waitForView(ImageDetailView.class, 3));
        phone.waitFor(0.5);
        Bitmap detail = CDirector.captureScreen();
        // fitted to the screen: the picture reaches well beyond its 235 x 170 frame
        assertNotEquals(0xFF000000, detail.getPixel(20, 427));
        phone.tap(240, 427);
        assertTrue(phone.waitForView(SingleGameView.class, 3));
    }
}
