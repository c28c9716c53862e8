package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.telmera.Guess_Du.game.Game;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J22: menu music plays and moves on, pauses in the background, the volume keys set its volume. */
public class MusicTest extends PhoneTest {
    @Test
    public void musicPlaysPausesAndFollowsVolumeKeys() {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        knownPhone();
        toMenu();
        assertTrue(Game.bgmManager.isPlaying());
        assertTrue(phone.waitUntil(() -> !players.isEmpty()
                && shadowOf(players.get(players.size() - 1)).getState() == State.STARTED, 3));
        int before = players.size();
        // each track lasts 3 s here; at its end the next one starts
        assertTrue(phone.waitUntil(() -> players.size() > before, 8));
        MediaPlayer now = players.get(players.size() - 1);
        assertTrue(phone.waitUntil(() -> shadowOf(now).getState() == State.STARTED, 3));

        phone.home();
        assertEquals(State.PAUSED, shadowOf(now).getState());
        phone.resume();
        assertEquals(State.STARTED, shadowOf(now).getState());

        AudioManager audio = (AudioManager) CDirector.activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = 5;
        phone.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        phone.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
