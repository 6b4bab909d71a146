/*
 * Models one placed defence tower and the per-kind stat tables that every tower reads. loadData
 * fills the static arrays from an XmlData source, indexed by tower kind, with the four-row tables
 * also indexed by level; it must run before create, because createRes and setState read
 * LOGIC_TYPE. Each frame, logic() dispatches on state: building and upgrading count frames up to a
 * time limit, and ready does targeting, cooldown and attacks. The single count field serves as
 * build progress, upgrade progress and cooldown, and setState resets it on every transition.
 * attack routes a hit by logic type to immediate harm, a Projectile or an Effect, and paint draws
 * the tower by state, culled to the viewport.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import com.tools.StaticFunctions;
import com.tools.XmlData;
import com.altarex.base.Render;
import com.altarex.base.Util;
import com.altarex.sprite.SpriteX;

import java.util.ArrayList;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * 塔及其塔系列.
 */
public class Tower implements YSortable {

	/** 地图(单元格)的宽度和高度 */
	public static final byte CELL_SIZE = 32;

	/** 塔的逻辑类型 */
	public static final byte TYPE_SHOOTER = 0; //远程发射器(子弹直接命中目标)
	public static final byte TYPE_THROWER = 1; //实体投掷物类(由投掷物造成延时作用)
	public static final byte TYPE_LASER = 2; //激光塔(持续作用于指定目标)
	public static final byte TYPE_EFFECT_GENERATOR = 3; //效果产生器
	public static final byte TYPE_MONEY_GENERATOR = 4; //金币生成塔(升级提高生成值)
	public static final byte TYPE_HALO = 5; //光环

	GameLogic gameLogic; //游戏逻辑的引用

	/** 数据相关 */
	public static XmlData towerData = null; //塔的数据

	/**
	 * Sizes POW_RANGE in loadData and bounds the valid kind indices in getInformation.
	 */
	public static int NUM_OF_KINDS = 12; //塔的种类数量

	public static String[] NAME = null; //对不同塔的命名

	// 弹射范围
	public static int[] RANGE = null;

	// 弹射范围的平方 
	public static int[] POW_RANGE = null;

	// * 根据以下数组定义塔的基本特点和属性 *

	public static int[] PRICE_BUILD = null; //造价
	/**
	 * Indexed as [level][kind], but loadData fills only rows 0 to 2.
	 */
	public static int[][] PRICE_UPGRADE = new int[4][]; //升级造价0-级升1级、2-1级升2级、3-2级升3级
	/**
	 * Indexed as [level][kind]; all four rows are filled, so sell works at every level 0 to 3.
	 */
	public static int[][] PRICE_SELL = new int[4][]; //出售价格  

	/**
	 * Indexed as [level][kind]; money generators read this table as their payout instead of as
	 * damage.
	 */
	public static int[][] POWER = new int[4][]; //攻击威力 
	/**
	 * Indexed as [level][kind]; logicReady reads the row for the current level, so an upgrade
	 * changes the fire rate.
	 */
	public static int[][] COOLDOWN = new int[4][]; //攻击冷却时间,以逻辑帧为单位

	public static int[] LOGIC_TYPE = null; //逻辑类型(defined above)

	/***************** 共同数据 ********************/

	/** 实体投掷物数据 */
	public static int[] PROJECTILE_INDEX = null; //投掷物的索引
	public static int[] PROJECTILE_LOGIC_TYPE = null; //投掷物的逻辑类型
	public static int[] PROJECTILE_RANGE = null; //作用范围
	public static int[] PROJECTILE_SPEED = null; //速度

	/** 效果 */
	public static int[] EFFECT_INDEX = null; //效果索引
	public static int[] EFFECT_DELAY = null; //从产生到作用延迟帧数
	public static int[] EFFECT_RANGE = null; //作用的范围

	/************* Tower elements related *********************/
	public static final int POW_CELLSIZE = CELL_SIZE * CELL_SIZE;

	/** 塔占用的人口 */
	public static int[] POPULATION = null;

	/** 建造和升级时间 */
	public static int[] BUILD_TIME = null;
	/**
	 * Indexed by the level before the upgrade, so row 0 times the step from level 0 to level 1;
	 * loadData fills rows 0 to 2.
	 */
	public static int[][] UPGRADE_TIME = new int[4][]; //升级时间同样有3种

	/** 几种辅助作用有关数据的定义 */

	// 减速
	public static int[] SLOWDOWN_TIME = null; //减速时间
	public static int[] SLOWDOWN_PERCENT = null; //作用中敌人造成的减速百分比
	public static int[] SLOWDOWN_PROB = null; //减速发生的概率

	// 眩晕
	public static int[] STOP_TIME = null; //眩晕时间
	public static int[] STOP_PROB = null; //眩晕发生的概率

	// 秒杀
	public static int[] KILL_PROB = null; //秒杀成功率

	// 削弱防御力
	public static int[] DEFENCE_WEAKEN_TIME = null; //作用于敌人造成消弱防御力的时间
	public static int[] DEFENCE_WEAKEN_LEVEL = null; //作用于敌人造成削弱防御力的级别

