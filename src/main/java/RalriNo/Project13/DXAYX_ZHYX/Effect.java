/*
 * Runs one short-lived visual effect on the map: logic() steps it once per frame and paint() draws
 * it at its map position minus the viewport. Sprite kinds play an animation from
 * gameLogic.sdEffects, picked by kindOfEffect, and remove themselves from
 * gameLogic.effectContainer once it has played out. Effects built with a sending tower also deal
 * area damage once, after that tower's delay. MONEY_ADD has no sprite and draws the gained value
 * rising for ten frames instead.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import com.tools.StaticFunctions;
import com.altarex.base.Render;
import com.altarex.sprite.SpriteData;
import com.altarex.sprite.SpriteX;

import java.util.ArrayList;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * 
 *          $特效类$
 * 
 *          管理特效
 * 
 */
public class Effect {

	/** 特效种类 */
	public static final byte BULLET_HIT = 0;
	public static final byte SMALL_EXPLODE = 1;
	public static final byte BIG_EXPLODE = 2;
	public static final byte HUGE_EXPLODE = 3;
	public static final byte SELL = 4;
	public static final byte ENEMY_DIE = 5;
	public static final byte LASER_HIT = 6;
	public static final byte ROCKET_ATTACK = 7;
	public static final byte MONEY_ADD = 8;

	/** 相关 */
	public GameLogic gameLogic = null;

	public Tower sender;
	public Enemy target;

	/** 图层 */
	public SpriteX sxThis = null;

	/** 共有属性 */
	public int kindOfEffect;
	/**
	 * Map coordinates; paint turns them into screen positions by subtracting the viewport offset.
	 */
	public int locationX, locationY;
	public int count;

	/** 金币提示 */
	public int value;

	/** 伤害特效 */
	public boolean isHarm;

	/**
	 * Frame count at which the damage lands, taken from Tower.EFFECT_DELAY for the sender's kind.
	 */
	public int harmDelay;

	public Effect(GameLogic gameLogic) {
		this.gameLogic = gameLogic;
		count = 0;
	}

	/**
	 * 普通特效
	 */
	public Effect(GameLogic gameLogic, int kindOfEffect, int locationX,
			int locationY) {
		this.gameLogic = gameLogic;
		this.kindOfEffect = kindOfEffect;
		this.locationX = locationX;
		this.locationY = locationY;
		count = 0;
		createRes();
	}

	/**
	 * 炮塔攻击的伤害特效
	 */
	public Effect(GameLogic gameLogic, int kindOfEffect, int locationX,
			int locationY, Tower sender) {
		this.gameLogic = gameLogic;
		this.kindOfEffect = kindOfEffect;
		this.locationX = locationX;
		this.locationY = locationY;
		harmDelay = Tower.EFFECT_DELAY[sender.kindOfTower];
		this.sender = sender;
		this.target = sender.target;
		isHarm = true;
		count = 0;
		createRes();
	}

	/**
	 * 金币增加动画
	 */
	public static Effect createMoneyEffect(GameLogic gameLogic, int locationX,
			int locationY, int value) {
		// Uses the constructor that loads no sprite, so sxThis stays null and logic and paint take
		// their MONEY_ADD branches.
		Effect tempEffect = new Effect(gameLogic);
		tempEffect.value = value;
		tempEffect.locationX = locationX;
		tempEffect.locationY = locationY;
		tempEffect.kindOfEffect = MONEY_ADD;
		return tempEffect;
	}

	public void createRes() {
		// kindOfEffect indexes sdEffects directly, so it must be a valid index into that array.
		SpriteData sdThis = gameLogic.sdEffects[kindOfEffect];
		sxThis = new SpriteX(sdThis);
	}

	public void logic() {
		if (kindOfEffect != MONEY_ADD) {
			// Damage lands exactly once because count is checked before it is incremented: with
			// harmDelay 3 it hits on the fourth logic call (count 0, 1, 2, 3).
			if (isHarm && count == harmDelay) {
				ArrayList<Enemy> tempContainer = new ArrayList<Enemy>();
				int sendPower = Tower.POWER[sender.level][sender.kindOfTower]; // 攻击力
				int tempX, tempY; // 临时坐标量

				// 查找范围内Enemy
				for (int i = 0; i < gameLogic.enemyContainer.size(); i++) {
					tempX = (int) gameLogic.enemyContainer.get(i).locationX;
					tempY = (int) gameLogic.enemyContainer.get(i).locationY;

					// Every enemy within the sender kind's EFFECT_RANGE of the effect's own
					// position is hit, not only the tower's target.
					if (StaticFunctions.isPointInRange(locationX, locationY,
							tempX, tempY,
							Tower.EFFECT_RANGE[sender.kindOfTower])) {
						tempContainer.add(gameLogic.enemyContainer.get(i));
					}
				}

				// 范围内所有Enemy碰撞
				for (int i = 0; i < tempContainer.size(); i++) {
					tempContainer.get(i).hurt(sendPower);
				}

				switch (kindOfEffect) {
				case SMALL_EXPLODE:
				case BIG_EXPLODE:
				case HUGE_EXPLODE:
				case ROCKET_ATTACK:
					gameLogic.mainFSM.commonSoundManager
							.startSound("missileExplode");
					break;
				}
			}
			if (sxThis != null && sxThis.getActionPlayOver()) {
				gameLogic.effectContainer.remove(this);
			}
		} else {
			// The number rises 2 pixels per frame while count is 0 to 9, 20 pixels in all, and is
			// removed on the frame count reaches 10.
			if (count >= 10) {
				gameLogic.effectContainer.remove(this);
			} else {
				locationY -= 2;
			}
		}

		count++;

		if (sxThis != null) {
			sxThis.nextFrame();
		}
	}

	public void paint(LGraphics g) {
		if (kindOfEffect != MONEY_ADD) {
			if (sxThis != null) {
				int screenX = locationX - gameLogic.map.getViewPortX();
				int screenY = locationY - gameLogic.map.getViewPortY();
				sxThis.paintManual(g, screenX, screenY);
			}
		} else {
			Render.drawImageNumber(g, gameLogic.imgNTFM, value, locationX
					- gameLogic.map.getViewPortX(), locationY
					- gameLogic.map.getViewPortY() - 15, 9, 12, 0, false,
					20);
			Render.drawImage(g, gameLogic.imgPlus, locationX
					- gameLogic.map.getViewPortX(), locationY
					- gameLogic.map.getViewPortY() - 13, 24);
		}
	}
}
