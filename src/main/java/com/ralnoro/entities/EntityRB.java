package com.ralnoro.entities;

import com.ralnoro.dataselectors.format.RB;

/** The texts of the entities: messages kept in the project's resources under keys starting "EntityRB.". */
public final class EntityRB {

    private EntityRB() {
    }

    /** @return the text of "EntityRB." + key for the default locale, or that key when there is none. */
    public static String getStringResource(String key) {
        return RB.getStringResource("EntityRB.", key);
    }
}
