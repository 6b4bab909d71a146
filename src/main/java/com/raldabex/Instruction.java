/*
 * Turns one parsed script command, a name plus its string parameters, into a typed record: a
 * numeric code in ins, an inclusive frame window startFrame..endFrame, and parameters copied into
 * paras_String or parsed into paras_Int. ScriptLoader builds one per command and Script gathers
 * them. ScriptProcessor later switches on ins and reads the parameter arrays by fixed position, so
 * the positions set here are the contract between the two. drawSprite and drawImage carry separate
 * start and end frames, while every other recognised command lasts a single frame.
 */
package com.raldabex;

/** 
 * 具体指令对象. 
 *
 */
public class Instruction {
	
	/* 指令 */
	/** 无此指令 **/
	public static final byte 					INS_NONE 				= -1;
	/** 生成精灵 **/
	public static final byte 					INS_CREATE_SPRITE 		= 0;	
	/** 生成图片 **/
	public static final byte 					INS_CREATE_IMAGE 		= 1;
	
	/** 绘制精灵 **/
	public static final byte 					INS_DRAW_SPRITE 		= 4;
	/** 绘制图片 **/
	public static final byte 					INS_DRAW_IMAGE 			= 5;
	
	/** 创建对白 **/
	public static final byte 					INS_CREATE_DIALOG 		= 21;
	/** 绘制对白 **/
	public static final byte 					INS_DRAW_DIALOG 		= 22;
	
	/** 创建塔(内置剧本) **/
	public static final byte						INS_CREATE_TOWER 		= 23;
	/** 创建敌人(内置剧本) **/
	public static final byte						INS_CREATE_ENEMY 		= 24;
	
	
	
	/** 该指令的唯一标识符  **/
	public byte 									ins;
	/** 指令截止帧 **/
	public int 										endFrame;
	/** 指令开始帧 **/
	public int										startFrame;	
	
	/** 指令的相关参数(整型数据) **/
	public int[] 									paras_Int;
	/** 指令的相关参数(字符串数据) **/
	public String[] 								paras_String;	
	
	
	
	/** 用于临时存储数据的整型数组 **/
	public int[] 									tempData_Ints							= null;
	/** 用于临时存储数据的字节数据 **/
	public byte[] 									tempData_Bytes							= null;
	/** 用于临时存储数据的布尔数据 **/
	public boolean[] 								tempData_Booleans						= null;
	/** 用于临时存储数据的字符串数据 **/
	public String[]									tempData_Strings						= null;
	/** 用于临时存贮数据的浮点数据 **/
	public float[]									tempData_Float							= null;
	

	/**
	 * 通过指令以及参数集构造指令类对象
	 * @param _strIns 指令
	 * @param _strParas	 指令参数集
	 */
	protected Instruction (String _strIns, String[] _strParas) {
		// All fields come from interpretInstruction, so the object is complete once construction
		// returns, and a malformed parameter throws from here.
		interpretInstruction(_strIns, _strParas);
	}
	
	/**
	 * 根据指令与参数集相关信息(String格式的)解释成当前的Instruction对象.
	 * @param _strIns 指令
	 * @param _strParas 指令参数集
	 */
	public void interpretInstruction(String _strIns, String[] _strParas) {
		
		
		// Names are matched exactly and case-sensitively. A name with no branch gets ins INS_NONE
		// and leaves the other fields at their defaults: frames 0, arrays null.
		if (_strIns.equals("createSprite")) {
			ins 					= INS_CREATE_SPRITE;
			
			paras_String 			= new String[2];
			paras_String[0]			= _strParas[0];
			paras_String[1]			= _strParas[1];
			
			// Creation commands last one frame: createSprite(s.spr,s.png,10) gives start and end
			// 10, so ScriptProcessor runs its first-frame, per-frame and last-frame steps for it
			// in the same update.
			endFrame 				=
			startFrame 				= Integer.parseInt(_strParas[2]);
		
		} 

		else if (_strIns.equals("createImage")) {
			ins 					= INS_CREATE_IMAGE;
			
			paras_String			= new String[1];
			paras_String[0]			= _strParas[0];
			
			endFrame 				=
			startFrame 				= Integer.parseInt(_strParas[1]);		
		} 
		
		else if (_strIns.equals("drawSprite")) {
			ins 				= INS_DRAW_SPRITE;
			
			paras_String		= new String[1];
			paras_Int			= new int[3];
			
			paras_String[0]		= _strParas[0];
			// Positions 0 to 2 are x, y and the animation action index, in that order, as
			// ScriptProcessor.paintIns reads them.
			paras_Int[0]		= Integer.parseInt(_strParas[1]);
			paras_Int[1]		= Integer.parseInt(_strParas[2]);
			paras_Int[2]		= Integer.parseInt(_strParas[3]);
			
			// Both ends are inclusive: start 5 and end 8 draw on frames 5, 6, 7 and 8. A
			// non-numeric value throws NumberFormatException, and too few parameters throw
			// ArrayIndexOutOfBoundsException.
			startFrame			= Integer.parseInt(_strParas[4]);
			endFrame			= Integer.parseInt(_strParas[5]);
		}

		else if (_strIns.equals("drawImage")) {
			ins 				= INS_DRAW_IMAGE;
			
			paras_String		= new String[1];
			paras_Int			= new int[2];
			
			paras_String[0]		= _strParas[0];
			paras_Int[0]		= Integer.parseInt(_strParas[1]);
			paras_Int[1]		= Integer.parseInt(_strParas[2]);
			
			startFrame			= Integer.parseInt(_strParas[3]);
			endFrame			= Integer.parseInt(_strParas[4]);
		}
		
		else if (_strIns.equals("createDialog")) {
			ins 					= INS_CREATE_DIALOG;
			
			paras_String			= new String[2+1];
			paras_String[0]			= _strParas[0];
			paras_String[1]			= _strParas[1];
			paras_String[2]			= _strParas[2];
			
			endFrame 				=
			startFrame 				= Integer.parseInt(_strParas[3]);		
		}
		
		else if (_strIns.equals("drawDialog")) {
			ins 					= INS_DRAW_DIALOG;
			
			paras_String			= new String[1];
			// The two parameters are joined into one key, the same path+tag concatenation that
			// ScriptProcessor.loadDialog uses as its map key.
			paras_String[0]			= _strParas[0] + _strParas[1];
			
			endFrame 				=
			startFrame 				= Integer.parseInt(_strParas[2]);		
		}
		
		else if (_strIns.equals("createTower")) {
			ins 				= INS_CREATE_TOWER;
			
			paras_Int			= new int[3];
			
			paras_Int[0]		= Integer.parseInt(_strParas[0]);
			paras_Int[1]		= Integer.parseInt(_strParas[1]);
			paras_Int[2]		= Integer.parseInt(_strParas[2]);
			
			endFrame 				=
			startFrame 				= Integer.parseInt(_strParas[3]);	
		}
		
		else {
			// No processing step knows this instruction, so it does nothing.
			ins 				= INS_NONE;
		}
		
	}
	
	/**
	 * 返回RGB值.
	 * @param _r
	 * @param _g
	 * @param _b
	 * @return
	 */
	public static int getRGB(int _r, int _g, int _b) {
		// Each component must be in 0..255 for the sum to equal the packed 0xRRGGBB value; for
		// example, (255, 128, 0) gives 0xFF8000. A larger component spills into the neighbouring
		// channel.
		return (_r << 16) + (_g << 8) + _b;
	}
	
	
}
