/*
 * The keys the skin is cached under in ObjectStore.
 */
package unnamed;

public class SkinCacheKeys {

    public static final String SKIN_PARSER = "skin_parser";
}