	// 攻击空地的能力
	public static boolean[] ANTI_LAND = null;
	public static boolean[] ANTI_AIR = null;

	// 副作用
	public static boolean[] CAN_SLOW_DOWN = null; //减速
	public static boolean[] CAN_STOP = null; //眩晕	
	public static boolean[] CAN_IGNORE_DEFENCE = null; //无视对方护甲攻击
	public static boolean[] CAN_WEAK_DEFENCE = null; //削弱对方护甲
	public static boolean[] CAN_KILL = null; //直接秒了对方

	/*********************** 以下游戏进程中有关数据 ************************/

	public byte kindOfTower;

	/**
	 * Top-left pixel of the tower's cell, set by create as cell index times CELL_SIZE.
	 */
	public int locationX; //位置x
	public int locationY; //位置y

	/** 左上角对于所在地图单元格(cell) */
	public int cellCol;
	public int cellRow;

	/**
	 * Used as the origin for range checks and for facing calculations.
	 */
	public int centerX; //塔中心的x坐标
	public int centerY; //塔中心的y坐标

	/**
	 * Used as the row index into POWER, COOLDOWN, PRICE_SELL and UPGRADE_TIME.
	 */
	public byte level; //等级 0 ~ 3

	/** 是否正在攻击 */
	public boolean isAttacking;

	/**
	 * One counter shared by the build timer, the upgrade timer and the cooldown; which one it
	 * means depends on state.
	 */
	public int count;

	/**
	 * Action indices for the sprites of effect generators and money generators, which have no
	 * directional poses.
	 */
	public static final byte LANCH = 0;
	public static final byte STAY = 1;

	/**
	 * Replaced on every ready frame by searchTarget; null when nothing valid is in range.
	 */
	public Enemy target; //当前塔的目标

	/**
	 * Kept across frames; searchTarget adds and removes enemies as they move, and
	 * removeDeadInReachable drops enemies that have left the enemy container.
	 */
	public ArrayList<Enemy> reachableEnemies; //在有效射程内的敌人

	SpriteX sxThis; //塔本身的动画
	SpriteX sxLevel; //塔等级动画
	SpriteX sxBuilding; //建造动画
	SpriteX sxUpgrading; //升级动画
	/**
	 * Created only for towers whose logic type is TYPE_LASER.
	 */
	SpriteX sxLaserHit; //激光被击中动画

	/* Frames of shooter */
	public static final byte FIRE_UP = 0; //向上发射的射击帧
	public static final byte FIRE_DOWN = 1;
	public static final byte FIRE_LEFT = 2;
	public static final byte FIRE_RIGHT = 3;
	public static final byte STAY_UP = 4;
	public static final byte STAY_DOWN = 5;
	public static final byte STAY_LEFT = 6;
	public static final byte STAY_RIGHT = 7;

	/* 三种重要的状态 */
	public static final byte STATE_READY = 0; //就绪状态,正常工作状态
	public static final byte STATE_BUILDING = 1; //正在建造中
	public static final byte STATE_UPGRADING = 2; //正在升级中

	/**
	 * One of STATE_READY, STATE_BUILDING or STATE_UPGRADING; it selects both the logic branch and
	 * the drawing branch.
	 */
	public byte state; //当前的状态

	/**
	 * The tower starts out building; its kind and position are set afterwards by create.
	 */
	public Tower(GameLogic _gameLogic) {
		gameLogic = _gameLogic;

		reachableEnemies = new ArrayList<Enemy>();
		init();
	}

