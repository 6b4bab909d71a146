/*
 * Shared helpers for the game: byte-array and number utilities, string scanning, and text and menu
 * drawing. The drawing methods wrap text with Util.getStringSub against MainScreen.font, clip to
 * the box, draw each line with Render.drawString and then reset the clip to the full
 * Properties.WIDTH_GAME by HEIGHT_GAME area. The rolling-text methods keep no state: the caller
 * passes a rising frame counter, and the scroll offset is taken from it modulo the returned cycle
 * length. paintMenu relies on getLeftTopXY to turn an anchor point into a top-left corner.
 */
package com.tools;

import RalriNo.Project13.DXAYX_ZHYX.Enemy;
import RalriNo.Project13.DXAYX_ZHYX.MainScreen;
import RalriNo.Project13.DXAYX_ZHYX.Properties;
import RalriNo.Project13.DXAYX_ZHYX.Tower;

import android.util.Log;

import com.altarex.base.Render;
import com.altarex.base.Util;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class StaticFunctions
{
	
	public static String latestFileName = "";
	
	public static int abs(int _value)
	{
		return _value < 0 ? -_value : _value;
	}
	
	public static void print(String _message)
	{
		Log.d("DEBUG", _message);
	}
	
	/**
	 * 获取一非负整数的位数
	 * @param _number
	 * @return
	 */
	public static byte getNumberLength(long _number)
	{
		byte __length;
		if (_number == 0)
			__length = 1;
		else
		{
			// Counts powers of ten that do not exceed the number; for 305, the values 1, 10 and
			// 100 pass and 1000 ends the loop, giving 3. A negative number gives 0.
			long __standardNumber = 1;
			__length = 0;
			while (__standardNumber <= _number)
			{
				__standardNumber *= 10;
				__length ++;
			}
		}
		return __length;
	}
	
	public static String getStringByTag(String _fileStuff, String _tag)
	{
		// Builds both delimiters from the tag, so "level" becomes "<level>" and "</level>", and
		// searches from offset 0.
		return Util.readTextFromString(_fileStuff, "<" + _tag + ">",
				"</" + _tag + ">", 0);
	}

	/**
	 * 在指定区域内滚动文字，每帧滚动2像素。开始时和滚动到末尾时
	 * 会停顿一段时间，然后重新回到起始位置开始滚动。
	 * 
	 * @param _g
	 * @param _string
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param frameCount
	 *            帧计数器。每调用一次值加1。
	 * @param color
	 * @return 文本框的一个滚动周期的帧数
	 */
	public static int drawRollingString(LGraphics _g, String _string,
			int x, int y, int width, int height, int frameCount, int color)
	{
		int __fontHeight = MainScreen.font.getHeight();
		int lineNum = height / __fontHeight;
		String[] strSub = Util.getStringSub(_string, MainScreen.font, width - 5);
		// The cycle is 10 still frames at the top, then the overflow divided by 2 moving frames,
		// then 10 still frames at the end; with a 20 px font, 10 lines and height 100 this is (200
		// - 100) / 2 + 20 = 70.
		int totalFrames = (MainScreen.font.getHeight() * strSub.length - height)
				/ 2 + 20;


		_g.setClip(x, y, width + 1, height + 1);
		if (strSub.length <= lineNum)
		{
			for (int i = 0; i < strSub.length; ++i)
			{
				Render.drawString(_g, strSub[i], x, y + i * __fontHeight, color, 20);
			}
		} else
		{
			int yExcursion = 0;
			// Continuing that example, frame 35 scrolls (35 % 70 - 10) * 2 = 50 px. The moving
			// phase reaches the full 100 px overflow at frame 60, and frames 61 to 69 hold there.
			if (frameCount % totalFrames < 10)
				yExcursion = 0;
			else if (frameCount % totalFrames > totalFrames - 10)
				yExcursion = strSub.length * __fontHeight - height;
			else
				yExcursion = (frameCount % totalFrames - 10) * 2;

			for (int i = 0; i < strSub.length; ++i)
			{
				Render.drawString(_g, strSub[i], x, (y - yExcursion) + i
						* __fontHeight, color, 20);
			}
		}
		// Resets to the whole game area, not to any clip the caller had set.
		_g.setClip(0, 0, Properties.WIDTH_GAME, Properties.HEIGHT_GAME);
		return totalFrames;
	}

	/**
	 * 在指定区域内滚动文字，每帧滚动speed像素。开始时和滚动到末尾时
	 * 会停顿一段时间，然后重新回到起始位置开始滚动。
	 * 
	 * @param _g
	 * @param _string
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param frameCount
	 *            帧计数器。每调用一次值加1。
	 * @param speed
	 *            每帧滚动的像素数，必须大于0
	 * @param color
	 * @return 文本框的一个滚动周期的帧数
	 */
	public static int drawRollingString(LGraphics _g, String _string,
			int x, int y, int width, int height, int frameCount,
			int speed, int color)
	{
		int __fontHeight = MainScreen.font.getHeight();
		int lineNum = height / __fontHeight;
		String[] strSub = Util.getStringSub(_string, MainScreen.font, width - 5);
		// Works like the two-pixel version with speed in place of 2, and speed must not be 0. An
		// overflow of 100 at speed 3 gives 100 / 3 + 20 = 53 frames; frame 43 scrolls 99 px and
		// frames 44 to 52 hold at 100.
		int totalFrames = (MainScreen.font.getHeight() * strSub.length - height)
				/ speed + 20;


		_g.setClip(x, y, width + 1, height + 1);
		if (strSub.length <= lineNum)
		{
			for (int i = 0; i < strSub.length; ++i)
			{
				Render.drawString(_g, strSub[i], x, y + i * __fontHeight, color, 20);
			}
		} else
		{
			int yExcursion = 0;
			if (frameCount % totalFrames < 10)
				yExcursion = 0;
			else if (frameCount % totalFrames > totalFrames - 10)
				yExcursion = strSub.length * __fontHeight - height;
			else
				yExcursion = (frameCount % totalFrames - 10) * speed;

			for (int i = 0; i < strSub.length; ++i)
			{
				Render.drawString(_g, strSub[i], x, (y - yExcursion) + i
						* __fontHeight, color, 20);
			}
		}
		_g.setClip(0, 0, Properties.WIDTH_GAME, Properties.HEIGHT_GAME);
		return totalFrames;
	}

	
	/**
	 * 在一个方框内输出自动换行后的字符串，offset为纵向偏移（小于0时取0，
	 * 超出总高度时取总高度-height）。
	 *
	 * @return 文本串总高度
	 */
	public static int drawStringBox(LGraphics _g, String _string, int x, int y,
			int width, int height, int offset, int color)
	{
		int __fontHeight = MainScreen.font.getHeight();
		String[] strSub = Util.getStringSub(_string, MainScreen.font, width - 5);
		// Ten lines of 20 px give 200; in a box 100 high an offset of 150 becomes 100, while text
		// only 60 px tall always gets offset 0.
		int __totalHeight = strSub.length * __fontHeight;
		_g.setClip(x, y, width + 1, height + 1);
		// Clamps so the scroll cannot go above the first line or past the point where the last
		// line sits at the box bottom. The check for a negative offset runs last, so text shorter
		// than the box starts at its top.
		if (offset + height > __totalHeight)
			offset = __totalHeight - height;
		if (offset < 0)
			offset = 0;
		for (int i = 0; i < strSub.length; i++)
			Render.drawString(_g, strSub[i], x, y - offset + i * __fontHeight,
					color, 20);
		_g.setClip(0, 0, Properties.WIDTH_GAME, Properties.HEIGHT_GAME);
		return __totalHeight;
	}

	/**
	 * 每帧向上移动1个像素，直至字符串的末尾从方框（x,y,width,height）的顶端出现时，方框内不出现字符
	 */
	public static int drawRollingString_2(LGraphics _g, String _string, int x,
			int y, int width, int height, int frameCount, int color)
	{
		int __fontHeight = MainScreen.font.getHeight();
		String[] strSub = Util.getStringSub(_string, MainScreen.font, width - 5);
		// One cycle is the text height plus the box height, at one pixel per frame.
		int totalFrames = (strSub.length * __fontHeight + height) / 1;
		_g.setClip(x, y, width, height);
		// The offset starts at minus the box height, which puts the first line just below the box
		// bottom, and ends at text height - 1; 200 px of text in a box 100 high gives 300 frames
		// and offsets -100 to 199.
		int yExcursion = (frameCount % totalFrames - height) * 1;
		for (int i = 0; i < strSub.length; ++i)
		{
			Render.drawString(_g, strSub[i], x, y + i * __fontHeight - yExcursion,
					color, 20);
		}
		_g.setClip(0, 0, Properties.WIDTH_GAME, Properties.HEIGHT_GAME);
		return totalFrames;
	}

	// 获取左上角
	public static int[] getLeftTopXY(int _x, int _y, int _width, int _height,
			int _anchor)
	{
		// 默认左上角
		int __absoluteX = _x;
		int __absoluteY = _y;
		int[] __result = new int[2];
		// Each case shifts the point left or up by the full or half width and height; halves use
		// >> 1 and so round down, e.g. case 3 with 31x21 at (100,100) gives (85,90). Unlisted
		// anchors keep the point as the top-left corner.
		switch (_anchor)
		{
		case 6:
			__absoluteY = _y - (_height >> 1);
			break;
		case 24:
			__absoluteX = _x - _width;
			break;
		case 40:
			__absoluteX = _x - _width;
			__absoluteY = _y - _height;
			break;
		case 36:
			__absoluteY = _y - _height;
			break;
		case 33:
			__absoluteX = _x - (_width >> 1);
			__absoluteY = _y - _height;
			break;
		case 3:
			__absoluteX = _x - (_width >> 1);
			__absoluteY = _y - (_height >> 1);
			break;
		case 10:
			__absoluteX = _x - _width;
			__absoluteY = _y - (_height >> 1);
			break;
		case 17:
			__absoluteX = _x - (_width >> 1);
			break;
		}
		__result[0] = __absoluteX;
		__result[1] = __absoluteY;
		return __result;
	}
	
	/**
	 * 判断一个byte型数组中是否存在指定值
	 * @param _byteArray
	 * @param _value
	 * @return
	 */
	public static boolean isByteArrayContains(byte[] _byteArray, byte _value)
	{
		for (int i = 0; i < _byteArray.length; i ++)
		{
			if (_value == _byteArray[i])
				return true;
		}
		return false;
	}
	
	/**
	 * 在一个byte型数组中寻找指定值首次出现的下标，-1表示不存在
	 * @param _byteArray
	 * @param _value
	 * @return
	 */
	public static int indexOfByteInArray(byte[] _byteArray, byte _value)
	{
		for (int i = 0; i < _byteArray.length; i ++)
		{
			if (_byteArray[i] == _value)
				return i;
		}
		return -1;
	}
	
	/**
	 * 整理已被选中的炮塔数组：各元素取反后排序，再取反返回
	 * @param _byteArray
	 */
	public static byte[] arrangeChoosedArray(byte[] _byteArray)
	{
		for (int i = 0; i < _byteArray.length; i ++)
		{
			// Negates the caller's array in place, so its contents change; -128 stays -128 through
			// the byte cast.
			_byteArray[i] = (byte) (-_byteArray[i]);
		}
		// Negating before and after the sort reverses its order: if Util.arraySort sorts
		// ascending, {2,7,5} becomes {-2,-7,-5}, then {-7,-5,-2}, then {7,5,2}.
		byte[] __result = Util.arraySort(_byteArray);
		for (int i = 0; i < _byteArray.length; i ++)
		{
			__result[i] = (byte) (-__result[i]);
		}
		return __result;
	}
	
	/**
	 * 获取当前被选中的炮塔的数量
	 * @param _byteArray
	 * byte型数组, 整理过的炮塔数组
	 * @return
	 */
	public static byte getSizeOfChoosedTowers(byte[] _byteArray)
	{
		byte __result = 0;
		for (int i = 0; i < _byteArray.length; i ++)
		{
			// Only entries below Tower.NUM_OF_KINDS are counted, so marker values at or above it
			// are skipped.
			if (_byteArray[i] < Tower.NUM_OF_KINDS)
				++__result;
		}
		return __result;
	}
	
	/**
	 * byte型数组中的所有值是否都为Byte最大值
	 * @param _byteArray
	 * @return
	 */
	public static boolean isTowerArrayEmpty(byte[] _byteArray)
	{
		for (int i = 0; i < _byteArray.length; i ++)
		{
			if (_byteArray[i] != Byte.MAX_VALUE)
				return false;
		}
		return true;
	}
	
	/**
	 * 随机获取一种怪物种类
	 * @return
	 */
	public static byte rollKindOfEnemy(int _currentWave)
	{
		return (byte)Util.getRandomInt(Enemy.NUM_OF_KINDS);
	}
	
	/**
	 * 判断一个字符串是否在源串中某一location出现
	 * @param _sourceString
	 * @param _targetString
	 * @param _index 指定的位置
	 * @return
	 */
	public static boolean isStringAppears(String _sourceString, String _targetString, int _index)
	{
		// 目标串超出源串末尾时不可能出现
		if (_index + _targetString.length() > _sourceString.length())
			return false;
		// An empty target matches at every index up to the source length.
		for (int i = 0; i < _targetString.length(); i ++)
		{
			if (_sourceString.charAt(_index + i) != _targetString.charAt(i))
				return false;
		}
		return true;
	}
	
	/**
	 * 目标串在原串中出现的次数
	 * @param _sourceString
	 * @param _targetString
	 * @return
	 */
	public static int howManyTimesDoesStringAppear(String _sourceString, String _targetString)
	{
		int __result = 0;
		// Every start index is tested, so overlapping matches count: "aa" in "aaaa" gives 3.
		for (int i = 0; i < _sourceString.length(); i ++)
			if (StaticFunctions.isStringAppears(_sourceString, _targetString, i))
				__result ++;
		return __result;
	}
	
	/**
	 * 删除无用字符。包括换行符，空格和制表符
	 * @param _strStuff
	 * @return
	 */
	public static String deleteUselessChars(String _strStuff)
	{
		StringBuffer __buff = new StringBuffer(_strStuff);
		for (int __loopIndex = 0; __loopIndex < __buff.length(); )
		{
			char __c = __buff.charAt(__loopIndex);
			// Deleting shifts the next character into this index, so the index only advances when
			// nothing was removed; " a\n b" gives "ab".
			if (__c == ' ' || __c == '\t' || __c == '\r' || __c == '\n')
				__buff.deleteCharAt(__loopIndex);
			else
				__loopIndex ++;
		}
		return __buff.toString();
	}
	
	/**
	 * 抉择菜单
	 * @param _g
	 * @param _imgMenuItems
	 * @param _x 
	 * @param _y
	 * @param _interval
	 * @param _anchor
	 */
	public static void paintMenu(LGraphics _g, LImage[] _imgMenuItems,
			int _x, int _y, int _interval, int _anchor)
	{
		// Needs at least one item. Height is the spacing of the earlier items plus the last item's
		// own height, so 3 items at interval 40 with a last item 30 px high give 110; width comes
		// from the first item only.
		int __menuHeight = (_imgMenuItems.length - 1) * _interval
					+ _imgMenuItems[_imgMenuItems.length - 1].getHeight();
		int[] __leftTopXY = getLeftTopXY(_x, _y, _imgMenuItems[0].getWidth(),
				__menuHeight, _anchor);
		int __leftX = __leftTopXY[0];
		int __topY = __leftTopXY[1];
		for (int i = 0; i < _imgMenuItems.length; i ++)
		{
			Render.drawImage(_g, _imgMenuItems[i],
					__leftX, i * _interval + __topY, 20);
		}
	}

	public static void paintMenu(LGraphics _g, Button[] _btnMenuItems,
			int _x, int _y, int _interval, int _anchor)
	{
		int __menuHeight = (_btnMenuItems.length - 1) * _interval
					+ _btnMenuItems[_btnMenuItems.length - 1].height;
		int[] __leftTopXY = getLeftTopXY(_x, _y, _btnMenuItems[0].width,
				__menuHeight, _anchor);
		int __leftX = __leftTopXY[0];
		int __topY = __leftTopXY[1];
		for (int i = 0; i < _btnMenuItems.length; i ++)
		{
			// Uses the same layout as the image menu, taken from the buttons' width and height
			// fields, and each button gets its corner with anchor 20.
			_btnMenuItems[i].paint(_g,
					__leftX, i * _interval + __topY, 20);
		}
	}

	/**
	 * 计算源坐标到目标坐标的距离是否在指定范围内
	 * @param _originX
	 * @param _originY
	 * @param _targetX
	 * @param _targetY
	 * @param _range
	 * @return
	 */
	public static boolean isPointInRange(int _originX, int _originY,
			int _targetX, int _targetY, int _range)
	{
		// Compares squared distances to avoid a square root; the test is strict, so (0,0) to (3,4)
		// with range 5 gives 25 < 25, which is false.
		return (_targetX - _originX) * (_targetX - _originX)
			+ (_targetY - _originY) * (_targetY - _originY) < _range * _range;
	}
}
