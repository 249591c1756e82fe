/*
 * Robolectric tests of NativeAudioManager's caching and playback of audio by URL or local path,
 * and of how it releases players. A local HTTP server on a free port serves fixed bytes for any
 * .mp3 path and a 404 for anything else. ShadowMediaPlayer treats every source as 1000 ms of
 * media. The singleton's static instance is reset so each test builds a new manager. Answers must
 * arrive on the main thread, and playback time moves forward only when the main looper is idled
 * for a duration. The manager's private player and cache maps are read through reflection.
 */
package com.spark.nativeaudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeAudioManagerTest {
    /**
     * The shadow player never decodes these bytes, and the tests only compare them.
     */
    private static final byte[] AUDIO = "ID3 not really audio".getBytes();
    private HttpServer server;
    private String base;
    private NativeAudioManager manager;
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith(".mp3");
            // A length of -1 sends a 404 with no body, while a found file gets its exact byte
            // count.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? AUDIO.length : -1);
            if (found) {
                exchange.getResponseBody().write(AUDIO);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so players are
        // ready at once and complete after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // One test later denies this permission to check that cacheAudio refuses at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Without this reset, init would hand back the previous test's manager and its players.
        ReflectionHelpers.setStaticField(NativeAudioManager.class, "instance", null);
        manager = NativeAudioManager.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void record(boolean success) {
        assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
        results.add(success);
    }

    /**
     * Polls up to 500 times at 10 ms each, about five seconds, and idles the main looper each time
     * so a download finished on another thread can post its answer.
     */
    private boolean cache(String... urls) throws InterruptedException {
        results.clear();
        manager.cacheAudio(urls, this::record);
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the first answer counts; if none came in time, get(0) throws and the test fails.
        return results.get(0);
    }

    private MediaPlayer player(String url) {
        // audioPlayers is keyed by the exact URL or path passed to play, and a released player is
        // removed from it.
        Map<String, MediaPlayer> players = ReflectionHelpers.getField(manager, "audioPlayers");
        return players.get(url);
    }

    private void play(Duration time) {
        // Advancing the main looper's clock is what moves the shadow players' playback forward.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private File localFile() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local.mp3");
        Files.write(f.toPath(), AUDIO);
        return f;
    }

    @Test
    public void cacheAudioDownloadsAndReportsFailures() throws Exception {
        String local = localFile().getPath();
        // Two downloads and an existing local path succeed together; the local file needs no
        // download.
        assertTrue(cache(base + "a.mp3", base + "b.mp3", local));
        // A download is stored under audio_cache in the cache directory, named by the URL's String
        // hashCode plus .cache.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "audio_cache/" + (base + "a.mp3").hashCode() + ".cache");
        assertArrayEquals(AUDIO, Files.readAllBytes(cached.toPath()));

        // One missing URL fails the whole batch, yet the other URL in it is still downloaded.
        assertFalse(cache(base + "gone.wav", base + "c.mp3"));
        assertTrue(new File(cached.getParent(), (base + "c.mp3").hashCode() + ".cache").exists());
        // A local path that does not exist also fails.
        assertFalse(cache("/no/such.mp3"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        results.clear();
        manager.cacheAudio(new String[]{base + "a.mp3"}, this::record);
        // With INTERNET denied, false has arrived without any looper idling, so the refusal is
        // immediate.
        assertEquals(List.of(false), results);
    }

    @Test
    public void playAudioPlaysAndReleasesOnCompletion() throws Exception {
        String url = base + "a.mp3";
        cache(url);
        results.clear();
        manager.playAudio(url, false, 0.5f, this::record);
        MediaPlayer player = player(url);
        assertTrue(player.isPlaying());
        // 1100 ms passes the 1000 ms duration, so completion reports true, removes the player from
        // the map and releases it into the END state.
        play(Duration.ofMillis(1100));
        assertEquals(List.of(true), results);
        assertNull(player(url));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        String local = localFile().getPath();
        manager.playAudio(local, true, 1f, this::record);
        play(Duration.ofMillis(2500));
        // After 2500 ms, more than two full durations, the looping player is still kept and
        // playing.
        assertTrue("a looping player is kept", player(local).isPlaying());

        manager.playAudio("/no/such.mp3", false, 1f, this::record);
        // A missing local file answers false at once, after the first play's true.
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void pauseResumeAndStopActOnTheCallersUrl() throws Exception {
        String a = base + "a.mp3";
        String b = localFile().getPath();
        cache(a);
        manager.playAudio(a, true, 1f, this::record);
        MediaPlayer playerA = player(a);
        manager.pauseAudio(a);
        assertFalse(playerA.isPlaying());
        // Starting b in the meantime must not affect a, because each call acts only on its own
        // URL's player.
        manager.playAudio(b, true, 1f, this::record);
        manager.resumeAudio(a);
        assertTrue(playerA.isPlaying());
        // With false only the given URL stops; below, true with a null URL stops every player, as
        // b's release shows.
        manager.stopAudio(a, false);
        assertNull(player(a));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playerA).getState());
        MediaPlayer playerB = player(b);
        assertTrue(playerB.isPlaying());
        manager.stopAudio(null, true);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playerB).getState());
        assertNull(player(b));
    }

    @Test
    public void playAudioSegmentStopsAtTheEndOnce() throws Exception {
        String url = base + "a.mp3";
        cache(url);
        results.clear();
        // Plays from 200 ms to 500 ms: the player is placed at 200, and a timer ends it after 300
        // ms of play.
        manager.playAudioSegment(url, 200f, 500f, 1f, this::record);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, player(url).getCurrentPosition());
        // 250 ms into the segment, the 300 ms end has not been reached, so nothing is reported
        // yet.
        play(Duration.ofMillis(250));
        assertTrue(results.isEmpty());
        // At 350 ms the timer has fired, before the media's own 1000 ms end.
        play(Duration.ofMillis(100));
        assertEquals("the timer ends it before the media does", List.of(true), results);
        assertNull(player(url));
        // Two more seconds bring no second answer, because the segment reports only once.
        play(Duration.ofMillis(2000));
        assertEquals(List.of(true), results);
    }

    @Test
    public void playingAUrlAgainReplacesItsPlayer() throws Exception {
        String url = localFile().getPath();
        // A 300 ms segment, then a looping play of the same path before its timer fires.
        manager.playAudioSegment(url, 0f, 300f, 1f, this::record);
        MediaPlayer first = player(url);
        manager.playAudio(url, true, 1f, this::record);
        // The first player is released as soon as the same path is played again.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        play(Duration.ofMillis(400));
        // At 400 ms the old segment's timer has passed, and the new looping player keeps playing.
        assertTrue("the old segment's timer leaves it playing", player(url).isPlaying());
    }

    @Test
    public void playAudioSpeed() throws Exception {
        String url = localFile().getPath();
        // Only playing and a single completion within 1100 ms of looper time are checked at this
        // speed.
        manager.playAudioSpeed(url, 2f, 1f, this::record);
        assertTrue(player(url).isPlaying());
        play(Duration.ofMillis(1100));
        assertEquals(List.of(true), results);
    }

    @Test
    public void clearCacheReleasesPlayersAndForgetsUrls() throws Exception {
        String url = base + "a.mp3";
        cache(url);
        manager.playAudio(url, true, 1f, this::record);
        MediaPlayer player = player(url);
        // clearCache releases the players and empties the URL map, keeps the files on disk, and
        // leaves support reported.
        manager.clearCache();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        Map<String, String> cached = ReflectionHelpers.getField(manager, "cachedAudioFiles");
        assertTrue(cached.isEmpty());
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio_cache/" + url.hashCode() + ".cache").exists());
        assertTrue(manager.hasSupport());
    }
}
