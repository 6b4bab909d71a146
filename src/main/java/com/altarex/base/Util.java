package com.altarex.base;

import com.tools.StaticFunctions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;
import org.loon.framework.android.game.core.graphics.LFont;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.resource.Resources;

public class Util {
	public static Random rand = new Random();
	
	public static final byte DIRECTION_NULL = 0;
	public static final byte DIRECTION_UP = 1;
	public static final byte DIRECTION_DOWN = 2;
	public static final byte DIRECTION_LEFT = 3;
	public static final byte DIRECTION_RIGHT = 4;
	public static final byte DIRECTION_LEFT_UP = 5;
	public static final byte DIRECTION_LEFT_DOWN = 6;
	public static final byte DIRECTION_RIGHT_UP = 7;
	public static final byte DIRECTION_RIGHT_DOWN = 8;
	
	/**
	 * 根据路径加载图片
	 * @param _path 图片路径
	 * @return 返回加载的图片
	 */
	public static LImage loadImage(String _path){
		LImage image = new LImage(_path);
		if (image == null) {
			StaticFunctions.print("Load image file error : "+_path);
			throw new NullPointerException();
		}
		return new LImage(_path);
	}
	
	/**
	 * 得到一个随机整数
	 * @param n 随机数的取值范围
	 * @return 返回一个值为 [0 , n) 的整数
	 */
	public static int getRandomInt(int n){
		// Clearing the sign bit keeps the value non-negative, so the result lies in [0, n). n must
		// be positive, since 0 throws ArithmeticException.
		return (rand.nextInt()& 0x7fffffff)%n;
	}
	
	/**
	 * Insertion sort into descending order, done in place, returning the same array. {1,3,2}
	 * becomes {3,2,1}.
	 */
	public static byte[] arraySort(byte[] x){
		int temp; // 记录临时中间值
		int size = x.length; // 数组大小
		for (int i = 0; i < size; i++)
		{
			for (int j = i; j > 0; j--)
			{
				if (x[j-1] < x[j])
				{  
					temp = x[j];
					x[j] = x[j-1];
					x[j-1] = (byte)temp;
				}
				else
				{
					break;
				}
			}
		}
		return x;
	}
	
	public static int[] arraySort(int[] x){
		int temp; // 记录临时中间值
		int size = x.length; // 数组大小
		for (int i = 0; i < size; i++)
		{
			for (int j = i; j > 0; j--)
			{
				if (x[j-1] < x[j])
				{  
					temp = x[j];
					x[j] = x[j-1];
					x[j-1] = temp;
				}
				else
				{
					break;
				}
			}
		}
		return x;
	}
	
	/**
	 * size is an exclusive end index, not a count: start=2, size=5 sorts only x[2..4].
	 */
	public static byte[] arraySort(byte[] x, int start, int size){
		int temp; // 记录临时中间值
		for (int i = start; i < size; i++)
		{
			for (int j = i; j > start; j--)
			{
				if (x[j-1] < x[j])
				{  
					temp = x[j];
					x[j] = x[j-1];
					x[j-1] = (byte)temp;
				}
				else
				{
					break;
				}
			}
		}
		return x;
	}
	
	public static int[] arraySort(int[] x, int start, int size){
		int temp; // 记录临时中间值
		for (int i = start; i < size; i++)
		{
			for (int j = i; j > start; j--)
			{
				if (x[j-1] < x[j])
				{  
					temp = x[j];
					x[j] = x[j-1];
					x[j-1] = temp;
				}
				else
				{
					break;
				}
			}
		}
		return x;
	}
	
	
	
	/**
	 * 读文本文件（使用unicode编码格式）
	 * @param _path 文本文件路径
	 * @return 返回文本文件内容
	 */
	public static String readTextFileUnicode(String _path) {
		String result = "";
		try(InputStream is = Resources.getResourceAsStream(_path)){
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			result = EncodingUtils.getString(buffer, "unicode");
		}catch(IOException e){
			e.printStackTrace();
		}
		return result;
	}
	
