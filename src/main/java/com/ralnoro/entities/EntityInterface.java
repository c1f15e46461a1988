package com.ralnoro.entities;

/** An entity in this process: named attribute values (such as the values given to a query's prompts). */
public interface EntityInterface extends RemoteEntityInterface {
}
