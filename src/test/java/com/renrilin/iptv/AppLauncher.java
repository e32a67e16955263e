package com.renrilin.iptv;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host: the backend stand-in on this machine, First_Activity from the
 * launcher intent under Robolectric, then prints what the screen shows. It asserts nothing, and
 * the test command does not run it (see README).
 */
public class AppLauncher extends HostTest {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Backend: " + backend.root());
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        RecyclerView grid = activity.findViewById(R.id.recycler_view_product);
        try {
            await(() -> grid.getChildCount() > 0);
        } catch (AssertionError e) {
            System.out.println("(the grid stayed empty)");
        }
        Fragment shown = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        System.out.println("Fragment: " + (shown == null ? "none" : shown.getClass().getSimpleName()));
        System.out.println("Tabs: " + texts(activity.findViewById(R.id.tabContainer)));
        System.out.println("Channels: " + texts(grid));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            System.out.println("Dialog: " + title.getText());
        }
        System.out.println("Requests received:");
        backend.received.forEach(r -> System.out.println("  " + r.line));
    }
}