	//自动换行处理字符串
		public static String[] getStringSub(String str, LFont font, int width) {
			// Wraps str into trimmed lines no wider than width in font. An empty str gives an
			// empty array.
			Vector<String> v = new Vector<String>();
			String buff = str;
			// Each line's length seeds the guess for the next one, which saves width measurements.
			int n = 1; //位数步长
			while (!buff.equals("")) {
				int m = buff.indexOf('\n'); //在字符串中查找换行符
				// A newline forces a break only when the text before it already fits.
				if (m > 0 && (font.stringWidth(buff.substring(0, m))) < width) { //换行符位置不为0且字符串一行的宽度小于给定的宽度值
					v.addElement(buff.substring(0, m));
					buff = buff.substring(m + 1);
					n = m + 1;
				} else {
					if (n >= buff.length()) {
						n = buff.length();
					} else {
						// Shrink n until the prefix fits, or grow it while one more character
						// still fits.
						if (font.stringWidth(buff.substring(0,n)) > width) {
							for (; n < buff.length() && font.stringWidth(buff.substring(0,n)) > width; n--);
						} else {
							for (; n < buff.length() && font.stringWidth(buff.substring(0,n+1)) <= width;n++);
						}
					}
					v.addElement(buff.substring(0, n));
					buff = buff.substring(n);
				}
			}
			String[] result = new String[v.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = v.elementAt(i).toString().trim();
			}
			return result;
		}

	
	/**
	 * 从文本中读取某行数据
	 * @param text 文本格式数据
	 * @param keyWordStart 开始读取的关键字
	 * @param keyWordEnd 结束读取的关键字
	 * @param offsetE 忽略末尾字符的数目
	 * @return 返回读取的字符串
	 */
	public static String readTextFromString(String text, String keyWordStart, String keyWordEnd, int offsetE) {
		// Returns the text between the end of keyWordStart and offsetE characters before
		// keyWordEnd: "a=12;" with "a=", ";" and 0 gives "12". An empty key stands for the text's
		// start or end. A key that is not found gives "".
		String str = "";
		int s = 0;
		int e = text.length();
		if (!keyWordStart.equals("")) {
			s = text.indexOf(keyWordStart);
		}
		if (!keyWordEnd.equals("")) {
			// The search starts at the start key, so an end key earlier in the text is ignored.
			e = text.indexOf(keyWordEnd, s);
		}
		if (s != -1 && e != -1) {
			str = text.substring(keyWordStart.length()+s, e-offsetE);
		}
		return str.trim();
	}
		
	/**
	 * @param str
	 * @param line
	 * @return
	 * @descripe 从文本数据中读取某一行的字符串
	 */
	public static String readLineFormString(String str, int line){
		boolean find = false;
		String buff = str;
		int start = 0;
		int end = 0;
		int n = 0;
		if (line != 0) {
			while (!find) {
				start = end;
				end = buff.indexOf('\n', start + 1);
				if (end < 0) {
					find = true;
					end = buff.length();
				} else if (n == line) {
					find = true;
				} else {
					n++;
				}
			}
		} else {
			start = 0;
			end = buff.indexOf('\n');
			if (end < 0) {
				end = buff.length();
			}
		}
		return buff.substring(start, end).trim();
	}
	
	
	/**
	 * @param str			起始字符串
	 * @param valueOld		替换目标字符串
	 * @param valueNew		替换后字符串
	 * @return				返回替换之后的字符串
	 */
	public static String replaceText(String str, String valueOld, String valueNew) {
		// Replaces each non-overlapping match from left to right: "aXbXc", "X", "--" gives
		// "a--b--c".
		StringBuffer sb = new StringBuffer("");
		int pos = 0;
		int count = valueOld.length();
		String clip;
		while (str.indexOf(valueOld, pos) > -1) {
			clip = str.substring(pos, str.indexOf(valueOld, pos));
			sb.append(clip + valueNew);
			pos += count + clip.length();
		}
		sb.append(str.substring(pos));
		return sb.toString();
	}
	
	/**
	 * @param x			点x坐标
	 * @param y			点y坐标
	 * @param rectX		矩形x坐标
	 * @param rectY		矩形y坐标
	 * @param rectW		矩形宽度
	 * @param rectH		矩形高度
	 * @return	点是否在矩形内
	 */
	public static boolean isPointInclusionRect(int x, int y, int rectX, int rectY, int rectW, 
			int rectH) {
		// Edges are inclusive, so x = rectX + rectW counts as inside.
		return x >= rectX && x <= rectX + rectW && y >= rectY && y <= rectY + rectH;
	}
	
	/**
	 * @param x1		矩形1x坐标
	 * @param y1		矩形1y坐标
	 * @param w1		矩形1宽度
	 * @param h1		矩形1高度
	 * @param x2		矩形2x坐标
	 * @param y2		矩形2y坐标
	 * @param w2		矩形2宽度
	 * @param h2		矩形2高度
	 * @return		矩形1是否与矩形2相交
	 */
	 public static boolean isRectIntersectRect(int x1, int y1, int w1, int h1, int x2,
	   int y2, int w2, int h2) {
		// Rectangles that only touch at an edge count as intersecting.
		return !(y1 + h1 < y2 || y1 > y2 + h2 || x1 + w1 < x2 || x1 > x2 + w2);
	}

