/*
 * Parses one tagged section of a text script file into Instruction objects and wraps them in a
 * Script. loadScript reads the file, selects the section, and calls ProcessFile. ProcessFile
 * strips // comments, removes whitespace, cuts the text into alternating names and parameter
 * strings at '(' and ')', and splits each parameter string on commas. The steps share the
 * scriptBuffer and instructions fields and work only when run in that order.
 */
package com.raldabex;

import com.altarex.base.Util;

import java.util.ArrayList;

public class ScriptLoader {
	
				
	/** 存储读取到的脚本文件内容(不含指定的剧本),该值为临时存储值,到PrecessFile
	 * 函数中将被放进instructions成员变量中.
	 */
	private StringBuffer	 				scriptBuffer					= null;
	
	
	/** 脚本指令序列. */
	private Instruction[] 					instructions					= null;
	
	
	protected ScriptLoader() {
	}
	
	
	/**
	 * 加载并解析脚本文件.
	 * @param _fileName				文件路径
	 * @param _scriptHeader			脚本标记
	 * @return 
	 */
	protected Script loadScript(String _fileName, String _scriptHeader) {
		// 1 将文件中的数据读入到字符串中
		String __scriptFile = readStringFromFile(_fileName);
		// A result that is empty after stripping is rejected in the same way as a missing file.
		if (__scriptFile==null || __scriptFile.equals("")) {
			throw new NullPointerException();
		}
		
		// The tag is wrapped as <tag> and </tag>, so intro gives <intro> and </intro>. The copy is
		// mutable because every later step deletes characters in place.
		scriptBuffer	= new StringBuffer(Util.readTextFromString(__scriptFile, "<"+_scriptHeader+">", "</"+_scriptHeader+">", 0));

		
		ProcessFile();
		
		return new Script(instructions);
	}


/** 将字符串内容从文件中读入,这里是将文件内容读入到字符串中. */
	public static String readStringFromFile(String _filePath) {
		
			String __fileStuff = Util.readTextFileUnicode(_filePath);
			
			if (__fileStuff == null) {
				throw new NullPointerException();
			} 
			
			return deleteUselessChars(__fileStuff);
		}
	
	/** 删除字符串中的空格、Tab、回车符(注意,这里不删除换行符). */
	public static String deleteUselessChars(String _strStuff) {
		
		StringBuffer __buff = new StringBuffer(_strStuff);
		
		// The index advances only when nothing is deleted, since deleteCharAt shifts the next
		// character into the current position.
		for (int __loopIndex = 0; __loopIndex<__buff.length();) {
			char __c = __buff.charAt(__loopIndex);
			
			// Quotes give no protection here: 'my name' becomes myname, because this runs before
			// parameters are parsed.
			if (__c == ' ' || __c == '\t' || __c == '\r') {
				__buff.deleteCharAt(__loopIndex);
			} else {
				__loopIndex++;
			}
		}
		
		return __buff.toString();
	}	
	
