/*
 * ORMLite-mapped record of when a URL was cached, keyed by url.hashCode(). Static helpers read a
 * record by URL and write one through Tiffany.callInBackground.
 */
package data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;
import kl.toolkit.util.Tiffany;

@DatabaseTable
public class UrlCache extends BaseJsonBean {
    /**
     * The key is the URL's hashCode, so two URLs with equal hashes share one row, and
     * createOrUpdate overwrites it.
     */
    @DatabaseField(id = true)
    @FieldAttri
    public int hashcode;

    @DatabaseField
    @FieldAttri
    public long cacheTime;

    @DatabaseField
    @FieldAttri
    public String url;

    public UrlCache() {
    }

    /**
     * Stamps the current time, so each write refreshes cacheTime.
     */
    public UrlCache(String url) {
        this.url = url;
        cacheTime = System.currentTimeMillis();
        hashcode = url.hashCode();
    }

    /**
     * Returns null both when no row exists and when the query throws SQLException.
     */
    public static UrlCache getAUrlCache(Context context, String url) {
        DataBaseHelper helper = DataBaseHelper.getHelper(context);
        try {
            Dao<UrlCache, Integer> dao = helper.getDao(UrlCache.class);
            return dao.queryForId(url.hashCode());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setAUrlCache(final Context context, final UrlCache urlCache) {
        Tiffany.callInBackground(context, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                DataBaseHelper helper = DataBaseHelper.getHelper(context);
                try {
                    Dao<UrlCache, Integer> dao = helper.getDao(UrlCache.class);
                    dao.createOrUpdate(urlCache);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    @Override
    public String toString() {
        return "hashcode:" + hashcode + " url:" + url + "cacheTime:" + cacheTime;
    }

    /**
     * Records the URL with the current time.
     */
    public static void setAUrlCache(final Context context, final String url) {
        setAUrlCache(context, new UrlCache(url));
    }
}
