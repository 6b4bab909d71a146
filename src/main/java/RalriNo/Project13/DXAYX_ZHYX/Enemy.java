/*
 * Models one enemy walking a tile map. Attributes and immunities shared by a kind come from static
 * arrays filled by loadData, and each instance holds its own position, stats and timed status
 * effects. Each frame logic() ticks the slow, stop and defence-weaken timers, turns when the tile
 * under the enemy carries a direction event, then moves by full or slowed speed unless stopped.
 * Damage arrives through hurt, hurtWithoutDefence and kill, and any of them can call die(). Build
 * enemies with create(), or call createRes, before logic or painting, because movement uses the
 * sprite without a null check.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import com.tools.XmlData;
import com.altarex.base.Render;
import com.altarex.sprite.SpriteData;
import com.altarex.sprite.SpriteX;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * 
 *          $敌人类$
 * 
 *          规定敌人数据
 * 
 *          规范化
 * 
 */
public class Enemy implements YSortable {
	public static int WIDTH_GAME = 480;
	public static int HEIGHT_GAME = 320;
	public static byte CELL_SIZE = 32;

	/** 用于区别不同的敌人 */
	public static int idGenerator = 0;
	/**
	 * Taken from the static counter in the constructor, so each enemy built since class load gets
	 * the next number.
	 */
	public int id;

	public static XmlData enemyData = null;

	public static byte NUM_OF_KINDS = 20;
	public static String ENEMY_NAME[] = null;
	public static int DAMAGE[] = null;
	/** 是否在空中 */
	public static boolean[] IS_IN_AIR = null;
	public static boolean[] NO_SLOW_DOWN = null;
	public static boolean[] NO_STOP = null;
	public static boolean[] NO_DEFENCE_WEAKEN = null;
	public static boolean[] NO_IGNORE_DEFENCE = null;
	public static boolean[] NO_KILL = null;

	/** 相关 */
	public GameLogic gameLogic = null;

	/** 精灵动作编号 */
	public static final byte ACTION_UP = 0;
	public static final byte ACTION_DOWN = 1;
	public static final byte ACTION_LEFT = 2;
	public static final byte ACTION_RIGHT = 3;

	/** 图层 */
	SpriteX sxThis = null;
	SpriteX sxStop;
	SpriteX sxSlowDown;

	/** 敌人基本属性 */
	public byte kindOfEnemy;
	public float speed;
	public int maxHp;
	public int hp;
	public int defence;
	public int level;
	public int moneyReward;
	public int scoreReward;

	/** 移动方向：1上 2下 3左 4右 */
	public int direction;

	/** 用于位移 */
	public float locationX, locationY;

	/**
	 * 是否减速
	 */
	public boolean isSlowDown;
	/**
	 * Frames the slow lasts and frames elapsed so far. While it lasts, slowDownSpeed is recomputed
	 * each frame from speed and slowDownPercent.
	 */
	public int slowDownTime;
	public int slowDownCount;
	public float slowDownSpeed;
	public int slowDownPercent;

	/**
	 * 是否停顿
	 */
	public boolean isStop;
	/**
	 * Frames to stay stopped and frames elapsed. Movement is skipped for stopTime logic calls, so
	 * a stopTime of 2 holds the enemy two frames and 0 never holds it.
	 */
	public int stopTime;
	public int stopCount;

	/**
	 * 防御降低
	 */
	public boolean isDefenceWeaken;
	/**
	 * Defence that hurt uses while isDefenceWeaken is set, refreshed every frame of the weakening.
	 */
	public int weakDefence;
	public int defenceWeakenTime;
	public int defenceWeakenCount;
	public int defenceWeakenLevel;

	public Enemy(GameLogic gameLogic) {
		this.gameLogic = gameLogic;
		this.id = idGenerator++;
		init();
	}

	public void init() {
		level = 0;
	}

	/**
	 * 数据
	 */
	public static void loadData(String dataPath) {
		// Must run before isInAir, noSlowDown or the other queries, which index these arrays by
		// kindOfEnemy. Names and damage come from the string and int arrays, the six flags from
		// boolean arrays 0 to 5 in the order below.
		enemyData = XmlData.loadData(dataPath);
		ENEMY_NAME = enemyData.getStringDataArray(0);
		DAMAGE = enemyData.getIntDataArray(1);
		IS_IN_AIR = enemyData.getBooleanDataArray(0);
		NO_SLOW_DOWN = enemyData.getBooleanDataArray(1);
		NO_STOP = enemyData.getBooleanDataArray(2);
		NO_DEFENCE_WEAKEN = enemyData.getBooleanDataArray(3);
		NO_IGNORE_DEFENCE = enemyData.getBooleanDataArray(4);
		NO_KILL = enemyData.getBooleanDataArray(5);
	}

