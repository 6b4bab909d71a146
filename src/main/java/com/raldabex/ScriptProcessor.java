/*
 * Runs a Script frame by frame and draws it. logicUpdate advances the frame counter count while
 * the state is RUNNING. At an instruction's start frame, creation commands load images, sprites
 * and dialogs into the maps, keyed by file path (dialogs by path plus tag). paint draws each draw
 * command whose inclusive frame window contains count, looking up those same keys. setScript must
 * be called before start, and reset and terminate never clear the maps, so loaded resources carry
 * over to later scripts.
 */
package com.raldabex;

import RalriNo.Project13.DXAYX_ZHYX.GameLogic;
import RalriNo.Project13.DXAYX_ZHYX.MainScreen;

import com.tools.Dialog;
import com.altarex.base.Render;
import com.altarex.base.Util;
import com.altarex.sprite.SpriteData;
import com.altarex.sprite.SpriteX;

import java.util.HashMap;

import org.loon.framework.android.game.core.graphics.LFont;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class ScriptProcessor {

	/* 脚本状态常量 */
	/** 该脚本就绪  **/
	public static final byte STATE_READY					= 0;
	/** 该脚本暂停执行  **/
	public static final byte STATE_PAUSE					= 1;
	/** 该脚本正在运行  **/
	public static final byte STATE_RUNNING					= 2;
	/** 终止执行该脚本,并释放内存空间  **/
	public static final byte STATE_TERMINATE				= 3;
	
	/** 该脚本当前状态 **/
	public byte state;
	
	/** 该脚本对应的游戏逻辑 **/
	public GameLogic gameLogic;
	
	/** 脚本对象. */
	public Script script;
	
	/** 当前帧. */
	public int count;
	
	/** 图片资源数据(以路径为key,用以对象的标识) */
	public HashMap<String, LImage> imageMap					= null;
	/** 动画控制数据(以路径为key,用以对象的标识) */
	public HashMap<String, SpriteData> spriteDataMap		= null;
	/** 精灵数据(以路径为key,用以对象的标识) */
	public HashMap<String, SpriteX> spriteMap				= null;
	/** 对话框 **/
	public HashMap<String, Dialog> dialogMap				= null;

	/**
	 * The maps are created here and never replaced, so everything loaded stays cached for the
	 * processor's lifetime. The state starts as READY, in which logicUpdate does nothing.
	 */
	public ScriptProcessor(GameLogic _gameLogic) {
		gameLogic					= _gameLogic;

		state						= STATE_READY;
		
		
		imageMap					= new HashMap<String, LImage>();
		spriteDataMap				= new HashMap<String, SpriteData>();
		spriteMap					= new HashMap<String, SpriteX>();
		
		dialogMap					= new HashMap<String, Dialog>();
		
		init();
	}
	
	/**
	 * 初始化.
	 */
	public void init() {
		reset();
	}
	
	/**
	 * 设置剧本.
	 * @param _script
	 */
	public void setScript(Script _script) {
		script = _script;
	}
	
	/**
	 * 清空当前正在执行的剧本对象.
	 */
	public void clearScript() {
		script = null;
	}
	
	/**
	 * 开始执行脚本.
	 */
	public void start() {
		// Once the state is RUNNING, logicUpdate reads script.instructions without a null check,
		// so a script must be set first.
		state = STATE_RUNNING;
	}
	
	/**
	 * 暂停执行脚本.
	 */
	public void pause() {
		state = STATE_PAUSE;
	}
	
	/**
	 * 终止执行脚本.
	 */
	public void terminate() {
		state = STATE_TERMINATE;
		
		// Dropping the script makes paint skip all instructions and show only the status line,
		// while loaded resources stay in the maps.
		script = null;
	}
	
	/**
	 * 重置计时器.
	 */
	public void reset() {
		// Only the frame counter is cleared; the state and the script are left as they are.
		count = 0;
	}

	
	/**
	 * 加载精灵.
	 * @param _spriteFilePath
	 * @param _imageFilePath
	 */
	public void loadSprite(String _spriteFilePath, String _imageFilePath) {
		// A sprite path is loaded only once, so a later call with the same sprite path but another
		// image path keeps the first image. The image is shared by every sprite that names the
		// same image path.
		if (!spriteMap.containsKey(_spriteFilePath)) {
			LImage __image;
			SpriteData __spriteData;
			
			if (!imageMap.containsKey(_imageFilePath)) {
				__image = Util.loadImage(_imageFilePath);
			} else {
				__image = imageMap.get(_imageFilePath);
			}
			
			if (!spriteDataMap.containsKey(_spriteFilePath)) {
				__spriteData = new SpriteData(_spriteFilePath, __image);
			} else {
				__spriteData = spriteDataMap.get(_spriteFilePath);
			}
			
			SpriteX __spriteX = new SpriteX(__spriteData);
			
			imageMap.put(_imageFilePath, __image);
			spriteDataMap.put(_spriteFilePath, __spriteData);
			spriteMap.put(_spriteFilePath, __spriteX);
		}
	}
	
	/**
	 * 加载图片.
	 * @param _imageFilePath
	 */
	public void loadImage(String _imageFilePath) {
		if (!imageMap.containsKey(_imageFilePath)) {
			imageMap.put(_imageFilePath, Util.loadImage(_imageFilePath));
		}
	}
	
	/**
	 * 加载对话框
	 * @param _dialogFilePath
	 * @param _dialogTag
	 */
	public void loadDialog(String _dialogFilePath, String _dialogTag) {
		int __dialogWidth = 440;
		int __dialogHeight = 80;
		LFont __font = MainScreen.font;
		// The key is the plain concatenation of path and tag: d.txt and intro give d.txtintro,
		// which is also the key that drawDialog instructions store. Different pairs with the same
		// concatenation share one dialog.
		if (!dialogMap.containsKey(_dialogFilePath+_dialogTag)) {
			Dialog __dialog = Dialog.createDialog(_dialogFilePath, _dialogTag, __dialogWidth, __dialogHeight, __font);
			dialogMap.put(_dialogFilePath+_dialogTag, __dialog);
		}
	}
	
	/**
	 * 处理指针按下事件.
	 * @param _pointX
	 * @param _pointY
	 */
	public void pointPressed(int _pointX, int _pointY) {
	}
	
	/**
	 * 处理指针松开事件.
	 * @param _pointX
	 * @param _pointY
	 */

	public void pointReleased(int _pointX, int _pointY) {
	}
	
	/**
	 * 处理指针移动事件.
	 * @param _pointX
	 * @param _pointY
	 */
	public void pointMoved(int _pointX, int _pointY) {
	}
	
	/**
	 * 按帧来驱动剧本.
	 */
	public void logicUpdate() {
		switch (state) {
		case STATE_RUNNING:
			// 执行当前帧的剧本
			Instruction[] __instructions = script.instructions;
			int __totalFrames = script.totalFrames;
			// count runs from 0 up to totalFrames inclusive. With a largest end frame of 4,
			// totalFrames is 5, so frames 0 to 5 are processed and the seventh call terminates the
			// script.
			if (count<=__totalFrames && __instructions!=null) {
				for(int i=0; i<__instructions.length; i++) {
					Instruction __ins = __instructions[i];
					// Within one frame, each instruction in array order gets its first-frame step,
					// then its per-frame step, then its last-frame step, so a single-frame command
					// gets all three in the same call.
					if (__ins.startFrame == count) {
						preProcessIns(__ins);
					}
					
					if (__ins.startFrame<=count && __ins.endFrame>=count) {
						processIns(__ins);
					}
					
					if (__ins.endFrame == count) {
						postProcessIns(__ins);
					}
				}
				
				// 逻辑帧计数器自增
				count++;
			} else {
				terminate();
			}
			
			break;
		}
	}
	
	/**
	 * 在当前指令之前执行相关操作, 该方法仅在该指令生命期内第一帧执行时被调用.
	 * @param _ins
	 */
	public void preProcessIns(Instruction _ins) {
		// Only the three creation codes do anything here; the others, including createTower and
		// the drawing commands, fall through.
		switch (_ins.ins) {
		
		case Instruction.INS_CREATE_SPRITE:{
			String __spriteFilePath = _ins.paras_String[0];
			String __imageFilePath = _ins.paras_String[1];
			
			loadSprite(__spriteFilePath, __imageFilePath);
			
			} break;

		case Instruction.INS_CREATE_IMAGE:{
			String __imageFilePath = _ins.paras_String[0];
			
			loadImage(__imageFilePath);
			
			} break;
			
		case Instruction.INS_CREATE_DIALOG:{
			String __dialogFilePath = _ins.paras_String[0];
			String __dialogTag = _ins.paras_String[1];
			
			loadDialog(__dialogFilePath, __dialogTag);
		} break;
		
		}
	}
	
	/**
	 * 在当前指令之后执行相关操作, 该方法仅在该指令生命期最后一帧执行时被调用.
	 * @param _ins
	 */
	public void postProcessIns(Instruction _ins) {
		switch (_ins.ins) {
		}
	}
	
	/**
	 * 指令处理，每帧调用该方法.
	 * @param _ins
	 */
	public void processIns(Instruction _ins) {
		switch (_ins.ins) {
		}
	}
	
	/**
	 * 指令绘图处理，每帧调用该方法.
	 * @param _g
	 * @param _ins
	 * @param _frameCounter
	 */
	public void paintIns(LGraphics _g, Instruction _ins, int _frameCounter) {
		if (_ins.startFrame<=_frameCounter && _ins.endFrame>=_frameCounter) {
			switch (_ins.ins) {
			
			case Instruction.INS_DRAW_SPRITE:{
				// The key must equal the sprite file path given to createSprite, because spriteMap
				// is keyed by that path.
				String __keySprite = _ins.paras_String[0];
				int __x = _ins.paras_Int[0];
				int __y = _ins.paras_Int[1];
				int __actionIndex = _ins.paras_Int[2];
				
				drawSprite(_g, __keySprite, __x, __y, __actionIndex);
				} break;			
			
			case Instruction.INS_DRAW_IMAGE:{
				String __keyImage = _ins.paras_String[0];
				int __x = _ins.paras_Int[0];
				int __y = _ins.paras_Int[1];
				
				drawImage(_g, __keyImage, __x, __y);
				} break;
				
			}
		}
	}
	
	/**
	 * 精灵绘制指令
	 * @param _g
	 * @param _keySprite
	 * @param _x
	 * @param _y
	 * @param _actionIndex
	 */
	public void drawSprite(LGraphics _g, String _keySprite, int _x, int _y, int _actionIndex) {
		// A key that was never loaded draws nothing and raises no error.
		if (spriteMap.containsKey(_keySprite)) {
			SpriteX __sprite = spriteMap.get(_keySprite);
			
			if (__sprite.getAction() != _actionIndex) {
				__sprite.setAction(_actionIndex);
			}
			
			__sprite.paint(_g, _x, _y);
		}
	}
	
	/**
	 * 图片绘制指令
	 * @param _g
	 * @param _keyImage
	 * @param _x
	 * @param _y
	 */
	public void drawImage(LGraphics _g, String _keyImage, int _x, int _y) {
		if (imageMap.containsKey(_keyImage)) {
			Render.drawImage(_g, imageMap.get(_keyImage), _x, _y, 0x14);
		}
	}


	/**
	 * 绘制当前剧本.
	 * @param _g
	 */
	public void paint(LGraphics _g) {
		// 执行当前帧的剧本
		Instruction[] __instructions = script != null ? script.instructions : null;
		// count here is the frame the next logicUpdate will process, not the one just processed.
		// A terminated script is gone, and only the status line is drawn.
		if (__instructions!=null && count<=script.totalFrames) {
			// Entries are painted in array order, so later entries are drawn after earlier ones.
			for(int i=0; i<__instructions.length; i++) {
				Instruction __ins = __instructions[i];
				
				paintIns(_g, __ins, count);
			}
		}
		
		// 状态显示
		
		String __infoString = "";
		switch (state) {
		case STATE_READY:
			__infoString = "SCRIPT_STATE : READY";
			break;
		case STATE_PAUSE:
			__infoString = "SCRIPT_STATE : PAUSE";
			break;
		case STATE_RUNNING:
			__infoString = "SCRIPT_STATE : RUNNING";
			break;
		case STATE_TERMINATE:
			__infoString = "SCRIPT_STATE : TERMINATE";
			break;
		}
		
		Render.drawString(_g, __infoString, 0, 0, 0xFF00, 20);
	}
	
	/**
	 * 是否正在执行.
	 * @return 返回当前是否在执行.
	 */
	public boolean isRunning() {
		// A processor that is ready, paused or terminated reports false.
		return state==STATE_RUNNING;
	}
}