	/**
	 * Called from the constructor before kindOfTower is set; this is fine because the
	 * STATE_BUILDING branch of setState reads no per-kind data.
	 */
	public void init() {
		count = 0;
		level = 0;
		setState(STATE_BUILDING); //默认开始是建造动画
	}

/******************************************************************************
 * 加载塔数据.
 *****************************************************************************/
	public static void loadData(String _dataPath) {
		// Each getIntDataArray index maps to one table in a fixed order, so the data file's array
		// order must match the numbering used here.
		towerData = XmlData.loadData(_dataPath); //塔基本属性数据

		/** 初始化默认值 */
		NAME = towerData.getStringDataArray(0); //获得塔名称

		//弹射范围
		RANGE = towerData.getIntDataArray(1);

		// Squared ranges let isInRange compare squared distances without a square root. Range 64
		// gives 4096; an enemy 30 px across and 50 px down gives 900 + 2500 = 3400, which is in
		// range. The loop reads RANGE for all NUM_OF_KINDS kinds, so RANGE must have at least
		// NUM_OF_KINDS entries.
		POW_RANGE = new int[NUM_OF_KINDS];
		for (int i = 0; i < POW_RANGE.length; i++) {
			POW_RANGE[i] = RANGE[i] * RANGE[i];
		}

		// 建造价格
		PRICE_BUILD = towerData.getIntDataArray(2);

		// 升级价格表
		PRICE_UPGRADE[0] = towerData.getIntDataArray(3);
		PRICE_UPGRADE[1] = towerData.getIntDataArray(4);
		PRICE_UPGRADE[2] = towerData.getIntDataArray(5);

		// 出售价格表
		PRICE_SELL[0] = towerData.getIntDataArray(6);
		PRICE_SELL[1] = towerData.getIntDataArray(7);
		PRICE_SELL[2] = towerData.getIntDataArray(8);
		PRICE_SELL[3] = towerData.getIntDataArray(9);

		// 攻击威力
		POWER[0] = towerData.getIntDataArray(10);
		POWER[1] = towerData.getIntDataArray(11);
		POWER[2] = towerData.getIntDataArray(12);
		POWER[3] = towerData.getIntDataArray(13);

		// 冷却时间
		COOLDOWN[0] = towerData.getIntDataArray(14);
		COOLDOWN[1] = towerData.getIntDataArray(15);
		COOLDOWN[2] = towerData.getIntDataArray(16);
		COOLDOWN[3] = towerData.getIntDataArray(17);

		// 攻击方式 
		LOGIC_TYPE = towerData.getIntDataArray(18);

		// 投掷物数据
		PROJECTILE_INDEX = towerData.getIntDataArray(19);
		PROJECTILE_LOGIC_TYPE = towerData.getIntDataArray(20);
		PROJECTILE_RANGE = towerData.getIntDataArray(21);
		PROJECTILE_SPEED = towerData.getIntDataArray(22);

		// 效果数据
		EFFECT_INDEX = towerData.getIntDataArray(23);
		EFFECT_DELAY = towerData.getIntDataArray(24);
		EFFECT_RANGE = towerData.getIntDataArray(25);

		//占用人口
		POPULATION = towerData.getIntDataArray(26);

		//建造和升级时间
		BUILD_TIME = towerData.getIntDataArray(27);

		UPGRADE_TIME[0] = towerData.getIntDataArray(28);
		UPGRADE_TIME[1] = towerData.getIntDataArray(29);
		UPGRADE_TIME[2] = towerData.getIntDataArray(30);

		/******************* 初始化技能状态 **************************/

		// 减速技能
		SLOWDOWN_TIME = towerData.getIntDataArray(31);
		SLOWDOWN_PERCENT = towerData.getIntDataArray(32);
		SLOWDOWN_PROB = towerData.getIntDataArray(33);

		// 眩晕技能
		STOP_TIME = towerData.getIntDataArray(34);
		STOP_PROB = towerData.getIntDataArray(35);

		// 秒杀技能
		KILL_PROB = towerData.getIntDataArray(36);

		// 削弱防御力技能
		DEFENCE_WEAKEN_TIME = towerData.getIntDataArray(37);
		DEFENCE_WEAKEN_LEVEL = towerData.getIntDataArray(38);

		// 基本属性
		ANTI_LAND = towerData.getBooleanDataArray(0);
		ANTI_AIR = towerData.getBooleanDataArray(1);

		// 附加属性
		CAN_SLOW_DOWN = towerData.getBooleanDataArray(2);
		CAN_STOP = towerData.getBooleanDataArray(3);
		CAN_IGNORE_DEFENCE = towerData.getBooleanDataArray(4);
		CAN_WEAK_DEFENCE = towerData.getBooleanDataArray(5);
		CAN_KILL = towerData.getBooleanDataArray(6);

	}

	// 创建一个新的防御塔 (建在单元格cellCol,cellRow)
	public static Tower create(GameLogic _gameLogic, byte _kindOfTower, int _cellCol, int _cellRow) {
		// The cell is converted to pixels, for example cell (3, 2) gives location (96, 64) and
		// center (112, 80).
		Tower result = new Tower(_gameLogic);

		result.cellCol = _cellCol;
		result.cellRow = _cellRow;

		result.locationX = _cellCol * CELL_SIZE;
		result.locationY = _cellRow * CELL_SIZE;

		result.centerX = result.locationX + CELL_SIZE / 2;
		result.centerY = result.locationY + CELL_SIZE / 2;

		result.kindOfTower = _kindOfTower;

		// Must come after kindOfTower is assigned, since createRes indexes sdTowers and LOGIC_TYPE
		// with it.
		result.createRes();

		return result;
	}

	public void createRes() {
		sxThis = new SpriteX(gameLogic.sdTowers[kindOfTower]);

		sxLevel = new SpriteX(gameLogic.sdLevel);
		sxBuilding = new SpriteX(gameLogic.sdBuilding);
		sxUpgrading = new SpriteX(gameLogic.sdUpgrading);
		// Only laser towers need the hit sprite.
		if (LOGIC_TYPE[kindOfTower] == TYPE_LASER) {
			sxLaserHit = new SpriteX(gameLogic.sdEffects[Effect.LASER_HIT]); //激光被击中的动画
		}

		level = 0;
		sxLevel.setAction(level);
	}

	/**
	 * Setting state and resetting count together means each phase starts timing from zero.
	 */
	public void setState(byte _nextState) {
		state = _nextState;

		switch (state) {
		case STATE_READY:
			// Picks the idle pose by logic type; TYPE_HALO matches no case, so its sprite action
			// is left unchanged.
			switch (LOGIC_TYPE[kindOfTower]) {
			case Tower.TYPE_SHOOTER:
			case Tower.TYPE_THROWER:
			case Tower.TYPE_LASER:
				sxThis.setAction(STAY_LEFT);
				break;
			case Tower.TYPE_EFFECT_GENERATOR:
				sxThis.setAction(STAY);
				break;
			case Tower.TYPE_MONEY_GENERATOR:
				sxThis.setAction(LANCH);
				break;

			}

			// Keeps the level badge in step with level after an upgrade finishes.
			sxLevel.setAction(level);

			break;
		case STATE_BUILDING:
			break;
		case STATE_UPGRADING:
			setUpgradingAction();
			break;
		}

		count = 0; //清零
	}

