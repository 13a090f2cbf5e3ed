/*
 * Tests an int bit mask built from these flags: each constant owns one bit, and caching or storing
 * is allowed only while its bit is clear.
 */
package unnamed;

public enum CacheFlag {

    NO_CACHE(1), NO_STORE (2), OFFLINE (4);

    public final int flag;
    CacheFlag(int flag) {
        this.flag = flag;
    }

    public static boolean isOffline(int flags) {
        return (flags & OFFLINE.flag) != 0;
    }

    public static boolean allowsCache(int flags) {
        return (flags & NO_CACHE.flag) == 0;
    }

    public static boolean allowsStore(int flags) {
        return (flags & NO_STORE.flag) == 0;
    }
}