	 /**
	 * @param x1		矩形1x坐标
	 * @param y1		矩形1y坐标
	 * @param w1		矩形1宽度
	 * @param h1		矩形1高度
	 * @param x2		矩形2x坐标
	 * @param y2		矩形2y坐标
	 * @param w2		矩形2宽度
	 * @param h2		矩形2高度
	 * @return		矩形1是否包容在矩形2中
	 */
	 public static boolean isRectInclusionRect(int x1, int y1, int w1, int h1, int x2,
	   int y2, int w2, int h2) {
		// Shared edges are allowed, so an identical rectangle counts as contained.
		return !(y1 < y2 || y1 + h1 > y2 + h2 || x1 < x2 || x1 + w1 > x2 + w2);
	}
	
	 /**
	  * @param x1		点1x坐标
	  * @param y1		点1y坐标
	  * @param x2		点2x坐标
	  * @param y2		点2y坐标
	  * @return		两点间的距离
	  */
	 public static int getDistanceFor2Point(int x1, int y1, int x2, int y2){
		 // Rounded down via getSqrt: (0,0) to (3,4) gives 5. Differences above 46340 overflow when
		 // squared.
		 return getSqrt(getSquare(Math.abs(x1-x2))+getSquare(Math.abs(y1-y2)));
	 }
	
	 
	 public static final byte VALUE_TAG_RECT_X = 0;
	 public static final byte VALUE_TAG_RECT_Y = 1;
	 public static final byte VALUE_TAG_RECT_WIDTH = 2;
	 public static final byte VALUE_TAG_RECT_HEIGHT = 3;
	 public static final byte VALUE_TAG_POINT_X = 0;
	 public static final byte VALUE_TAG_POINT_Y = 1;
	 
	 /**
	  * @param rect		矩形数组 {x, y, 宽度, 高度}
	  * @param transfrom	要变换的角度值 ， 必须是0-7之间的整数 
	  * @return			返回变换之后的矩形数组 
	  */
	 public static int[] getRectTransfromValue(int[] rect, int transfrom){
		 int[] result = new int[4];
		 int x = 0, y = 0, w = 0, h = 0;
		int rectX = rect[0];
		 int rectY = rect[1];
		 int rectW = rect[2];
		 int rectH = rect[3];
		 // Odd values swap width and height, and values outside 0-7 give {0,0,0,0}. Case 2 turns
		 // {1,2,3,4} into {-4,-6,3,4}.
		 switch(transfrom){
		 case 0:
			 x = rectX;
			 y = rectY;
			 w = rectW;
			 h = rectH;
			 break;
		 case 1:
			 x = -(rectY + rectH);
			 y = rectX;
			 w = rectH;
			 h = rectW;
			 break;
		 case 2:
			 x = -(rectX + rectW);
			 y = -(rectY + rectH);
			 w = rectW;
			 h = rectH;
			 break;
		 case 3:
			 x = rectY;
			 y = -(rectX + rectW);
			 w = rectH;
			 h = rectW;
			 break;
		 case 4:
			 x = -(rectX + rectW);
			 y = rectY;
			 w = rectW;
			 h = rectH;
			 break;
		 case 5:
			 x = -(rectY + rectH);
			 y = -(rectX + rectW);
			 w = rectH;
			 h = rectW;
			 break;
		 case 6:
			 x = rectX;
			 y = -(rectY + rectH);
			 w = rectW;
			 h = rectH;
			 break;
		 case 7:
			 x = rectY;
			 y = rectX;
			 w = rectH;
			 h = rectW;
			 break;
		 }
		 
		 result[0] = x;
		 result[1] = y;
		 result[2] = w;
		 result[3] = h;
		 
		 return result;
	 } 
	 
	 /**
	  * @param src			某值
	  * @param percent		百分之几
	  * @return				计算百分比值
	  */
	 public static int getPercentValue(int src, int percent){
		 // Truncates: 7 at 50 percent gives 3. The product can overflow before the division.
		 return src * percent / 100;
	 }
	 
	/**
	 * @param x 
	 * @return	求x平方
	 */
	private static int getSquare(int x){
		return x * x;
	}
	
	/**
	 * @param x			要求的数值
	 * @return			x的平方根
	 */
	public static int getSqrt(int x){
		// Bitwise integer square root giving floor(sqrt(x)): 10 gives 3 and 25 gives 5. Negative x
		// gives 0.
		int l = 0;
		for(int k = 1 << 30; k != 0; k >>= 2){
			int j = l + k;
			l >>= 1;
			if(j <= x){
				x -= j;
				l += k;
			}
		}
		return l;
	}
}
