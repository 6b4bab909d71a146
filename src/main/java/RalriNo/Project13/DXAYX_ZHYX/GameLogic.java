/*
 * Runs one battle of a tower-defence game on a 480x320 screen: a loading sequence spread over ten
 * frames, per-frame world logic, touch handling and drawing, all switched on a byte state. Touch
 * handlers and logic request changes through setState, which only fills nextState; stateUpdate
 * later applies it, sets Back button availability, plays window open and close sounds and resets
 * count. Towers and enemies live both in their own lists and in the y-sorted list used for
 * drawing, and tower cells are marked OCCUPIED in the map's event layer. While the script
 * processor runs it receives every touch and logic update, and a non-empty info queue pauses logic
 * and map dragging.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import com.raldabex.Script;
import com.raldabex.ScriptProcessor;
import com.tools.Button;
import com.tools.CommonQueue;
import com.tools.DatasDefWaves;
import com.tools.StaticFunctions;
import com.tools.StaticTables;
import com.tools.XmlData;
import com.altarex.base.Render;
import com.altarex.base.Util;
import com.altarex.map.Map;
import com.altarex.sprite.SpriteData;
import com.altarex.sprite.SpriteX;

import java.util.ArrayList;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class GameLogic
{		
	/**
	 * Owner of the shared services used here: sound manager, player info and save data, info
	 * message queue, loading text lines and screen changes.
	 */
	MainFSM mainFSM;

	/**
	 * Values for state. init sets STATE_LOADING, and the rest are reached through setState or
	 * setStateImmediately.
	 */
	public static final byte STATE_NORMAL = 0;
	public static final byte STATE_LOADING = 1;
	public static final byte STATE_BUILD = 2;
	public static final byte STATE_UPGRADE_SELL = 3;
	public static final byte STATE_GAMEOVER = 4;
	public static final byte STATE_MISSIONCOMPLETE = 5;
	public static final byte STATE_MENU_MAIN = 6;
	public static final byte STATE_MENU_HELP = 7;
	public static final byte STATE_MENU_OPTIONS = 8;
	public static final byte STATE_MENU_EXIT = 9;
	public static final byte STATE_MENU_RESTART = 10;
	public static final byte STATE_BUY_POPULATION = 11;
	public static final byte STATE_CHALLENGEMODE_INFO = 12;
	public static final byte STATE_GUIDE = 13;
	public static final byte STATE_SURE_TO_BUILD = 14;
	
	/**
	 * Logical screen size. CENTER_X is 240 and CENTER_Y is 160, the anchor for dialogs, menus and
	 * centred messages.
	 */
	public static final int WIDTH_GAME = 480;
	public static final int HEIGHT_GAME = 320;
	public static final int CENTER_X = WIDTH_GAME / 2;
	public static final int CENTER_Y = HEIGHT_GAME / 2;
	
	/**
	 * nextState holds a requested state, with -1 meaning none pending; lastState is the state that
	 * was current before the last change applied by stateUpdate, used to play the closing sound.
	 */
	public byte state;
	public byte nextState;
	public byte lastState;
	
	public static final byte STATE_NORMAL_STANDARD = 0;
	public static final byte STATE_NORMAL_BUILDING = 1;
	public byte normalState;
	
	/**
	 * Pixels per map cell. Pixel positions become cells by integer division, e.g. viewport x 64
	 * plus touch x 50 gives 114 / 32 = cell 3.
	 */
	public static final byte CELL_SIZE =32;
	
	//game logic
	public int count;	
	/**
	 * Live game objects. logicNormal updates each list by index every frame and paint draws
	 * projectiles, lasers and effects directly.
	 */
	public ArrayList<Enemy> enemyContainer;
	public ArrayList<Tower> towerContainer;
	public ArrayList<Projectile> projectileContainer;
	public ArrayList<Effect> effectContainer;
	public ArrayList<Laser> laserContainer;
	/**
	 * Holds towers and enemies together so paintAndSort can draw them in depth order; buildTower,
	 * buildTowerFree and buildEnemy add to it alongside their own list.
	 */
	public YSortArrayList ySortContainer;
	
	public Teleporter teleporter;
	public ScriptProcessor scriptProcessor = null;
	
	//data
	public byte[] choosedTowers;
	
	public int userPop;
	public int userMoney;
	public int userHp;
	/**
	 * Per-wave tables shared as statics, filled in loading step 1 from one wave data file.
	 */
	public static  XmlData waveData = null;
	public static int[] WAVE_HP = null;
	public static int[] WAVE_DEFENCE = null;
	public static int[] WAVE_SPEED = null;
	public static int[] WAVE_MONEY_REWARD = null;
	public static int[] WAVE_SCORE_REWARD = null;
	public static int[] WAVE_NUM_OF_ENEMIES = null;
	public boolean isChallengeMode;
	
	//用于控制地图拖动
	public int vpsX;
	public int vpsY;
	
	//状态
	public static final byte SMALLMAP_CLOSED = 0;
	public static final byte SMALLMAP_OPENED = 1;
	public static final byte SMALLMAP_OPENING = 2;
	public static final byte SMALLMAP_CLOSING = 3;
	
	//触屏操作
	public int pointMovingX;
	public int pointMovingY;
	/**
	 * True while the finger that picked a tower is still over that tower's button; releasing in
	 * that case cancels the build.
	 */
	public boolean isPointInButton;
	
	/**
	 * Press and release times are stored as values of count.
	 */
	public int pressedTime;
	public int pressedX;
	public int pressedY;
	public int releasedTime;
	public int releasedX;
	public int releasedY;
	
	/**
	 * Tower whose upgrade and sell panel is open; cleared on entering STATE_NORMAL or by
	 * setStateImmediately.
	 */
	public Tower pointingTower;
	/**
	 * Scroll position for the tower info text, raised by one on each frame paint shows it.
	 */
	public int rollingStringCount;
	public String infoOfTowerToBuild;	
	/**
	 * Cell under the finger at release. The tower itself goes one row higher, so builders and
	 * painters use cellRowToBuild - 1.
	 */
	public int cellColToBuild;
	public int cellRowToBuild;
	/**
	 * Kind of tower picked from the tower buttons, and its preview sprite.
	 */
	public byte kindOfTowerToBuild;
	public SpriteX sxTowerToBuild;
	/**
	 * Index of the tower button that started the build, read by pointMoved to test whether the
	 * finger has left it.
	 */
	public int indexOfButtonChoosedTowerPressed;
	
	/**
	 * Help text scroll offset and the offset captured at press, which dragging adds to.
	 */
	public int helpYOffset;
	public int lastHelpYOffset;
	/**
	 * Guide page shown in STATE_GUIDE, from 0 to 2.
	 */
	public int guideIndex;
	
	/**
	 * Values stored in the map's event layer. OCCUPIED marks a cell holding a tower and EMPTY is
	 * written back when a tower is removed.
	 */
	public static final byte EMPTY=0;     
	public static final byte ENEMY_UP=1;
	public static final byte ENEMY_DOWN=2;
	public static final byte ENEMY_LEFT=3;
	public static final byte ENEMY_RIGHT=4;
	public static final byte START_UP=5;
	public static final byte START_DOWN=6;
	public static final byte START_LEFT=7;
	public static final byte START_RIGHT=8;
	public static final byte END=9;
	public static final byte OCCUPIED = 15;
	
	/**
	 * Player level last seen; logicNormal compares against it to detect a level rise.
	 */
	public int lastLevel;

	//资源
	public SpriteData[] sdTowers;
	public LImage[] imgButtonTowerUps = null;
	public LImage[] imgButtonTowerDowns = null;
	public SpriteData[] sdProjectiles;
	public SpriteData[] sdEnemies;
	public SpriteData[] sdEffects;
	public SpriteData sdBuilding;
	public SpriteData sdUpgrading;
	public SpriteData sdEnemySlowDown;
	public SpriteData sdEnemyStop;
	public SpriteData sdLevel;
	public SpriteData sdTeleporter;
	
	public LImage imgStatusBarUp;
	public LImage imgStatusBarDown;
	
	public LImage imgNTFS = null;
	public LImage imgNTFM = null;
	public LImage imgNTFB = null;
	public LImage imgPriceNum = null;
	public LImage imgPlus = null;
	
	public LImage imgFrame;
	public LImage imgTextSound = null;
	public LImage imgTextMusic = null;
	public LImage imgButtonOpen = null;
	public LImage imgButtonClose = null; 
	public LImage imgRank;
	public LImage imgUsiBackGround;
	public LImage imgNoUpgrade;
	
	public Button btnHelp;
	public Button btnOptions;
	public Button btnQuit;	
	public Button btnBack;
	public Button[] btnChoosedTowers;
	public Button btnMenu;
	public Button btnInfo;
	public Button btnSell;
	public Button btnUpgrade;
	public Button btnRestart;
	public Button btnContinue;
	public Button btnBackToMain;
	public Button btnYes;
	public Button btnNo;
	
	public Button btnSound = null;
	public Button btnMusic = null;
	public Button btnSoundOpenClose = null;
	public Button btnMusicOpenClose = null;
	
	public LImage imgTextFrameChallengeModeInfo = null;
	public Button btnStartBattle = null;
	
	public LImage[] imgGuides = null;
	
	public SpriteX sxGuideNext = null;
	public LImage imgTextFrameFinish = null;
	public LImage imgTextFrameGameOver = null;
	public Button btnNextStage = null;
	public Button btnRestartSmall = null;
	public Button btnBackToMainSmall = null;
	
	public Button btnClearScreenAndFullHp = null;
	public LImage imgClearScreen = null;
	public Button btnBuildOk = null;
	
	public Map map = null;
	
	public Script script_GameStart = null;
	
	public static final byte NUM_OF_MENU_ITEMS = 6;
	public static final byte MENU_ROOT = 0;
	public static final byte MENU_QUIT_INSURANCE = 2;
	public static final byte MENU_RESTART_INSURANCE = 1;
	public static final byte MENU_HELP = 3;
	public static final byte MENU_OPTIONS = 4;
	
	/**
	 * Nuke animation: isNukeEx blocks touch input while nukeCount steps through the intro and nuke
	 * sprite sequences in paint.
	 */
	public int nukeCount = 0;
	public LImage imgNuke = null;
	public SpriteX sxNuke = null;
	public boolean isNukeEx = false;
	public SpriteX sxHereComesTheNuke = null;
	
	//敌人信息状态 
	public boolean isEnemyInfoOn;
	/**
	 * When set, paint scrolls a warning banner across the bottom; hurtByEnemyCount is its scroll
	 * step.
	 */
	public Boolean isHurtByEnemy = false;
	public int hurtByEnemyCount = 0;
	
	/**
	 * Calls init, so a new instance starts in STATE_LOADING with count at 0.
	 */
	public GameLogic(MainFSM _mainFSM){
		mainFSM = _mainFSM;
		init();
	}
	
	/**
	 * nextState of -1 tells stateUpdate nothing is pending.
	 */
	public void init(){
		state = STATE_LOADING;
		nextState = -1;
	}
	
	public void setToChallengeMode(){
		isChallengeMode = true;
	}
	
	/**
	 * Only records the request, so several calls in one frame leave the last one in effect. The
	 * game over sound and the help offset reset happen at request time, not when stateUpdate
	 * applies the change.
	 */
	public void setState(byte _state){
		nextState = _state;
		
		if(_state == STATE_GAMEOVER){
			mainFSM.commonSoundManager.startSound("finish");
		}
		if(_state == STATE_MENU_HELP){
			helpYOffset = 0;
		}
	}
	
	/**
	 * Switches at once so the next touch event already sees the new state without waiting for
	 * stateUpdate. Unlike stateUpdate it keeps lastState and count, plays no sound, clears
	 * pointingTower and ends with the Back button disabled.
	 */
	public void setStateImmediately(byte _state){
		state = _state;
		
		switch(state){
		case STATE_NORMAL:
			break;
			
		default:
			btnBack.avaliable = true;
			break;
		}
		
		pointingTower = null;
		btnBack.avaliable = false;
	}
	
	/**
	 * Applies a pending request. For example, going from STATE_MENU_MAIN to STATE_NORMAL clears
	 * pointingTower, disables Back, plays the window close sound for the menu that was left and
	 * resets count to 0.
	 */
	public void stateUpdate(){		
		if(nextState >= 0){
			lastState = state;
			state = nextState;
			nextState = -1;
			
			switch(state){
			case STATE_NORMAL:
				pointingTower = null;
				btnBack.avaliable = false;
				break;
				
			// Every menu state enables Back and plays the opening sound.
			case STATE_MENU_MAIN:
			case STATE_MENU_HELP:
			case STATE_MENU_OPTIONS:
			case STATE_MENU_EXIT:
			case STATE_MENU_RESTART:
				mainFSM.commonSoundManager.startSound("windowOpen");
				btnBack.avaliable = true;
				break;
				
			// Entering the guide always starts on its first page.
			case STATE_GUIDE:
				guideIndex = 0;
				break;
				
			default:
				btnBack.avaliable = true;
				break;
			}
			
			// Closing sound depends on the state being left, so menu-to-menu moves play both
			// sounds.
			switch(lastState){
			case STATE_MENU_MAIN:
			case STATE_MENU_HELP:
			case STATE_MENU_OPTIONS:
			case STATE_MENU_EXIT:
			case STATE_MENU_RESTART:
				mainFSM.commonSoundManager.startSound("windowClose");
				break;
			}
			
			// Restarts count so frame-timed behaviour in the new state starts from zero.
			count = 0;
		}	
	}
	
	/**
	 * Builds the sound and music buttons from images that must already be loaded, then empties or
	 * creates the loading text list that loading fills.
	 */
	public void createRes()
	{	
		btnSound = Button.create(imgTextSound);
		btnMusic = Button.create(imgTextMusic);	
		btnSoundOpenClose = Button.create();
		btnMusicOpenClose = Button.create();
		
		if(mainFSM.loadingInfo != null){
			mainFSM.loadingInfo.clear();
		}else{
			mainFSM.loadingInfo = new ArrayList<String>();
		}
	}
	
	/**
	 * Empties every object list and stops music. The lists are created in loading step 1, so this
	 * needs loading to have passed that step.
	 */
	public void releaseRes()
	{
		ySortContainer.clear();
		
		projectileContainer.clear();
		effectContainer.clear();
		towerContainer.clear();
		enemyContainer.clear();
		laserContainer.clear();

		btnSound = null;
		btnMusic = null;	
		btnSoundOpenClose = null;
		btnMusicOpenClose = null;
		
		mainFSM.commonSoundManager.pauseMusic();
		mainFSM.commonSoundManager.releaseMusic();
	}
	
	/**
	 * Guards come in a fixed order: nuke running, loading, then a running script, which takes the
	 * press instead of the game.
	 */
	public void pointPressed(int _pointX, int _pointY){
		if(isNukeEx){
			return;
		}
		if(state == STATE_LOADING){
			return;
		}
		if(this.scriptProcessor.isRunning()){
			this.scriptProcessor.pointPressed(_pointX, _pointY);
			return;
		}
		// Records the press and starts the build preview at the touch point.
		pressedTime = count;
		pressedX = _pointX;
		pressedY = _pointY;
		pointMovingX = _pointX;
		pointMovingY = _pointY;
		
		// Viewport at press is the base that dragMap offsets from.
		vpsX = map.getViewPortX();
		vpsY = map.getViewPortY();
		
		switch(state){
		case STATE_NORMAL:
			if(btnMenu.pressDetected(_pointX, _pointY)){
				setState(GameLogic.STATE_MENU_MAIN);
			}
			
			// A tower button whose slot holds a kind at or above Tower.NUM_OF_KINDS is ignored. A
			// hit enters STATE_BUILD at once so pointMoved and pointReleased handle the rest of
			// this touch as a build.
			for(int i=0;i<btnChoosedTowers.length;i++){	
				if(btnChoosedTowers[i] != null){
					if(btnChoosedTowers[i].pressDetected(_pointX, _pointY)){	
						if(choosedTowers[i] < Tower.NUM_OF_KINDS){
							kindOfTowerToBuild = choosedTowers[i];
							
							infoOfTowerToBuild = Tower.getInformation(kindOfTowerToBuild);
							rollingStringCount = 0;
							
							// 创建建造的精灵
							sxTowerToBuild = new SpriteX(sdTowers[choosedTowers[i]]);
							
							setStateImmediately(STATE_BUILD);
							
							Button	__currentPressedButton = btnChoosedTowers[i];
							indexOfButtonChoosedTowerPressed = i;
							// Edges count as inside, so a press on the button always starts with
							// isPointInButton true.
							isPointInButton = (pointMovingX >= __currentPressedButton.x) && (pointMovingX <= __currentPressedButton.x+__currentPressedButton.width) &&
							(pointMovingY >= __currentPressedButton.y) && (pointMovingY <= __currentPressedButton.y+__currentPressedButton.height);
						}
					}
				}
			}
			// Only registers the press; pointReleased triggers the payment for the clear-screen
			// action.
			btnClearScreenAndFullHp.pressDetected(_pointX, _pointY);
			break;
			
		case STATE_UPGRADE_SELL:
			btnBack.pressDetected(_pointX, _pointY);
			
			if(pointingTower != null){
				// Upgrade only answers below level 3, matching paint, which shows the no-upgrade
				// image from level 3.
				if(pointingTower.level < 3){
					btnUpgrade.pressDetected(_pointX, _pointY);
				}
				btnSell.pressDetected(_pointX, _pointY);
				
				btnInfo.pressDetected(_pointX, _pointY);
			}
			break;
			
		case STATE_BUILD:
			break;
			
		case STATE_BUY_POPULATION:
			break;
			
		case STATE_MENU_MAIN:
			btnBack.pressDetected(_pointX, _pointY);
			btnContinue.pressDetected(_pointX, _pointY);
			btnRestart.pressDetected(_pointX, _pointY);
			btnOptions.pressDetected(_pointX, _pointY);
			btnHelp.pressDetected(_pointX, _pointY);
			btnBackToMain.pressDetected(_pointX, _pointY);
			
			break;
			
		case STATE_MENU_HELP:
			btnBack.pressDetected(_pointX, _pointY);
			lastHelpYOffset = helpYOffset;
			break;
			
		case STATE_MENU_OPTIONS:
			btnBack.pressDetected(_pointX, _pointY);
			btnSound.pressDetected(_pointX, _pointY);
			btnMusic.pressDetected(_pointX, _pointY);
			btnSoundOpenClose.pressDetected(_pointX, _pointY);
			btnMusicOpenClose.pressDetected(_pointX, _pointY);
			break;
			
		case STATE_MENU_EXIT:
			btnBack.pressDetected(_pointX, _pointY);
			btnYes.pressDetected(_pointX, _pointY);
			btnNo.pressDetected(_pointX, _pointY);
			break;
			
		case STATE_MENU_RESTART:
			btnBack.pressDetected(_pointX, _pointY);
			btnYes.pressDetected(_pointX, _pointY);
			btnNo.pressDetected(_pointX, _pointY);
			break;
			
		// Actions on this screen run on press. Stage 7 is treated as the last campaign stage:
		// restart is refused there, and Next Stage moves to the final screen, unlocks challenge
		// mode and sets the stage back to 0.
		case STATE_MISSIONCOMPLETE:
			if(isChallengeMode){
				if(btnBackToMainSmall.pressDetected(_pointX, _pointY))
				{
					mainFSM.setStateAndFadeOn(MainFSM.STATE_MAIN_MENU);
					mainFSM.playerInfo.updateAndSaveScore();
				}
				
				if(btnRestartSmall.pressDetected(_pointX, _pointY))
				{
					if(mainFSM.playerInfo.currentStage >= 7) return;
					mainFSM.playerInfo.updateAndSaveScore();
					mainFSM.setStateAndFadeOn(MainFSM.STATE_CHOOSE_TOWER);
				}
			}else{
				// Leaving the campaign keeps the battle's money as currentBattleModeMoney, which
				// loading adds to the starting money next time.
				if(btnBackToMainSmall.pressDetected(_pointX, _pointY))
				{
					mainFSM.playerInfo.currentBattleModeMoney = userMoney;
					mainFSM.playerInfo.saveData(PlayerInfo.RMS_DATA_LEVEL_AND_STAGE);
					mainFSM.playerInfo.updateAndSaveScore();
					mainFSM.setStateAndFadeOn(MainFSM.STATE_MAIN_MENU);
				}
				if(btnRestartSmall.pressDetected(_pointX, _pointY) && mainFSM.playerInfo.currentStage < 7){
					mainFSM.playerInfo.saveData(PlayerInfo.RMS_DATA_LEVEL_AND_STAGE);
					mainFSM.playerInfo.updateAndSaveScore();
					mainFSM.setStateAndFadeOn(MainFSM.STATE_CHOOSE_TOWER);
				}
				if(btnNextStage.pressDetected(_pointX, _pointY))
				{
					// At stage 0 an unpaid game pays first and returns before anything is saved,
					// so the press has to be repeated after paying.
					if(mainFSM.playerInfo.currentStage == 0 && !mainFSM.playerInfo.isPaiedStage){
						mainFSM.payStage();
						return;
					}
					
					if(mainFSM.playerInfo.currentStage < 7){
						mainFSM.playerInfo.currentStage++;
						mainFSM.playerInfo.currentBattleModeMoney = userMoney;
						mainFSM.playerInfo.saveData(PlayerInfo.RMS_DATA_LEVEL_AND_STAGE);
						mainFSM.playerInfo.saveData(PlayerInfo.RMS_DATA_SCORE);
						mainFSM.playerInfo.updateAndSaveScore();
						mainFSM.setStateAndFadeOn(MainFSM.STATE_STAGEMAP);
					}else{
						mainFSM.setStateAndFadeOn(MainFSM.STATE_FINAL);
						mainFSM.playerInfo.isChallengeModeOpen = true;
						mainFSM.playerInfo.currentStage = 0;
						mainFSM.playerInfo.saveData(PlayerInfo.RMS_DATA_LEVEL_AND_STAGE);
						mainFSM.playerInfo.saveData(PlayerInfo.RMS_DATA_SCORE);
						mainFSM.playerInfo.updateAndSaveScore();
					}
				}
			}
			break;
			
		case STATE_GAMEOVER:
			{
				if(btnBackToMainSmall.pressDetected(_pointX, _pointY))
				{
					mainFSM.setStateAndFadeOn(MainFSM.STATE_MAIN_MENU);
					mainFSM.playerInfo.updateAndSaveScore();
				}
				
				// Restart is refused at stage 7 or above outside challenge mode; in challenge mode
				// it always returns to tower choice.
				if(btnRestartSmall.pressDetected(_pointX, _pointY)){
					if(mainFSM.playerInfo.currentStage >= 7 && !isChallengeMode) return;
					mainFSM.playerInfo.updateAndSaveScore();
					mainFSM.setStateAndFadeOn(MainFSM.STATE_CHOOSE_TOWER);
				}
			}
			break;
			
		case STATE_CHALLENGEMODE_INFO:
			if(btnStartBattle.pressDetected(_pointX, _pointY))
			{
				setState(GameLogic.STATE_NORMAL);
			}
			break;
			
		// Next button is a fixed hit box at (350, 215) of 55 by 50 pixels. Pages 0 and 1 advance;
		// a press on page 2 starts play, so three presses finish the guide.
		case STATE_GUIDE:
			int __btnNextX = 350;
			int __btnNextY = 215;
			int __btnNextSizeX = 55;
			int __btnNextSizeY = 50;
			if(Util.isPointInclusionRect(_pointX, _pointY, __btnNextX, __btnNextY, __btnNextSizeX, __btnNextSizeY))
			{
				if(guideIndex < 2){
					guideIndex++;
				}else{
					setState(GameLogic.STATE_NORMAL);
				}
			}
			break;
			
		// A press anywhere outside the OK button cancels the pending build.
		case STATE_SURE_TO_BUILD:
			if(!btnBuildOk.pressDetected(_pointX, _pointY))
			{
				setState(GameLogic.STATE_NORMAL);
			}
			break;
		}
	}
	
	public void pointReleased(int _pointX, int _pointY){
		if(isNukeEx){
			return;
		}
		if(state == STATE_LOADING){
			return;
		}
		if(this.scriptProcessor.isRunning()){
			this.scriptProcessor.pointReleased(_pointX, _pointY);
			return;
		}
		releasedTime = count;
		releasedX = _pointX;
		releasedY = _pointY;

		// -1 marks that no drag is in progress.
		vpsX = -1;
		vpsY = -1;
		
		// Map cell under the release point, e.g. viewport x 64 and touch x 100 give (164) / 32 =
		// column 5.
		int __cellCol = (map.getViewPortX() + _pointX) / CELL_SIZE;
		int __cellRow = (map.getViewPortY() + _pointY) / CELL_SIZE;
		
		switch(state){
		case STATE_NORMAL:
			// Every tower button gets its release so none stays drawn pressed.
			int i=0; Tower __temp;
			for(i=0;i<btnChoosedTowers.length;i++)
			{
				if(btnChoosedTowers[i] != null)
				{
					btnChoosedTowers[i].releaseDetected();
				}
			}
			
			// Tapping a cell marked OCCUPIED opens the panel for a ready tower on that cell. The
			// return skips the clear-screen release check for this touch.
			if(isCellOccupied(__cellCol,__cellRow)){
				for(i=0;i<towerContainer.size();i++)
				{
					__temp = towerContainer.get(i);
					if(__temp.state != Tower.STATE_READY){
						continue;
					}
					if(__temp.locationX / CELL_SIZE == __cellCol && __temp.locationY / CELL_SIZE == __cellRow)
					{
						pointingTower = __temp;
						mainFSM.commonSoundManager.startSound("buttonClick");
						setState(GameLogic.STATE_UPGRADE_SELL);
						return;
					}
				}
			}
			
			if(btnClearScreenAndFullHp.releaseDetected()){
				mainFSM.payClearScreenAndFullHp();
			}
			break;
			
		// The tower is placed one row above the finger so the finger does not cover it, e.g.
		// release at y 100 with viewport y 0 gives row 3 and a tower on row 2. Outside the map,
		// still over the button, on non-land or on an occupied cell, the build is cancelled.
		case STATE_BUILD:			
			for(i=0;i<btnChoosedTowers.length;i++)
			{
				if(btnChoosedTowers[i] != null)
					btnChoosedTowers[i].releaseDetected();
			}
			
			if(__cellCol >= 0 && __cellRow - 1 >= 0 && __cellCol < map.getMapColNumber() && __cellRow - 1 < map.getMapRowNumber()){
				if(!isPointInButton){
					if(isCellOnLand(__cellCol, __cellRow-1) && !isCellOccupied(__cellCol,__cellRow-1) && 
							__cellCol >= 0 && __cellCol < map.getMapColNumber() && __cellRow - 1 >= 0 && __cellRow - 1 < map.getMapRowNumber()){
						
						// Stores the unshifted row; the confirm step and paint both subtract one
						// again.
						setStateImmediately(GameLogic.STATE_SURE_TO_BUILD);
						cellColToBuild = __cellCol; //用于存放数据
						cellRowToBuild = __cellRow; 
					}else{
						setState(GameLogic.STATE_NORMAL);
					}
				}else{
					setState(GameLogic.STATE_NORMAL);
				}
			}else{
				setState(GameLogic.STATE_NORMAL);
			}
			break;
			
		case STATE_SURE_TO_BUILD:
			if(btnBuildOk.releaseDetected()){
				// buildTower still checks money and population, so a confirmed build can fail with
				// a message.
				buildTower(Tower.create(this, kindOfTowerToBuild, cellColToBuild, cellRowToBuild - 1));
				setState(GameLogic.STATE_NORMAL);
			}
			break;
			
		case STATE_UPGRADE_SELL:
			if(pointingTower != null){
				// Upgrade cost is PRICE_UPGRADE[level][kind]. Money is taken at once and the tower
				// enters STATE_UPGRADING; without enough money only a message is queued.
				if(pointingTower.level < 3 && btnUpgrade.releaseDetected())
				{
					int __priceUpgrade = Tower.PRICE_UPGRADE[pointingTower.level][pointingTower.kindOfTower];
					if(__priceUpgrade <= userMoney){
						pointingTower.setState(Tower.STATE_UPGRADING);
						userMoney -= __priceUpgrade;
					}else{
						mainFSM.infoQueue.enqueue("金钱不足");
					}
					
					setState(GameLogic.STATE_NORMAL);
				}else if(btnSell.releaseDetected()){
					
					// Removing the tower frees its cell. The refund, population return and effects
					// still read pointingTower's level, kind and centre after removal.
					destoryTower(pointingTower);
					userMoney += Tower.PRICE_SELL[pointingTower.level][pointingTower.kindOfTower];
					userPop -= Tower.POPULATION[pointingTower.kindOfTower];
					effectContainer.add(new Effect(this, Effect.SELL, pointingTower.centerX, pointingTower.centerY));
					effectContainer.add(Effect.createMoneyEffect(this, pointingTower.centerX, pointingTower.centerY,
							Tower.PRICE_SELL[pointingTower.level][pointingTower.kindOfTower]));
					setState(GameLogic.STATE_NORMAL);
					
				}else if(btnInfo.releaseDetected()){
					mainFSM.infoQueue.enqueue(Tower.getInformation(pointingTower.kindOfTower)); 
					setState(GameLogic.STATE_NORMAL);
				}else{
					setState(GameLogic.STATE_NORMAL);
				}
			}else{
				setState(GameLogic.STATE_NORMAL);
			}
			break;
			
		case STATE_BUY_POPULATION:
			break;
			
		// Every button's release is checked, and with several matches the last setState wins.
		case STATE_MENU_MAIN:
			if(btnBack.releaseDetected()){
				setState(GameLogic.STATE_NORMAL);
			}
			if(btnContinue.releaseDetected()){
				setState(GameLogic.STATE_NORMAL);
			}
			if(btnRestart.releaseDetected()){
				setState(GameLogic.STATE_MENU_RESTART);
			}
			if(btnHelp.releaseDetected()){
				setState(GameLogic.STATE_MENU_HELP);
			}
			if(btnOptions.releaseDetected()){
				setState(GameLogic.STATE_MENU_OPTIONS);
			}
			if(btnBackToMain.releaseDetected()){
				setState(GameLogic.STATE_MENU_EXIT);
			}				
			break;
			
		case STATE_MENU_HELP:
			if(btnBack.releaseDetected()){
				setState(GameLogic.STATE_MENU_MAIN);
			}
			// The help scroll base is captured again on the next press.
			lastHelpYOffset = 0;	
			break;
			
		case STATE_MENU_OPTIONS:
			if(btnBack.releaseDetected()){
				setState(GameLogic.STATE_MENU_MAIN);
			}	
			
			// Either the label or the switch toggles sound; the same holds for music below.
			if(btnSound.releaseDetected() || btnSoundOpenClose.releaseDetected()){
				if(mainFSM.commonSoundManager.isSoundOn)
				{
					mainFSM.commonSoundManager.soundOff();
				}
				else
				{
					mainFSM.commonSoundManager.soundOn();
				}
			}
			
			if(btnMusic.releaseDetected() || btnMusicOpenClose.releaseDetected()){
				if(mainFSM.commonSoundManager.isMusicOn)
				{
					mainFSM.commonSoundManager.musicOff();
				}
				else
				{
					mainFSM.commonSoundManager.musicOn();
				}
			}
			break;
			
		// The break after each match lets only one of Back, Yes and No act.
		case STATE_MENU_EXIT:
			if(btnBack.releaseDetected()){
				setState(GameLogic.STATE_MENU_MAIN);
				break;
			}
			
			if(btnYes.releaseDetected()){
				mainFSM.setStateAndFadeOn(MainFSM.STATE_MAIN_MENU);
				mainFSM.commonSoundManager.pauseMusic();
				break;
			}
			
			if(btnNo.releaseDetected()){
				setState(GameLogic.STATE_NORMAL);
				break;
			}
			break;
			
		case STATE_MENU_RESTART:
			if(btnBack.releaseDetected()){
				setState(GameLogic.STATE_NORMAL);
				break;
			}
			
			if(btnYes.releaseDetected()){
				mainFSM.setStateAndFadeOn(MainFSM.STATE_CHOOSE_TOWER);
				break;
			}
			
			if(btnNo.releaseDetected()){
				setState(GameLogic.STATE_NORMAL);
				break;
			}
			
			break;
			
		// Choices here were acted on at press; releases only reset the button images.
		case STATE_MISSIONCOMPLETE:
			btnBackToMainSmall.releaseDetected();
			btnRestartSmall.releaseDetected();
			btnNextStage.releaseDetected();
			break;
			
		case STATE_CHALLENGEMODE_INFO:	

			break;
			
		case STATE_GUIDE:

			break;
			
		case STATE_GAMEOVER:
			btnBackToMainSmall.releaseDetected();
			btnRestartSmall.releaseDetected();
			break;
		}
	}
	
	/**
	 * Unlike press and release, moves are also ignored while info messages are queued.
	 */
	public void pointMoved(int _pointX, int _pointY, int _pointStartX, int _pointStartY){
		if(isNukeEx){
			return;
		}
		if(state == STATE_LOADING){
			return;
		}
		if(this.scriptProcessor.isRunning()){
			this.scriptProcessor.pointMoved(_pointX, _pointY);
			return;
		}
		
		if (!mainFSM.infoQueue.isEmpty()) {
			return;
		}

		switch(state){
		case STATE_BUILD:
			pointMovingX = _pointX;
			pointMovingY = _pointY;
			// Uses the button recorded at press; edges count as inside, so leaving by one pixel
			// turns the flag off.
			Button __currentPressedButton = btnChoosedTowers[indexOfButtonChoosedTowerPressed];
			isPointInButton = (pointMovingX < __currentPressedButton.x) || (pointMovingX > __currentPressedButton.x+__currentPressedButton.width) ||
			(pointMovingY < __currentPressedButton.y) || (pointMovingY> __currentPressedButton.y+__currentPressedButton.height) ? false : true;
			break;
			
		case STATE_MENU_HELP:
			// Dragging up raises the offset, e.g. a 30-pixel upward move from a base of 10 gives
			// 40.
			helpYOffset = lastHelpYOffset + (_pointStartY - _pointY);
			break;
			
		case STATE_NORMAL:
			dragMap(_pointX, _pointY, _pointStartX, _pointStartY);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Moves the viewport opposite to the finger from the position saved at press, e.g. vpsX 100,
	 * start x 300, now 250 gives 150. The result is clamped between 0 and map size minus viewport
	 * size on each axis.
	 */
	public void dragMap(int _pointX, int _pointY, int _pointStartX, int _pointStartY)
	{
		int __newViewPortX = vpsX + (_pointStartX - _pointX);
		int __newViewPortY = vpsY + (_pointStartY - _pointY);
		
		if(__newViewPortX < 0){
			__newViewPortX = 0;
		}else if(__newViewPortX + map.getViewPortWidth() > map.getMapWidth()){
			__newViewPortX = map.getMapWidth() - map.getViewPortWidth();
		}
		if(__newViewPortY < 0){
			__newViewPortY = 0;
		}else if(__newViewPortY + map.getViewPortHeight() > map.getMapHeight()){
			__newViewPortY = map.getMapHeight() - map.getViewPortHeight();
		}
		
		map.setViewPortLocation(__newViewPortX, __newViewPortY);
	}
	
	/**
	 * Only STATE_NORMAL advances the world, so menus, dialogs and end screens freeze play. Loading
	 * runs even while scripts or messages would block it.
	 */
	public void logic(){
		if(state == STATE_LOADING){
			logicLoading();
			return;
		}
		if(this.scriptProcessor.isRunning()){
			this.scriptProcessor.logicUpdate();
			return;
		}
		
		if (!mainFSM.infoQueue.isEmpty()) {
			return;
		}
		
		switch(state){
		case STATE_NORMAL:
			logicNormal();
			break;
		}
	}

	/**
	 * Updates towers, enemies, projectiles, effects and lasers in that order, each by index with
	 * size read every pass, so items added during a pass are updated in the same frame.
	 */
	public void logicNormal(){
		int __i;
		for(__i=0;__i<towerContainer.size();__i++)
		{
			towerContainer.get(__i).logic();
		}
		for(__i=0;__i<enemyContainer.size();__i++)
		{
			enemyContainer.get(__i).logic();
		}
		for(__i=0;__i<projectileContainer.size();__i++)
		{
			projectileContainer.get(__i).logic();
		}
		for(__i=0;__i<effectContainer.size();__i++)
		{
			effectContainer.get(__i).logic();
		}
		for(__i=0;__i<laserContainer.size();__i++)
		{
			laserContainer.get(__i).logic();
		}
		
		teleporter.logic();
		// Waits for the effect list to empty after the last wave so reward effects finish before
		// the end screen.
		if(teleporter.isOver && effectContainer.isEmpty()){
			setState(STATE_MISSIONCOMPLETE);
		}
		
		// Checked after mission complete, so when both hold in one frame the game over request
		// overwrites it.
		if(userHp <= 0){
			setState(STATE_GAMEOVER);
		}
		
		//升级判断
		if(mainFSM.playerInfo.getUserLevel() > lastLevel){
			lastLevel = mainFSM.playerInfo.getUserLevel();
			
			if(lastLevel - 1 < Properties.LEVEL_UPDATE_WORDS.length){
				mainFSM.infoQueue.enqueue(Properties.LEVEL_UPDATE_WORDS[lastLevel - 1]);
			}
			
			imgRank.dispose();
			imgRank= Util.loadImage("res/drawable/game_rank" + mainFSM.playerInfo.getUserLevel() + ".png");
		}
		
		// count rises only on frames that reach this point, so script, message or menu frames do
		// not advance it.
		count ++;
	}
	
	/**
	 * Spreads loading over frames, one step per count from 0 to 9 so the loading text can be drawn
	 * between steps; counts 4 and 7 do nothing. At count 10 and later it requests the first play
	 * state and places preset towers.
	 */
	public void logicLoading(){
		if(count < 10){
			switch(count){
			case 0:
				// Frees the main menu background before the game data is loaded.
				if(mainFSM.mainMenu.imgBackGround != null)
				{
					mainFSM.mainMenu.imgBackGround.dispose();
					mainFSM.mainMenu.imgBackGround = null;
				}
				System.gc();
				mainFSM.loadingInfo.add("正在读取游戏数据");
				break;
				
			case 1:
				// Challenge mode always starts from the base money; the campaign adds money
				// carried from the last stage.
				userHp = Properties.MAX_USER_HP;
				if(isChallengeMode){
					userMoney = Properties.INIT_USER_MONEY;
				}else{
					userMoney = mainFSM.playerInfo.currentBattleModeMoney + Properties.INIT_USER_MONEY;
				}
				userPop = 0;
				
				Enemy.loadData("res/raw/datas_enemy.dat");

				//设置基础数据
				waveData = XmlData.loadData("res/raw/datas_wavestage0.dat");
				WAVE_HP = waveData.getIntDataArray(DatasDefWaves.COL_INT_HP);
				WAVE_DEFENCE = waveData.getIntDataArray(DatasDefWaves.COL_INT_DEFENCE);
				WAVE_SPEED = waveData.getIntDataArray(DatasDefWaves.COL_INT_SPEED);
				WAVE_MONEY_REWARD= waveData.getIntDataArray(DatasDefWaves.COL_INT_MONEY_REWARD);
				WAVE_SCORE_REWARD= waveData.getIntDataArray(DatasDefWaves.COL_INT_SCORE_REWARD);
				WAVE_NUM_OF_ENEMIES = waveData.getIntDataArray(DatasDefWaves.COL_INT_NUM_OF_ENEMIES);
				
				// Containers and the info queue are created here, so every method that touches
				// them needs loading to have passed this step.
				ySortContainer = new YSortArrayList();
				projectileContainer = new ArrayList<Projectile>();
				effectContainer = new ArrayList<Effect>();
				towerContainer = new ArrayList<Tower>();
				enemyContainer = new ArrayList<Enemy>();
				laserContainer = new ArrayList<Laser>();
				
				// Info queue holds up to 5 messages.
				mainFSM.infoQueue = new CommonQueue<String>(5);
				break;
				
			case 2:
				mainFSM.loadingInfo.add("正在加载地图");
				break;
				
			case 3:
				// Stage number maps to a place index that picks the map file and its image;
				// challenge mode uses its own fixed map.
				int __currentPlace = StaticTables.STAGE_MAP_RELATION[mainFSM.playerInfo.currentStage];
				
				String __mapPath;
				String __mapImagePath;
				if(isChallengeMode){
					__mapPath = "res/raw/map_challengemode.sce";
					__mapImagePath = "res/drawable/mapimage2.png";
				}else{
					__mapPath = "res/raw/map"+__currentPlace+".sce";
					__mapImagePath = "res/drawable/mapimage"+Properties.MAP_IMAGE[__currentPlace]+".png";
				}
				
				map = Map.createMap(
						__mapPath, 
						__mapImagePath, 
						WIDTH_GAME, 
						HEIGHT_GAME);
				
				// Created after the map is set, on this same logic object.
				teleporter = Teleporter.create(this);
				break;
				
			case 5:
				mainFSM.loadingInfo.add("正在初始化玩家信息");
				break;
				
			case 6:
				// Seeding lastLevel with the current level means no level-up message appears at
				// battle start.
				lastLevel = mainFSM.playerInfo.getUserLevel();
				if(imgRank != null){
					imgRank.dispose();
				}
				imgRank= Util.loadImage("res/drawable/game_rank" + mainFSM.playerInfo.getUserLevel() + ".png");
				break;
				
			case 8:
				mainFSM.loadingInfo.add("正在初始化脚本");
				break;
				
			case 9:
				// The GAME_START script starts at once; while it runs it takes over input, logic
				// and paint overlay.
				scriptProcessor = new ScriptProcessor(this);
				script_GameStart = Script.createScript("res/raw/script.uas", "GAME_START");
				scriptProcessor.setScript(script_GameStart);	
				scriptProcessor.start();
				
				//创建建塔按钮
				btnChoosedTowers = new Button[choosedTowers.length];
				for(int i=0;i<btnChoosedTowers.length;i++){
					if(choosedTowers[i] >= 0 && choosedTowers[i] < Tower.NUM_OF_KINDS){
						btnChoosedTowers[i] = Button.create( 
								imgButtonTowerUps[choosedTowers[i]], 
								imgButtonTowerDowns[choosedTowers[i]],
								(478 - i * 39), 2, 24);
					}
				}
				
				mainFSM.commonSoundManager.createMusic(R.raw.sound_backgroundmusic, true);
				mainFSM.commonSoundManager.startMusic(true);
				
				mainFSM.loadingInfo.add("OK");
				break;
			}
		}else{
			// Challenge mode shows its info screen first, stage 0 shows the guide, other stages
			// start play directly.
			if(isChallengeMode){
				setState(STATE_CHALLENGEMODE_INFO);
			}else{
				if(mainFSM.playerInfo.currentStage == 0){
					setState(STATE_GUIDE);
				}else{
					setState(STATE_NORMAL);
				}
			}
			
			// 地图事件值 20 起表示预置的塔
			for(int i=0;i<map.getMapColNumber();i++){
				for(int j=0;j<map.getMapRowNumber();j++){
					int __eventValue = map.getEventValue(i, j);
					
					if(__eventValue >= 20 &&
							__eventValue < 20 + Tower.NUM_OF_KINDS){
						
						// For example event value 22 builds a free tower of kind 2 on cell (i, j);
						// buildTowerFree then overwrites the event value with OCCUPIED.
						buildTowerFree(Tower.create(this, (byte)(__eventValue - 20), i, j));
					}
				}
			}
		}
		
		count ++;
	}
	
	/**
	 * Draw order: map, teleporter, depth-sorted towers and enemies, projectiles, lasers, effects,
	 * state overlays, status bars, minimap, tower buttons, nuke, menus, warning banner, then the
	 * script on top.
	 */
	public void paint(LGraphics _g){
		if(state == STATE_LOADING){
			drawLoading(_g);
			return;
		}
		
		map.paint(_g);
		teleporter.paint(_g);
		ySortContainer.paintAndSort(_g);
		
		int __i;
		for(__i=0;__i<projectileContainer.size();__i++)
		{
			projectileContainer.get(__i).paint(_g);
		}
		for(__i=0;__i<laserContainer.size();__i++)
		{
			laserContainer.get(__i).paint(_g);
		}
		for(__i=0;__i<effectContainer.size();__i++)
		{
			effectContainer.get(__i).paint(_g);
		}
		
		int __cellCol;
		int __cellRow;
		int __screenX;
		int __screenY;
		
		switch(state){
		case STATE_NORMAL:
			// Time left is WAVE_COOLDOWN minus teleporter.count, shown as two digits with a point,
			// e.g. 37 becomes "3.7". From count 80 the text switches colour.
			if(teleporter.state == Teleporter.STATE_COOLDOWN && teleporter.count > 50 && teleporter.count < 80){
				Render.drawStringEffectStroke(_g, "下一波敌人将在" + (Properties.WAVE_COOLDOWN - teleporter.count)/ 10 + "." + (Properties.WAVE_COOLDOWN - teleporter.count) % 10 + "秒后到达", CENTER_X, CENTER_Y, 16777215, 0, 3);
			}else if(teleporter.state == Teleporter.STATE_COOLDOWN && teleporter.count >= 80){
				Render.drawStringEffectStroke(_g, "下一波敌人将在" + (Properties.WAVE_COOLDOWN - teleporter.count)/ 10 + "." + (Properties.WAVE_COOLDOWN - teleporter.count) % 10 + "秒后到达", CENTER_X, CENTER_Y, 16711680, 0, 3);
			}
			
			// For air waves the warning flashes between two colours, count % 5 below 3 using the
			// first, in the first 50 cooldown frames.
			if(teleporter.isNextWaveInAir()){
				if(teleporter.state == Teleporter.STATE_COOLDOWN && teleporter.count > 10 && teleporter.count < 50 && teleporter.count % 5 < 3){
					Render.drawStringEffectStroke(_g, "下一波敌人是空中单位", CENTER_X, CENTER_Y, 16711680, 0, 3);
				}else if(teleporter.state == Teleporter.STATE_COOLDOWN && teleporter.count < 50 && teleporter.count % 5 >= 3){
					Render.drawStringEffectStroke(_g, "下一波敌人是空中单位", CENTER_X, CENTER_Y, 16777215, 0, 3);
				}
			}
			
			break;
			
		case STATE_BUILD:
			//格子可建设显示			
			for(__i=0;__i<map.getMapColNumber();__i++){
				for(int j=0;j<map.getMapRowNumber();j++){
					if(isCellOnLand(__i, j) && !isCellOccupied(__i,j)){
						__screenX = __i * CELL_SIZE - map.getViewPortX();
						__screenY = j * CELL_SIZE - map.getViewPortY();
						
						if(__screenX > -CELL_SIZE && __screenX < WIDTH_GAME + CELL_SIZE &&
								__screenY > -CELL_SIZE && __screenY < HEIGHT_GAME + CELL_SIZE){
							__screenX += 2;
							Render.drawRect(_g, 
									__screenX, __screenY + 2, 
									CELL_SIZE - 4, CELL_SIZE - 4, 
									65280);
						}			
					}
				}
			}
			
			if(sxTowerToBuild != null){	
				// The CELL_SIZE here is the same one-cell upward shift used for the preview cell below.
				if(pointMovingX > 0 && pointMovingX < WIDTH_GAME && pointMovingY - CELL_SIZE > 0 && pointMovingY - CELL_SIZE < HEIGHT_GAME){
					// Example: finger y 100 with viewport y 0 gives row 100 / 32 - 1 = 2, the same
					// cell pointReleased would pick.
					__cellCol = (pointMovingX + map.getViewPortX()) / CELL_SIZE;
					__cellRow = (pointMovingY + map.getViewPortY()) / CELL_SIZE - 1;
					
					__screenX = __cellCol * CELL_SIZE - map.getViewPortX();
					__screenY = __cellRow * CELL_SIZE - map.getViewPortY();
					
					int __screenCenterX = __screenX+CELL_SIZE/2;
					int __screenCenterY = __screenY+CELL_SIZE/2;
					
					// Preview pose follows the tower's logic type, set only when it differs to
					// avoid restarting the animation.
					switch(Tower.LOGIC_TYPE[kindOfTowerToBuild]){
					case Tower.TYPE_SHOOTER:
					case Tower.TYPE_THROWER:
					case Tower.TYPE_LASER:
						if(sxTowerToBuild.getAction() != Tower.STAY_LEFT){
							sxTowerToBuild.setAction(Tower.STAY_LEFT);
						}
						break;
						
					case Tower.TYPE_EFFECT_GENERATOR:
						if(sxTowerToBuild.getAction() != Tower.STAY){
							sxTowerToBuild.setAction(Tower.STAY);
						}
						break;
						
					case Tower.TYPE_MONEY_GENERATOR:
						if(sxTowerToBuild.getAction() != Tower.LANCH){
							sxTowerToBuild.setAction(Tower.LANCH);
						}
						break;
					}
					
					// Half-transparent preview drawn 8 pixels up, with its range circle; a cross
					// marks a cell that is not land or is occupied.
					sxTowerToBuild.paintArgb(_g, __screenX, __screenY-8, 0.5f);
					// 绘制投影范围
					Render.drawCircle(_g, __screenCenterX, __screenCenterY, Tower.RANGE[kindOfTowerToBuild], 16777215);			
					
					if(!isCellOnLand(__cellCol,__cellRow) || isCellOccupied(__cellCol,__cellRow)){
						Render.drawLine(_g, __screenX, __screenY-8, __screenX+CELL_SIZE, __screenY+CELL_SIZE-8, 16711680);
						Render.drawLine(_g, __screenX+CELL_SIZE, __screenY-8, __screenX, __screenY+CELL_SIZE-8, 16711680);
					}
				}
			}
			
			//按钮信息
			if(isPointInButton){
				Render.drawArgbFill(_g, 0, 0, 
						170, 
						HEIGHT_GAME, 
						3355443, 0.5f);
				
				if(infoOfTowerToBuild != null){
					StaticFunctions.drawRollingString(_g, infoOfTowerToBuild, 
							5, 75, 165, 180, rollingStringCount++, 16777215);
				}
			}
			break;
			
		case STATE_UPGRADE_SELL:
			// Panel centre is the tower cell's centre on screen; upgrade sits 38 pixels right,
			// sell 38 left and info 38 below.
			int __ptScreenX = pointingTower.locationX - map.getViewPortX() + CELL_SIZE / 2;
			int __ptScreenY = pointingTower.locationY - map.getViewPortY() + CELL_SIZE / 2;
			
			Render.drawImage(_g, imgUsiBackGround, 
					__ptScreenX, 
					__ptScreenY, 
					3);
			
			if(pointingTower.level < 3)
			{
				btnUpgrade.paint(_g, 
						__ptScreenX + 38, 
						__ptScreenY - 18, 
						3);
				Render.drawImageNumber(_g, imgPriceNum, 
						Tower.PRICE_UPGRADE[pointingTower.level][pointingTower.kindOfTower], 
						__ptScreenX + 38, 
						__ptScreenY - 13, 9, 9, 
						1, false, 3);
			}
			else
			{
				Render.drawImage(_g, imgNoUpgrade, 
						__ptScreenX + 38, 
						__ptScreenY - 18, 
						3);
			}
			
			btnSell.paint(_g, 
					__ptScreenX - 38, 
					__ptScreenY - 18, 
					3);
			Render.drawImageNumber(_g, imgPriceNum, Tower.PRICE_SELL[pointingTower.level][pointingTower.kindOfTower], 
					__ptScreenX - 38, 
					__ptScreenY - 13, 9, 9, 
					1, false, 3);
			
			btnInfo.paint(_g, 
					__ptScreenX , 
					__ptScreenY + 38, 
					3);
			
			Render.drawCircle(_g, 
					__ptScreenX, 
					__ptScreenY, 
					Tower.RANGE[pointingTower.kindOfTower], 
					16777215);
			
			break;
			
		case STATE_GAMEOVER:
			Render.drawImage(_g, imgTextFrameGameOver,CENTER_X,CENTER_Y,3);
			
			btnBackToMainSmall.paint(_g, 151, 187, 3);
			btnRestartSmall.paint(_g, 322, 187, 3);
			break;
			
		case STATE_MISSIONCOMPLETE:
			Render.drawImage(_g, imgTextFrameFinish,CENTER_X,CENTER_Y,3);
			if(isChallengeMode) {
				btnBackToMainSmall.paint(_g, 151, 187, 3);
				btnRestartSmall.paint(_g, 322, 187, 3);
			}else{
				btnBackToMainSmall.paint(_g, 134, 187, 3);
				btnRestartSmall.paint(_g, 226, 187, 3);
				btnNextStage.paint(_g, 322, 187, 3);
			}
			break;
			
		// Redraws the confirmed preview one row above cellRowToBuild. The OK button goes below the
		// tower in the upper half of the screen and above it otherwise, e.g. screen y 100 puts it
		// at y 132.
		case STATE_SURE_TO_BUILD:
			if(sxTowerToBuild != null){
				switch(Tower.LOGIC_TYPE[kindOfTowerToBuild]){
				case Tower.TYPE_SHOOTER:
				case Tower.TYPE_THROWER:
				case Tower.TYPE_LASER:
					if(sxTowerToBuild.getAction() != Tower.STAY_LEFT){
						sxTowerToBuild.setAction(Tower.STAY_LEFT);
					}
					break;
					
				case Tower.TYPE_EFFECT_GENERATOR:
					if(sxTowerToBuild.getAction() != Tower.STAY){
						sxTowerToBuild.setAction(Tower.STAY);
					}
					break;
					
				case Tower.TYPE_MONEY_GENERATOR:
					if(sxTowerToBuild.getAction() != Tower.LANCH){
						sxTowerToBuild.setAction(Tower.LANCH);
					}
					break;
				}
				
				__screenX = cellColToBuild * CELL_SIZE - map.getViewPortX();
				__screenY = (cellRowToBuild - 1) * CELL_SIZE  - map.getViewPortY();
				
				int __screenCenterX = __screenX+CELL_SIZE/2;
				int __screenCenterY = __screenY+CELL_SIZE/2;
				
				sxTowerToBuild.paintArgb(_g, __screenX, __screenY-8, 0.5f);
				// 绘制投影范围
				Render.drawCircle(_g, __screenCenterX, __screenCenterY, Tower.RANGE[kindOfTowerToBuild], 16777215);			
				
				if(__screenY < CENTER_Y){
					btnBuildOk.paint(_g, __screenX+CELL_SIZE/2, __screenY + CELL_SIZE, 17);
				}else{
					btnBuildOk.paint(_g, __screenX+CELL_SIZE/2, __screenY - CELL_SIZE, 3);
				}
			}
			break;
		}
		
		//状态栏
		Render.drawImage(_g, imgStatusBarUp, 0, 0, 20);
		Render.drawImage(_g, imgStatusBarDown, 0, HEIGHT_GAME, 36);
		
		// Clamping happens here and writes back to the fields, so the status bar never shows a
		// negative value.
		if(userPop<0) userPop=0;
		if(userMoney<0) userMoney=0;
		
		if(teleporter.currentWave<0) teleporter.currentWave=0;
		if(teleporter.numOfWaves<0) teleporter.numOfWaves=0;
		if(userHp<0) userHp=0;
		if(mainFSM.playerInfo.currentBattleScore<0) mainFSM.playerInfo.currentBattleScore=0;
		if(mainFSM.playerInfo.currentChallengeScore<0) mainFSM.playerInfo.currentChallengeScore=0;
		
		//屏幕上面
		paintTheSmallImageNumber(_g, userPop, 59, 7, 24);
		if(!isChallengeMode){
			paintTheSmallImageNumber(_g, Properties.POP_LEVEL_TABLE[mainFSM.playerInfo.getUserLevel()], 68, 7, 20);
		}else{
			paintTheSmallImageNumber(_g, Properties.POP_CHALLENGEMODE, 68, 7, 20);
		}
		paintTheSmallImageNumber(_g, userMoney, 178, 7, 24);
		
		//屏幕下面
		paintTheSmallImageNumber(_g, teleporter.currentWave, 73, 291, 24);
		paintTheSmallImageNumber(_g, teleporter.numOfWaves, 77, 291, 20);
		paintTheSmallImageNumber(_g, userHp, 132, 305, 24);
		if(isChallengeMode){
			paintTheSmallImageNumber(_g, mainFSM.playerInfo.currentChallengeScore, 266, 305, 24);
		}else{
			paintTheSmallImageNumber(_g, mainFSM.playerInfo.currentBattleScore, 266, 305, 24);
		}
		Render.drawImage(_g, imgRank, 4, 26, 20);
		
		if(state == STATE_NORMAL){
			btnMenu.paint(_g);				
		}
		
		//-------------------------小地图--------------------------------
		int __mapCenterCol = map.getMapColNumber() >> 1;
		int __mapCenterRow = map.getMapRowNumber() >> 1;
		int __mapLeftX = CENTER_X + 194 - __mapCenterCol * 4;
		int __mapTopY = CENTER_Y + 115 - __mapCenterRow * 4;
		
		for(__i=0;__i<map.getMapColNumber();__i++){
			for(int j=0;j<map.getMapRowNumber();j++){
				
				if(!isCellOnLand(__i, j)){
					Render.drawFill(_g, 
							__mapLeftX + __i * 4, 
							__mapTopY + j * 4, 
							4, 
							4, 
							39236);
				}
			}
		}	
		
		// Start and end markers come from teleporter pixel positions converted to cells.
		int __startCol = teleporter.startLocationX / CELL_SIZE;
		int __startRow = teleporter.startLocationY / CELL_SIZE;
		int __endCol = teleporter.endLocationX / CELL_SIZE;
		int __endRow = teleporter.endLocationY / CELL_SIZE;
		
		Render.drawFill(_g, 
				__startCol * 4 + __mapLeftX - 4, 
				__startRow * 4 + __mapTopY - 4,  
				4, 
				4, 
				16711935);
		Render.drawFill(_g, 
				__endCol * 4 + __mapLeftX - 4,
				__endRow * 4 + __mapTopY - 4,  
				4, 
				4, 
				65535);
		
		for(__i=0;__i<towerContainer.size();__i++)
		{
			Tower __temp = towerContainer.get(__i);
			Render.drawFill(_g, 
					__mapLeftX + __temp.cellCol * 4, 
					__mapTopY + __temp.cellRow * 4,  
					4, 
					4, 
					15964160);
		}
		
		// Enemy pixel positions are converted to cells before scaling to the minimap.
		Enemy __tempEnemy;
		for(__i=0;__i<enemyContainer.size();__i++)
		{
			__tempEnemy = enemyContainer.get(__i);
			Render.drawFill(_g, 
					(int)__tempEnemy.locationX / CELL_SIZE * 4 + __mapLeftX - 1, 
					(int)__tempEnemy.locationY / CELL_SIZE * 4 + __mapTopY - 1, 
					4, 
					4, 
					9582116);
		}
		
		Render.drawRect(_g, __mapLeftX + map.getViewPortX() / CELL_SIZE * 4,
				__mapTopY + map.getViewPortY() / CELL_SIZE * 4, 
				45, 
				30, 
				16777215);
		Render.drawRect(_g, __mapLeftX, __mapTopY, 
				map.getMapColNumber() * 4, 
				map.getMapRowNumber() * 4, 
				65280);
		
		// Range circle for the selected tower, radius RANGE / 16.
		if(pointingTower != null){
			Render.drawCircle(_g, pointingTower.cellCol * 4 + __mapLeftX + 1, 
					pointingTower.cellRow * 4 + __mapTopY + 1, 
					Tower.RANGE[pointingTower.kindOfTower] / 16, 
					16711680);
		}
		//-------------------------------------------------------------------
		
		//塔模块
		for(__i=0;__i<btnChoosedTowers.length;__i++){
			if(btnChoosedTowers[__i] != null){
				btnChoosedTowers[__i].paint(_g);
				
				// Unaffordable towers get their pressed image drawn over them; the build price is
				// drawn under each button.
				if(Tower.PRICE_BUILD[choosedTowers[__i]] > userMoney){
					Render.drawImage(_g, btnChoosedTowers[__i].imgButtonDown, btnChoosedTowers[__i].x, btnChoosedTowers[__i].y, 20);
				}
				
				paintTheSmallImageNumber(_g, Tower.PRICE_BUILD[choosedTowers[__i]], btnChoosedTowers[__i].x + 19, btnChoosedTowers[__i].y + 33, 33);
			}
		}
		
		//核弹
		btnClearScreenAndFullHp.paint(_g, 351, 300, 3);
		
		Render.drawImageNumber(_g, imgNTFS, 
				mainFSM.countBommNumber, 
				325, 310,
				imgNTFS.getWidth()/10, imgNTFS.getHeight(), 
				0, false, 20);
		if(count % 30 > 15){
			Render.drawImage(_g, imgClearScreen, 351, 300, 3);
		}
		
		// The nuke advances from paint, one step per drawn frame. nukeCount runs through the intro
		// sequence, then the nuke sequence, then resets. The flash and the enemy wipe are timed
		// against the intro length. pointPressed, pointMoved and pointReleased ignore touches while
		// this runs.
		if(isNukeEx){
			int __nukeFrames = sxNuke.getSequenceFrameNumber();
			int __hereComesTheNukeFrames = sxHereComesTheNuke.getSequenceFrameNumber();
			
			if(nukeCount >= 0 && nukeCount < __hereComesTheNukeFrames){
				sxHereComesTheNuke.paint(_g, CENTER_X, CENTER_Y);
				nukeCount ++;
			}else if(nukeCount >= __hereComesTheNukeFrames && nukeCount < __nukeFrames + __hereComesTheNukeFrames){
				sxNuke.paint(_g, CENTER_X, CENTER_Y);
				nukeCount ++;
			}else {
				nukeCount = 0;
				isNukeEx = false;
				// Puts the nuke sprite back at action 0 for the next use.
				sxNuke.setAction(0);
			}
			
			// Example with 20 intro frames: fade in at counts 26-29 with alpha 0.2 * (n - 25), so 0.2
			// up to 0.8, wipe and hp back to 10 at 30, solid fill at 30-31, then fade out at 32-36
			// with alpha 0.1 * (42 - n), so 1.0 down to 0.6.
			if(nukeCount < __hereComesTheNukeFrames + 10 && nukeCount > __hereComesTheNukeFrames + 5){
				Render.drawArgbFill(_g, 0, 0, 
						WIDTH_GAME, 
						HEIGHT_GAME, 
						16777215, (float)(0.2 * (nukeCount - __hereComesTheNukeFrames - 5)));
			}else if(nukeCount < __hereComesTheNukeFrames + 12 && nukeCount >= __hereComesTheNukeFrames + 10){
				if(nukeCount == __hereComesTheNukeFrames + 10){
					// The loop ends only when each die call takes the enemy out of enemyContainer.
					while(!enemyContainer.isEmpty()){
						enemyContainer.get(0).die();
					}
					userHp = Properties.MAX_USER_HP;
				}
				Render.drawFill(_g, 0, 0, 
						WIDTH_GAME, 
						HEIGHT_GAME, 
						16777215);
			}else if(nukeCount >= __hereComesTheNukeFrames + 12 && nukeCount < __hereComesTheNukeFrames + 17){
				Render.drawArgbFill(_g, 0, 0, 
						WIDTH_GAME, 
						HEIGHT_GAME, 
						16777215, 
						(float)(0.1 * (__hereComesTheNukeFrames + 22 - nukeCount)));
			}
		}
		
		switch(state){		
		case STATE_MENU_MAIN:
			Render.drawImage(_g, imgFrame, CENTER_X, CENTER_Y, 3);
			Button[] __btnMenuItemsMain = {btnContinue,
					btnRestart,
					btnOptions,
					btnHelp,
					btnBackToMain};
			// Items are stacked around the screen centre, spaced by the Continue button height
			// plus 15.
			StaticFunctions.paintMenu(_g, __btnMenuItemsMain, CENTER_X, CENTER_Y, btnContinue.height+15, 3);
			btnBack.paint(_g);
			break;
			
		case STATE_MENU_HELP:
			// Help text joins three strings and scrolls by helpYOffset inside a 250 by 146 box.
			String __help = mainFSM.strHelp0 + " \n" + mainFSM.strHelp1 + " \n" + mainFSM.strHelp2;
			
			Render.drawImage(_g, imgFrame, CENTER_X, CENTER_Y, 3);
			Render.drawImage(_g, btnHelp.imgButtonUp, CENTER_X, 53, 17);
			StaticFunctions.drawStringBox(_g, __help, 
					113 + 1, 98 + 1, 250, 146, helpYOffset,
					65535);
			btnBack.paint(_g);
			break;
			
		case STATE_MENU_OPTIONS:
			Render.drawImage(_g, imgFrame, CENTER_X, CENTER_Y, 3);
			Render.drawImage(_g, btnOptions.imgButtonUp, CENTER_X, 53, 3);
			btnMusic.paint(_g, 230, 125, 10);
			btnSound.paint(_g, 230, 195, 10);
			
			// Switch images are swapped only when they differ from the current sound setting,
			// re-enabling the button each time.
			if(mainFSM.commonSoundManager.isMusicOn){
				if(btnMusicOpenClose.imgButtonUp != imgButtonOpen)
				{
					btnMusicOpenClose.setAllImage(imgButtonOpen);
					btnMusicOpenClose.avaliable=true;
				}					
			}
			else
			{
				if(btnMusicOpenClose.imgButtonUp != imgButtonClose)
				{
					btnMusicOpenClose.setAllImage(imgButtonClose);
					btnMusicOpenClose.avaliable=true;
				}
			}
			
			if(mainFSM.commonSoundManager.isSoundOn){
				if(btnSoundOpenClose.imgButtonUp != imgButtonOpen)
				{
					btnSoundOpenClose.setAllImage(imgButtonOpen);
					btnSoundOpenClose.avaliable=true;
				}					
			}
			else
			{
				if(btnSoundOpenClose.imgButtonUp != imgButtonClose)
				{
					btnSoundOpenClose.setAllImage(imgButtonClose);
					btnSoundOpenClose.avaliable=true;
				}
			}
			btnMusicOpenClose.paint(_g, 250, 125, 6);
			btnSoundOpenClose.paint(_g, 250, 195, 6);
			btnBack.paint(_g);
			break;
						
		case STATE_MENU_EXIT:
			Render.drawImage(_g, imgFrame, CENTER_X, CENTER_Y, 3);
			Render.drawImage(_g, btnBackToMain.imgButtonUp, CENTER_X, 89, 3);
			btnYes.paint(_g, CENTER_X - 70, 160 + 9, 3);
			btnNo.paint(_g, CENTER_X + 70, 160 + 9, 3);
			btnBack.paint(_g);
			break;
			
		case STATE_MENU_RESTART:
			Render.drawImage(_g, imgFrame, CENTER_X, CENTER_Y, 3);
			Render.drawImage(_g, btnRestart.imgButtonUp, CENTER_X, 89, 17);
			
			btnYes.paint(_g, CENTER_X - 70, 160 + 9, 3);
			btnNo.paint(_g, CENTER_X + 70, 160 + 9, 3);
			btnBack.paint(_g);
			break;
			
		case STATE_CHALLENGEMODE_INFO:
			Render.drawImage(_g, imgTextFrameChallengeModeInfo,CENTER_X,CENTER_Y,3);
			btnStartBattle.paint(_g, 345, 242, 3);
			break;
			
		case STATE_GUIDE:
			//引导
			Render.drawImage(_g, imgGuides[guideIndex], CENTER_X, CENTER_Y, 3);
			sxGuideNext.paint(_g, 380, 270);
			break;
		}
		
		// Banner moves 4 pixels left per frame from the right edge until it has crossed the
		// screen: steps = (text width + 480) / 4, e.g. a 200-pixel text runs 170 frames, then the
		// flag clears.
		if(isHurtByEnemy){
			int __maxCount = (MainScreen.font.stringWidth("基地受到攻击, 请尽快补充兵力") + WIDTH_GAME) / 4;
			if(hurtByEnemyCount < __maxCount){
				hurtByEnemyCount ++;
				
				Render.drawFill(_g, 0, HEIGHT_GAME - MainScreen.font.getHeight() - 4, 
						WIDTH_GAME, MainScreen.font.getHeight() + 4, 
						0);
				Render.drawString(_g, "基地受到攻击, 请尽快补充兵力", 
						WIDTH_GAME - hurtByEnemyCount * 4, 
						318, 
						16777215, 36);
			}else{
				hurtByEnemyCount = 0;
				isHurtByEnemy = false;
			}		
		}
		
		if(scriptProcessor.isRunning()){
			scriptProcessor.paint(_g);
		}
	}
	
	/**
	 * Loading lines are stacked upward from the bottom edge, so the newest line sits lowest.
	 */
	public void drawLoading(LGraphics _g){
		Render.drawFill(_g, 0, 0, WIDTH_GAME, HEIGHT_GAME, 0);
		for(int i=0;i<mainFSM.loadingInfo.size();i++){
			Render.drawString(_g, mainFSM.loadingInfo.get(i), 
					0, HEIGHT_GAME - (mainFSM.loadingInfo.size() - i) * MainScreen.font.getHeight(), 
					16777215, 36);
		}
	}
	
	/**
	 * Draws a number from the small digit image with 5 by 7 glyphs and 1-pixel spacing.
	 */
	public void paintTheSmallImageNumber(LGraphics _g,int number,int x,int y,int anchor)
	{
		Render.drawImageNumber(_g, imgNTFS, 
				number, 
				x, y, 
				5, 7, 
				1, false,
				anchor);
	}
	
	/**
	 * Checks every layer with a non-zero tile: a tile with PROPERTIES_SPEEL on any layer rules the
	 * cell out first; otherwise a tile with PROPERTIES_COLLIDES_COMPLETE on any layer makes it
	 * land. Cells with neither are not land.
	 */
	public boolean isCellOnLand(int _cellX, int _cellY)
	{
		for(int i=0;i<map.getLayerNumber();i++){
			if(map.getMatrixValue(i,_cellX,_cellY)>=1)
			{
				if(map.isCellPropertiesNormalEntryOn(map.getMatrixValue(i, _cellX, _cellY), Map.PROPERTIES_SPEEL))
				{
					return false;
				}
			}
		}
		
		for(int i=0;i<map.getLayerNumber();i++){
			if(map.getMatrixValue(i,_cellX,_cellY)>=1)
			{
				if(map.isCellPropertiesNormalEntryOn(map.getMatrixValue(i, _cellX, _cellY), Map.PROPERTIES_COLLIDES_COMPLETE))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Only the exact OCCUPIED value counts; preset tower markers of 20 and up are not occupied
	 * until a tower is built there.
	 */
	public boolean isCellOccupied(int _cellX, int _cellY)
	{
		return OCCUPIED == map.getEventValue(_cellX, _cellY)?true:false;
	}
	
	/**
	 * Checks money first, then the population limit for the mode, e.g. in the campaign with 8 of a
	 * limit of 10 used, a tower needing 3 is refused. On success the tower joins both lists, its
	 * cell is marked OCCUPIED, and money and population change.
	 */
	public void buildTower(Tower _tower){
		int __price = Tower.PRICE_BUILD[_tower.kindOfTower];
		int __pop = Tower.POPULATION[_tower.kindOfTower];
		if(__price <= userMoney){
			if(userPop + __pop <= Properties.POP_LEVEL_TABLE[mainFSM.playerInfo.getUserLevel()] || isChallengeMode){
				if(userPop + __pop <= Properties.POP_CHALLENGEMODE || !isChallengeMode){
					towerContainer.add(_tower);
					ySortContainer.add(_tower);		
					map.setEventValue(_tower.locationX / CELL_SIZE, _tower.locationY / CELL_SIZE, GameLogic.OCCUPIED);
					userPop += __pop;
					userMoney -= __price;
				}else{
					mainFSM.infoQueue.enqueue("超过人口上限");
				}
			}else{
				mainFSM.infoQueue.enqueue("超过人口上限");
			}
		}else{
			mainFSM.infoQueue.enqueue("金钱不足!");
		}
	}
	
	/**
	 * Costs nothing and skips the population limit; the tower is set ready at once.
	 */
	public void buildTowerFree(Tower _tower){
		_tower.setState(Tower.STATE_READY);
		towerContainer.add(_tower);
		ySortContainer.add(_tower);
		map.setEventValue(_tower.locationX / CELL_SIZE, _tower.locationY / CELL_SIZE, OCCUPIED);
	}
	
	/**
	 * Removes from both lists and writes EMPTY to the tower's cell; money and population are left
	 * to the caller.
	 */
	public void destoryTower(Tower _tower){
		if(towerContainer.contains(_tower))
			towerContainer.remove(_tower);
		if(ySortContainer.contains(_tower))
			ySortContainer.remove(_tower);
		
		map.setEventValue(_tower.locationX / CELL_SIZE, _tower.locationY / CELL_SIZE, EMPTY);
	}
	
	/**
	 * True if the tower is in either list.
	 */
	public boolean containsTower(Tower _tower){
		return ySortContainer.contains(_tower) ||
				towerContainer.contains(_tower);
	}
	
	/**
	 * Enemies join both the update list and the depth-sorted draw list.
	 */
	public void buildEnemy(Enemy _enemy){
		enemyContainer.add(_enemy);
		ySortContainer.add(_enemy);
	}
	
	/**
	 * Removes from whichever lists hold it, so a repeated call does nothing more.
	 */
	public void destoryEnemy(Enemy _enemy){
		if(enemyContainer.contains(_enemy))
			enemyContainer.remove(_enemy);
		if(ySortContainer.contains(_enemy))
			ySortContainer.remove(_enemy);
	}
	
	public boolean containsEnemy(Enemy _enemy){
		return ySortContainer.contains(_enemy) ||
				enemyContainer.contains(_enemy);
	}
}
