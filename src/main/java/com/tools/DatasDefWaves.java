/*
 * Holds int column indices 0 to 8 for the wave data table; unlike the tower and enemy classes, it
 * defines no row count and no other value types.
 */
package com.tools;

public class DatasDefWaves {
	public static final byte COL_INT_WAVE_INDEX = 0;
	public static final byte COL_INT_KIND_OF_ENEMY = 1;
	public static final byte COL_INT_HP = 2;
	public static final byte COL_INT_DEFENCE = 3;
	public static final byte COL_INT_SPEED = 4;
	public static final byte COL_INT_MONEY_REWARD = 5;
	public static final byte COL_INT_SCORE_REWARD = 6;
	public static final byte COL_INT_NUM_OF_ENEMIES = 7;
	public static final byte COL_INT_COOLDOWN_FRAMES = 8;
}
