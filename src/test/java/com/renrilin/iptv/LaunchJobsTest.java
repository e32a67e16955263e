/*
 * Drives First_Activity's launch work against the Backend and reads the results from Robolectric's
 * shadows: the update dialog and the APK it installs, no dialog when the installed versionCode
 * matches, the toast and log when the server is down, the visitor POST keyed by ANDROID_ID, and
 * how the ad settings change the path from a channel tap to the player. Ads are observed only
 * through log lines, counted by tag and exact message.
 */
package com.renrilin.iptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** What First_Activity starts at launch: the update check, the visitor count and the ads. */
public class LaunchJobsTest extends HostTest {

    @Test
    public void newerVersionOffersUpdateThatDownloadsAndInstallsTheApk() throws Exception {
        Activity activity = launch();
        // The update check answers later, so the test waits for any dialog before casting it to
        // the AppCompat AlertDialog that holds the title view.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update Available Version 1.1",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is expected to save the file and then start an install intent, so
        // the started intent is awaited rather than read at once.
        Intent install = awaitStarted(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must match the Backend's update.apk byte for byte; the path is relative
        // to the module's working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/data/files/update.apk")),
                Files.readAllBytes(new File(activity.getFilesDir(), "update.apk").toPath()));
    }

    @Test
    public void theInstalledVersionIsNotOfferedAgain() throws Exception {
        // The server's version 2 is the one installed.
        Context app = RuntimeEnvironment.getApplication();
        // Setting the package's versionCode to 2 before launch makes the installed app equal to
        // the server's version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        launchWithGrid();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either no dialog was ever created or the latest one is closed.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void unreachableServerShowsUpdateErrorAndOnlyLogsTheVisitorFailure() throws Exception {
        // Stopping the Backend before launch makes every launch request fail with a connection
        // error.
        backend.stop();
        Activity activity = launch();
        await(() -> ShadowToast.showedToast("Error checking for updates"));
        await(() -> ShadowLog.getLogsForTag("visitor").size() > 0);
        // The failed update check must not close the activity, and no update dialog may appear.
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void launchCountsTheVisitorByAndroidId() throws Exception {
        Activity activity = launch();
        // "device-1234" is the ANDROID_ID written in HostTest.startBackend; DeviceUtils must
        // return it unchanged, and exactly one track-visitor POST is sent.
        await(() -> backend.visitors.contains(DeviceUtils.getDeviceId(activity)));
        assertEquals("device-1234", DeviceUtils.getDeviceId(activity));
        assertEquals(1, requests("POST /api/track-visitor").size());
    }

    @Test
    public void withAdsOnChannelsOpenThroughTheAdsAndBannersGetTheUnitId() throws Exception {
        Activity activity = launchWithGrid();
        // The default ad-settings answer turns ads on with the banner unit "demo-banner-unit";
        // both fields are set in the Volley callback, so they are polled.
        await(() -> YandexMethod.isAdsEnabled == 1 && YandexMethod.bannerAdUnitId.equals("demo-banner-unit"));
        activity.findViewById(R.id.floating_live).performClick();
        // Returning to Live TV builds a banner, and each build logs one "No banner ad for unit"
        // line for the current unit, which bannerLoads counts.
        await(() -> bannerLoads() == 1);

        // Clearing the logs here makes the counts below cover only the two channel taps and the
        // player.
        ShadowLog.clear();
        MainActivity player = openPlayer(activity, "Sports Cookie").get();
        // Opening the player must not build another banner.
        assertEquals(1, bannerLoads());
        tapChannel(player, "Sports Live");
        await(() -> requests("/files/live.m3u8").size() > 0);
        // Two taps, one on Live TV and one in the player's grid, each pass through the rewarded-ad
        // path once.
        assertEquals(2, countLogs("MyAdapterForCategory", "Rewarded Ad shown"));
        assertEquals(0, countLogs("MyAdapterForCategory", "Ads Disabled, Navigating directly"));
    }

    @Test
    public void withAdsOffChannelsOpenAtOnce() throws Exception {
        // ads_enabled 0 turns ads off, while the banner id "b" still shows the settings arrived
        // before the taps.
        backend.answers.put("ad-settings", "{\"ads_enabled\": 0, \"banner_ad_id\": \"b\"}");
        Activity activity = launchWithGrid();
        await(() -> YandexMethod.isAdsEnabled == 0 && YandexMethod.bannerAdUnitId.equals("b"));

        ShadowLog.clear();
        MainActivity player = openPlayer(activity, "Sports Cookie").get();
        tapChannel(player, "Sports Live");
        await(() -> requests("/files/live.m3u8").size() > 0);
        // Each of the two taps logs the direct-navigation line instead of the ad line.
        assertEquals(2, countLogs("MyAdapterForCategory", "Ads Disabled, Navigating directly"));
        assertEquals(0, countLogs("MyAdapterForCategory", "Rewarded Ad shown"));
    }

    private static int bannerLoads() {
        // The unit id is read at call time, so only banners built for the current unit are
        // counted.
        return countLogs("BannerAdView", "No banner ad for unit " + YandexMethod.bannerAdUnitId);
    }

    private static int countLogs(String tag, String message) {
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
    }
}
