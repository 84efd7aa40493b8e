/*
 * Stores the locally saved accounts in one SQLite table and maps rows to DWUserObj and back. Each
 * method opens the database, runs one query, insert-or-replace or delete, and closes it again, so
 * callers hold no connection open.
 */
package com.example.dwsdk.comm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地帐号列表
 */
public class DWSQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dw_user.db";
    private static final String TABLE = "dw_user";

    public DWSQLiteHelper(Context context) {
        // The schema version is 1 and onUpgrade does nothing, so raising the version number alone
        // leaves existing tables as they were.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, user_name TEXT, password TEXT,"
                + " is_login INTEGER, last_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * selection is raw SQL with no arguments and orderBy is a raw ORDER BY clause; passing null
     * for both returns every row in no set order.
     */
    public List<DWUserObj> queryData(String selection, String orderBy) {
        List<DWUserObj> list = new ArrayList<DWUserObj>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, null, selection, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            DWUserObj user = new DWUserObj();
            user.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            user.userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            user.SetSrcPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
            user.isLogin = cursor.getInt(cursor.getColumnIndexOrThrow("is_login")) == 1;
            // last_time is declared INTEGER but read as text, so the time arrives as its decimal
            // string.
            user.time = cursor.getString(cursor.getColumnIndexOrThrow("last_time"));
            list.add(user);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void saveData(DWUserObj user) {
        ContentValues values = new ContentValues();
        values.put("id", user.id);
        values.put("user_name", user.userName);
        values.put("password", user.GetSrcPassword());
        values.put("is_login", user.isLogin ? 1 : 0);
        values.put("last_time", user.time);
        SQLiteDatabase db = getWritableDatabase();
        // id is the primary key, so saving a user whose id already exists replaces that row
        // instead of adding one.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public void deleteData(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }
}
