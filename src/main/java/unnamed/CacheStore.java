/*
 * The sync's cache of fetched data (SyncManager.store); the sync itself keeps its data in
 * DatabaseHelper's database.
 */
package unnamed;

public class CacheStore {
}
