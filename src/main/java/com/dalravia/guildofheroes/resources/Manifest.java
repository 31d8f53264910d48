/*
 * Repeats the same permission-name constant so code in the resources package can reference it.
 */
package com.dalravia.guildofheroes.resources;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.dalravia.guildofheroes.permission.C2D_MESSAGE";
	}
}
