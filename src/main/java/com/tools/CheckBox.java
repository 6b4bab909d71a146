/*
 * Shows a two-image toggle that flips its state when a point lands in its rectangle, and draws the
 * image that matches the state. The constructor takes its size from the checked image and turns
 * the anchored position into a stored top-left through StaticFunctions.getLeftTopXY. checked then
 * hit-tests that rectangle, and paint draws at it.
 */
package com.tools;

import com.altarex.base.Render;
import com.altarex.base.Util;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class CheckBox {
	/** 左上角坐标的X坐标 */
	public int x;
	/** 左上角坐标的Y坐标 */
	public int y;
	/** 对于左上角坐标的锚点 */
	public int anchor;
	/** 按钮选中状态 */
	public boolean isChecked;
	/** 按钮宽 */
	public int width;
	/** 按钮高 */
	public int height;
	/** 按钮选中状态的背景 */
	public LImage imgChecked;
	/** 按钮未选中状态的背景 */
	public LImage imgUnChecked;
	
	////////////////////////////////////////////////////////////////
	//////////////////////////create system/////////////////////////
	////////////////////////////////////////////////////////////////

	public static CheckBox create(String _checkedPath, String _unCheckedPath, int _x, int _y, int _anchor, boolean _isChecked) {
		// Both images are loaded by path; the checked image is required because the constructor
		// reads its width and height.
		LImage __imgChecked = Util.loadImage(_checkedPath);
		LImage __imgUnChecked = Util.loadImage(_unCheckedPath);
		return new CheckBox(__imgChecked, __imgUnChecked, _x, _y, _anchor, _isChecked);
	}
	
	/**
	 * CheckBox的构造方法
	 * @param _imgChecked 按钮选中状态的背景图片
	 * @param _imgUnChecked 按钮未选中状态的背景图片
	 * @param _x XY是按钮在屏幕上的位置，可以取任意值
	 * @param _y XY是按钮在屏幕上的位置，可以取任意值
	 * @param _anchor XY取相对于的锚点
	 * @param _isChecked 是否选中
	 */
	public CheckBox(LImage _imgChecked, LImage _imgUnChecked, int _x, int _y, int _anchor, boolean _isChecked) {
		imgChecked = _imgChecked;
		imgUnChecked = _imgUnChecked;
		// The unchecked image's size plays no part in hit testing.
		width = _imgChecked.getWidth();
		height = _imgChecked.getHeight();
		int[] __leftTopXY = StaticFunctions.getLeftTopXY(_x, _y, width, height, _anchor);
		x = __leftTopXY[0];
		y = __leftTopXY[1];
		anchor = _anchor;
		isChecked = _isChecked;
		init();
	}
	
	public void init() {
		
	}
	
	////////////////////////////////////////////////////////////////
	////////////////////////Detect////////////////////////////////
	////////////////////////////////////////////////////////////////
	
	public boolean checked(int _pointX, int _pointY) {
		// Each hit inverts isChecked, so two taps inside both return true and leave the state as
		// it began; a miss returns false and changes nothing.
		if (Util.isPointInclusionRect(_pointX, _pointY, x, y, width, height)) {
			isChecked = !isChecked;
			return true;
		} else {
			return false;
		}
	}
	
	////////////////////////////////////////////////////////////////
	////////////////////////Renderor///////////////////////////////
	////////////////////////////////////////////////////////////////
	
	
	public void paint(LGraphics _g) {
		if (isChecked) {
			// Both images are drawn from the stored top-left x, y with anchor 20, unlike Button,
			// which passes the middle point and anchor 3.
			Render.drawImage(_g, imgChecked, x, y, 20);
		} else {
			Render.drawImage(_g, imgUnChecked, x, y, 20);
		}
	}
}
