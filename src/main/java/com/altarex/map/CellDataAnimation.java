package com.altarex.map;

/**
 * @descripe 单元的动画数据
 */
public class CellDataAnimation{
	
	public short frameNumber;			//动画帧数目
	public short frameIndex;			//当前开始动画的帧索引
	public long frameTimeAlread;		//当前一帧的已经动画过的时间
	/**
	 * frameId and frameTimeOver hold one entry per frame at the same index.
	 */
	public short[] frameId;				//每帧所引用的静态单元的ID
	public short[] frameTimeOver;		//对应帧的多长时间后更换到下一帧
	
}
