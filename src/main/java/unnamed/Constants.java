package unnamed;

public class Constants {

    /** The tag of the app's log, as AppConstants.logTag. */
    public static final String LOG_TAG = "oncon";

    /** Whether SyncManager's daily data sync runs. */
    public static boolean SYNC_ENABLED = true;
}
