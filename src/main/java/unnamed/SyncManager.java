/*
 * Syncs server data into the current user's local SQLCipher database on a background thread.
 * startSyncThread starts a worker only when none exists or the last one has terminated, checking
 * once before and once inside the shared lock. The worker calls syncData, which is synchronized on
 * the class, so overlapping calls run one after another. Unless forced, syncData skips the fetch
 * when the last sync was under a day ago; otherwise it inserts the fetched JSON array inside one
 * transaction.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

public class SyncManager
{
	public static CacheStore store;

	public static Thread syncThread;

	public static final Object lock = new Object();

	/** Ends the session's part in the sync: a sync still running is interrupted. */
	public static void unbind()
	{
		if (syncThread != null) syncThread.interrupt();
	}

	public static void startSync()
	{
		startSyncThread(false);
	}

	public static void startSyncThread(final boolean immediate)
	{
		try
		{
			// The outer check avoids taking the lock while a worker is still alive; the inner
			// check under the lock stops two callers from both starting one.
			if (Constants.SYNC_ENABLED)
				if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED)
					synchronized (lock)
					{
						if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED)
						{
							syncThread = new Thread()
							{
								@Override
								public void run()
								{
									syncNow(immediate);
								}
							};
							syncThread.start();
						}
					}
		}
		catch (Exception e)
		{
			Log.e(e);
		}
	}

	public synchronized static void syncData(boolean force)
	{
		SQLiteDatabase db = null;
		try
		{
			String userId = UserSession.getInstance().getUserId();
			db = DatabaseHelper.getInstance(userId).db;
			DatabaseHelper.getInstance(userId).reset("");
			long now = System.currentTimeMillis();
			// Unless forced, sync at most once a day
			if (!force)
			{
				long last = MyApplication.getInstance().preferences.getLastSyncTime();
				// Returns early when a previous time exists, the clock has not gone backwards and
				// at most 86,400,000 ms (24 hours) have passed, so a sync 3 hours earlier ends
				// here.
				if (last != 0 && now >= last && (now - last) <= 86400000) return;
			}
			ApiResponse response = new ApiCommand(MyApplication.getInstance()).fetchData();
			if (!response.isSuccess()) return;
			if (!(response.getResult() instanceof JSONArray)) return;
			MyApplication.getInstance().preferences.setLastSyncTime(now);
			db.beginTransaction();
			DatabaseHelper.insertAll((JSONArray) response.getResult(), db);
			db.setTransactionSuccessful();
			DatabaseHelper.getInstance(userId).notifyChanged();

		}
		catch (Throwable e)
		{
			Log.e(e);
		}
		finally
		{
			try
			{
				// If an exception skipped setTransactionSuccessful, endTransaction rolls the
				// inserts back.
				if (db != null && db.inTransaction())
				{
					db.endTransaction();
				}
			}
			catch (Throwable e)
			{
				Log.e(e);
			}
		}
	}

	public static void syncNow(boolean force)
	{
		syncData(force);
	}
}