	/**
	 * Shows the tower's own idle pose during an upgrade; every type other than the two generators
	 * faces left.
	 */
	public void setUpgradingAction() {
		switch (LOGIC_TYPE[kindOfTower]) {
		case Tower.TYPE_EFFECT_GENERATOR:
			sxThis.setAction(STAY);
			break;
		case Tower.TYPE_MONEY_GENERATOR:
			sxThis.setAction(LANCH);
			break;
		default:
			sxThis.setAction(STAY_LEFT);
			break;
		}
	}

	public void logic() {
		switch (state) {
		case STATE_READY:
			logicReady();
			break;
		case STATE_BUILDING:
			logicBuilding();
			break;
		case STATE_UPGRADING:
			logicUpgrading();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs one ready frame: refresh the target, charge while count is below the cooldown,
	 * otherwise fire or pay out, then prune the reachable list.
	 */
	public void logicReady() {
		int coolDown = COOLDOWN[level][kindOfTower];
		int logicType = LOGIC_TYPE[kindOfTower];
		sxThis.nextFrame();

		// Money generators never search for targets and act on the cooldown alone.
		if (logicType != Tower.TYPE_MONEY_GENERATOR) {
			target = searchTarget();

			if (target != null) {
				// isAttacking turns true only when a target is first acquired, so a laser adds one
				// Laser per acquisition rather than one every frame.
				if (!isAttacking) {
					isAttacking = true;

					if (logicType == Tower.TYPE_LASER)
						gameLogic.laserContainer.add(new Laser(gameLogic, this)); //新的激光

				}
			} else {
				isAttacking = false;
			}
		}

		// With a cooldown of 30, count goes from 0 to 30 over 30 charging frames, and the tower
		// fires on the next frame, so it fires every 31 frames.
		if (count < coolDown) { //处于充能阶段
			switch (logicType) {
			case Tower.TYPE_THROWER:
			case Tower.TYPE_SHOOTER:
			case Tower.TYPE_LASER:
			default:
				if (target != null) {
					// Re-aims only after the current animation has finished, so a fire animation
					// plays out before the idle pose replaces it.
					if (sxThis.getActionPlayOver()) { //保持跟踪
						setStayAction((int) target.locationX, (int) target.locationY);
					}
				} else { //目标丢失
					if (sxThis.getActionPlayOver()) {
						setStayAction();
					}
				}

				break;
			case Tower.TYPE_EFFECT_GENERATOR:

				if (sxThis.getActionPlayOver() //非原地等待帧,设置为原地等待帧
						&& sxThis.getAction() != STAY)
					sxThis.setAction(STAY);

				break;
			case Tower.TYPE_MONEY_GENERATOR:

				if (sxThis.getActionPlayOver() //非原地等待帧,设置为原地等待帧
						&& sxThis.getAction() != LANCH)
					sxThis.setAction(LANCH);

				break;
			case Tower.TYPE_HALO:
				break;
			}

			count++;
		} else {//充能完毕,发射投掷物				
			switch (logicType) {
			case Tower.TYPE_SHOOTER:
			case Tower.TYPE_THROWER:
			case Tower.TYPE_LASER:
			default:
				// The default case shares this branch, so an unlisted logic type behaves like a
				// shooter.
				if (target != null) {
					setFireAction((int) target.locationX, (int) target.locationY);
					count = 0; //充能完毕
					attack(target);
				} else { //目标丢失
					// count is not reset here, so it stays at the cooldown and the tower fires on
					// the first frame a target appears.
					setStayAction();
				}

				break;
			case Tower.TYPE_EFFECT_GENERATOR:
				if (target != null) {
					if (sxThis.getAction() != LANCH) //清空动画
						sxThis.setAction(LANCH);

					attack(target);
					count = 0;
				} else {
					if (sxThis.getAction() != STAY) //清空动画
						sxThis.setAction(STAY);
				}

				break;
			case Tower.TYPE_MONEY_GENERATOR:
				//发钱,重新充能
				if (sxThis.getAction() != LANCH) //清空动画
					sxThis.setAction(LANCH);

				// Pays out every cooldown plus one frames, whether or not enemies are present.
				createMoney(); //生成钱效果
				count = 0;

				break;
			case Tower.TYPE_HALO:
				break;
			}
		}

		// Runs after the attack, since the attack may have removed enemies from the container.
		removeDeadInReachable();
	}

	// 射程内查找目标
	public Enemy searchTarget() {
		int i;
		Enemy result = null;

		int powRange = POW_RANGE[kindOfTower];

		boolean isAntiLand = ANTI_LAND[kindOfTower];
		boolean isAntiAir = ANTI_AIR[kindOfTower];

		int targetX;
		int targetY;

		Enemy enemyBuf = null;
		for (i = 0; i < gameLogic.enemyContainer.size(); i++) {
			enemyBuf = gameLogic.enemyContainer.get(i);

			targetX = (int) enemyBuf.locationX;
			targetY = (int) enemyBuf.locationY;

			// An enemy in range but on a layer the tower cannot hit is neither added nor removed.
			if (isInRange(powRange, targetX, targetY)) {
				if (!enemyBuf.isInAir() && isAntiLand) { //只对像地面

					if (!reachableEnemies.contains(enemyBuf)) //加入有效攻击范围
						reachableEnemies.add(enemyBuf);
				} else if (isAntiAir && enemyBuf.isInAir()) { //只对像空中

					if (!reachableEnemies.contains(enemyBuf)) //加入有效攻击范围
						reachableEnemies.add(enemyBuf);
				}
			} else { //从有效攻击范围中删除
				if (reachableEnemies.contains(enemyBuf))
					reachableEnemies.remove(enemyBuf);
			}
		}

		//选取射程内id最小(最靠前)的敌人

		if (enemyBuf != null && reachableEnemies.size() > 0) {
			result = reachableEnemies.get(0);
			if (reachableEnemies.size() > 1) {
				for (i = 0; i < reachableEnemies.size(); i++) {
					if (result.id > reachableEnemies.get(i).id) {
						result = reachableEnemies.get(i);
					}
				}
			}
		}
		// The chosen enemy may have left the container since the last prune, and then no target is
		// returned; a null result also stays null, because ArrayList.contains(null) is true only
		// when the list holds a null.
		if (!gameLogic.enemyContainer.contains(result)) 
			result = null;

		return result;
	}

	// 返回当前敌人容器中最靠前的敌人对象
	public Enemy getFrontEnemy() {
		Enemy result = null;

		//最前敌人:id最小的敌人就是
		if (gameLogic.enemyContainer != null && gameLogic.enemyContainer.size() > 0) {
			result = gameLogic.enemyContainer.get(0);

			for (int i = 0; i < gameLogic.enemyContainer.size(); i++) {
				if (gameLogic.enemyContainer.get(i).id < result.id) {
					result = gameLogic.enemyContainer.get(i);
				}
			}
		}

		return result;
	}

	// 将射程内死掉的清理出去
	public void removeDeadInReachable() {
		if (reachableEnemies.size() > 0) {
			for (int i = reachableEnemies.size() - 1; i >= 0; i--) {
				Enemy temp = reachableEnemies.get(i);
				if (!gameLogic.enemyContainer.contains(temp)) {
					reachableEnemies.remove(temp);
				}
			}
		}
	}

	/**
	 * Compares squared distances, and the comparison is strict, so an enemy exactly at the range
	 * distance counts as out of range.
	 */
	public boolean isInRange(int _powRange, int _targetX, int _targetY) {
		return ((_targetX - centerX) * (_targetX - centerX) + (_targetY - centerY) * (_targetY - centerY)) < _powRange;
	}

	// 设置发射朝向
	public void setFireAction(int _enemyX, int _enemyY) {
		int deltaX = _enemyX - centerX;
		int deltaY = _enemyY - centerY;

		if (StaticFunctions.abs(deltaX) < StaticFunctions.abs(deltaY)) { // 上-下

			if (deltaY < 0) // 上
				sxThis.setAction(FIRE_UP);
			else // 下
				sxThis.setAction(FIRE_DOWN);

		} else { // 左-右

			if (deltaX < 0) // 左
				sxThis.setAction(FIRE_LEFT);
			else // 右
				sxThis.setAction(FIRE_RIGHT);

		}
	}

	//设置原地等待的朝向
	public void setStayAction(int _enemyX, int _enemyY) {
		int deltaX = _enemyX - centerX;
		int deltaY = _enemyY - centerY;

		if (StaticFunctions.abs(deltaX) < StaticFunctions.abs(deltaY)) { // 上-下

			if (deltaY < 0) // 上
				sxThis.setAction(STAY_UP);
			else // 下
				sxThis.setAction(STAY_DOWN);

		} else { // 左-右

			if (deltaX < 0) // 左
				sxThis.setAction(STAY_LEFT);
			else // 右
				sxThis.setAction(STAY_RIGHT);
		}
	}

	//设置原地等待的朝向
	public void setStayAction() {
		Enemy frontEnemy = getFrontEnemy();

		if (frontEnemy != null) {
			int enemyX = (int) frontEnemy.locationX;
			int enemyY = (int) frontEnemy.locationY;
			setStayAction(enemyX, enemyY);
		} else {
			int currentAction = sxThis.getAction();

			if (currentAction == FIRE_LEFT || currentAction == STAY_LEFT)
				sxThis.setAction(STAY_LEFT);
			else if (currentAction == FIRE_RIGHT || currentAction == STAY_RIGHT)
				sxThis.setAction(STAY_RIGHT);
			else if (currentAction == FIRE_UP || currentAction == STAY_UP)
				sxThis.setAction(STAY_UP);
			else if (currentAction == FIRE_DOWN || currentAction == STAY_DOWN)
				sxThis.setAction(STAY_DOWN);
			else
				sxThis.setAction(STAY_LEFT);
		}
	}

	// 对指定目标进行攻击
	public void attack(Enemy _target) {

		// Drops targets that have already left the enemy container, so no damage, projectile or
		// sound is produced for them.
		if (_target == null || !gameLogic.enemyContainer.contains(_target)) {
			return;
		}

		int logicType = LOGIC_TYPE[kindOfTower];

		switch (logicType) {
		// The shooter adds effect BULLET_HIT at the target position and deals its damage in the same frame.
		case TYPE_SHOOTER: //瞬时命中,直接伤害敌人
			gameLogic.effectContainer.add(new Effect(gameLogic, Effect.BULLET_HIT, (int) _target.locationX, (int) _target.locationY));
			harm(_target);
			break;
		case TYPE_THROWER: //投掷物类(由投掷物实体延时造成伤害)
			launchProjectile(_target);
			break;
		case TYPE_LASER: //激光
			harm(_target);
			break;
		case TYPE_EFFECT_GENERATOR: //效果产生器
			createHarmfulEffect(_target);
			break;
		}

		// The sound is chosen by kind number rather than by logic type; kind 10, and any kind not
		// listed, plays no sound.
		switch (kindOfTower) {
		case 0:
		case 2:
		case 11:
			gameLogic.mainFSM.commonSoundManager.startSound("gunFire");
			break;
		case 1:
		case 6:
		case 8:
			gameLogic.mainFSM.commonSoundManager.startSound("smallMissileFire");
			break;
		case 3:
			gameLogic.mainFSM.commonSoundManager.startSound("machineGun");
			break;
		case 4:
			gameLogic.mainFSM.commonSoundManager.startSound("sniper");
			break;
		case 5:
			gameLogic.mainFSM.commonSoundManager.startSound("tankFire");
			break;
		case 7:
			gameLogic.mainFSM.commonSoundManager.startSound("laser");
			break;
		case 9:
			gameLogic.mainFSM.commonSoundManager.startSound("missileFire");
			break;
		}
	}

	/**
	 * Applies the skill flags in a fixed order before damage: slow, stun roll, kill roll, then one
	 * of three damage paths.
	 */
	public void harm(Enemy _target) {
		if (_target == null || !gameLogic.enemyContainer.contains(_target)) {
			return;
		}

		int attackPower = POWER[level][kindOfTower];

		// The slow is applied every time the flag is set, with no probability roll.
		if (CAN_SLOW_DOWN[kindOfTower]) { //可以减速攻击
			int slowDownPercent = SLOWDOWN_PERCENT[kindOfTower];
			int slowDownTime = SLOWDOWN_TIME[kindOfTower];

			_target.slowDown(slowDownPercent, slowDownTime);
		}

		if (CAN_STOP[kindOfTower]) { //眩晕概率
			int stopTime = STOP_TIME[kindOfTower];
			int stopProbability = STOP_PROB[kindOfTower];

			// The roll is compared with a percentage; with STOP_PROB 25, the target is stunned
			// only when the roll is below 25.
			if (Util.getRandomInt(100) < stopProbability)
				_target.stop(stopTime);
		}

		if (CAN_KILL[kindOfTower]) { //秒杀(按概率)
			int killProbability = KILL_PROB[kindOfTower];

			if (Util.getRandomInt(100) < killProbability) //秒杀
				_target.kill();

		}

		// Ignoring defence takes precedence, so a kind with both defence flags never weakens
		// defence.
		if (CAN_IGNORE_DEFENCE[kindOfTower]) //可以无视对方护甲
			_target.hurtWithoutDefence(attackPower);
		else if (CAN_WEAK_DEFENCE[kindOfTower]) { //可以削弱对方护甲
			int defenceWeakenLevel = DEFENCE_WEAKEN_LEVEL[kindOfTower];
			int defenceWeakenTime = DEFENCE_WEAKEN_TIME[kindOfTower];

			_target.defenceWeaken(defenceWeakenLevel, defenceWeakenTime);

			_target.hurt(attackPower);
		} else
			//最普通攻击
			_target.hurt(attackPower);
	}

	/**
	 * The projectile holds a reference to this tower, and its damage lands later, when the
	 * projectile acts.
	 */
	public void launchProjectile(Enemy _target) {
		int kindOfProjectile = PROJECTILE_INDEX[kindOfTower]; //获得投掷的种类
		Projectile newProjectile = new Projectile(gameLogic, kindOfProjectile, _target, this);

		gameLogic.projectileContainer.add(newProjectile);
	}

	public void createHarmfulEffect(Enemy _target) {
		// The effect is fixed at the target's position at the moment it is created, not where the
		// target moves afterwards.
		int targetX = (int) _target.locationX;
		int targetY = (int) _target.locationY;

		//generate a new effect
		int kindOfEffect = EFFECT_INDEX[kindOfTower];
		Effect newEffect = new Effect(gameLogic, kindOfEffect, targetX, targetY, this);

		gameLogic.effectContainer.add(newEffect);
	}

	public void createMoney() {
		// The payout comes from POWER for the current level, so upgrading raises income.
		int value = POWER[level][kindOfTower];
		gameLogic.userMoney += value;

		// The money effect is drawn half a cell right of the tower's left edge and one cell above
		// its top edge.
		gameLogic.effectContainer.add(Effect.createMoneyEffect(gameLogic, locationX + CELL_SIZE / 2, locationY - CELL_SIZE, value));
	}

	/**
	 * Building lasts BUILD_TIME times 10 frames; with 3, count reaches 30, and the next frame
	 * switches to ready.
	 */
	public void logicBuilding() {
		int buildTime = BUILD_TIME[kindOfTower];

		if (count < buildTime * 10) {
			count++;
		} else { //建造完毕
			count = 0;
			setState(STATE_READY); //准备就绪
		}
	}

	public void logicUpgrading() {
		// The tower sprite keeps animating during an upgrade, unlike during building.
		sxThis.nextFrame();

		// Reads the row for the level before the increment, matching UPGRADE_TIME's layout.
		int upgradeTime = UPGRADE_TIME[level][kindOfTower];

		if (count < upgradeTime * 10) {
			count++;
		} else {//升级完毕
			count = 0;

			upgrade(); //升级

			setState(STATE_READY); //准备就绪
		}
	}

	public void upgrade() {
		// Caps the level at 3, the last row of the four-row tables.
		if (level < 3)
			level++;
	}

	/** 出售返回增加的金币数量 */
	public int sell() {
		// The refund depends on the current level, and it is added to the player's money before
		// the tower is removed.
		int sellPrice = PRICE_SELL[level][kindOfTower];
		gameLogic.userMoney += sellPrice;

		gameLogic.destoryTower(this);

		return sellPrice;
	}

	public void drawTower(LGraphics _g) {
		int viewPortX = gameLogic.map.getViewPortX();
		int viewPortY = gameLogic.map.getViewPortY();

		byte cellSize = CELL_SIZE;

		//只画可见区域的
		if (locationX >= viewPortX - cellSize && locationX < viewPortX + GameLogic.WIDTH_GAME + cellSize && locationY > viewPortY - cellSize && locationY < viewPortY + cellSize + GameLogic.HEIGHT_GAME) {
			switch (state) {
			case STATE_READY:
				drawReady(_g, viewPortX, viewPortY, cellSize);
				break;
			case STATE_BUILDING:
				drawBuilding(_g, viewPortX, viewPortY, cellSize);
				break;
			case STATE_UPGRADING:
				drawUpgrading(_g, viewPortX, viewPortY, cellSize);
				break;
			default:
				break;
			}
		}
	}

	public void drawReady(LGraphics _g, int _viewPortX, int _viewPortY, byte _cellSize) {
		int screenX = locationX - _viewPortX; //塔的当前屏幕坐标x
		// Shifted up 8 pixels so the tower's base lines up with the cell's base.
		int screenY = locationY - _viewPortY - 8; //让防御塔底座和单元格底座对齐

		sxThis.paintManual(_g, screenX, screenY);

		if (level > 0) { //等级0不显示等级标志
			// The level badge is drawn one cell below the tower's top edge.
			sxLevel.paint(_g, screenX, screenY + CELL_SIZE);
		}
	}

	// 画出建造中的塔
	public void drawBuilding(LGraphics _g, int _viewPortX, int _viewPortY, int _cellSize) {

		int buildTime = BUILD_TIME[kindOfTower];

		int screenX = locationX - _viewPortX; //塔的当前屏幕坐标x
		int screenY = locationY - _viewPortY - 8; //让防御塔底座和单元格底座对齐

		sxBuilding.paint(_g, screenX, screenY);

		// The build bar fills toward the same BUILD_TIME times 10 limit that logicBuilding counts
		// to; the upgrade bar is drawn in a different color.
		drawProgressBar(_g, _viewPortX, _viewPortY, _cellSize, buildTime * 10, count, 0xffff);
	}

	public void drawUpgrading(LGraphics _g, int _viewPortX, int _viewPortY, int _cellSize) {
		int upgradeTime = UPGRADE_TIME[level][kindOfTower];

		sxThis.paintManual(_g, locationX - _viewPortX, locationY - _viewPortY - 8);

		sxUpgrading.paint(_g, locationX - _viewPortX, locationY + _cellSize - _viewPortY - 8);

		//画进度条
		drawProgressBar(_g, _viewPortX, _viewPortY, _cellSize, upgradeTime * 10, count, 0xff00);
	}

	/**
	 * The fill width is cellSize times count divided by time, multiplied first so integer division
	 * keeps precision; 32 * 15 / 30 gives 16 pixels, which is half of the bar.
	 */
	public void drawProgressBar(LGraphics _g, int _viewPortX, int _viewPortY, int _cellSize, int _time, int _count, int _color) {
		//画进度条(画在单元格底部)
		Render.drawFill(_g, locationX - _viewPortX, locationY + _cellSize - 12 - _viewPortY, _cellSize * _count / _time, 4, _color);
		// The outline always spans the whole cell width, so the fill shows progress against it.
		Render.drawRect(_g, locationX - _viewPortX, locationY + _cellSize - 12 - _viewPortY, _cellSize, 4, 0);
	}

	/**
	 * Builds a one-line summary of the runtime fields: identity hash, count, state, target id and
	 * isAttacking.
	 */
	public String getDebugInformation() {
		String result = "";

		result += new StringBuilder("TOWER_").append(hashCode()).append(" -- ").toString();
		result += new StringBuilder("C : ").append(count).append(" , ").toString(); //充能
		result += new StringBuilder("S : ").append(state).append(" , ").toString(); //状态
		if (target != null)
			result += new StringBuilder("T : ").append(target.id).append(" , ").toString(); //目标
		else
			result += new StringBuilder("T : ").append("null").append(" , ").toString(); //目标	

		result += new StringBuilder("IA : ").append(isAttacking).append(" , ").toString(); //是否正在攻击

		return result;
	}

	public static String getInformation(int _kindOfTower) {

		String result = "";

		// Any kind outside 0 to NUM_OF_KINDS-1, for example -1 when nothing is selected, returns
		// the prompt text instead.
		if (_kindOfTower >= 0 && _kindOfTower < NUM_OF_KINDS) {

			result += new StringBuilder("名称 : ").append(NAME[_kindOfTower]).append(" \n").toString();
			result += new StringBuilder("建造价格 : ").append(PRICE_BUILD[_kindOfTower]).append(" \n").toString();

			result += new StringBuilder("攻击力(等级0 ~ 等级3) : ").append(POWER[0][_kindOfTower]).append(", ").append(POWER[1][_kindOfTower]).append(", ").append(POWER[2][_kindOfTower]).append(", ").append(POWER[3][_kindOfTower]).append(" \n").toString();

			//攻击对象
			if (ANTI_AIR[_kindOfTower] && ANTI_LAND[_kindOfTower])
				result += new StringBuilder("可对空对地").append(" \n").toString();
			else if (ANTI_AIR[_kindOfTower] && !ANTI_LAND[_kindOfTower])
				result += new StringBuilder("只对空").append(" \n").toString();
			else if (!ANTI_AIR[_kindOfTower] && ANTI_LAND[_kindOfTower])
				result += new StringBuilder("只对地").append(" \n").toString();

			result += new StringBuilder("冷却时间(等级0 ~ 等级3) : ").append(COOLDOWN[0][_kindOfTower]).append(", ").append(COOLDOWN[1][_kindOfTower]).append(", ").append(COOLDOWN[2][_kindOfTower]).append(", ").append(COOLDOWN[3][_kindOfTower]).append(" \n").toString();

			result += new StringBuilder("攻击范围 : ").append(RANGE[_kindOfTower]).append(" \n").toString();
			result += new StringBuilder("人口占用 : ").append(POPULATION[_kindOfTower]).append(" \n").toString();

			// 技能描述
			result += new StringBuilder("技能 : ").toString();

			// A kind with no skill flags gets a single line saying so; otherwise each skill is
			// listed with a trailing comma.
			if (!CAN_SLOW_DOWN[_kindOfTower] && !CAN_STOP[_kindOfTower] && !CAN_IGNORE_DEFENCE[_kindOfTower] && !CAN_WEAK_DEFENCE[_kindOfTower] && !CAN_KILL[_kindOfTower]) { //无任何技能
				result += new StringBuilder("无任何技能. \n").toString();
			} else {
				if (CAN_SLOW_DOWN[_kindOfTower]) { //减速
					result += new StringBuilder("减速, ").toString();
				}

				if (CAN_STOP[_kindOfTower]) { //眩晕
					result += new StringBuilder("眩晕, ").toString();
				}

				if (CAN_IGNORE_DEFENCE[_kindOfTower]) { //无视对方护甲攻击
					result += new StringBuilder("无视敌人护甲, ").toString();
				}

				if (CAN_WEAK_DEFENCE[_kindOfTower]) { //削弱对方护甲
					result += new StringBuilder("削弱敌人护甲, ").toString();
				}

				if (CAN_KILL[_kindOfTower]) { //直接秒了对方
					result += new StringBuilder("概率秒杀, ").toString();
				}

				result += new StringBuilder(" \n").toString();
			}
		} else {
			result = "请点击塔以获得信息";
		}

		return result;
	}

	/**
	 * 发射方向.
	 * <p>
	 * @return 0 ~ 3: 上，下，左，右; 其他动作为 -1
	 */
	public byte projectileDirection() {
		int result;

		switch (sxThis.getAction()) {
		case FIRE_LEFT:
		case STAY_LEFT:
			result = Projectile.DIRECTION_LEFT;
			break;
		case FIRE_RIGHT:
		case STAY_RIGHT:
			result = Projectile.DIRECTION_RIGHT;
			break;
		case FIRE_UP:
		case STAY_UP:
			result = Projectile.DIRECTION_UP;
			break;
		case FIRE_DOWN:
		case STAY_DOWN:
			result = Projectile.DIRECTION_DOWN;
			break;
		default:
			result = -1;
			break;
		}

		return (byte) result;
	}

	@Override
	public int getY() {
		return locationY;
	}

	@Override
	public void paint(LGraphics g) {
		drawTower(g);
	}

}
