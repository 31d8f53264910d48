/*
 * Exposes one permission name string as a constant for code that references it.
 */
package com.dalravia.guildofheroes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalravia.guildofheroes.permission.C2D_MESSAGE";
    }
}
