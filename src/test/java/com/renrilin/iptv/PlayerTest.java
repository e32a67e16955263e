/*
 * Follows a channel from the Live TV grid into MainActivity and checks the player against the
 * Backend's request log: the intent extras a tap sends, the headers each stream request carries,
 * HLS versus progressive loading, the retry loop after errors, the player's own channel grid, and
 * the lock, fullscreen, rotation, picture-in-picture and touch controls. Most tests reach the
 * player through open, which keeps the ActivityController in the controller field so configuration
 * changes can be sent later. Timed behavior is driven by idling the main looper for exact
 * durations.
 */
package com.renrilin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import backend.Backend;

/** From a channel on Live TV to the player: playback, its grid and its controls. */
public class PlayerTest extends HostTest {
    /**
     * Set by open and used by lockFullscreenCycleAndRotation; each later open replaces it.
     */
    private ActivityController<MainActivity> controller;

    /** Taps the channel on Live TV, in the given tab, and starts the activity it asks for. */
    private MainActivity open(int tab, String name) throws Exception {
        // launchWithGrid waits for the first category's channels, so the tab click below replaces
        // a grid that is already filled.
        Activity first = launchWithGrid();
        ((LinearLayout) first.findViewById(R.id.tabContainer)).getChildAt(tab).performClick();
        // openPlayer waits for the named channel to appear, taps it and builds MainActivity from
        // the intent the tap started.
        controller = openPlayer(first, name);
        return controller.get();
    }

    private Backend.Received awaitRequest(String part) throws InterruptedException {
        // Requests arrive on other threads, so the log is polled; the first matching request is
        // returned.
        await(() -> !requests(part).isEmpty());
        return requests(part).get(0);
    }

    @Test
    public void openingAChannelStartsThePlayerWithItsDetails() throws Exception {
        Activity first = launchWithGrid();
        tapChannel(first, "Sports Live");
        Intent intent = awaitStarted(first);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The link is the Backend's root joined to the channel's file path.
        assertEquals(backend.root() + "files/live.m3u8", intent.getStringExtra("channel_link"));
        assertEquals("session=abc", intent.getStringExtra("channel_cookie"));
        assertEquals("SportsPlayer/2.0", intent.getStringExtra("channel_user_agent"));
        assertEquals("http://sports.example/", intent.getStringExtra("channel_referrer"));
        assertEquals("http://sports.example", intent.getStringExtra("channel_origin"));
        assertEquals("Sports", intent.getStringExtra("channel_name"));
    }

    @Test
    public void streamsAreRequestedWithTheHeadersOfTheirChannel() throws Exception {
        MainActivity player = open(0, "Sports Live");
        Backend.Received all = awaitRequest("/files/live.m3u8");
        assertEquals("http://sports.example/", all.header("Referer"));
        assertEquals("http://sports.example", all.header("Origin"));
        assertEquals("SportsPlayer/2.0", all.header("User-Agent"));
        // Sports Live sets referrer, origin and agent but no cookie, so the Cookie header must be
        // absent rather than empty.
        assertNull(all.header("Cookie"));

        // A tap in the player's grid switches the stream.
        tapChannel(player, "Sports Cookie");
        // The switched stream carries its own cookie and agent, and the previous channel's Referer
        // must not carry over.
        Backend.Received cookie = awaitRequest("channel=cookie");
        assertEquals("session=xyz", cookie.header("Cookie"));
        assertEquals("CookiePlayer/1.0", cookie.header("User-Agent"));
        assertNull(cookie.header("Referer"));

        tapChannel(player, "Sports Plain");
        Backend.Received none = awaitRequest("channel=plain");
        // A channel with no headers of its own sends the agent "ExoPlayer" and none of the others.
        assertEquals("ExoPlayer", none.header("User-Agent"));
        assertNull(none.header("Cookie"));
        assertNull(none.header("Referer"));
        assertNull(none.header("Origin"));
    }

