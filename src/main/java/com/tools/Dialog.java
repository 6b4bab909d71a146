/*
 * Turns dialogue text into pages for a text box: statements written as [talker]text; are split
 * out, each gets a byte talker index, and each is wrapped into lines that fit the area width.
 * loadDialogByString parses in three passes: preProcessFile, then
 * getDialogStatementsFromPreProcessedFileStuff, then getDialogSubsFromDialogStatements. It leaves
 * statementIndex and lineIndex at 0. paintDialog draws up to maxLinesNumber lines from lineIndex,
 * and next pages through the lines and then the statements; next and getCurrentTalkerIndex read
 * arrays set by a load, so a load comes first.
 */
package com.tools;

import com.altarex.base.Render;
import com.altarex.base.Util;

import org.loon.framework.android.game.core.graphics.LFont;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * 特色：不需要定义换行符号，按对话区域宽度实现了自动换行功能
 * 但是不支持定义颜色，所有字符都是同一颜色，这种对话框方式适合剧情的显示要求
 * 同时每个语句块可以根据字满换行变成多行
 * 
 */

public class Dialog {
	/** 文字的高度 */
	int fontHeight;
	/** 最大行数 */
	int maxLinesNumber;

	/** 对话的路径 */
	String dialogPath;
	/**
	 * 每段对话（由[]框定的内容块）按对话区域宽度分成的各行
	 */
	String[][] dialogSubs;
	/**
	 * 对话语句的数量
	 */
	int statementsNumber;
	/**
	 * 每段语句的说话对象索引集
	 */
	byte[] talkerIndexs;

	/** 对话区域宽 */
	int dialogAreaWidth;
	/** 对话区域高 */
	int dialogAreaHeight;

	/** 当前语句索引，指的是当前的对话对应语句索引 */
	int statementIndex;
	/**
	 * 当前行索引，因为对话框的显示面积有限不能完全显示对话的全部对话，这个是有关语句内容的索引 对话框的分语句显示时需要的参数
	 */
	int lineIndex;

	public static Dialog createDialog(String _dialogPath, String _dialogTag, int _dialogWidth, int _dialogHeight, LFont _font) {
		String __fileStuff = Util.readTextFileUnicode(_dialogPath);
		String __keyWordStart = "<" + _dialogTag + ">";
		String __keyWordEnd = "</" + _dialogTag + ">";
		// Only the text between <tag> and </tag> is parsed; with the tag intro, the file is
		// searched for <intro> and </intro> from position 0.
		String __dialogStuff = Util.readTextFromString(__fileStuff, __keyWordStart, __keyWordEnd, 0);
		return createDialogByString(__dialogStuff, _dialogWidth, _dialogHeight, _font);
	}
	
	public static Dialog createDialogByString(String _dialogStuff, int _dialogAreaWidth, int _dialogAreaHeight, LFont _font) {
		Dialog __result = new Dialog();
		__result.loadDialogByString(_dialogStuff, _dialogAreaWidth, _dialogAreaHeight, _font);
		return __result;
	}
	
	public Dialog() {
		// A new Dialog holds no data, and paintDialog draws nothing until a load sets dialogSubs.
		resetDefault();
	}

	public void resetDefault() {
		statementIndex = 0;
		lineIndex = 0;
		releaseDialog();
	}

	public void releaseDialog() {
		// fontHeight, maxLinesNumber and dialogPath are left as they are; the next load sets the
		// first two again.
		dialogAreaWidth = 0;
		dialogAreaHeight = 0;
		statementsNumber = 0;
		talkerIndexs = null;
		dialogSubs = null;
	}

	/**
	 * 读取对话词条，进行处理
	 * 
	 * @param _dialogPath
	 *            : the path of the dialog data
	 */
	public void loadDialog(String _dialogPath, int _dialogAreaWidth, int _dialogAreaHeight, LFont _font) {
		String dialogStuff = Util.readTextFileUnicode(_dialogPath);
		dialogPath = _dialogPath;
		loadDialogByString(dialogStuff, _dialogAreaWidth, _dialogAreaHeight, _font);
	}
	
	public void loadDialogByString(String _dialogStuff, int _dialogAreaWidth, int _dialogAreaHeight, LFont _font) {
		// fontHeight is set before resetDefault, which does not clear it. statementsNumber is cleared
		// there and recounted by preProcessFile.
		fontHeight = _font.getHeight();
		resetDefault();
		dialogAreaWidth = _dialogAreaWidth;
		dialogAreaHeight = _dialogAreaHeight;
		// This counts the whole lines that fit the height: an area height of 100 with a font
		// height of 24 gives 4 lines per page.
		maxLinesNumber = dialogAreaHeight / _font.getHeight();
		//这里给每个'['前和']'后加上语句序号，并统计语句数
		String __fileStuff = preProcessFile(_dialogStuff);
		//在这里分出各段语句和说话对象索引
		String[] dialogStatements = getDialogStatementsFromPreProcessedFileStuff(__fileStuff, statementsNumber);
		//在这里，将已经分段的对话按对话区域宽度分行
		dialogSubs = getDialogSubsFromDialogStatements(dialogStatements, dialogAreaWidth, _font);
		dialogStatements = null;
		lineIndex = 0;
		statementIndex = 0;
	}