	/**
	 * 创造图像
	 */
	public void createRes() {
		// kindOfEnemy indexes sdEnemies, so it must be set first. The stop and slow overlays use
		// the same sprite data for every kind.
		SpriteData sdThis = gameLogic.sdEnemies[kindOfEnemy];
		SpriteData sdStop = gameLogic.sdEnemyStop;
		SpriteData sdSlowDown = gameLogic.sdEnemySlowDown;

		sxThis = new SpriteX(sdThis);
		sxStop = new SpriteX(sdStop);
		sxSlowDown = new SpriteX(sdSlowDown);

	}

	/**
	 * 创建敌人
	 */
	public static Enemy create(GameLogic gameLogic,
			byte kindOfEnemy, int locationX, int locationY, byte direction) {
		Enemy tempEnemy = new Enemy(gameLogic);
		tempEnemy.kindOfEnemy = kindOfEnemy;
		tempEnemy.locationX = locationX;
		tempEnemy.locationY = locationY;
		tempEnemy.direction = direction;
		tempEnemy.createRes();

		return tempEnemy;
	}

	/**
	 * 逻辑帧
	 */
	public void logic() {

		// Speed 2 slowed by 25 percent gives 2 * 75 / 100 = 1.5 per frame. Once slowDownTime
		// frames have passed, the flag clears on the next call before movement, so that frame
		// already moves at full speed.
		if (isSlowDown) {
			if (slowDownCount < slowDownTime) {
				if (!isStop) {
					slowDownSpeed = speed * (100 - slowDownPercent) / 100f;
				}
				slowDownCount++;
			} else {
				isSlowDown = false;
				slowDownCount = 0;
			}
		}

		if (isStop) {
			if (stopCount >= stopTime) {
				isStop = false;
				stopCount = 0;
			} else {
				stopCount++;
			}
		}

		if (isDefenceWeaken) {
			if (defenceWeakenCount < defenceWeakenTime) {
				// Integer division rounds down: defence 8 weakened by 30 gives 8 * 70 / 100 = 5.
				weakDefence = defence * (100 - defenceWeakenLevel) / 100;
				defenceWeakenCount++;
			} else {
				defenceWeakenCount = 0;
				isDefenceWeaken = false;
			}
		}

		/** 判断拐弯 */
		if (locationX / CELL_SIZE < gameLogic.map.getMapColNumber()
				&& locationY / CELL_SIZE < gameLogic.map.getMapRowNumber()) {
			switch (gameLogic.map.getEventValue((int) locationX / CELL_SIZE,
					(int) locationY / CELL_SIZE)) {
			case 1:
				direction = 1;
				break;
			case 2:
				direction = 2;
				break;
			case 3:
				direction = 3;
				break;
			case 4:
				direction = 4;
				break;
			}
		}

		/** 移动 */
		if (!isStop) {
			// Direction 1 lowers y and uses the up action, 2 raises it, 3 and 4 lower and raise x.
			// setAction is called only when the action differs.
			switch (direction) {
			case 1: {
				if (isSlowDown) {
					locationY -= slowDownSpeed;
				} else {
					locationY -= speed;
				}
				if (sxThis.getAction() != ACTION_UP) {
					sxThis.setAction(ACTION_UP);
				}
				break;
			}
			case 2: {
				if (isSlowDown) {
					locationY += slowDownSpeed;
				} else {
					locationY += speed;
				}
				if (sxThis.getAction() != ACTION_DOWN) {
					sxThis.setAction(ACTION_DOWN);
				}
				break;
			}
			case 3: {
				if (isSlowDown) {
					locationX -= slowDownSpeed;
				} else {
					locationX -= speed;
				}
				if (sxThis.getAction() != ACTION_LEFT) {
					sxThis.setAction(ACTION_LEFT);
				}
				break;
			}
			case 4: {
				if (isSlowDown) {
					locationX += slowDownSpeed;
				} else {
					locationX += speed;
				}
				if (sxThis.getAction() != ACTION_RIGHT) {
					sxThis.setAction(ACTION_RIGHT);
				}
				break;
			}
			}
		}

		if (sxThis != null) {
			sxThis.nextFrame();
		}
	}

	/**
	 * 死亡
	 */
	public void die() {
		// The enemy goes to destoryEnemy first. Then a death effect and a money effect are queued
		// at its position, the money is paid, and the score goes to the challenge or battle total.
		gameLogic.destoryEnemy(this);
		// 死亡动画
		gameLogic.effectContainer.add(new Effect(gameLogic,
				Effect.ENEMY_DIE, (int) locationX, (int) locationY));

		// 掉钱
		gameLogic.effectContainer.add(Effect.createMoneyEffect(gameLogic,
				(int) locationX, (int) locationY, moneyReward));
		gameLogic.userMoney += moneyReward;
		// 增加分数

		if (gameLogic.isChallengeMode) {
			gameLogic.mainFSM.playerInfo.currentChallengeScore += scoreReward;
		} else {
			gameLogic.mainFSM.playerInfo.currentBattleScore += scoreReward;
		}
	}

