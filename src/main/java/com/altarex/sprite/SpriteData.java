/*
 * Loads a binary sprite resource and pairs it with an already loaded image. create loads the image
 * through Util.loadImage and passes it to the constructor, which reads the stream in one fixed
 * order: an int and two bytes that are discarded, then tile records, then frame records, then
 * action records, each section preceded by its count. Frames and actions are kept as flat int
 * arrays whose leading slots hold sizes and counts, so readers use the TAG constants for those
 * slots and the SIZE constants to step through the body. A read failure is rethrown as
 * IllegalArgumentException, so no half-built object is returned.
 */
package com.altarex.sprite;

import com.altarex.base.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.resource.Resources;

/**
 * @descripe 精灵资源
 */
public class SpriteData {

	/** 精灵资源文件的头值 */
	public static final int HEADER = 'S' << 24 | 'P' << 16 | 'R' << 8 | 'X';
	/** 精灵资源文件的版本值 */
	public static final byte VERSION = 0x23;
	/** 类型 _ Java游戏 */
	public static final byte TYPE_JAVA = 0x01;
	
	
	/** 精灵资源文件 - 平铺类信息 - 在精灵图片上的横坐标索引 */
	public static final byte TILE_TAG_X = 0;
	/** 精灵资源文件 - 平铺类信息 - 在精灵图片上的竖坐标索引 */
	public static final byte TILE_TAG_Y = 1;
	/** 精灵资源文件 - 平铺类信息 - 宽度索引 */
	public static final byte TILE_TAG_W = 2;
	/** 精灵资源文件 - 平铺类信息 - 高度索引 */
	public static final byte TILE_TAG_H = 3;
	/** 精灵资源文件 - 平铺类信息 - 一平铺数据大小 */
	public static final byte SIZE_TILE_DATA = 4;
	
	/** 精灵资源文件 - 帧类信息 - 数据大小索引 */
	public static final byte FRAME_TAG_DATA_SIZE = 0;
	/** 精灵资源文件 - 帧类信息 - 平铺包含数目索引 */
	public static final byte FRAME_TAG_TILE_NUMBER = 1;
	/** 精灵资源文件 - 帧类信息 - 碰撞区域数目索引 */
	public static final byte FRAME_TAG_COLLIDES_NUMBER = 2;
	/** 精灵资源文件 - 帧类信息 - 参考点数目索引 */
	public static final byte FRAME_TAG_REFERENCE_POINT_NUMBER = 3;
	/** 精灵资源文件 - 帧类信息 - 边框上索引 */
	public static final byte FRAME_TAG_AREA_TOP = 4;
	/** 精灵资源文件 - 帧类信息 - 边框下索引 */
	public static final byte FRAME_TAG_AREA_BOTTOM = 5;
	/** 精灵资源文件 - 帧类信息 - 边框左索引 */
	public static final byte FRAME_TAG_AREA_LEFT = 6;
	/** 精灵资源文件 - 帧类信息 - 边框右索引 */
	public static final byte FRAME_TAG_AREA_RIGHT = 7;
	/** 精灵资源文件 - 帧类信息数据头信息大小 */
	public static final byte FRAME_HEADER_SIZE = 8;
	/** 精灵资源文件 - 一碰撞数据大小 */
	public static final byte SIZE_COLLISION_DATA = 4;
	/** 精灵资源文件 - 一参考点数据大小 */
	public static final byte SIZE_REFERENCE_POINT_DATA = 2;
	

	/** 精灵资源文件 - 动画类信息 - 数据大小索引 */
	public static final byte ACTION_TAG_DATA_SIZE = 0;
	/** 精灵资源文件 - 动画类信息 - 帧数目索引 */
	public static final byte ACTION_TAG_FRAME_NUMBER = 1;
	/** 精灵资源文件 - 动画类信息 - 每帧的延时时间索引 */
	public static final byte ACTION_TAG_FRAME_DELAY = 2;
	/** 精灵资源文件 - 动画类信息 - 变换值索引 */
	public static final byte ACTION_TAG_TRANSFORM = 3;
	/** 精灵资源文件 - 动画类信息 - 数据头信息大小 */
	public static final byte ACTION_HEADER_SIZE = 4;
	/** 精灵资源文件 - 一帧数据大小 */
	public static final byte SIZE_SEQUENCE_DATA = 1;
	
	/** 平铺数据数组 */
	public int[][] tileData;
	/** 平铺数目 */
	public int tileNumber;
	/** 帧数据数组 */
	public int[][] frameData;
	/** 帧数目 */
	public int frameNumber;
	/** 动画数据数组 */
	public int[][] actionData;
	/** 动画数目 */
	public int actionNumber;
	/** 精灵所依附的图片, 大图 */
	public LImage imgSprite;
	
	/**
	 * @param _imageFilePath	精灵所依附的图片大图路径
	 * @param _spriteFilePath	精灵编辑器生成的文件 
	 * @return				精灵资源
	 */
	public static SpriteData create(String _imageFilePath, String _spriteFilePath){
		// The image is loaded before the sprite file is opened, so a bad image path fails before
		// any sprite data is read.
		LImage imgTemp = Util.loadImage(_imageFilePath);
		return new SpriteData(_spriteFilePath, imgTemp);
	}
	