	public void paintDialog(LGraphics _g, int _x, int _y, int _color) {
		if (dialogSubs == null) {
		} else {
			// Stops at the page size or at the statement's last line, whichever comes first; each
			// line sits fontHeight below the one before.
			for (int i = lineIndex; i < lineIndex + maxLinesNumber && i < dialogSubs[statementIndex].length; i++) {
				Render.drawString(_g, dialogSubs[statementIndex][i], _x, _y + (i - lineIndex) * fontHeight, _color, 20);
			}
		}
	}

	public boolean next() {
		if (lineIndex + maxLinesNumber < dialogSubs[statementIndex].length) {
			//这一段语句没到最后一行
			lineIndex = lineIndex + maxLinesNumber;
		} else if (statementIndex >= dialogSubs.length - 1) {
			//说完了全部语句，且全部内容都看完了，出去
			return false;
		} else {
			//这一段语句读到了最后一行
			statementIndex++;
			lineIndex = 0;
		}
		return true;
	}

	public byte getCurrentTalkerIndex() {
		return talkerIndexs[statementIndex];
	}

	/**
	 * 给每个'['前面和每个']'后面加上语句序号，并统计语句数
	 * 如果有对话框方式改动，记得改这里
	 */
	private String preProcessFile(String _fileStuff) {
		StringBuffer fileStuffBuffer = new StringBuffer(_fileStuff);
		int statementNumber = 0;
		int loopIndex = 0;
		while(loopIndex < fileStuffBuffer.length()) {
			if(fileStuffBuffer.charAt(loopIndex) == '[') {
				// "[1]Hi;[0]Yo;" becomes "0[1]0Hi;1[0]1Yo;" and statementsNumber is 2. Each index
				// brackets its statement so it can be found by "i[" and "]i".
				fileStuffBuffer.insert(loopIndex, String.valueOf(statementNumber));
				// Step past the inserted digits and the '[' itself, so the same bracket is not
				// matched again.
				loopIndex += String.valueOf(statementNumber).length() + 1;
				continue;
			} else if(fileStuffBuffer.charAt(loopIndex) == ']') {
				int nextStatementNumber = statementNumber + 1;
				// The index goes right after ']', then the count moves on for the next '['.
				fileStuffBuffer.insert(loopIndex + 1, String.valueOf(statementNumber));
				loopIndex += String.valueOf(nextStatementNumber).length() + 1;
				statementNumber = nextStatementNumber;
			} else {
				loopIndex++;
			}
		}
		statementsNumber = statementNumber;
		return fileStuffBuffer.toString();
	}

	/**
	 * 将预处理后的文本分成语句，并取出每段语句的说话对象索引
	 * @return 已经分语段过的文字数组
	 */
	private String[] getDialogStatementsFromPreProcessedFileStuff(String _preProcessedFileStuff, int _statementsNumber) {
		String[] result = new String[_statementsNumber];
		talkerIndexs = new byte[_statementsNumber];
		for (int i = 0; i < result.length; i++) {
			// The statement text lies between "]i" and ";", and the talker index between "i[" and
			// "]". Both searches start at position 0, and the talker text must parse as a byte,
			// -128 to 127.
			result[i] = Util.readTextFromString(_preProcessedFileStuff, "]" + i, ";", 0);
			talkerIndexs[i] = Byte.parseByte(Util.readTextFromString(_preProcessedFileStuff, i + "[", "]", 0));
		}
		return result;
	}

	/**
	 * 将每段语句按对话区域宽度分行
	 */
	private String[][] getDialogSubsFromDialogStatements(String[] _dialogStatements, int _dialogAreaWidth, LFont _font) {
		String[][] result = new String[_dialogStatements.length][];
		// A width of 0 or less leaves dialogSubs null, so paintDialog draws nothing.
		if (_dialogAreaWidth <= 0) {
			result = null;
		} else {
			for (int i = 0; i < _dialogStatements.length; i++) {
				result[i] = Util.getStringSub(_dialogStatements[i], _font, _dialogAreaWidth);
			}
		}
		return result;
	}

	public int getStatementIndex() {
		return statementIndex;
	}
}