	/**
	 * 画出敌人
	 */
	public void drawEnemy(LGraphics g) {

		int screenX = (int) locationX - gameLogic.map.getViewPortX();
		int screenY = (int) locationY - gameLogic.map.getViewPortY();

		// Skips drawing when the enemy is more than one cell outside the 480 by 320 game area.
		if (screenX < -CELL_SIZE || screenX > WIDTH_GAME + CELL_SIZE
				|| screenY < -CELL_SIZE || screenY > HEIGHT_GAME + CELL_SIZE) {
			return;
		}

		sxThis.paintManual(g, screenX, screenY);
		if (isSlowDown) {
			sxSlowDown.paint(g, screenX, screenY);
		}
		if (isStop) {
			sxStop.paint(g, screenX, screenY);
		}

		// The red bar scales with remaining health: hp 30 of maxHp 60 gives 32 * 30 / 60 = 16
		// pixels inside a 32-pixel outline.
		Render.drawFill(g, screenX - CELL_SIZE / 2, screenY - 20,
				CELL_SIZE * hp / maxHp, 5, 0xFF0000);
		Render.drawRect(g, screenX - CELL_SIZE / 2, screenY - 20,
				CELL_SIZE, 5, 0);
	}

	/****************************************************************************************************/
	/****************************************************************************************************/

	/** 判断是否为空中敌人 */
	public boolean isInAir() {
		return IS_IN_AIR[kindOfEnemy];
	}

	/** 判断是否免疫减速 */
	public boolean noSlowDown() {
		return NO_SLOW_DOWN[kindOfEnemy];
	}

	/** 判断是否免疫停住 */
	public boolean noStop() {
		return NO_STOP[kindOfEnemy];
	}

	/** 判断是否免疫降低防御 */
	public boolean noDefenceWeaken() {
		return NO_DEFENCE_WEAKEN[kindOfEnemy];
	}

	/** 判断是否免疫无视防御攻击 */
	public boolean noIgnoreDefence() {
		return NO_IGNORE_DEFENCE[kindOfEnemy];
	}

	/** 判断是否免疫秒杀 */
	public boolean noKill() {
		return NO_KILL[kindOfEnemy];
	}

	/**************************************************************************************************/
	/** 调试信息字符串 */
	public String information() {
		String information = "";
		information += "ENEMY_" + hashCode() + " -- ";
		information += "LV : " + level + " , ";
		information += "HP : " + hp + " , ";

		return information;
	}

	/****************************************************************************************************/
	/****************************************************************************************************/

	/** 被减速 */
	public void slowDown(int percent /* 0~100 */, int time) {
		// A running slow is neither replaced nor extended; calls during it, or on immune kinds,
		// are ignored.
		if (!isSlowDown && !noSlowDown()) {
			isSlowDown = true;
			slowDownTime = time;
			slowDownPercent = percent;
		}
	}

	/** 被停住 */
	public void stop(int time) {
		// Same rule as slowDown: an active stop or an immune kind ignores the call.
		if (!isStop && !noStop()) {
			isStop = true;
			stopTime = time;
		}
	}

	/** 被秒杀 */
	public void kill() {
		// Immune kinds take nothing here, not even normal damage.
		if (!noKill()) {
			die();
		}
	}

	/** 被降低防御 */
	public void defenceWeaken(int level, int time) {
		// weakDefence is set at once, so a hit in the same frame already uses it.
		if (!isDefenceWeaken && !noDefenceWeaken()) {
			isDefenceWeaken = true;
			defenceWeakenTime = time;
			defenceWeakenLevel = level;
			weakDefence = defence * (100 - level) / 100;
		}
	}

	/**
	 * 无视防御攻击
	 */
	public void hurtWithoutDefence(int power) {
		// Immune kinds fall back to the normal defence-reduced hit.
		if (noIgnoreDefence()) {
			hurt(power);
		} else {
			// The full power is subtracted, with no minimum of 1.
			hp -= power;
			if (hp <= 0) {
				die();
			}
		}
	}

	/**
	 * 被攻击
	 */
	public void hurt(int power) {
		// 受攻击
		int currentDefence = isDefenceWeaken ? weakDefence : defence;
		if (power > currentDefence) {
			// Damage is power minus the defence, weakened while a weakening lasts, at least 1:
			// power 20 against defence 8 deals 12, power 5 deals 1.
			hp -= power - currentDefence;
		} else {
			hp -= 1;
		}
		if (hp <= 0) {
			die();
		}
	}

	/****************************************************************************************************/
	/****************************************************************************************************/

	/** 逻辑坐标 */
	@Override
	public int getY() {
		return (int) locationY;
	}


	/** 绘制 */
	@Override
	public void paint(LGraphics g) {
		drawEnemy(g);
	}

}