	public SpriteData(String _spriteFilePath, LImage _image){
		InputStream inputStream = Resources.getResourceAsStream(_spriteFilePath);
		// Every field after this point must be read in exactly the order the file writes it;
		// DataInputStream reads each int as four big-endian bytes.
		try (DataInputStream dataInput = new DataInputStream(inputStream)) {
			// 文件头、版本、类型：读取后不做校验
			dataInput.readInt();
			dataInput.readByte();
			dataInput.readByte();
			
			// The count sets both the array length and the loop bound; each row holds x, y, width
			// and height in TILE_TAG order.
			tileNumber = dataInput.readInt();
			tileData = new int[tileNumber][SIZE_TILE_DATA];
			int i;
			for(i = 0; i < tileData.length; i++){
				tileData[i][TILE_TAG_X] = dataInput.readInt();
				tileData[i][TILE_TAG_Y] = dataInput.readInt();
				tileData[i][TILE_TAG_W] = dataInput.readInt();
				tileData[i][TILE_TAG_H] = dataInput.readInt();
			}
			
			frameNumber = dataInput.readInt();
			frameData = new int[frameNumber][];
			for(i = 0; i < frameData.length; i++){
				// The file stores only the three counts, and the row length is derived from them.
				int tileCount = dataInput.readInt();
				int collideCount = dataInput.readInt();
				int referencePointCount = dataInput.readInt();
				// For example, 2 tiles, 1 collision area and 1 reference point give 8 + 2*4 + 1*4
				// + 1*2 = 22 ints.
				int size = FRAME_HEADER_SIZE + SIZE_TILE_DATA * tileCount + SIZE_COLLISION_DATA * collideCount + SIZE_REFERENCE_POINT_DATA * referencePointCount;
				
				frameData[i] = new int[size];
				frameData[i][FRAME_TAG_DATA_SIZE] = size;
				frameData[i][FRAME_TAG_TILE_NUMBER] = tileCount;
				frameData[i][FRAME_TAG_COLLIDES_NUMBER] = collideCount;
				frameData[i][FRAME_TAG_REFERENCE_POINT_NUMBER] = referencePointCount;
				// The four area values follow the counts in the stream and fill slots 4 to 7.
				frameData[i][FRAME_TAG_AREA_TOP] = dataInput.readInt();
				frameData[i][FRAME_TAG_AREA_BOTTOM] = dataInput.readInt();
				frameData[i][FRAME_TAG_AREA_LEFT] = dataInput.readInt();
				frameData[i][FRAME_TAG_AREA_RIGHT] = dataInput.readInt();
				
				// The body starts after the 8 header slots: tile records, then collision records,
				// then reference points, each block contiguous.
				int index = FRAME_HEADER_SIZE;
				
				for(int j = 0; j < tileCount; j++){
					for(int k = 0; k < SIZE_TILE_DATA; k++)
						frameData[i][index + k] = dataInput.readInt();
					index += SIZE_TILE_DATA;
				}
				
				for(int j = 0; j < collideCount; j++){
					for(int k = 0; k < SIZE_COLLISION_DATA; k++)
						frameData[i][index + k] = dataInput.readInt();
					index += SIZE_COLLISION_DATA;
				}
				
				for(int j = 0; j < referencePointCount; j++){
					for(int k = 0; k < SIZE_REFERENCE_POINT_DATA; k++)
						frameData[i][index + k] = dataInput.readInt();
					index += SIZE_REFERENCE_POINT_DATA;
				}
			}
			
			actionNumber = dataInput.readInt();
			actionData = new int[actionNumber][];
			for(i = 0; i < actionData.length; i++){
				int sequenceLength = dataInput.readInt();
				// The delay is stored as a single byte between two ints, and readByte sign-extends
				// it, so stored values above 127 become negative.
				int frameDelay = dataInput.readByte();
				// For example, a sequence length of 3 gives 4 + 3 = 7 ints.
				int size = ACTION_HEADER_SIZE + SIZE_SEQUENCE_DATA * sequenceLength;
				
				actionData[i] = new int[size];
				actionData[i][ACTION_TAG_DATA_SIZE] = size;
				actionData[i][ACTION_TAG_FRAME_NUMBER] = sequenceLength;
				actionData[i][ACTION_TAG_FRAME_DELAY] = frameDelay;
				actionData[i][ACTION_TAG_TRANSFORM] = dataInput.readInt();
				
				// Sequence entries start at slot 4, one int for each entry.
				int index = ACTION_HEADER_SIZE;
				
				for(int j = 0; j < sequenceLength; j++)
					actionData[i][index++] = dataInput.readInt();
			}
			
			// The image is assigned only after every section has been read.
			imgSprite = _image;
		} catch (IOException e) {
			// A file that ends early or cannot be read gives no sprite at all.
			throw new IllegalArgumentException("cannot load sprite " + _spriteFilePath, e);
		}
	}
	
}
