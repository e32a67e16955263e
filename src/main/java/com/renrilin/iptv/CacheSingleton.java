/*
 * Gives the whole process one shared ExoPlayer SimpleCache in a media_cache folder under the app
 * cache directory, limited to 100 MB with least-recently-used eviction. The cache is created
 * lazily on the first getInstance call, inside a lock. If creation throws, cleanUpCache empties
 * the folder before a second attempt. ExoPlayer allows only one SimpleCache per folder at a time,
 * which is why every caller gets this same instance.
 */
package com.renrilin.iptv;

import android.content.Context;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class CacheSingleton {

    private static SimpleCache simpleCache;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; once stored media passes this, the least recently
     * used entries are evicted.
     */
    private static final long CACHE_SIZE = 100 * 1024 * 1024; // 100 MB
    private static final Object lock = new Object();

    /**
     * The context is used only on the call that creates the cache; later calls return the stored
     * instance and ignore it.
     */
    public static SimpleCache getInstance(Context context) {
        // Double-checked locking
        if (simpleCache == null) {
            synchronized (lock) {
                // Checked again inside the lock so that two threads that both saw null do not each
                // build a cache on the same folder.
                if (simpleCache == null) {
                    try {
                        File cacheFolder = new File(context.getCacheDir(), "media_cache");
                        DatabaseProvider databaseProvider = new ExoDatabaseProvider(context);

                        simpleCache = new SimpleCache(
                                cacheFolder,
                                new LeastRecentlyUsedCacheEvictor(CACHE_SIZE),
                                databaseProvider
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fallback to a new instance in case of failure
                        cleanUpCache(context);
                        // If this second construction also throws, the exception leaves
                        // getInstance and simpleCache stays null, so the next call tries again.
                        simpleCache = new SimpleCache(
                                new File(context.getCacheDir(), "media_cache"),
                                new LeastRecentlyUsedCacheEvictor(CACHE_SIZE),
                                new ExoDatabaseProvider(context)
                        );
                    }
                }
            }
        }
        return simpleCache;
    }

    // Deletes the cache folder and the files in it
    private static void cleanUpCache(Context context) {
        try {
            File cacheFolder = new File(context.getCacheDir(), "media_cache");
            if (cacheFolder.exists()) {
                // listFiles returns null when the folder cannot be listed; the loop then throws,
                // and the catch below ends the cleanup without deleting anything.
                for (File file : cacheFolder.listFiles()) {
                    if (file != null) {
                        file.delete();
                    }
                }
                // A folder is deleted only when empty, so a subfolder left after the loop keeps it
                // in place; delete results are not checked.
                cacheFolder.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
