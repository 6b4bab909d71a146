/*
 * Holds column index constants for the enemy data table, numbered separately within each value
 * type, so the string, int and boolean columns each start at 0; the table has 20 rows.
 */
package com.tools;

/**
 * 敌人的属性定义
 * 
 */

public class DatasDefEnemy {
	public static final byte NUM_OF_ROWS = 20;
	
	public static final byte COL_STRING_NAME = 0;
	public static final byte COL_INT_KIND_OF_ENEMY = 0;
	public static final byte COL_INT_DAMAGE = 1;
	public static final byte COL_BOOLEAN_IS_AIR = 0;
	public static final byte COL_BOOLEAN_NO_SLOW_DOWN = 1;
	public static final byte COL_BOOLEAN_NO_STOP = 2;
	public static final byte COL_BOOLEAN_NO_DEFENCE_WEAKEN = 3;
	public static final byte COL_BOOLEAN_NO_IGNORE_DEFENCE = 4;
	public static final byte COL_BOOLEAN_NO_KILL = 5;
}
