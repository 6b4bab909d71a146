/*
 * A shot fired by a Tower at an Enemy. The constructor copies the stats for the tower's kind from
 * Tower's tables and aims at the enemy's position at launch. It then builds the sprite, and init
 * splits the straight flight into whole frames. Each logic call moves the shot one fixed step
 * until the frame count runs out; it then calls explode, which adds an Effect and removes the shot
 * from gameLogic.projectileContainer. After that the shot hits either its own target, if that
 * target is still in enemyContainer, or every enemy within range of the landing point. paint draws
 * it relative to the map viewport.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import com.altarex.base.Util;
import com.altarex.sprite.SpriteData;
import com.altarex.sprite.SpriteX;

import java.util.ArrayList;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class Projectile {
	public GameLogic gameLogic;
	SpriteX sxThis;
	public Tower sender;
	public Enemy target;

	public int kindOfProjectile;
	public int locationX, locationY;
	public int logicType;
	public int attackPower;
	public int targetX, targetY;
	public int speed, speedX, speedY;
	public int totalFrames, count;
	public byte direction;
	public int attackRange, powAttackRange;
	// 减速
	public boolean canSlowDown;
	public int slowDownPercent, slowDownTime;
	public int slowDownProb;
	// 停止
	public boolean canStop;
	public int stopTime;
	public int stopProb;
	// 杀死
	public boolean canKill;
	public int killProb;
	// 减低防守
	public boolean canWeakDefence;
	public int defenceWeakenTime;
	public int defenceWeakenLevel;
	// 无视防守
	public boolean canIgnoreDefence;

	public static final byte ATTACK_PLACE = 0, ATTACK_TARGET = 1;

	public static final byte DIRECTION_UP = 0, DIRECTION_DOWN = 1,
			DIRECTION_LEFT = 2, DIRECTION_RIGHT = 3;
	// 子弹类型
	public static final byte CANNON_PROJ = 1, MISSILE = 2, BAZOOKA_PROJ = 0;

	public Projectile(GameLogic gameLogic, int kind, Enemy e, Tower t) {
		int kindOfTower = t.kindOfTower;
		int level = t.level;

		this.gameLogic = gameLogic;
		kindOfProjectile = kind;
		target = e;
		sender = t;
		direction = t.projectileDirection();
		// The aim point is a snapshot, so an enemy that moves during the flight is no longer at
		// the landing point.
		targetX = (int) (e.locationX);
		targetY = (int) (e.locationY);
		locationX = t.centerX;
		locationY = t.centerY;

		// Selects ATTACK_TARGET, a single-enemy hit, or ATTACK_PLACE, an area hit around the
		// landing point.
		logicType = Tower.PROJECTILE_LOGIC_TYPE[kindOfTower];

		// 初始化参数
		attackPower = Tower.POWER[level][kindOfTower];
		attackRange = Tower.PROJECTILE_RANGE[kindOfTower];
		// Squared range, compared against squared distances in attackPlace so that no square root
		// is needed.
		powAttackRange = attackRange * attackRange;

		speed = Tower.PROJECTILE_SPEED[kindOfTower];
		// 减速
		canSlowDown = Tower.CAN_SLOW_DOWN[kindOfTower];
		slowDownPercent = Tower.SLOWDOWN_PERCENT[kindOfTower];
		slowDownTime = Tower.SLOWDOWN_TIME[kindOfTower];
		slowDownProb = Tower.SLOWDOWN_PROB[kindOfTower];
		// 停止
		canStop = Tower.CAN_STOP[kindOfTower];
		stopTime = Tower.STOP_TIME[kindOfTower];
		stopProb = Tower.STOP_PROB[kindOfTower];
		// 杀死
		canKill = Tower.CAN_KILL[kindOfTower];
		killProb = Tower.KILL_PROB[kindOfTower];
		// 减低防守
		canWeakDefence = Tower.CAN_WEAK_DEFENCE[kindOfTower];
		defenceWeakenTime = Tower.DEFENCE_WEAKEN_TIME[kindOfTower];
		defenceWeakenLevel = Tower.DEFENCE_WEAKEN_LEVEL[kindOfTower];
		// 无视防守
		canIgnoreDefence = Tower.CAN_IGNORE_DEFENCE[kindOfTower];

		createRes();
		init();
	}

	public void init() {
		// Roughly distance divided by speed: with dx 60, dy 80 and speed 10, the squared distance
		// of 10000 divided by 100 is 100, whose root gives 10 frames and steps of 6 and 8.
		totalFrames = Util
				.getSqrt(((targetX - locationX) * (targetX - locationX) + (targetY - locationY)
						* (targetY - locationY))
						/ (speed * speed));
		// If the target is closer than one step, totalFrames is 0, the steps stay 0 and the shot
		// explodes on its first logic call. Integer division can also leave it short of the aim
		// point.
		if (totalFrames != 0) {
			speedX = (targetX - locationX) / totalFrames;
			speedY = (targetY - locationY) / totalFrames;
		}
		count = 0;
	}

	public void createRes() {
		// kindOfProjectile indexes the shared sprite data, and direction picks the sprite action.
		SpriteData sdThis = gameLogic.sdProjectiles[kindOfProjectile];
		sxThis = new SpriteX(sdThis);
		sxThis.setAction(direction);
	}

	public void logic() {
		if (count < totalFrames) {
			locationX += speedX;
			locationY += speedY;
			count++;
		} else {
			// The effect and the area check both use the landing position, not the target's
			// current one.
			explode();
			switch (logicType) {
			case ATTACK_TARGET:
				// The target may have left enemyContainer during the flight, in which case no hit
				// is applied.
				if (gameLogic.enemyContainer.contains(target)) {
					attackTarget(target);
				}
				break;
			case ATTACK_PLACE:
				attackPlace();
				break;
			}
		}
		if (sxThis != null) {
			sxThis.nextFrame();
		}
	}

	public void attackPlace() { // 对一定范围内所有敌人产生效果
		// Victims are collected first and hit afterwards, so that changes attackTarget makes to
		// enemyContainer cannot disturb the range scan.
		ArrayList<Enemy> tempContainer = new ArrayList<Enemy>();
		for (int i = 0; i < gameLogic.enemyContainer.size(); i++) {
			Enemy theEnemy = gameLogic.enemyContainer.get(i);
			int enemyX = (int) theEnemy.locationX;
			int enemyY = (int) theEnemy.locationY;
			int powDistance = (locationX - enemyX) * (locationX - enemyX)
					+ (locationY - enemyY) * (locationY - enemyY);
			if (powDistance <= powAttackRange) {
				if (gameLogic.enemyContainer.contains(theEnemy)) {
					tempContainer.add(theEnemy);
				}
			}
		}
		for (int i = 0; i < tempContainer.size(); i++) {
			Enemy theEnemy = tempContainer.get(i);
			// Re-checked because an earlier hit in this loop may have removed this enemy.
			if (gameLogic.enemyContainer.contains(theEnemy)) {
				attackTarget(theEnemy);
			}
		}
	}

	/**
	 * Slowdown and defence weakening apply on every hit, while stop and kill each roll
	 * Util.getRandomInt(100) against a percent-style chance; damage comes last and bypasses
	 * defence when canIgnoreDefence is set.
	 */
	public void attackTarget(Enemy e) {
		if (canSlowDown) {
			e.slowDown(slowDownPercent, slowDownTime);
		}
		if (canStop) {
			if (Util.getRandomInt(100) < stopProb) { // 小于停止的几率，则停止
				e.stop(stopTime);
			}
		}
		if (canKill) {
			if (Util.getRandomInt(100) < killProb) {
				e.kill();
			}
		}
		if (canWeakDefence) {
			e.defenceWeaken(defenceWeakenLevel, defenceWeakenTime);
		}
		if (canIgnoreDefence) {
			e.hurtWithoutDefence(attackPower);
		} else {
			e.hurt(attackPower);
		}
	}

	public void explode() {
		gameLogic.effectContainer
				.add(new Effect(gameLogic,
						Tower.EFFECT_INDEX[sender.kindOfTower], locationX,
						locationY));
		gameLogic.projectileContainer.remove(this);
	}

	public void paint(LGraphics g) {
		int viewPortX = gameLogic.map.getViewPortX();
		int viewPortY = gameLogic.map.getViewPortY();
		// Converts world coordinates to screen coordinates by subtracting the map viewport origin.
		int showX = locationX - viewPortX;
		int showY = locationY - viewPortY;
		if (sxThis != null) {
			sxThis.paintManual(g, showX, showY);
		}
	}

	/**
	 * Builds a one-line debug description from the hash code, attack power, range and logic type.
	 */
	public String information() {
		String result = "";
		result += "PROJECTILE_" + hashCode() + " , ";
		result += "ATT : " + attackPower + " , ";
		result += "RG : " + attackRange + " , ";
		if (logicType == ATTACK_PLACE) {
			result += "ATTACK_PLACE , ";
		} else if (logicType == ATTACK_TARGET) {
			result += "ATTACK_TARGET , ";
		}
		return result;
	}
}
