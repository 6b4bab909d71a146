/*
 * Shared constants for the game: screen size and frame rate, rank tables and promotion messages,
 * economy and map settings, the tower unlock table, and the three intro story texts.
 */
package RalriNo.Project13.DXAYX_ZHYX;

public class Properties {
	// 游戏状态
	public static final int WIDTH_GAME = 480, HEIGHT_GAME = 320, FPS = 20; // 屏幕尺寸，每秒帧数
	/**
	 * Both tables have ten entries, matching NUM_OF_RANKS; PlayerInfo.getUserLevel looks up a rank
	 * in SCORE_LEVEL_TABLE, and index i pairs a population cap with the score it requires.
	 */
	public static final int[] POP_LEVEL_TABLE = { 5, 10, 20, 35, 50, 70, 90,
			115, 140, 170 }, SCORE_LEVEL_TABLE = { 0, 400, 1800, 3000, 6000,
			10000, 15000, 20000, 27000, 35000 }; // 可供征集到的最大人口及所需功勋 0-9级
	/**
	 * Entry k describes reaching rank k+1: the first quotes the 10 population of
	 * POP_LEVEL_TABLE[1] and the 1800 of SCORE_LEVEL_TABLE[2].
	 */
	public static final String[] LEVEL_UPDATE_WORDS = {
			"恭喜您晋升为了中尉，你可以支配10人口的部队了，晋升到上尉需要功勋到达1800！",
			"恭喜您晋升为了上尉，你可以支配20人口的部队了，晋升到少校需要功勋到达3000！",
			"恭喜您晋升为了少校，你可以支配35人口的部队了，晋升到中校需要功勋到达6000！",
			"恭喜您晋升为了中校，你可以支配50人口的部队了，晋升到上校需要功勋到达10000！",
			"恭喜您晋升为了上校，你可以支配70人口的部队了，晋升到大校需要功勋到达15000！",
			"恭喜您晋升为了大校，你可以支配90人口的部队了，晋升到少将需要功勋到达20000！",
			"恭喜您晋升为了少将，你可以支配115人口的部队了，晋升到中将需要功勋到达27000！",
			"恭喜您晋升为了中将，你可以支配140人口的部队了，晋升到上将需要功勋到达35000！",
			"恭喜您晋升为了上将，你可以支配170人口的部队了！" };
	/**
	 * 5 seconds at 20 FPS, which is 100 frames.
	 */
	public static final int WAVE_COOLDOWN = FPS * 5;

	public static final int CELL_SIZE = 32;
	public static final int INIT_USER_MONEY = 250;
	public static final int MAX_USER_HP = 10;

	public static final int NUM_OF_STAGES = 8; // 章节系统
	public static final int NUM_OF_MAPS = 8; // 地图
	public static final int NUM_OF_RANKS = 10;

	/**
	 * Each image index is shared by three consecutive entries.
	 */
	public static final byte MAP_IMAGE[] = { 0, 0, 0, 1, 1, 1, 2, 2, 2, }; // 地图表
	public static byte AVALIABLE_SPACES[] = { 2, 3, 4, 5, 6, 6, 6, 6, };

	public static final int POP_CHALLENGEMODE = 170;

	// 可选的塔表
	public static final boolean TOWERS_CHOOSABLE[][] = {
			new boolean[] { true, true, false, false, false, false, false,
					false, false, false, false, false }, // 可选的塔
			new boolean[] { true, true, true, false, false, false, false,
					false, false, false, false, false }, // 可选的塔
			new boolean[] { true, true, true, true, true, false, false, false,
					false, false, false, false }, // 可选的塔
			new boolean[] { true, true, true, true, true, true, true, true,
					false, false, false, false }, // 可选的塔
			new boolean[] { true, true, true, true, true, true, true, true,
					true, true, false, false },
			new boolean[] { true, true, true, true, true, true, true, true,
					true, true, true, true },
			new boolean[] { true, true, true, true, true, true, true, true,
					true, true, true, true },
			new boolean[] { true, true, true, true, true, true, true, true,
					true, true, true, true } };

	/**
	 * Story text for the three opening picture pages, shown in order.
	 */
	public static String str3Pics0 = "2012年，人类赖以生存的家园已经受到银河系外星生物"
			+ "的严重威胁，大批的外星生物通过星际之门源源不断的涌入地球，我们的地球正在"
			+ "面临一场空前的浩劫。",
			str3Pics1 = "全世界最优秀的部队精英被派遣到亚丁湾，筑起层层防线与外星生物做着殊死的战斗。"
					+ "由于人类的顽强，外星生物侵略的步伐有所暂缓......",
			str3Pics2 = "但是由于科技与数量上的劣势,还不能彻底消灭这些生物,我们的部队损失惨重,家园正在一点点被侵蚀,这时的我们需要一名英雄,一名带领我们走出黑暗的英雄......";

}
