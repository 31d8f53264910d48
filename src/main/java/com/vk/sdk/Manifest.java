/*
 * Declares the same permission name under the SDK's package for code there.
 */
package com.vk.sdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalravia.guildofheroes.permission.C2D_MESSAGE";
    }
}
