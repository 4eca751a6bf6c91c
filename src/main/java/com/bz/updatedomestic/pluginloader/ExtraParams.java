/*
 * Holds one shared game identifier that any code can read or reassign.
 */
package com.bz.updatedomestic.pluginloader;

public class ExtraParams {
	public static String gameId = "YOUR_GAME_ID";
}
