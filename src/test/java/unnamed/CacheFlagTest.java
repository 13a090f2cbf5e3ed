/*
 * Checks that CacheFlag's static readers test single bits of an OR-ed flags int. NO_CACHE with
 * OFFLINE is offline, forbids cache and still allows store, while NO_STORE alone forbids store.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheFlagTest {

    @Test
    public void combinedFlagsAreReadBitByBit() {
        int flags = CacheFlag.NO_CACHE.flag | CacheFlag.OFFLINE.flag;
        assertTrue(CacheFlag.isOffline(flags));
        assertFalse(CacheFlag.allowsCache(flags));
        assertTrue(CacheFlag.allowsStore(flags));
        assertFalse(CacheFlag.allowsStore(CacheFlag.NO_STORE.flag));
    }
}
