/*
 * An SQLiteOpenHelper that keeps direct devices in one table. The helper creates the database and
 * calls onCreate the first time a connection is opened. Each method asks for a connection per
 * call, and the helper caches it. values turns a bean into column values and getAllDevices does
 * the reverse, so the column names in onCreate, values and getAllDevices must stay the same.
 */
package com.xc.hdscreen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xc.hdscreen.bean.RtspDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The direct devices, one row per RtspDeviceInfo keyed by its uuid, in the app's SQLite database.
 */
public class DAO extends SQLiteOpenHelper {
    private static final String TABLE = "direct_device";

    public DAO(Context context) {
        // The helper calls onUpgrade only when this version number is raised above the one stored
        // in the file.
        super(context, "direct_device.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uuid is the PRIMARY KEY, so a second row with the same uuid is refused.
        db.execSQL("CREATE TABLE " + TABLE + " (uuid TEXT PRIMARY KEY, type TEXT, name TEXT, channels INTEGER,"
                + " user TEXT, pwd TEXT, ip TEXT, port INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addDevice(RtspDeviceInfo info) {
        // SQLiteDatabase.insert returns -1 instead of throwing on a conflict. That result is
        // ignored here, so a duplicate uuid is silently not stored.
        getWritableDatabase().insert(TABLE, null, values(info));
    }

    public void updateDevice(RtspDeviceInfo info) {
        // When no row has this uuid, nothing changes and no row is inserted.
        getWritableDatabase().update(TABLE, values(info), "uuid = ?", new String[]{info.getUuid()});
    }

    public void deleteDevice(String uuid) {
        getWritableDatabase().delete(TABLE, "uuid = ?", new String[]{uuid});
    }

    public boolean ifDeviceExist(String ip, int port) {
        // The port is bound as text, but the port column has INTEGER affinity, so SQLite compares
        // "554" as the number 554 and the match still works.
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"uuid"}, "ip = ? AND port = ?",
                new String[]{ip, String.valueOf(port)}, null, null, null);
        try {
            // moveToFirst is true only if at least one row matched.
            return c.moveToFirst();
        } finally {
            // The finally block closes the cursor even when moveToFirst throws.
            c.close();
        }
    }

    /**
     * @return every stored device, in the order they were added
     */
    public List<RtspDeviceInfo> getAllDevices() {
        List<RtspDeviceInfo> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
        try {
            // The cursor starts before the first row, so moveToNext reads every row. An empty
            // table gives an empty list, never null.
            while (c.moveToNext()) {
                RtspDeviceInfo info = new RtspDeviceInfo();
                // getColumnIndex is looked up again for each row, and the names must match the
                // ones created in onCreate.
                info.setUuid(c.getString(c.getColumnIndex("uuid")));
                info.setDeviceType(c.getString(c.getColumnIndex("type")));
                info.setDeviceName(c.getString(c.getColumnIndex("name")));
                info.setDeviceChannels(c.getInt(c.getColumnIndex("channels")));
                info.setUserName(c.getString(c.getColumnIndex("user")));
                info.setUserPwd(c.getString(c.getColumnIndex("pwd")));
                info.setDeviceIp(c.getString(c.getColumnIndex("ip")));
                info.setDevicePort(c.getInt(c.getColumnIndex("port")));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Nothing is checked, so a null uuid or name is stored as SQL NULL.
     */
    private static ContentValues values(RtspDeviceInfo info) {
        ContentValues v = new ContentValues();
        v.put("uuid", info.getUuid());
        v.put("type", info.getDeviceType());
        v.put("name", info.getDeviceName());
        v.put("channels", info.getDeviceChannels());
        v.put("user", info.getUserName());
        v.put("pwd", info.getUserPwd());
        v.put("ip", info.getDeviceIp());
        v.put("port", info.getDevicePort());
        return v;
    }
}
