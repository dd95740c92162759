package data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

/** Test helper: waits for UrlCache's background writes, and ages a cached url. */
public class CacheTimes {

    public static void awaitWrites() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        // idle for five looks in a row: a write handed to a new thread shows a moment late
        for (int i = 0, idle = 0; i != 500 && idle != 5; i++) {
            idle = pool.getActiveCount() == 0 ? idle + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** Writes the url's cache time as if it had been loaded the given time ago. */
    public static void age(Context context, String url, long millis) throws Exception {
        awaitWrites();
        UrlCache urlCache = new UrlCache(url);
        urlCache.cacheTime -= millis;
        Dao<UrlCache, Integer> dao = DataBaseHelper.getHelper(context).getDao(UrlCache.class);
        dao.createOrUpdate(urlCache);
    }
}
