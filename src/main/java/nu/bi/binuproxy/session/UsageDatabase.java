/*
 * Queues usage reports as JSON text in a single SQLite table so they can be sent later;
 * insertUsage appends rows and readAllUsage drains them.
 */
package nu.bi.binuproxy.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

final class UsageDatabase extends SQLiteOpenHelper {

    public UsageDatabase(Context context) {
        super(context, "binu.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table usage " +
                        "(id integer primary key, data text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A schema version change drops the table, discarding any queued reports.
        db.execSQL("DROP TABLE IF EXISTS usage");
        onCreate(db);
    }


    public boolean insertUsage(String json) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("data", json);

        db.insert("usage", null, contentValues);

        // Returns true whatever db.insert reports.
        return true;
    }

    // Reads every stored usage entry and removes it from the table
    public ArrayList<String> readAllUsage() {
        ArrayList<String> usageList = new ArrayList<String>();

        Cursor cursor = this.getReadableDatabase().rawQuery("select * from usage", null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            usageList.add(cursor.getString(cursor.getColumnIndex("data")));
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            // Each row is deleted as soon as its data is copied, so a later call never returns it
            // again.
            this.getWritableDatabase().delete("usage", "id = ? ", new String[]{Integer.toString(id.intValue())});
            cursor.moveToNext();
        }
        cursor.close();

        return usageList;
    }
}