	/** 处理脚本,可以这么说,这是真正进行内容解析的函数. */
	private void ProcessFile() {
		// 1 删除功能性注释内容："//"
		deleteComments();
		
		// 2 删除无用字符：\r, \n, \t, 空格
		deleteUselessChars();
		
		// 3 解析指令字符串
		String[][] __instructionStrings	= analyseInstructionStrings();
		
		// 4 解析参数
		String[][] __parameters = new String[__instructionStrings[1].length][];
		
		instructions = new Instruction[__instructionStrings[1].length];
		
		for (int i=0; i<__parameters.length; i++) {
			__parameters[i]	= getParameters(__instructionStrings[1][i]);
			
			instructions[i] = new Instruction(__instructionStrings[0][i], __parameters[i]);
		}
	}


/** 删除注解("//"). */
	private void deleteComments() {
		boolean __isReadingComment = false;
		for(int i=0; i<scriptBuffer.length(); i++) {
			if (i<scriptBuffer.length()-1
					&& scriptBuffer.charAt(i) == '/'
					&& scriptBuffer.charAt(i+1) == '/') {
				// Comment removal must run before newlines are stripped, since a newline is the
				// only thing that ends a comment. A // inside a quoted parameter also starts one.
				__isReadingComment = true;
			}
			
			if (scriptBuffer.charAt(i) == '\n') {
				__isReadingComment = false;
			}
						
			if (__isReadingComment) {
				scriptBuffer.deleteCharAt(i--);
			}
		}
	}
	
	
	private void deleteUselessChars() {
		for(int i=0; i<scriptBuffer.length(); i++) {
			if (			scriptBuffer.charAt(i) == '\n'
					|| 		scriptBuffer.charAt(i) == ' '
					|| 		scriptBuffer.charAt(i) == '\t'
					|| 		scriptBuffer.charAt(i) == '\r'	) {
				scriptBuffer.deleteCharAt(i--);
			}
		}
	}
	
	
	/** 根据字符串来读取指令以及它的参数. */
	private String[][] analyseInstructionStrings() {
		char __tempChar = '\0';			// 临时字符,用于存储当前读取到的字符
		String __tempString = null;
		
		// 用于存放单个指令的ArrayList
		ArrayList<String> __container = new ArrayList<String>();
		// 用于投机取巧提高效率的StringBuffer
		__tempString = new String();
		StringBuffer __buffer = new StringBuffer(__tempString);
		
		
		// 1 读出指令字符串：以"(", ")"为分割符
		for(int i=0; i<scriptBuffer.length(); i++) {
			__tempChar = scriptBuffer.charAt(i);
			
			// Text is collected up to each '(' or ')', so names and parameter strings alternate:
			// a(1,2);b(x); yields a, 1,2, b, x. Parentheses inside parameters break this pairing.
			if (__tempChar == '(' || __tempChar == ')') {
				scriptBuffer.deleteCharAt(i--);
				__container.add(__buffer.toString());
				
				// 清空StringBuffer所持字符串
				__tempString = new String();
				__buffer = new StringBuffer(__tempString);
				
				continue;		// 跳过当前循环
			}
			
			if (__tempChar == ';') {
				scriptBuffer.deleteCharAt(i--);
				
				continue;
			}
			
			__buffer.append(__tempChar);
		}
		
		// 2 对ArrayList中的数据进行分割
		String[][] __result = new String[2][__container.size()>>1];
		for(int i=0; i<__container.size(); i++) {
			__tempString = __container.get(i);
			
			if (i%2 == 0) { // 指令名
				__result[0][i>>1] = __tempString;
			} else {		// 参数串
				__result[1][i>>1] = __tempString;
			}
		}
		
		return __result;
	}
	
	/** 根据字符串来读取指令参数的值. */
	private String[] getParameters(String _parameters) {
		char __tempChar = '\0';			// 临时字符,用于存储当前读取到的字符
		boolean __isInString = false;	// 记录当前字母是否被套在' '中
		String __tempString = null;		// 临时存储字符串
		
		
		// 用于存储指令参数字符串的ArrayList
		ArrayList<String> __container = new ArrayList<String>();
		
		// 用于投机取巧提高效率的StringBuffer
		__tempString = new String();
		StringBuffer __buffer = new StringBuffer(__tempString);
		
		// 使用','进行分割
		for(int i=0; i<_parameters.length(); i++) {
			__tempChar = _parameters.charAt(i);
			
			// Single and double quotes toggle the same flag and are dropped, so commas inside them
			// are kept: 'x,y',3 gives x,y and 3.
			if (__tempChar == '\'' || __tempChar == '"') {
				if (__isInString) {
					__isInString = false;	// 退出字符串状态
				} else {
					__isInString = true;	// 进入字符串状态
				}
				
				continue;		// 引号本身不计入参数
			}
			
			if (__tempChar == ',' && !__isInString) {
				__container.add(__buffer.toString());
				
				// 清空StringBuffer所持字符串
				__tempString = new String();
				__buffer = new StringBuffer(__tempString);
				
				continue;		// 跳过当前循环
			}
			
			__buffer.append(__tempChar);
		}
		// The text after the last comma is added here, so n commas give n+1 parameters, and an
		// empty list () gives one empty string.
		__container.add(__buffer.toString());
		
		// 将ArrayList容器中的参数转存于String数组中
		String[] __result = new String[__container.size()];
		for(int i=0; i<__result.length; i++) {
			__result[i] = __container.get(i);
		}
		
		return __result;
	}


	
}
