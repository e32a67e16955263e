package com.renrilin.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.Backend;

/**
 * Runs the app under Robolectric against the backend stand-in on this machine; the tests and
 * AppLauncher start from here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(0);
        First_Activity.BaseUrl = backend.root() + "api/";
        // A new process starts with no ad settings.
        YandexMethod.isAdsEnabled = 0;
        YandexMethod.bannerAdUnitId = "";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1234");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the activity that the launcher intent resolves to, as Android would. */
    protected Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Launches the app and waits for the first category's channels in the Live TV grid. */
    protected Activity launchWithGrid() throws Exception {
        Activity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recycler_view_product);
        await(() -> grid.getChildCount() > 0);
        return activity;
    }

    /** Taps the channel of that name in the activity's grid. */
    protected static void tapChannel(Activity activity, String name) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recycler_view_product);
        await(() -> texts(grid).contains(name));
        grid.getChildAt(texts(grid).indexOf(name)).performClick();
    }

    /** Taps the channel in the activity's grid and starts the player that the tap asks for. */
    protected static ActivityController<MainActivity> openPlayer(Activity activity, String name)
            throws InterruptedException {
        tapChannel(activity, name);
        return Robolectric.buildActivity(MainActivity.class, awaitStarted(activity)).setup();
    }

    /** Waits for the activity that the given one starts. */
    protected static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The requests the backend received whose request line holds the given text. */
    protected List<Backend.Received> requests(String part) {
        return backend.received.stream().filter(r -> r.line.contains(part)).collect(Collectors.toList());
    }

    /** Lets the main looper and the app's own threads run until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The texts of a view group's text views, in order. */
    protected static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                texts.addAll(texts((ViewGroup) child));
            }
        }
        return texts;
    }
}
