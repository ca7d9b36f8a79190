package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Search history per typeid and keyword suggestions from the saved care people. Every cursor has
 * the columns _id, fuzzySearch, searchStr, showStr.
 */
public class SearchHistoryDb {
    private final SqliteUtil helper;

    private SearchHistoryDb(SqliteUtil helper) {
        this.helper = helper;
    }

    public static SearchHistoryDb getInstance(Context context) {
        return new SearchHistoryDb(SqliteUtil.getInstance(context));
    }

    /** Stores a search; the same showStr of a typeid is kept once, as the newest. */
    public void insertRecord(String typeId, String fuzzySearch, String searchStr, String showStr) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("search_history", "typeid = ? AND showStr = ?", new String[]{typeId, showStr});
        ContentValues values = new ContentValues();
        values.put("typeid", typeId);
        values.put("fuzzySearch", fuzzySearch);
        values.put("searchStr", searchStr);
        values.put("showStr", showStr);
        db.insert("search_history", null, values);
    }

    /** History of a typeid, newest first. */
    public Cursor queryHistory(String typeId) {
        return helper.getReadableDatabase().rawQuery(
                "SELECT _id, fuzzySearch, searchStr, showStr FROM search_history WHERE typeid = ? ORDER BY _id DESC",
                new String[]{typeId});
    }

    public void clearHistory(String typeId) {
        helper.getWritableDatabase().delete("search_history", "typeid = ?", new String[]{typeId});
    }

    /** Saved care people whose phone or nickname contains the keyword: "name(phone)", exact phone. */
    public Cursor queryByKeyword(String keyword) {
        String like = "%" + keyword + "%";
        return helper.getReadableDatabase().rawQuery(
                "SELECT _id, '0' AS fuzzySearch, phone AS searchStr, IFNULL(nickname, '') || '(' || phone || ')' AS showStr"
                        + " FROM care_people WHERE phone LIKE ? OR nickname LIKE ?",
                new String[]{like, like});
    }
}
