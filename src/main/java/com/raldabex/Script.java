package com.raldabex;

/**
 * 剧本对象,持有指令序列.
 *
 */
public class Script {
	
	/** 脚本指令序列. */
	public Instruction[] 	instructions					= null;
	
	/** 剧本的总帧数. */
	public int totalFrames;

	public Script(Instruction[] _instructions) {
		instructions = _instructions;
		
		totalFrames = 0;
		// totalFrames ends up one past the largest end frame; for example, end frames 3 and 4 give
		// 5. An empty array gives 0, and a null array throws.
		for (int i=0; i<instructions.length; i++) {
			if (totalFrames <= instructions[i].endFrame) {
				totalFrames = instructions[i].endFrame + 1;
			}
		}
		
	}
	
	
	/** 按指定的脚本文件及剧本标签(根据tab)生成Script对象. */
	public static Script createScript(String _scriptPath, String _scriptTab) {
		ScriptLoader __loader 	= new ScriptLoader();
		return __loader.loadScript(_scriptPath, _scriptTab);
	}

}
