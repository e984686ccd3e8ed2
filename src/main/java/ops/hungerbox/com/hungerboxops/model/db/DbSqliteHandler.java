/*
 * Queues location fixes that could not be sent, in a plain SQLite table. addLocation stores an
 * Attendance as one row, getAllLocation reads every row back oldest first, and removeLocation
 * deletes rows once they have gone out. Rows are matched for removal by roster and offline time;
 * the generated id is not read back.
 */
package ops.hungerbox.com.hungerboxops.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ops.hungerbox.com.hungerboxops.model.Attendance;

/**
 * Location fixes kept on the device while they could not be sent, oldest first.
 */
public class DbSqliteHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "offline_location.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "location";
    /**
     * getAllLocation reads the columns by index in this order and passes them to the Attendance
     * constructor in the same order. For example, index 2 is latitude and index 6 is offline_time.
     */
    private static final String[] COLUMNS = {"user_name", "device_id", "latitude", "longitude", "location_id",
            "roster_id", "offline_time"};

    public DbSqliteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_name TEXT, device_id TEXT,"
                + " latitude REAL, longitude REAL, location_id INTEGER, roster_id INTEGER, offline_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so any fixes still queued are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void addLocation(Attendance attendance) {
        ContentValues values = new ContentValues();
        values.put("user_name", attendance.getUsername());
        values.put("device_id", attendance.getDeviceId());
        values.put("latitude", attendance.getLatitude());
        values.put("longitude", attendance.getLongitude());
        values.put("location_id", attendance.getLocationId());
        values.put("roster_id", attendance.getRosterId());
        values.put("offline_time", attendance.getOfflineTime());
        getWritableDatabase().insert(TABLE, null, values);
    }

    public List<Attendance> getAllLocation() {
        List<Attendance> locations = new ArrayList<>();
        // Rows are sorted by offline_time and then by id, so fixes kept at the same time come back
        // in the order they were added.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "offline_time, id");
        try {
            while (cursor.moveToNext()) {
                locations.add(new Attendance(cursor.getString(0), cursor.getString(1), cursor.getDouble(2),
                        cursor.getDouble(3), cursor.getLong(4), cursor.getLong(5), cursor.getLong(6)));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return locations;
    }

    /**
     * Removes a kept fix once it has been sent (the fix of that roster kept at that time).
     */
    public void removeLocation(Attendance attendance) {
        // Every row with that roster and time is deleted, so two fixes kept for one roster at the
        // same time are removed together.
        getWritableDatabase().delete(TABLE, "roster_id = ? AND offline_time = ?",
                new String[]{String.valueOf(attendance.getRosterId()), String.valueOf(attendance.getOfflineTime())});
    }
}
