/*
 * Constant tables: STAGE_MAP_RELATION maps each of eight stage indexes to the same map index, and
 * MAP_NAME holds each map's title, a newline and a description.
 */
package com.tools;

public class StaticTables
{
	public static final byte[] STAGE_MAP_RELATION =
		{0, 1, 2, 3, 4, 5, 6, 7};
	
	//地图名称及特点
	public static final String[] MAP_NAME = 
		{
		"哈班市: \n沿海小城市, 常年下雨, 气候潮湿, 有中转站接待点",
		"杰阿尔市 : \n四面环山小城, 有较先进的机场",
		"阿萨布市 : \n厄立特里亚东部港市。地理位置十分重要，航运业发达。有后备军事力量和补给。",
		"阿塞塔市 ： \n苏伊士运河航运集散地，仓储业十分发达。有后备军事力量和补给。",
		"迪基勒市 ： \n吉布提西南部城镇，畜牧业发达，地下水资源丰富。有大量后备粮食补给。",
		"博拉马市 ： \n几内亚比绍西部城镇，工业发达，有大量西游矿脉。有军事科研单位。",
		"埃里加博市 ： \n索马里北部城镇，亚丁湾军事总部。",
		"深海之门 ： \n亚丁湾星际之门的根源，异常磁场的罪魁祸首。"};
}
