/*
 * Holds index constants for the tower data table, whose columns are split by value type.
 * NUM_OF_COLS is 47, the sum of 0 byte, 1 string, 39 int and 7 boolean columns, and each type
 * numbers its own columns from 0. The ROW_ constants pick one of the 12 tower rows, 0 to 11, with
 * no gaps.
 */
package com.tools;

/**
 * 塔的属性定义
 * 
 */

public class DatasDefTower {
	public static final byte NUM_OF_COLS = 47;
	public static final byte NUM_OF_BYTE_COLS = 0;
	public static final byte NUM_OF_STRING_COLS = 1;
	public static final byte NUM_OF_INT_COLS = 39;
	public static final byte NUM_OF_BOOLEAN_COLS = 7;
	public static final byte NUM_OF_ROWS = 12;
	
	public static final byte COL_STRING_NAME = 0;
	
	public static final byte ROW_SOLDIER = 0;
	public static final byte ROW_BAZOOKA = 1;
	public static final byte ROW_TROOPER = 2;
	public static final byte ROW_MACHINE_GUN = 3;
	public static final byte ROW_SNIPER = 4;
	public static final byte ROW_TANK = 5;
	public static final byte ROW_MISSILE_LANCHER = 6;
	public static final byte ROW_LASER_CANNON = 7;
	public static final byte ROW_ANTI_AIR = 8;
	public static final byte ROW_ROCKET_LANCHER = 9;
	public static final byte ROW_HERO = 10;
	public static final byte ROW_ENERGY_TOWER = 11;
	
	//整型属性
	public static final byte COL_INT_INDEX = 0;
	public static final byte COL_INT_RANGE = 1;
	public static final byte COL_INT_PRICE_BUILD = 2;
	/**
	 * There are three upgrade-price columns, 3 to 5. Sell price, power and cooldown come in fours
	 * with suffixes 0 to 3, and the upgrade times at 28 to 30 again come in three.
	 */
	public static final byte COL_INT_PRICE_UPGRADE0 = 3;
	public static final byte COL_INT_PRICE_UPGRADE1 = 4;
	public static final byte COL_INT_PRICE_UPGRADE2 = 5;
	public static final byte COL_INT_PRICE_SELL0 = 6;
	public static final byte COL_INT_PRICE_SELL1 = 7;
	public static final byte COL_INT_PRICE_SELL2 = 8;
	public static final byte COL_INT_PRICE_SELL3 = 9;
	public static final byte COL_INT_POWER0 = 10;
	public static final byte COL_INT_POWER1 = 11;
	public static final byte COL_INT_POWER2 = 12;
	public static final byte COL_INT_POWER3 = 13;
	public static final byte COL_INT_COOLDOWN0 = 14;
	public static final byte COL_INT_COOLDOWN1 = 15;
	public static final byte COL_INT_COOLDOWN2 = 16;
	public static final byte COL_INT_COOLDOWN3 = 17;
	public static final byte COL_INT_LOGIC_TYPE = 18;
	public static final byte COL_INT_PROJECTILE_INDEX = 19;
	public static final byte COL_INT_PROJECTILE_LOGIC_TYPE = 20;
	public static final byte COL_INT_PROJECTILE_RANGE = 21;
	public static final byte COL_INT_PROJECTILE_SPEED = 22;
	public static final byte COL_INT_EFFECT_INDEX = 23;
	public static final byte COL_INT_EFFECT_DELAY = 24;
	public static final byte COL_INT_EFFECT_RANGE = 25;
	public static final byte COL_INT_POPULATION = 26;
	public static final byte COL_INT_BUILD_TIME = 27;
	public static final byte COL_INT_UPGRADE_TIME0 = 28;
	public static final byte COL_INT_UPGRADE_TIME1 = 29;
	public static final byte COL_INT_UPGRADE_TIME2 = 30;
	/**
	 * Columns 31 to 38 hold times, percents and probabilities. Slow-down, stop, kill and
	 * defence-weaken each have a matching COL_BOOLEAN_CAN_ flag, while CAN_IGNORE_DEFENCE has no
	 * int column. The last int index, 38, is NUM_OF_INT_COLS minus one.
	 */
	public static final byte COL_INT_SLOWDOWN_TIME = 31;
	public static final byte COL_INT_SLOWDOWN_PERCENT = 32;
	public static final byte COL_INT_SLOWDOWN_PROB = 33;
	public static final byte COL_INT_STOP_TIME = 34;
	public static final byte COL_INT_STOP_PROB = 35;
	public static final byte COL_INT_KILL_PROB = 36;
	public static final byte COL_INT_DEFENCE_WEAKEN_TIME = 37;
	public static final byte COL_INT_DEFENCE_WEAKEN_LEVEL = 38;
	
	/**
	 * Boolean columns 0 to 6 make up the seven in NUM_OF_BOOLEAN_COLS; ANTI_LAND and ANTI_AIR are
	 * separate flags, so a row can set both.
	 */
	public static final byte COL_BOOLEAN_ANTI_LAND = 0;
	public static final byte COL_BOOLEAN_ANTI_AIR = 1;
	public static final byte COL_BOOLEAN_CAN_SLOW_DOWN = 2;
	public static final byte COL_BOOLEAN_CAN_STOP = 3;
	public static final byte COL_BOOLEAN_CAN_IGNORE_DEFENCE = 4;
	public static final byte COL_BOOLEAN_CAN_WEAK_DEFENCE = 5;
	public static final byte COL_BOOLEAN_CAN_KILL = 6;
}
