/* Stand-in for the platform's metadata cache (not the real one): the entity type of a number. */
package kd.bos.entity;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String number) {
        return new MainEntityType(number);
    }
}
