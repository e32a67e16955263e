/*
 * Checks two things against the running app and the Backend: that CacheSingleton returns one
 * SimpleCache whose folder appears under the app's cache directory, and that Glide fetches channel
 * logos through OkHttp and shows the default drawable when a logo request fails.
 */
package com.renrilin.iptv;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The shared media cache, and the channel images that Glide loads. */
public class CacheAndImagesTest extends HostTest {

    @Test
    public void cacheSingletonGivesOneCacheInMediaCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SimpleCache cache = CacheSingleton.getInstance(context);
        // A second call with the same context must return the very same instance, not a second
        // cache over the same folder.
        assertSame(cache, CacheSingleton.getInstance(context));
        File folder = new File(context.getCacheDir(), "media_cache");
        // The folder is polled through await rather than checked once, so it may appear after the
        // call returns.
        await(() -> folder.isDirectory());
    }

    @Test
    public void channelImagesLoadThroughOkHttpAndAFailedOneShowsTheDefaultImage() throws Exception {
        Activity activity = launchWithGrid();
        await(() -> !requests("/files/logo.png").isEmpty() && !requests("/files/missing.png").isEmpty());
        // The "okhttp/" User-Agent prefix shows the image request went through OkHttp and not
        // another HTTP stack.
        assertTrue(requests("/files/logo.png").get(0).header("User-Agent").startsWith("okhttp/"));

        RecyclerView grid = activity.findViewById(R.id.recycler_view_product);
        // The name's index in the grid's texts is used as the child index, which holds while each
        // row gives one text.
        int plain = texts(grid).indexOf("Sports Plain");
        ImageView image = grid.getChildAt(plain).findViewById(R.id.channelImage);
        await(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.default_image);
    }
}