    @Test
    public void hlsLinksLoadTheirPlaylistAndOtherLinksPlayProgressively() throws Exception {
        MainActivity player = open(0, "Sports Live");
        // A segment request shows the .m3u8 playlist was read as HLS and its media followed.
        awaitRequest("/files/segment.ts");

        tapChannel(player, "Sports Cookie");
        // Sports Cookie's link is not a playlist, so playing it means the progressive path worked.
        await(() -> player.player.isPlaying());

        // A query after the playlist's extension keeps it HLS.
        backend.answers.computeIfPresent("channels", (name, json) -> json.replace("live.m3u8", "live.m3u8?token=abc"));
        // Clearing the log makes sure the segment awaited below comes from the link with the
        // token, not the earlier run.
        backend.received.clear();
        open(0, "Sports Live");
        awaitRequest("/files/segment.ts");
    }

    @Test
    public void anErrorRebuildsThePlayerAfterAPauseFiveTimesInARowAndTheEndOfTheStreamAtOnce() throws Exception {
        // News 24 is expected to fail on every attempt, giving one player error for each build.
        MainActivity dead = open(1, "News 24");
        for (int retry = 1; retry <= 6; retry++) {
            // Each round keeps the failed player so a rebuild shows up as a change of the player
            // field.
            SimpleExoPlayer failed = dead.player;
            await(() -> failed.getPlayerError() != null);
            // Idling 2.9 s past the error must leave the failed player in place, so the pause
            // before a rebuild is longer than that.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertSame(failed, dead.player);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // After 200 ms more, 3.1 s in, rounds one to five see a new player and the sixth sees
            // the same one, so retries stop after five in a row.
            assertEquals(retry <= 5, failed != dead.player);
        }

        // When Sports Cookie's stream ends, a new player must replace the current one and request
        // the link again.
        MainActivity player = open(0, "Sports Cookie");
        await(() -> player.player.isPlaying());
        awaitRebuilt(player, "channel=cookie");
    }

    /**
     * Records the current player and the count of requests for the link, then waits for both to
     * change; the first awaitRequest makes the count start after playback has begun.
     */
    private void awaitRebuilt(MainActivity activity, String link) throws InterruptedException {
        awaitRequest(link);
        SimpleExoPlayer current = activity.player;
        int requested = requests(link).size();
        // A new player alone is not enough; the link must also be fetched again.
        await(() -> activity.player != current && requests(link).size() > requested);
    }

    @Test
    public void playerGridListsTheChannelsOfACategoryWithSpaceAndAmpersand() throws Exception {
        // Tab 2 is "Kids & Family"; tapping its Cartoons channel opens a player that loads the
        // same category again.
        MainActivity player = open(2, "Cartoons");
        await(() -> texts(player.findViewById(R.id.recycler_view_product)).equals(Arrays.asList("Cartoons")));
        // Two requests: one from the Live TV tab tap and one from the player, both with the name
        // percent-encoded.
        assertEquals(2, requests("category_name=Kids%20%26%20Family").size());
    }

