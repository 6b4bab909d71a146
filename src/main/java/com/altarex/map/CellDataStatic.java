package com.altarex.map;

/**
 * @descripe 地图单元的静态数据
 */
public class CellDataStatic {
	
	public byte imageId;				//静态单元所引用的图片ID，‘0’不引用
	/**
	 * Same 0-7 range as the transfrom argument of Util.getRectTransfromValue.
	 */
	public byte transformType;			//静态单元的图片翻转信息，0-7
	
	public int tileX , tileY;			//单元图片在平铺内的坐标
	
	/**
	 * 0x00 行走（0不能，1可以）<br/>
	 * 0x01 隐藏（对于上下或前后单元同一tile，0否，1是）<br/>
	 * 0x02 遮罩（0否，1是）<br/>
	 * 0x03 事务区（0否，1是）
	 */
	public byte propertiesNormal;
	
	/**
	 * 0x00 床 ()<br/>
	 */
	public byte propertiesCustom;
		
	public short cellId;
	
}
