/*
 * A two-state image button that hit-tests a touch against its rectangle, draws the down sprite
 * while held and reports one release per press. Callers pass touch-down points to pressDetected
 * and call releaseDetected on touch-up. While avaliable is false, both report false and paint
 * draws nothing.
 */
package com.tools;

import RalriNo.Project13.DXAYX_ZHYX.MainActivity;

import com.altarex.base.Util;
import com.altarex.sprite.SpriteX;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class SpriteButton
{
	
	public SpriteX sxButtonUp;
	public SpriteX sxButtonDown;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean isDown;
	public boolean avaliable;
	
	/**
	 * 
	 * @param _sxButtonUp
	 * @param _sxButtonDown
	 * @param sxText 带文字的精灵动画
	 * @param _x
	 * @param _y
	 */
	public SpriteButton(SpriteX _sxButtonUp, SpriteX _sxButtonDown, SpriteX sxText, int _x, int _y)
	{
		// Size comes from the up sprite only; with no up sprite, width and height stay 0.
		this.sxButtonUp = _sxButtonUp;
		this.sxButtonDown = _sxButtonDown;
		if (this.sxButtonUp != null)
		{
			this.width = this.sxButtonUp.getFrameWidth();
			this.height = this.sxButtonUp.getFrameHeight();
		}
		this.x = _x;
		this.y = _y;
		this.init();
	}
	
	public void init()
	{
		this.isDown = false;
		this.avaliable = true;
	}
	
	public boolean pressDetected(int _pointX, int _pointY)
	{
		if (! this.avaliable)
			return false;
		if (Util.isPointInclusionRect(_pointX, _pointY, this.x, this.y, this.width, this.height))
		{
			// A successful press plays the "buttonClick" sound through the main screen's mainFSM.
			MainActivity.instance.mainScreen.
			mainFSM.commonSoundManager.startSound("buttonClick");
			this.isDown = true;
			return true;
		}
		return false;
	}
	
	public boolean releaseDetected()
	{
		// Returns true at most once per press, because isDown is cleared here.
		if (this.avaliable && this.isDown)
		{
			this.isDown = false;
			return true;
		}
		return false;
	}
	
	public void paint(LGraphics _g)
	{
		if (! this.avaliable)
			return;
		if (this.isDown)
		{
			if(this.sxButtonDown != null)
			{
				this. sxButtonDown.paint(_g, this.x, this.y);
			}
		}
		else
		{
			if (this.sxButtonUp != null)
			{
				this.sxButtonUp.paint(_g, this.x, this.y);
			}
		}
	}
	
	public void paint(LGraphics _g, int _screenX, int _screenY)
	{
		// Keeps the new position, so later hit tests use the place where the button was last
		// drawn.
		this.x = _screenX;
		this.y = _screenY;
		this.paint(_g);
	}

	public void setSpriteUp(SpriteX _sxButtonUp)
	{
		this.sxButtonUp = _sxButtonUp;
		this.width = this.sxButtonUp.getFrameWidth();
		this.height = this.sxButtonUp.getFrameHeight();
	}
}
