/*
 * Draws lines, rectangles, circles, anchored text, anchored or transformed images and digit-strip
 * numbers onto an LGraphics, and rounds floats to ints. Every method is static and takes the
 * graphics context as a parameter, so the class keeps no state of its own. The colour-setting
 * methods save the context's current colour first and restore it afterwards, and drawArgbFill
 * restores alpha the same way, so callers see the colour they set before the call. Positioning
 * uses the anchor bit flags: anchored text and plain images turn them into a top-left point here,
 * while transformed images hand them straight to drawRegion. drawImageNumber builds on
 * drawImageTransformClip, which builds on getTransformValue.
 */
package com.altarex.base;

import android.util.Log;

import org.loon.framework.android.game.core.graphics.LColor;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class Render 
{
	/**
	 * The eight transform codes run from 0 to 7 and are also row and column indexes into
	 * TRANSFORM_TABLE, so TRANSFORM_TABLE[a][b] gives a code from a pair of codes. For example,
	 * TRANSFORM_TABLE[TRANSFORM_ROT90][TRANSFORM_ROT90] is 2 (TRANSFORM_ROT180), and
	 * TRANSFORM_TABLE[TRANSFORM_MIRROR][TRANSFORM_MIRROR] is 0 (TRANSFORM_NONE). A new code would
	 * need a new row and a new column to keep the table square.
	 */
	public static final byte TRANSFORM_NONE               = 0;  //正常,不翻转
	public static final byte TRANSFORM_ROT90              = 1;  //逆时针旋转90度
	public static final byte TRANSFORM_ROT180             = 2;  //逆时针旋转180度
	public static final byte TRANSFORM_ROT270             = 3;  //逆时针旋转270度
	public static final byte TRANSFORM_MIRROR             = 4;  //左右镜像
	public static final byte TRANSFORM_MIRROR_ROT90       = 5;  //左右镜像后逆时针旋转90度
	public static final byte TRANSFORM_MIRROR_ROT180      = 6;  //左右镜像后逆时针旋转180度
	public static final byte TRANSFORM_MIRROR_ROT270      = 7;  //左右镜像后逆时针旋转270度
	
	//翻转列表
	public static final byte[][] TRANSFORM_TABLE =
							{
								//TRANSFORM_NONE
								{0, 1, 2, 3, TRANSFORM_MIRROR, TRANSFORM_MIRROR_ROT90,
								 TRANSFORM_MIRROR_ROT180, TRANSFORM_MIRROR_ROT270},
								//TRANSFORM_ROT90
								{1, 2, 3, 0, TRANSFORM_MIRROR_ROT270, TRANSFORM_MIRROR,
								 TRANSFORM_MIRROR_ROT90, TRANSFORM_MIRROR_ROT180},
								//TRANSFORM_ROT180
								{2, 3, 0, 1, TRANSFORM_MIRROR_ROT180, TRANSFORM_MIRROR_ROT270,
								 TRANSFORM_MIRROR, TRANSFORM_MIRROR_ROT90},
								//TRANSFORM_ROT270
								{3, 0, 1, 2, TRANSFORM_MIRROR_ROT90, TRANSFORM_MIRROR_ROT180,
								 TRANSFORM_MIRROR_ROT270, TRANSFORM_MIRROR},
								//TRANSFORM_MIRROR
								{TRANSFORM_MIRROR, TRANSFORM_MIRROR_ROT90, TRANSFORM_MIRROR_ROT180, TRANSFORM_MIRROR_ROT270,
								 0, 1, 2, 3},
								//TRANSFORM_MIRROR_ROT90
								{TRANSFORM_MIRROR_ROT90, TRANSFORM_MIRROR_ROT180, TRANSFORM_MIRROR_ROT270, TRANSFORM_MIRROR,
								 3, 0, 1, 2},
								//TRANSFORM_MIRROR_ROT180
								{TRANSFORM_MIRROR_ROT180, TRANSFORM_MIRROR_ROT270, TRANSFORM_MIRROR, TRANSFORM_MIRROR_ROT90,
								 2, 3, 0, 1},
								//TRANSFORM_MIRROR_ROT270
								{TRANSFORM_MIRROR_ROT270, TRANSFORM_MIRROR, TRANSFORM_MIRROR_ROT90, TRANSFORM_MIRROR_ROT180,
								 1, 2, 3, 0},
							};
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////锚点「anchor」///////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////	
	/**锚点:水平居中.*/
	public static final int HCENTER = 1 << 0;
	/**锚点:竖直居中.*/
	public static final int VCENTER = 1 << 1;
	/**锚点:左对齐.*/
	public static final int LEFT    = 1 << 2;
	/**锚点:右对齐.*/
	public static final int RIGHT   = 1 << 3;
	/**锚点:上对齐.*/
	public static final int TOP     = 1 << 4;
	/**锚点:下对齐.*/
	public static final int BOTTOM  = 1 << 5;
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////辅助函数//////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 将本类的翻转类型转换为绘制时使用的翻转值
	 */
	public static int getTransformValue( int _type )
	{
		// Maps this class's transform codes to the numbers that drawImageTransform and
		// drawImageTransformClip pass to drawRegion. TRANSFORM_NONE, and any value outside 1 to 7,
		// falls through the switch and keeps the starting 0. Each of the other seven codes maps to
		// a different value from 1 to 7.
		int __result = 0;
		switch( _type )
		{
		case TRANSFORM_ROT90:
			__result = 5;
			break;
		case TRANSFORM_ROT180:
			__result = 3;
			break;
		case TRANSFORM_ROT270:
			__result = 6;
			break;
		case TRANSFORM_MIRROR:
			__result = 2;
			break;
		case TRANSFORM_MIRROR_ROT90:
			__result = 7;
			break;
		case TRANSFORM_MIRROR_ROT180:
			__result = 1;
			break;
		case TRANSFORM_MIRROR_ROT270:
			__result = 4;
			break;
		}
		
		return __result;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////以下为基础绘制函数////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
     * 绘制直线 
     * @param _g
     * @param _x1
     * @param _y1
     * @param _x2
     * @param _y2
     * @param _color
     */
	public static void drawLine( LGraphics _g, int _x1, int _y1, int _x2, int _y2, int _color )
    {
    	// The caller's colour is saved and put back after drawing, so a call leaves the context's
    	// colour as it found it. drawRect, drawFill and drawCircle follow the same pattern.
    	LColor __tempColor = _g.getColor();
        _g.setColor(_color );
        _g.drawLine( _x1, _y1, _x2, _y2 );
        _g.setColor( __tempColor );
    }

    /**
     * 绘制矩形 
     * @param _g
     * @param _x
     * @param _y
     * @param _w
     * @param _h
     * @param _color
     */
    public static void drawRect( LGraphics _g, int _x, int _y, int _w, int _h, int _color )
    {
    	LColor __tempColor = _g.getColor();
        _g.setColor( _color );
        _g.drawRect( _x, _y, _w, _h );
        _g.setColor( __tempColor );
    }
	
    /**
     * 绘制填充矩形 
     * @param _g
     * @param _x
     * @param _y
     * @param _w
     * @param _h
     * @param _color
     */
    public static void drawFill( LGraphics _g, int _x, int _y, int _w, int _h, int _color )
    {
        LColor __color = _g.getColor();
        _g.setColor( _color );
        _g.fillRect( _x, _y, _w, _h );
        _g.setColor( __color );
    }
    /**
     * 绘制圆圈
     * @param _g
     * @param _centerX
     * @param _centerY
     * @param _radius
     * @param _color
     */
    public static void drawCircle( LGraphics _g, int _centerX, int _centerY, int _radius, int _color )
    {
      	// drawArc takes a bounding box, so the circle becomes a square of side 2r whose corner is
      	// one radius up and to the left of the centre. For example, a centre of (20, 20) with
      	// radius 5 gives the box (15, 15, 10, 10), and a 0 to 360 arc traces the whole circle.
      	int __leftX = _centerX - _radius;
    	int __topY  = _centerY - _radius;
    	int __width = _radius << 1;
    	int __height = _radius << 1;
    	
    	LColor __color = _g.getColor();
    	_g.setColor( _color );
    	_g.drawArc( __leftX, __topY, __width, __height, 0, 360 );
    	_g.setColor( __color );
    }

    /**
     * 按锚点绘制字符串，锚点不支持时抛出异常
     */
    public static void drawString( LGraphics _g, String _str, int _x, int _y, int _color, int _anchor )
    {
    	LColor __tempColor = _g.getColor();
        _g.setColor( _color );
        
        int __absoluteX = _x;
        int __absoluteY = _y;
        // Width and height come from the context's current font, so the font has to be set before
        // this call for the alignment to match what is drawn.
        int __stringWidth =_g.getFont().stringWidth( _str );
        int __stringHeight = _g.getFont().getHeight();
        
        // Each case label is a sum of the anchor flags: 3 = HCENTER|VCENTER, 6 = LEFT|VCENTER, 10
        // = RIGHT|VCENTER, 17 = HCENTER|TOP, 20 = LEFT|TOP, 24 = RIGHT|TOP, 33 = HCENTER|BOTTOM,
        // 36 = LEFT|BOTTOM and 40 = RIGHT|BOTTOM. Each case moves the point to the text's top-left
        // corner. For example, 3 with a 60×16 string at (100, 50) gives (70, 42).
        switch( _anchor )
        {
        case 3://水平垂直居中对齐
        	__absoluteX = _x - ( __stringWidth >> 1 );
        	__absoluteY = _y - ( __stringHeight >> 1 );
        	break;
        case 6://左侧中部对齐
        	__absoluteY = _y - ( __stringHeight >> 1 );
        	break;
        case 10://右侧中部对齐
        	__absoluteX = _x - ( __stringWidth );
        	__absoluteY = _y - ( __stringHeight >> 1 );
        	break;
        case 17://顶部居中对齐
        	__absoluteX = _x - ( __stringWidth >> 1);
        	break;
        case 20: //左上角对齐
        	break;
        case 24://右侧顶部对齐
        	__absoluteX = _x - ( __stringWidth );
        	break;
        case 33://底部居中对齐
        	__absoluteX = _x - ( __stringWidth >> 1 );
        	__absoluteY = _y - ( __stringHeight );
        	break;
        case 36://左侧底部对齐
        	__absoluteY = _y - ( __stringHeight );
        	break;
        case 40://右侧底部对齐
        	__absoluteX = _x - ( __stringWidth );
        	__absoluteY = _y - ( __stringHeight );
        	break;
        // Any other combination, including 0 or a single flag, logs and throws, so nothing is
        // drawn.
        default:
        	Log.d("ERROR", "在drawImage的时候发生锚点错误");
        	throw new IllegalArgumentException();
        }
        
        // The text is placed from the top-left point computed above plus one font height on y. For
        // LEFT|TOP at y = 10 with a 16-pixel font, the call gets y = 26.
        _g.drawString( _str, __absoluteX, __absoluteY + __stringHeight );
        _g.setColor( __tempColor );
    }
    
    /**
     * 双层文字绘制 
     * @param _g
     * @param _str
     * @param _x
     * @param _y
     * @param _xOffset 绘制横坐标
     * @param _yOffset 绘制纵坐标
     * @param _color1
     * @param _color2 绘制颜色
     * @param _anchor
     */
    public static void drawStringEffectDouble( LGraphics _g, String _str, int _x, int _y, int _xOffset, int _yOffset, int _color1, int _color2, int _anchor )
    {
    	LColor __tempColor = _g.getColor();
    	
    	// Draws the second colour one pixel right and down from (_xOffset, _yOffset) first, then
    	// the first colour at that point on top, so the second copy shows as an offset shadow.
    	// Text is positioned from _xOffset and _yOffset, and drawString sets each colour itself.
    	_g.setColor( _color2 );
    	drawString( _g, _str, _xOffset + 1, _yOffset + 1, _color2, _anchor);
    	_g.setColor( _color1 );
    	drawString( _g, _str, _xOffset, _yOffset, _color1, _anchor );
    	
    	_g.setColor( __tempColor );
    }
    /**
     * 描边字符串绘制
     * @param _g
     * @param _str
     * @param _x
     * @param _y
     * @param _color1 内部字体颜色
     * @param _color2 描边字体颜色
     * @param _anchor 锚点
     */
    public static void drawStringEffectStroke( LGraphics _g, String _str, int _x, int _y, int _color1, int _color2, int _anchor )
    {
    	// Draws four outline copies one pixel left, right, up and down, then the fill colour last
    	// at the exact point so it covers the middle of the outline. Swapping the order would hide
    	// the fill under the outline.
    	drawString( _g, _str, _x + 1, _y, _color2, _anchor );
    	drawString( _g, _str, _x - 1, _y, _color2, _anchor );
    	drawString( _g, _str, _x, _y + 1, _color2, _anchor );
    	drawString( _g, _str, _x, _y - 1, _color2, _anchor );
    	drawString( _g, _str, _x, _y, _color1, _anchor );
    }
    
    /**
     * 绘制图像「需要锚点」
     * @param _g
     * @param _image
     * @param _x
     * @param _y
     * @param _anchor 锚点
     */
    public static void drawImage( LGraphics _g, LImage _image, int _x, int _y, int _anchor )
    {
    	//决定锚点的情况
    	int __absoluteX = _x;
    	int __absoluteY = _y;
    	int __imageWidth = _image.getWidth();
    	int __imageHeight = _image.getHeight();
    	// Uses the same nine anchor sums as drawString, applied to the image size. An unsupported
    	// anchor logs and skips drawing instead of throwing as drawString does.
    	boolean isError = false;
    	
        switch( _anchor )
        {
        case 3://水平垂直居中对齐
        	__absoluteX = _x - ( __imageWidth >> 1 );
        	__absoluteY = _y - ( __imageHeight >> 1 );
        	break;
        case 6://左侧中部对齐
        	__absoluteY = _y - ( __imageHeight >> 1 );
        	break;
        case 10://右侧中部对齐
        	__absoluteX = _x - ( __imageWidth );
        	__absoluteY = _y - ( __imageHeight >> 1 );
        	break;
        case 17://顶部居中对齐
        	__absoluteX = _x - ( __imageWidth >> 1);
        	break;
        case 20: //左上角对齐
        	break;
        case 24://右侧顶部对齐
        	__absoluteX = _x - ( __imageWidth );
        	break;
        case 33://底部居中对齐
        	__absoluteX = _x - ( __imageWidth >> 1 );
        	__absoluteY = _y - ( __imageHeight );
        	break;
        case 36://左侧底部对齐
        	__absoluteY = _y - ( __imageHeight );
        	break;
        case 40://右侧底部对齐
        	__absoluteX = _x - ( __imageWidth );
        	__absoluteY = _y - ( __imageHeight );
        	break;
        default:
        	Log.d("ERROR", "在drawImage的时候发生锚点错误");
        	isError = true;
        	break;
        }
        
        if( isError != true )
        {
        	_g.drawImage( _image, __absoluteX, __absoluteY);
        }
    }
    
    /**
     * 翻转绘制整幅图像
     * @param _g
     * @param _image
     * @param _x
     * @param _y
     * @param _transformType
     * @param _anchor
     */
    public static void drawImageTransform( LGraphics _g, LImage _image, int _x, int _y, byte _transformType, int _anchor )
    {
    	if( _image != null )
    	{
    		// Draws the whole image through drawRegion. The anchor goes to drawRegion unchanged
    		// rather than through this class's switch, and a null image draws nothing.
    		_g.drawRegion( _image, 0, 0, _image.getWidth(), _image.getHeight(), (getTransformValue( _transformType )), _x, _y, _anchor );
    	}
    }
    
    /**
     * 矩形方式截取图像进行绘制图像 
     * @param _g
     * @param _image
     * @param _x
     * @param _y
     * @param _clipX
     * @param _clipY
     * @param _clipWidth
     * @param _clipHeight
     * @param _transformType
     * @param _anchor
     */
    public static void drawImageTransformClip( LGraphics _g, LImage _image, int _x, int _y, 
    		int _clipX, int _clipY, int _clipWidth, int _clipHeight, byte _transformType, int _anchor )
    {
    	if( _image != null )
    	{
    		// A null image, or a clip width or height of zero or less, leaves the call as a no-op.
    		if( _clipWidth > 0 && _clipHeight > 0)
    		{
    			_g.drawRegion( _image, _clipX, _clipY, _clipWidth, _clipHeight, (getTransformValue( _transformType )),
    				_x, _y, _anchor );
    		}
    		
    	}
    }
  
    
    /**
     * 对浮点数按第一位小数四舍五入取整 
     * @param _num
     * @return
     */
    public static int getIntFromFloat( float _num )
    {
    	// Reads only the first decimal digit: values from 0 to 4 truncate, and values from 5 to 9
    	// add one. For example, 2.46 → 24.6 % 10 = 4.6 → 4 → 2, 2.5 → 5 → 3 and 2.49 → 4 → 2. For
    	// negatives the remainder is negative, so it stays ≤ 4 and the result truncates toward
    	// zero: -2.7 gives -2.
    	if( ( ( (int) ( _num * 10 % 10) ) <= 4) )
    	{
    		return ( ((int)_num) );
    	}
    	else
    	{
    		return ( ((int)_num) + 1 );
    	}
    }
    
    /**
     * 绘制数字图像 
     * @param g
     * @param img
     * @param number
     * @param x
     * @param y
     */
    public static void drawImageNumber ( LGraphics g, LImage img, int number, int x, int y,
    		int w, int h, int space, boolean isShowSign, int anchor )
    {
    	int num = Math.abs(number);
		String buff = Integer.toString( num );
		// Each glyph, plus its spacing, takes w + space pixels. When a sign is shown it takes one
		// extra slot, so the total width is (w + space) × length.
		int length = buff.length();
		
		if( isShowSign )
		{
			length = length + 1;
		}
		
		// Shifts (x, y) from the anchor to the top-left of the whole number. For example, -42 with
		// w = 10, space = 2 and a sign shown gives length 3 and width 36, so HCENTER|VCENTER at x
		// = 100 starts drawing at x = 82. LEFT|TOP and any combination not listed leave x and y as
		// given.
		switch ( anchor) 
		{
		case HCENTER | VCENTER:
			x -= ( ( (w + space) * length) >> 1 );
			y -= ( h >> 1 );
			break;
		case LEFT | VCENTER:
			y -= ( h >> 1 );
			break;
		case RIGHT | VCENTER:
			x -= ((w + space) * length);
			y -= ( h >> 1 );
			break;
		case HCENTER | TOP:
			x -= ( ((w + space) * length) >> 1 );
			break;
		case RIGHT | TOP:
			x -= ((w + space) * length);
			break;
		case BOTTOM | HCENTER:
			y -= h;
			x -= ( ((w + space) * length) >> 1 );
			break;
		case BOTTOM | LEFT:
			y -= h;
			break;
		case BOTTOM | RIGHT:
			y -= h;
			x -= ((w + space) * length);
			break;
		}
		
		
		if( isShowSign )
		{
			// The image is a horizontal strip of w-wide glyphs: digits 0 to 9 sit at offsets 0 to
			// 9·w, plus at 10·w and minus at 11·w. When the number is zero, no sign glyph is
			// drawn, but the slot is still skipped below.
			if( number < 0 )
			{
				//如果传入数字是负数，显示减号
				drawImageTransformClip( g, img, x, y, w * 11, 0, w, h,
						Render.TRANSFORM_NONE, LEFT | TOP );
			}
			else if( number > 0 )
			{
				//如果传入数字是正数，显示加号
				drawImageTransformClip( g, img, x, y, w * 10, 0, w, h,
						Render.TRANSFORM_NONE, LEFT | TOP );
			}
			//每一步显示完成后，向前安插一个空间
			x += w + space;
		}
		
		for(int i = 0; i < buff.length(); i++)
		{
			// Each character's digit value picks its glyph column. For example, '7' reads from x =
			// 7·w in the image, and every glyph is drawn from its top-left corner.
			drawImageTransformClip( g, img, x, y, ( ( buff.charAt(i) - '0' ) * w ), 0, w, h,
					Render.TRANSFORM_NONE, LEFT | TOP );
			x += (w + space);
		}
    }
    
    /**
     * 绘制ARGB模式的带有Alpha透明度的破颜色矩形
     * @param _g
     * @param _x
     * @param _y
     * @param _width
     * @param _height
     * @param _color
     * @param _alphaValue
     */
    public static void drawArgbFill( LGraphics _g, int _x, int _y, int _width, int _height, int _color, float _alphaValue )
    {
    	// Alpha and colour are both saved and restored, so the translucent fill does not change
    	// how later drawing on the same context looks.
    	float __alphaTemp = _g.getAlpha();
    	LColor __colorTemp = _g.getColor();
    	
    	_g.setColor( _color );
    	_g.setAlpha(_alphaValue );
    	_g.fillRect(_x, _y, _width, _height);
    	
    	_g.setAlpha( __alphaTemp );
    	_g.setColor( __colorTemp );
    }
}
