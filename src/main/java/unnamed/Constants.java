package unnamed;

public class Constants {

    /** Whether SyncManager's daily data sync runs. */
    public static boolean SYNC_ENABLED = true;
}
