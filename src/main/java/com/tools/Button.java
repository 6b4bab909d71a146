/*
 * Draws a touch button from an up image, a down image and an optional text image, and reports a
 * click as a press followed by a release. Every create overload, by file path through
 * Util.loadImage or by LImage, ends in the constructor. The constructor sizes the button from the
 * up image, turns the anchored position into the stored top-left x and y through
 * StaticFunctions.getLeftTopXY, and calls init. Touch-down code calls pressDetected and touch-up
 * code calls releaseDetected; isDown links the two and picks the background that paint draws.
 * avaliable switches off detection and painting together.
 */
package com.tools;

import RalriNo.Project13.DXAYX_ZHYX.MainActivity;

import com.altarex.base.Render;
import com.altarex.base.Util;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * 按键
 * 
 */

public class Button {
	/** 左上角坐标的X坐标 */
	public int x;
	/** 左上角坐标的Y坐标 */
	public int y;
	/** 对于左上角坐标的锚点 */
	public int anchor;
	/** 按钮有效 */
	public boolean avaliable;
	/** 按钮按下状态 */
	public boolean isDown;
	/** 按钮宽 */
	public int width;
	/** 按钮高 */
	public int height;
	/** 按钮弹起状态的背景 */
	public LImage imgButtonUp;
	/** 按钮按下状态的背景 */
	public LImage imgButtonDown;
	/** 按钮上的文本 */
	public LImage imgButtonText;
	
	////////////////////////////////////////////////////////////////
	//////////////////////////create system/////////////////////////
	////////////////////////////////////////////////////////////////

	public static Button create(String _buttonUpPath, String _buttonDownPath, String _buttonTextPath, int _x, int _y, int _anchor) {
		// Loads all three images first; the anchored _x, _y are resolved against the up image's
		// size in the constructor.
		LImage __imgButtonUp = Util.loadImage(_buttonUpPath);
		LImage __imgButtonDown = Util.loadImage(_buttonDownPath);
		LImage __imgButtonText = Util.loadImage(_buttonTextPath);
		return new Button(__imgButtonUp, __imgButtonDown, __imgButtonText, _x, _y, _anchor);
	}
	
	public static Button create(String _buttonUpPath, String _buttonDownPath, String _buttonTextPath) {
		LImage __imgButtonUp = Util.loadImage(_buttonUpPath);
		LImage __imgButtonDown = Util.loadImage(_buttonDownPath);
		LImage __imgButtonText = Util.loadImage(_buttonTextPath);
		return new Button(__imgButtonUp, __imgButtonDown, __imgButtonText, 0, 0, 0);
	}
	
	public static Button create(String _buttonUpPath, String _buttonDownPath, int _x, int _y, int _anchor) {
		LImage __imgButtonUp = Util.loadImage(_buttonUpPath);
		LImage __imgButtonDown = Util.loadImage(_buttonDownPath);
		return new Button(__imgButtonUp, __imgButtonDown, null, _x, _y, _anchor);
	}
	
	public static Button create(String _buttonUpPath, String _buttonDownPath) {
		LImage __imgButtonUp = Util.loadImage(_buttonUpPath);
		LImage __imgButtonDown = Util.loadImage(_buttonDownPath);
		return new Button(__imgButtonUp, __imgButtonDown, null, 0, 0, 0);
	}
	
	public static Button create(String _buttonPath, int _x, int _y, int _anchor) {
		LImage __imgButton = Util.loadImage(_buttonPath);
		// One image serves as both up and down backgrounds, so a press does not change the look.
		return new Button(__imgButton, __imgButton, null, _x, _y, _anchor);
	}
	
	public static Button create(String _buttonPath) {
		LImage __imgButton = Util.loadImage(_buttonPath);
		return new Button(__imgButton, __imgButton, null, 0, 0, 0);
	}
	
	public static Button create(LImage _imgButtonUp, LImage _imgButtonDown, LImage _imgButtonText, int _x, int _y, int _anchor) {
		return new Button(_imgButtonUp, _imgButtonDown, _imgButtonText, _x, _y, _anchor);
	}
	
	public static Button create(LImage _imgButtonUp, LImage _imgButtonDown, LImage _imgButtonText) {
		return new Button(_imgButtonUp, _imgButtonDown, _imgButtonText, 0, 0, 0);
	}
	
	public static Button create(LImage _imgButton, int _x, int _y, int _anchor) {
		return new Button(_imgButton, _imgButton, null, _x, _y, _anchor);
	}
	
	public static Button create(LImage _imgButton) {
		return new Button(_imgButton, _imgButton, null, 0, 0, 0);
	}
	
	public static Button create(LImage _imgButtonUp, LImage _imgButtonDown, int _x, int _y, int _anchor) {
		return new Button(_imgButtonUp, _imgButtonDown, null, _x, _y, _anchor);
	}
	
	public static Button create(LImage _imgButtonUp, LImage _imgButtonDown) {
		return new Button(_imgButtonUp, _imgButtonDown, null, 0, 0, 0);
	}
	
	public static Button create(int _x, int _y, int _anchor) {
		// With no images, width and height stay 0. avaliable is cleared after construction because
		// init sets it to true, so the button ignores touches and paints nothing until avaliable
		// is set again.
		Button __result = new Button(null, null, null, _x, _y, _anchor);
		__result.avaliable = false;
		return __result;
	}
	
	public static Button create() {
		Button __result = new Button(null, null, null, 0, 0, 0);
		__result.avaliable = false;
		return __result;
	}
	
