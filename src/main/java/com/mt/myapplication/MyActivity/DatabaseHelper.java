/*
 * Lets callers run raw SQL strings through SQLiteOpenHelper: execute runs statements on the
 * writable database and query returns a cursor from the readable one. onCreate and onUpgrade are
 * empty, so any schema must come from SQL passed to execute.
 */
package com.mt.myapplication.MyActivity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context,name,factory,version);
    }

    public void execute(String sql){
        SQLiteDatabase sqLiteDatabase=getWritableDatabase();
        sqLiteDatabase.execSQL(sql);

    }

    public Cursor query(String sql) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // The null argument means no bound parameters, so values must be written into the SQL
        // string; the caller owns the returned cursor and must close it.
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        return cursor;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