    @Test
    public void aFailedChannelRequestHidesThePlayersProgressBar() throws Exception {
        Activity first = launchWithGrid();
        tapChannel(first, "Sports Live");
        Intent intent = awaitStarted(first);
        // The answer is removed after the tap and before the player is built, so only the player's
        // own channel request fails.
        backend.answers.remove("channels");
        MainActivity player = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> ShadowToast.showedToast("Error fetching channels"));
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void lockFullscreenCycleAndRotation() throws Exception {
        MainActivity player = open(0, "Sports Plain");
        player.findViewById(R.id.lock_button).performClick();
        // Locking hides the controller and a second tap restores it, each with its own toast.
        assertFalse(player.player_view.getUseController());
        assertEquals("Screen Locked", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.lock_button).performClick();
        assertTrue(player.player_view.getUseController());
        assertEquals("Screen Unlocked", ShadowToast.getTextOfLatestToast());

        View fullscreen = player.findViewById(R.id.fullscreen_button);
        // The fullscreen button cycles three states: fullscreen filling the view, fullscreen
        // fitting it, and back to normal.
        fullscreen.performClick();
        assertFullscreen(player, true);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, player.player_view.getResizeMode());
        fullscreen.performClick();
        assertFullscreen(player, true);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, player.player_view.getResizeMode());
        fullscreen.performClick();
        assertFullscreen(player, false);

        // Through the stored controller, a landscape configuration must enter fullscreen and a
        // portrait one must leave it.
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertFullscreen(player, true);
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertFullscreen(player, false);
    }

    private static void assertFullscreen(MainActivity player, boolean fullscreen) {
        // Fullscreen means FLAG_FULLSCREEN set, sensor landscape requested and a player height of
        // -1, which is ViewGroup.LayoutParams.MATCH_PARENT; normal means none of these.
        int flags = player.getWindow().getAttributes().flags;
        assertEquals(fullscreen, (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                player.getRequestedOrientation());
        int height = player.player_view.getLayoutParams().height;
        assertEquals(fullscreen, height == -1);
    }

    @Test
    public void pictureInPictureFromTheButtonOrASwipeDownHidesAndRestoresTheControls() throws Exception {
        MainActivity player = open(0, "Sports Plain");
        // Without the picture-in-picture system feature the button only shows a toast.
        player.findViewById(R.id.pip_button).performClick();
        assertEquals("PiP mode not supported on this device.", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isInPictureInPictureMode());

        // Declaring the feature lets the same button enter PiP and switch the view to fit.
        shadowOf(player.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        player.findViewById(R.id.pip_button).performClick();
        assertTrue(player.isInPictureInPictureMode());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, player.player_view.getResizeMode());

        // The callback is called by hand to check that the controls hide in PiP and come back
        // after it.
        player.onPictureInPictureModeChanged(true, player.getResources().getConfiguration());
        assertFalse(player.player_view.getUseController());
        assertEquals(View.GONE, player.findViewById(R.id.fullscreen_button).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.pip_button).getVisibility());
        player.onPictureInPictureModeChanged(false, player.getResources().getConfiguration());
        assertTrue(player.player_view.getUseController());
        assertEquals(View.VISIBLE, player.findViewById(R.id.fullscreen_button).getVisibility());

        // A downward fling enters PiP, but not in fullscreen.
        MainActivity swiped = open(0, "Sports Plain");
        View fullscreen = swiped.findViewById(R.id.fullscreen_button);
        fullscreen.performClick();
        // In fullscreen the fling is ignored; two more taps cycle back out of fullscreen, after
        // which the same fling enters PiP.
        swipeDown(swiped.player_view);
        assertFalse(swiped.isInPictureInPictureMode());
        fullscreen.performClick();
        fullscreen.performClick();
        swipeDown(swiped.player_view);
        assertTrue(swiped.isInPictureInPictureMode());
    }

    private static void swipeDown(View view) {
        // All three events share one down time: a press at y 20, a move to 120 after 20 ms and a
        // release at 200 after 40 ms, which the player must read as a downward fling.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 100, 120, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    @Test
    public void aSingleTapTriesTheBrowserAndBackPausesThePlayer() throws Exception {
        MainActivity player = open(0, "Sports Cookie");
        long down = SystemClock.uptimeMillis();
        // A press and release at one spot 10 ms apart form a single tap, which must log "No valid
        // URL received." under ReceivedURL.
        player.player_view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.player_view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        await(() -> ShadowLog.getLogsForTag("ReceivedURL").stream().anyMatch(log -> log.msg.equals("No valid URL received.")));

        await(() -> player.player.isPlaying());
        // Back must pause the player by clearing playWhenReady.
        player.onBackPressed();
        assertFalse(player.player.getPlayWhenReady());
    }
}