	////////////////////////////////////////////////////////////////
	/////////////////////////construction///////////////////////////
	////////////////////////////////////////////////////////////////

	/**
	 * 按钮的构造方法
	 * 
	 * @param _imgButtonUp 按钮弹起状态的背景图片
	 * @param _imgButtonDown 按钮按下状态的背景图片
	 * @param _imgButtonText 按钮的文本图片
	 * @param _x	XY是按钮在屏幕上的位置，可以取任意值
	 * @param _y	XY是按钮在屏幕上的位置，可以取任意值
	 * @param _anchor XY取相对于的锚点
	 */
	public Button(LImage _imgButtonUp, LImage _imgButtonDown, LImage _imgButtonText, int _x, int _y, int _anchor) {
		imgButtonUp = _imgButtonUp;
		imgButtonDown = _imgButtonDown;
		imgButtonText = _imgButtonText;
		// Only the up image sets width and height; a null up image leaves both at 0, giving an
		// empty hit rectangle.
		if (imgButtonUp != null) {
			width = imgButtonUp.getWidth();
			height = imgButtonUp.getHeight();
		}
		int[] __leftTopXY = StaticFunctions.getLeftTopXY(_x, _y, width, height, _anchor);
		x = __leftTopXY[0];
		y = __leftTopXY[1];
		anchor = _anchor;
		// init runs last, resetting isDown and setting avaliable, so it overrides any earlier
		// state.
		init();
	}
	
	public void init() {
		isDown = false;
		avaliable = true;
	}
	
	////////////////////////////////////////////////////////////////
	////////////////////////Detect////////////////////////////////
	////////////////////////////////////////////////////////////////
	
	/**
	 * 检测按钮是否被按下，根据传入坐标是否处在button范围内判断
	 * @param _pointX 需要检测的X坐标
	 * @param _pointY 需要检测的Y坐标
	 * @return 如果有按下，返回true，否则返回false
	 */
	public boolean pressDetected(int _pointX, int _pointY) {
		// A hit is tested against the stored top-left x, y with width and height. It plays the
		// shared buttonClick sound and arms isDown for releaseDetected.
		if (!avaliable) {
			//不可用
			return false;
		} else if (Util.isPointInclusionRect(_pointX, _pointY, x, y, width, height)) {
			//触摸到按钮
			MainActivity.instance.mainScreen.mainFSM.commonSoundManager.startSound("buttonClick");
			isDown = true;
			return true;
		} else {
			//没有触摸到按钮
			return false;
		}
	}
	
	/**
	 * True once per press: it clears isDown, so a second call returns false, and the release
	 * position is not checked. Example: a touch inside then a release gives true; a release with
	 * no prior hit gives false.
	 */
	public boolean releaseDetected() {
		if (!avaliable) {
			return false;
		} else if (isDown) {
			//顺利执行了按钮点击可以在语句里处理
			isDown = false;
			return true;
		} else {
			return false;
		}
	}
	
	////////////////////////////////////////////////////////////////
	////////////////////////Renderor///////////////////////////////
	////////////////////////////////////////////////////////////////
	
	
	public void paint(LGraphics _g) {
		if (!avaliable) {
			return;
		}
		// This is the middle of the rectangle, measured from the up image, and each image gets
		// this same point and anchor 3. Example: an 80x40 up image at x 100, y 50 gives the point
		// 140, 70.
		int __centerX = imgButtonUp.getWidth() >> 1;
		int __centerY = imgButtonUp.getHeight() >> 1;
		if (isDown) {
			if (imgButtonDown != null) {
				Render.drawImage(_g, imgButtonDown, x + __centerX, y + __centerY, 3);
			}
		} else {
			if (imgButtonUp != null) {
				Render.drawImage(_g, imgButtonUp, x + __centerX, y + __centerY, 3);
			}
		}
		if (imgButtonText != null) {
			Render.drawImage(_g, imgButtonText, x + __centerX, y + __centerY, 3);
		}
	}
	
	/**
	 * anchor, x and y are overwritten, so later hit tests in pressDetected use this new position
	 * too.
	 */
	public void paint(LGraphics _g, int _screenX, int _screenY, int _anchor) {
		//计算出changedAnchor为对于原来anchor的左上角坐标
		anchor = _anchor;
		int[] __leftTop = StaticFunctions.getLeftTopXY(_screenX, _screenY, width, height, anchor);
		x = __leftTop[0];
		y = __leftTop[1];
		paint(_g);
	}
	
	
	////////////////////////////////////////////////////////////////
	////////////////////////set///////////////////////////////
	////////////////////////////////////////////////////////////////
	
	
	public void setImageButtonUp(LImage _imgButtonUp) {
		imgButtonUp = _imgButtonUp;
		// width and height follow the new image, but x and y keep their old values and are not
		// recomputed from the anchor.
		width = imgButtonUp.getWidth();
		height = imgButtonUp.getHeight();
	}
	
	public void setImageButtonDown(LImage _imgButtonDown) {
		imgButtonDown = _imgButtonDown;
	}
	
	public void setImageButtonText(LImage _imgButtonText) {
		imgButtonText = _imgButtonText;
	}
	
	public void setAllImage(LImage _img) {
		// The same image fills all three slots, including text, so paint draws it twice over
		// itself.
		setImageButtonUp(_img);
		setImageButtonDown(_img);
		setImageButtonText(_img);
	}
}
