/*
 * Gives the app one ORMLite helper over an SQLite database holding a single UrlCache table.
 * getHelper keeps one static instance tied to the application context and builds a new one
 * whenever a different application context arrives. onCreate makes the table, and onUpgrade drops
 * it and then calls onCreate, so any version change discards every stored cache time.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: one table, UrlCache, that keeps the time each URL was last loaded from the
 * network.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "wbapp.db";
    private static final int DATABASE_VERSION = 1;

    private static DataBaseHelper helper;
    private final Context context;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** The one helper of the running application. */
    public static synchronized DataBaseHelper getHelper(Context context) {
        Context application = context.getApplicationContext();
        // The comparison is against the application context, so a helper bound to an earlier
        // Application is replaced rather than reused.
        if (helper == null || helper.context != application) {
            helper = new DataBaseHelper(application);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UrlCache.class);
        } catch (SQLException e) {
            // These overrides cannot declare the checked SQLException, so it is wrapped and a
            // failed table creation aborts opening the database.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, UrlCache.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Runs after the drop so the upgraded database again has an empty UrlCache table.
        onCreate(database, connectionSource);
    }
}
