package data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import kl.toolkit.util.Tiffany;

/** Test helper: waits for UrlCache's background writes, and ages a cached url. */
public class CacheTimes {

    public static void awaitWrites() throws InterruptedException {
        // the writes run one after another: those handed in before this one are done with it
        Tiffany.callInBackground(null, () -> null).waitForCompletion();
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
