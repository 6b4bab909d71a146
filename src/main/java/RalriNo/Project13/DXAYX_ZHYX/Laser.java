/*
 * Draws a tower's laser beam from the tower's centre to its current target each frame. It removes
 * itself from gameLogic.laserContainer once the tower stops attacking, loses its target or leaves
 * towerContainer. It holds no damage logic, only the tower reference and a hit sprite.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import com.altarex.base.Render;
import com.altarex.sprite.SpriteX;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * $炮塔的专属特效类$
 * 
 * 激光类
 * 
 */
public class Laser {
	GameLogic gameLogic;
	SpriteX sxThis;

	Tower tower;

	/** 激光 */
	public Laser(GameLogic gameLogic, Tower tower) {
		this.gameLogic = gameLogic;
		this.tower = tower;
		// The hit sprite drawn on the target.
		sxThis = new SpriteX(gameLogic.sdEffects[Effect.LASER_HIT]);
	}

	public void logic() {
		if (!tower.isAttacking || tower == null || tower.target == null
				|| !gameLogic.towerContainer.contains(tower)) {
			gameLogic.laserContainer.remove(this);
		}
	}

	/**
	 * The beam is five parallel one-pixel lines, blue on the outside and cyan in the middle three.
	 * They spread across x when the tower faces up or down and across y when it faces left or
	 * right. Other actions draw no beam but still draw the hit sprite.
	 */
	public void paint(LGraphics g) {
		int eX, eY, tX, tY;
		if (tower.target != null) {
			eX = (int) tower.target.locationX - gameLogic.map.getViewPortX(); // 敌人
																				// X
			eY = (int) tower.target.locationY - gameLogic.map.getViewPortY(); // 敌人
																				// Y
			tX = tower.centerX - gameLogic.map.getViewPortX(); // 炮塔中心
																// X
			tY = tower.centerY - gameLogic.map.getViewPortY(); // 炮塔中心
																// Y

			switch (tower.sxThis.getAction()) {
			case Tower.FIRE_UP:
			case Tower.FIRE_DOWN:
			case Tower.STAY_UP:
			case Tower.STAY_DOWN:
				Render.drawLine(g, eX - 2, eY, tX - 2, tY, 0x0000FF);
				Render.drawLine(g, eX - 1, eY, tX - 1, tY, 0x00FFFF);
				Render.drawLine(g, eX, eY, tX, tY, 0x00FFFF);
				Render.drawLine(g, eX + 1, eY, tX + 1, tY, 0x00FFFF);
				Render.drawLine(g, eX + 2, eY, tX + 2, tY, 0x0000FF);
				break;
			case Tower.FIRE_LEFT:
			case Tower.FIRE_RIGHT:
			case Tower.STAY_LEFT:
			case Tower.STAY_RIGHT:
				Render.drawLine(g, eX, eY - 2, tX, tY - 2, 0x0000FF);
				Render.drawLine(g, eX, eY - 1, tX, tY - 1, 0x00FFFF);
				Render.drawLine(g, eX, eY, tX, tY, 0x00FFFF);
				Render.drawLine(g, eX, eY + 1, tX, tY + 1, 0x00FFFF);
				Render.drawLine(g, eX, eY + 2, tX, tY + 2, 0x0000FF);
				break;
			}
			
			// 击中特效
			sxThis.paint(g, eX, eY);
		}
	}

	/**
	 * Debug string naming the laser, its tower and the target by hash code.
	 */
	public String information() {
		String info = "";
		info += "LASER_" + hashCode() + " , ";
		if (tower != null) {
			info += "T : " + tower.hashCode();

			if (tower.target != null)
				info += "E : " + tower.target.hashCode();
		}
		return info;
	}

}
