/*
 * Keeps the server's config and the company's locations in a local ORMLite database behind one
 * shared helper. start or getDbHandler creates the helper on the application context, and onCreate
 * makes both tables. The config and location methods each fetch a DAO and log SQL errors instead
 * of throwing them. Reads fall back: getConfig to a fresh Config, getLocations to null.
 */
package ops.hungerbox.com.hungerboxops.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ops.hungerbox.com.hungerboxops.config.Config;
import ops.hungerbox.com.hungerboxops.model.Location;

/**
 * The local ORMLite database: the server's config (one row) and the company's locations.
 * One instance per application; {@link #getDbHandler(Context)} opens it when needed.
 */
public class DbHandler extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DbHandler";
    private static final String DATABASE_NAME = "ops_config.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The single shared helper. start replaces it only when the application context differs.
     */
    private static DbHandler dbHandler;
    private final Context appContext;

    private DbHandler(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    public static boolean isStarted() {
        return dbHandler != null;
    }

    public static synchronized void start(Context context) {
        // Holding the application context rather than an activity ties the helper to the process
        // instead of one screen.
        Context appContext = context.getApplicationContext();
        // The contexts are compared by reference, so a second call from the same application gets
        // the same helper back.
        if (dbHandler == null || dbHandler.appContext != appContext) {
            dbHandler = new DbHandler(appContext);
        }
    }

    public static DbHandler getDbHandler(Context context) {
        start(context);
        return dbHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Config.class);
            TableUtils.createTableIfNotExists(connectionSource, Location.class);
        } catch (SQLException e) {
            // Wrapping the failure makes opening the database fail, instead of carrying on with
            // missing tables.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // createTableIfNotExists keeps existing tables and their rows, so an upgrade only adds
        // tables that are missing.
        onCreate(database, connectionSource);
    }

    /**
     * Stores the config, replacing the row with the same id.
     */
    public void setConfig(Config config) {
        try {
            configDao().createOrUpdate(config);
        } catch (SQLException e) {
            Log.e(TAG, "config not stored", e);
        }
    }

    /**
     * The stored config, or the defaults when none is stored yet.
     */
    public Config getConfig() {
        try {
            List<Config> configs = configDao().queryForAll();
            // Only the first row is used. createOrUpdate in setConfig matches on the config's id,
            // so storing again replaces that row.
            if (!configs.isEmpty()) {
                return configs.get(0);
            }
        } catch (SQLException e) {
            Log.e(TAG, "config not read", e);
        }
        return new Config();
    }

    /**
     * Stores the locations, replacing those with the same id. A null list stores nothing.
     */
    public void createLocations(ArrayList<Location> locations) {
        if (locations == null) {
            return;
        }
        try {
            Dao<Location, Long> dao = locationDao();
            // No transaction wraps the loop, so an error part way through keeps the locations
            // stored before it.
            for (Location location : locations) {
                dao.createOrUpdate(location);
            }
        } catch (SQLException e) {
            Log.e(TAG, "locations not stored", e);
        }
    }

    public List<Location> getLocations() {
        try {
            return locationDao().queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "locations not read", e);
            // Null means the read failed. A table with no rows gives an empty list instead.
            return null;
        }
    }

    private Dao<Config, Integer> configDao() throws SQLException {
        return getDao(Config.class);
    }

    private Dao<Location, Long> locationDao() throws SQLException {
        return getDao(Location.class);
    }
}
