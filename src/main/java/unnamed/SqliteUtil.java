/*
 * Opens the app's guarda.db at schema version 1 and creates the tables care_people and
 * search_history on first open. getInstance hands out one cached helper per application context.
 * saveCarePeople replaces any row with the same cid before inserting, so cids written through it
 * stay unique. clear empties care_people only, leaving search history in place.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the saved care people (for search suggestions) and the search
 * history (SearchHistoryDb).
 */
public class SqliteUtil extends SQLiteOpenHelper {
    /**
     * Cached helper, replaced whenever a different application context asks for one.
     */
    private static SqliteUtil instance;
    private final Context appContext;

    private SqliteUtil(Context appContext) {
        super(appContext, "guarda.db", null, 1);
        this.appContext = appContext;
    }

    /** One helper per application (a new application, as in each test, gets its own). */
    public static synchronized SqliteUtil getInstance(Context context) {
        // The comparison and the constructor both use getApplicationContext(), so an activity
        // context passed in is never the one kept.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SqliteUtil(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE care_people (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, nickname TEXT, phone TEXT)");
        db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, typeid TEXT, fuzzySearch TEXT, searchStr TEXT, showStr TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Removes every saved care person. */
    public void clear() {
        getWritableDatabase().delete("care_people", null, null);
    }

    public void saveCarePeople(String cid, String nickname, String phone) {
        SQLiteDatabase db = getWritableDatabase();
        // Delete-then-insert keeps one row per cid, and the new row gets a fresh _id. The cid must
        // not be null, because Android rejects a null selection argument at bind time.
        db.delete("care_people", "cid = ?", new String[]{cid});
        ContentValues values = new ContentValues();
        values.put("cid", cid);
        values.put("nickname", nickname);
        values.put("phone", phone);
        db.insert("care_people", null, values);
    }
}
