/*
 * The member's encrypted database of synced data (sync_<userId>.db), table sync_data: one row per
 * item, its id and its JSON content. reset opens it again with another key when the key changed
 * or it was closed. notifyChanged tells the app's screens (broadcast ACTION_CHANGED).
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper {

    public static final String ACTION_CHANGED = "unnamed.DatabaseHelper.CHANGED";
    private static final Map<String, DatabaseHelper> helpers = new HashMap<String, DatabaseHelper>();

    public SQLiteDatabase db;
    private final String userId;
    private String key;

    private DatabaseHelper(String userId) {
        this.userId = userId;
        reset("");
    }

    public static synchronized DatabaseHelper getInstance(String userId) {
        DatabaseHelper helper = helpers.get(userId);
        if (helper == null) {
            helpers.put(userId, helper = new DatabaseHelper(userId));
        }
        return helper;
    }

    public synchronized void reset(String key) {
        if (db != null && db.isOpen() && key.equals(this.key)) {
            return;
        }
        if (db != null) {
            db.close();
        }
        db = SQLiteDatabase.openOrCreateDatabase(MyApplication.getInstance().getDatabasePath("sync_" + userId + ".db"), key);
        db.execSQL("CREATE TABLE IF NOT EXISTS sync_data (id TEXT PRIMARY KEY, content TEXT)");
        this.key = key;
    }

    /** Inserts each item (a JSON object with an id), replacing an item of the same id. */
    public static void insertAll(JSONArray items, SQLiteDatabase db) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("id", item.getString("id"));
            values.put("content", item.toString());
            db.insertWithOnConflict("sync_data", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void notifyChanged() {
        MyApplication app = MyApplication.getInstance();
        app.sendBroadcast(new Intent(ACTION_CHANGED).setPackage(app.getPackageName()));
    }
}
