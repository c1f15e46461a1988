package com.ralnoro.services.information.util;

/**
 * Stand-in for the entity keys of the metadata server: "OMSOBJ:type/repository.object", such as
 * "OMSOBJ:PhysicalTable/FOUNDATION.PUBLIC.ORDERS" for the table ORDERS in the repository FOUNDATION.
 */
public class ISEntityKey {

    private static final String PREFIX = "OMSOBJ:";

    private final String type;
    private final String repository;
    private final String objectId;

    /**
     * @throws IllegalArgumentException when the key is not of the form "OMSOBJ:type/repository.object".
     */
    public ISEntityKey(String key) {
        int slash = key.indexOf('/');
        int dot = key.indexOf('.', slash + 1);
        if (!key.startsWith(PREFIX) || slash <= PREFIX.length() || dot <= slash + 1 || dot == key.length() - 1) {
            throw new IllegalArgumentException("Not an entity key: " + key);
        }
        type = key.substring(PREFIX.length(), slash);
        repository = key.substring(slash + 1, dot);
        objectId = key.substring(dot + 1);
    }

    /** @return the key of an object of the type in the repository. */
    public static String toKey(String type, String repository, String objectId) {
        return PREFIX + type + "/" + repository + "." + objectId;
    }

    public String getType() {
        return type;
    }

    /** @return the ID of the repository that holds the entity. */
    public String getRepository() {
        return repository;
    }

    public String getObjectId() {
        return objectId;
    }

    public String toString() {
        return toKey(type, repository, objectId);
    }
}
