/*
 * Checks what First_Activity shows after launch, driven by the Backend's categories and channels
 * answers: tabs ordered by show_id with the selected one white and the others gray, the first
 * tab's channels in the grid, the progress bar and request on a tab tap, the toast for each failed
 * or malformed answer, and the fragment swap behind each bottom button. Each check reads views by
 * id and flattens their text with HostTest.texts.
 */
package com.renrilin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The launch, the Live TV tabs and grid, and the screens behind the three buttons. */
public class LaunchTest extends HostTest {

    @Test
    public void launcherShowsLiveTvWithTabsAndGridInShowIdOrder() throws Exception {
        // The launcher intent must resolve to First_Activity, which opens on the Live TV fragment.
        Activity activity = launchWithGrid();
        assertTrue(activity instanceof First_Activity);
        assertTrue(shown(activity) instanceof Live_tv_Fragment);
        LinearLayout tabs = activity.findViewById(R.id.tabContainer);
        // show_id is compared as a number: 1, 2, 10 (as text "10" would come before "2").
        assertEquals(Arrays.asList("Sports", "News", "Kids & Family"), texts(tabs));
        // Only the first tab, selected at launch, is white.
        assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        // The grid lists the first category's channels in the order the Backend returns them.
        assertEquals(Arrays.asList("Sports Live", "Sports Cookie", "Sports Plain"),
                texts(activity.findViewById(R.id.recycler_view_product)));
    }

    @Test
    public void tappingATabShowsProgressHighlightsItAndLoadsItsChannels() throws Exception {
        Activity activity = launchWithGrid();
        LinearLayout tabs = activity.findViewById(R.id.tabContainer);
        View progress = activity.findViewById(R.id.progressBar);
        RecyclerView grid = activity.findViewById(R.id.recycler_view_product);

        // Index 2 is "Kids & Family"; its space and ampersand must reach the server encoded as %20
        // and %26.
        tabs.getChildAt(2).performClick();
        // The progress bar is read right after the click, before the looper runs, so the tap
        // itself must make it visible.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        await(() -> texts(grid).equals(Arrays.asList("Cartoons")));
        // Once the channels arrive the progress bar is hidden again.
        assertEquals(View.GONE, progress.getVisibility());
        // Exactly one request is made for this tab.
        assertEquals(1, requests("category_name=Kids%20%26%20Family").size());

        // An entry without all its fields ends the list, and the grid shows the entries before it.
        backend.answers.computeIfPresent("channels", (name, json) ->
                json.replaceFirst("]\\s*$", ", {\"category_name\": \"News\", \"show_id\": \"2\"}]"));
        // The answer is edited before this tap, so the News request reads the list with the
        // partial entry at its end.
        tabs.getChildAt(1).performClick();
        await(() -> texts(grid).equals(Arrays.asList("News 24")));
    }

    @Test
    public void categoryAndChannelErrorsShowTheirToasts() throws Exception {
        // A category without a name must fail parsing and show the parse toast, apart from the
        // fetch toast for a body that is not JSON.
        backend.answers.put("categories", "[{\"id\": 1, \"show_id\": \"1\"}]");
        // Each launch starts a new First_Activity against the edited answers; earlier toasts stay
        // recorded, so each await looks for its own text.
        launch();
        await(() -> ShadowToast.showedToast("Error parsing categories"));

        backend.answers.put("categories", "not json");
        launch();
        await(() -> ShadowToast.showedToast("Error fetching categories"));

        backend.answers.put("categories", "[{\"id\": 1, \"name\": \"Sports\", \"show_id\": \"1\"}]");
        // Once categories parse, a channel without name or link makes the channel parse fail.
        backend.answers.put("channels", "[{\"category_name\": \"Sports\", \"show_id\": \"1\"}]");
        launch();
        await(() -> ShadowToast.showedToast("Error parsing channels"));

        // Removing the channels answer makes that request fail outright, giving the fetch toast
        // instead of the parse toast.
        backend.answers.remove("channels");
        Activity activity = launch();
        await(() -> ShadowToast.showedToast("Error fetching channels"));
        // After the failure the loading animation must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.lottieAnimationView).getVisibility());
    }

    @Test
    public void buttonsSwitchBetweenLiveTvMoviesAndSeries() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.floating_movies).performClick();
        await(() -> shown(activity) instanceof MovieFragment);
        // Both screens show the hello_blank_fragment string as their first text.
        assertEquals(activity.getString(R.string.hello_blank_fragment), texts((ViewGroup) shown(activity).getView()).get(0));

        activity.findViewById(R.id.floating_series).performClick();
        await(() -> shown(activity) instanceof SeriesFragment);
        assertEquals(activity.getString(R.string.hello_blank_fragment), texts((ViewGroup) shown(activity).getView()).get(0));

        activity.findViewById(R.id.floating_live).performClick();
        // Live TV comes back into the fragment slot after the other two.
        await(() -> shown(activity) instanceof Live_tv_Fragment);
    }

    @Test
    public void mainActivity2ShowsItsLayout() {
        Activity activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // MainActivity2 only has to inflate one root view into the content frame.
        assertEquals(1, content.getChildCount());
    }

    /**
     * The fragment now in frame_layout, or null when none is attached.
     */
    private static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }
}
