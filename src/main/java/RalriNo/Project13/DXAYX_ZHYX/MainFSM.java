/*
 * Drives the game's screen flow as a state machine. It owns the screen objects, records touch
 * points, switches state, runs the current screen's logic, and paints that screen with an optional
 * message box and a fade overlay on top. A state change is requested through stateNext and is
 * usually wrapped in a fade. When the fade reaches full black, stateAndResUpdate frees the old
 * state's resources, creates the new state's, and calls that screen's init. Touch callbacks only
 * store coordinates; inputUpdate later routes them to the current screen, or uses a press to
 * dismiss the front message in infoQueue. Purchase methods set result fields that the check
 * methods apply and then clear during logicUpdate.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import com.tools.Button;
import com.tools.CheckBox;
import com.tools.CommonQueue;
import com.tools.SoundManager;
import com.tools.StaticFunctions;
import com.altarex.base.Render;
import com.altarex.base.Util;
import com.altarex.sprite.SpriteData;
import com.altarex.sprite.SpriteX;

import java.util.ArrayList;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * The byte state codes below select the branch in every update and paint switch. STATE_LOGO is 0,
 * so the default value of state already names the logo screen before init runs.
 */
public class MainFSM
{
	/** 各种状态常量*/	
	public static final byte STATE_LOGO = 0,
							 STATE_MAIN_MENU = 2,
							 STATE_GAME_LOGIC = 3,
							 STATE_STAGEMAP = 4,
							 STATE_CHOOSE_TOWER = 5,
							 STATE_FINAL = 6,
							 STATE_LOADING = 7,
							 STATE_3PICS = 8;
	
	/**
	 * A pay method stores one of these codes in a payResult field. The matching check method acts
	 * on it in logicUpdate, then resets it to PAY_RESULT_NULL so each result is handled once.
	 */
	public static final byte PAY_RESULT_NULL = 0,
							 PAY_RESULT_ALREADY_PAIED = 1,
							 PAY_RESULT_SUCCESS = 2,
							 PAY_RESULT_CANCEL = 3,
							 PAY_RESULT_FAIL = 4;
	
	// ---------------------------------------------------------------------------------------- /
	// Variables
	public static boolean isPause = false;
	
	public MainScreen mainScreen;
		
	// ---------------------------------------------------------------------------------------- /
	// Common Resources
	public SoundManager commonSoundManager = null;
	
	// ---------------------------------------------------------------------------------------- /
	// Screens
	public PlayerInfo playerInfo = null;
	public MainMenu mainMenu = null;
	public GameLogic gameLogic = null;
	public StageMap stageMap = null;
	public TowerChooser towerChooser = null;
	
	/** 各种状态变量*/	
	public byte state,
				stateNext;
	/**
	 * True from setStateAndFadeOn until logicUpdate sees fadeCount reach 20. While it is set,
	 * touches are dropped and screen logic is paused.
	 */
	public boolean isFading;
	/**
	 * mainCount counts frames in the current state, is mostly advanced by logicUpdate, and is
	 * reset to 0 on every switch. fadeCount runs from 0 to 20, and the state swap happens at 10,
	 * when the overlay is fully opaque.
	 */
	public int mainCount, fadeCount;
	
	// ---------------------------------------------------------------------------------------- /
	// common infomations display
	public CommonQueue<String> infoQueue = null;
	/**
	 * Frame counter passed to the rolling-text drawer for the front message. It is reset to 0 when
	 * a tap dismisses a message, so the next message starts from its beginning.
	 */
	public int infoQueueCount;
	
	// ---------------------------------------------------------------------------------------- /
	//Resources
	/** logo，闪屏*/	
	public LImage  imgLogo = null,
				   imgLogo_s = null;
	/** loading界面背景*/	
	public LImage imgLoadingBackground = null;
	/** 加载时显示目前在加载哪些资源*/
	public ArrayList<String> loadingInfo;
	
	//入门说明
	public LImage img3Pics0 = null,
				  img3Pics1 = null,
				  img3Pics2 = null;
	/**
	 * Filled during loading step 2 from the help file, each cut out between its own tag pair, with
	 * trailing line breaks appended.
	 */
	public String strHelp0 = null, 
				  strHelp1 = null,
				  strHelp2 = null;
	/**
	 * Stock of prepaid uses that payClearScreenAndFullHp spends one at a time before it falls back
	 * to a purchase request.
	 */
	public int countBommNumber;
	/**
	 * Index of the intro page being shown, 0 to 2. It is reset to 0 each time STATE_3PICS is
	 * entered.
	 */
	public byte currentPage;
	// ---------------------------------------------------------------------------------------- /
	// pay results
	public byte payResultClearScreenAndFullHp = PAY_RESULT_NULL,
				payResultAddMoney = PAY_RESULT_NULL,
				payResultMaxLevel = PAY_RESULT_NULL,
				payResultStage = PAY_RESULT_NULL;
	public boolean isPaying = false,
				   showPayBomm,
				   showPayLevel;
	// ---------------------------------------------------------------------------------------- /
	/**
	 * main judgement
	 */
	public MainFSM(MainScreen _mainScreen)
	{
		// Built first because init, called last, switches sound and music on through it.
		commonSoundManager = new SoundManager();
		mainScreen = _mainScreen;
		playerInfo = new PlayerInfo(this);
		mainMenu = new MainMenu(this);
		gameLogic = new GameLogic(this);
		stageMap = new StageMap(this);
		towerChooser = new TowerChooser(this);
		infoQueue = new CommonQueue<String>(5);
		init();
	}
	
	public void init()
	{
		// -1 means no pending state; stateAndResUpdate only switches when stateNext is 0 or more.
		stateNext = -1;
		mainCount = 0;
		// From the constructor, isFading is still false, so this request is accepted. Because
		// state is still 0, the first swap releases logo images that are not loaded yet, which the
		// null checks in releaseStateRes tolerate.
		setStateAndFadeOn(STATE_LOGO);
		// Starting the fade at its midpoint lets the first stateAndResUpdate swap to the logo at
		// once, since fadeCount equals 10. The screen then fades in from black over counts 11 to
		// 20.
		fadeCount = 10;					
		commonSoundManager.soundOn();
		commonSoundManager.musicOn();
	}
	
	// ---------------------------------------------------------------------------------------- /
	// input processings
	/** 存储主要的点击监测数据*/
	public int pointPressedX,
			   pointPressedY,
			   pointMovedX,
			   pointMovedY,
			   pointReleasedX,
			   pointReleasedY;
	/** 存储开始拖动时点的坐标*/
	public int pointMoveStartX,
			   pointMoveStartY;
	
	public void onPointPress(int _pointX, int _pointY)
	{
		// Touches during a fade are dropped entirely, not kept for later.
		if (!isFading)
		{
			pointPressedX = _pointX;
			pointPressedY = _pointY;
			// The press point is also kept as the drag origin that inputUpdatePointMoved passes to
			// the screens.
			pointMoveStartX = _pointX;
			pointMoveStartY = _pointY;
		}
	}
	
	public void onPointMove(int _pointX, int _pointY)
	{
		if (!isFading)
		{
			pointMovedX = _pointX;
			pointMovedY = _pointY;
		}
	}
	
	public void onPointRelease(int _pointX, int _pointY)
	{
		if (!isFading)
		{
			pointReleasedX = _pointX;
			pointReleasedY = _pointY;
			
			// Zeroing the move fields ends the drag. inputUpdate treats 0 as no pending move, so
			// the screen stops receiving pointMoved calls after a release.
			pointMoveStartX = pointMoveStartY = pointMovedX = pointMovedY = 0;
		}
	}
	
	/**
	 * Requests a switch without a fade, overwriting any pending request. With no fade running, the
	 * next stateAndResUpdate performs it at once. During a fade, it waits until fadeCount is 10 or
	 * the fade has ended.
	 */
	public void setStateAndUpdateRes(byte _nextState)
	{
		// ---------------------------------------------------------------------------------------- /
		// 切换下个状态时会去加载需要更新的资源
		stateNext = _nextState;
	}
	
	public void setStateAndFadeOn(byte _nextState)
	{
		// Ignored while a fade runs, so the first request of a fade wins and later ones are lost.
		// Setting fadeCount to 0 starts the darkening half.
		if (!isFading)
		{
			isFading = true;
			fadeCount = 0;
			stateNext = _nextState;
		}
	}
		
	// ---------------------------------------------------------------------------------------- /
	/**
	 * loading resources each state needed
	 * then release them
	 */
	public void createStateRes(byte _state)
	{
		// Called by stateAndResUpdate after the old state's resources are freed. STATE_FINAL has
		// no case and loads nothing.
		switch(_state)
		{
			case STATE_LOGO:
				imgLogo = Util.loadImage("res/drawable/logo.png");
				imgLogo_s = Util.loadImage("res/drawable/logo_s.png");
			break;
			case STATE_MAIN_MENU:
				mainMenu.createRes();
			break;
			case STATE_GAME_LOGIC:
				gameLogic.createRes();
			break;
			case STATE_STAGEMAP:
				stageMap.createRes();
			break;
			case STATE_CHOOSE_TOWER:
				towerChooser.createRes();
			break;
			case STATE_LOADING:
				imgLoadingBackground = Util.loadImage("res/drawable/loading_background.png");
			break;
			case STATE_3PICS:				
				// Loading step 2 may already have loaded these images, so each one is loaded only
				// if null.
				if (img3Pics0 == null)
					img3Pics0 = Util.loadImage("res/drawable/cg_3pics0.png");
				if (img3Pics1 == null)
					img3Pics1 = Util.loadImage("res/drawable/cg_3pics1.png");
				if (img3Pics2 == null)
					img3Pics2 = Util.loadImage("res/drawable/cg_3pics2.png");
				// Music is created from a raw resource id and started right away; releaseStateRes
				// for this state frees it.
				if (commonSoundManager != null)
				{
					commonSoundManager.createMusic(R.raw.sound_worldmapbackgroundmusic, true);
					commonSoundManager.startMusic();
				}
			break;
		}
	}
	
	public void releaseStateRes(byte _state)
	{
		switch(_state)
		{
			case STATE_LOGO:
				// Each image is disposed and nulled, so a second release of the same state, or one
				// for images never loaded, does nothing.
				if (imgLogo != null)
				{
					imgLogo.dispose();
					imgLogo = null;
				}
				if (imgLogo_s != null)
				{
					imgLogo_s.dispose();
					imgLogo_s = null;
				}
			break;
			case STATE_MAIN_MENU:
				mainMenu.releaseRes();
			break;
			case STATE_GAME_LOGIC:
				gameLogic.releaseRes();
			break;
			case STATE_STAGEMAP:
				stageMap.releaseRes();			
			break;
			case STATE_CHOOSE_TOWER:
				towerChooser.releaseRes();
			break;
			case STATE_LOADING:
				if (imgLoadingBackground != null)
				{
					imgLoadingBackground.dispose();
					imgLoadingBackground = null;
				}
			break;
			case STATE_3PICS:
				if(commonSoundManager != null)
					commonSoundManager.releaseMusic();
				if (img3Pics0 != null)
				{
					img3Pics0.dispose();
					img3Pics0 = null;
				}
				if (img3Pics1 != null)
				{
					img3Pics1.dispose();
					img3Pics1 = null;
				}
				if (img3Pics2 != null)
				{
					img3Pics2.dispose();
					img3Pics2 = null;
				}
				
			break;
		}
		// A collection is requested after every release, whatever the state.
		System.gc();
	}
	
	public void stateAndResUpdate()
	{
		// Runs when no fade is active, or exactly at the fade's midpoint. At that point drawFade
		// paints a fully opaque overlay, with alpha 0.1 × (20 − 10) = 1.0, so the swap is hidden.
		if (!isFading || fadeCount == 10)
		{
			if (stateNext >= 0)
			{
				// The old state's resources are freed before the new ones are created, and each
				// screen's init runs only after its resources exist.
				releaseStateRes(state);
				createStateRes(stateNext);
				state = stateNext;
				// Restarting mainCount makes per-state timers, such as the logo's 60 counts and
				// the loading steps, begin at 0.
				mainCount = 0;
				
				switch(state)
				{
					case STATE_MAIN_MENU:
						mainMenu.init();
					break;
					case STATE_GAME_LOGIC:
						gameLogic.init();
					break;
					case STATE_STAGEMAP:
						stageMap.init();
					break;
					case STATE_CHOOSE_TOWER:
						towerChooser.init();
					break;
					case STATE_LOADING:
						// A fresh list is made each time, so messages from an earlier load are not
						// shown again.
						loadingInfo = new ArrayList<String>();
					break;
					case STATE_3PICS:
						mainCount = 0;
						currentPage = 0;
					break;
				}
				// Clearing the request makes later calls during the same fade skip the swap.
				stateNext = -1;
			}
			// stateUpdate is called only for the menu and game screens, and only under the same
			// condition, so it pauses for the rest of a fade.
			switch(state)
			{
				case STATE_MAIN_MENU:
					mainMenu.stateUpdate();
				break;
				case STATE_GAME_LOGIC:
					gameLogic.stateUpdate();
				break;
			}
		}
	}
	
	public void inputUpdate()
	{
		if (!isFading)
		{
			// 0 marks an empty field, so a touch with x or y exactly 0 is not dispatched. A single
			// call handles a press, then a release, then a move.
			if (pointPressedX != 0 && pointPressedY != 0)
			{
				inputUpdatePointPressed();
			}
			if (pointReleasedX != 0 && pointReleasedY != 0)
			{
				inputUpdatePointReleased();
			}
			if (pointMovedX != 0 && pointMovedY != 0)
			{
				inputUpdatePointMoved();
			}
		}
	}
	
	public void inputUpdatePointPressed()
	{
		// While a message is queued, a press only dismisses the front message and never reaches
		// the screen.
		if (infoQueue.isEmpty())
		{
			switch(state)
			{
				case STATE_MAIN_MENU:
					mainMenu.pointPressed(pointPressedX, pointPressedY);
				break;
				case STATE_GAME_LOGIC:
					gameLogic.pointPressed(pointPressedX, pointPressedY);
				break;
				case STATE_STAGEMAP:
					stageMap.pointPressed(pointPressedX, pointPressedY);
				break;
				case STATE_CHOOSE_TOWER:
					towerChooser.pointPressed(pointPressedX, pointPressedY);
				break;
				case STATE_FINAL:
					setStateAndFadeOn(STATE_MAIN_MENU);
				break;
				case STATE_3PICS:
					// A tap moves to the next intro page. On page 2 it fades to the stage map, the
					// same path draw3Pics takes when the text finishes.
					if (currentPage < 2)
					{
						currentPage++;
						mainCount = 0;
					}
					else
						setStateAndFadeOn(STATE_STAGEMAP);
				break;
			}
		}
		else
		{
			infoQueue.dequeue();
			infoQueueCount = 0;
		}
		// Clearing the stored press makes each press handled exactly once.
		pointPressedX = pointPressedY = 0;
	}
	
	public void inputUpdatePointReleased()
	{
		// A release that happens while a message is showing is discarded, not delivered later.
		if (infoQueue.isEmpty())
		{
			switch(state)
			{
				case STATE_MAIN_MENU:
					mainMenu.pointReleased(pointReleasedX, pointReleasedY);
				break;
				case STATE_GAME_LOGIC:
					gameLogic.pointReleased(pointReleasedX, pointReleasedY);
				break;
				case STATE_CHOOSE_TOWER:
					towerChooser.pointReleased(pointReleasedX, pointReleasedY);
				break;
			}
		}
		pointReleasedX = pointReleasedY = 0;
	}
	
	/**
	 * Move coordinates are not cleared here, so each inputUpdate passes the same move to the
	 * screen again until a new move or a release replaces it.
	 */
	public void inputUpdatePointMoved()
	{
		if (infoQueue.isEmpty())
		{
			switch(state)
			{
				case STATE_MAIN_MENU:
					mainMenu.pointMoved(pointMovedX, pointMovedY, pointMoveStartX, pointMoveStartY);
				break;
				case STATE_GAME_LOGIC:
					gameLogic.pointMoved(pointMovedX, pointMovedY, pointMoveStartX, pointMoveStartY);
				break;
			}
		}
	}
	
	// ---------------------------------------------------------------------------------------- /
	/**
	 * finite state machine update
	 */
	public void logicUpdate()
	{
		// While fading, only the counter advances. From 0, twenty calls bring fadeCount to 20 and
		// the next clears isFading, so screen logic, mainCount and the pay checks are paused for
		// that span.
		if (isFading)
		{
			if (fadeCount >= 20)
				isFading = false;
			else
				fadeCount++;
		}
		else
		{	
			switch(state)
			{
				case STATE_LOGO:
					logicLogo();
				break;
				case STATE_MAIN_MENU:
					mainMenu.logic();
				break;
				case STATE_GAME_LOGIC:
					gameLogic.logic();
				break;
				case STATE_CHOOSE_TOWER:
					towerChooser.logic();
				break;
				case STATE_LOADING:
					// logicLoading returns true once mainCount reaches 15, and the fade to the
					// main menu is requested then.
					if (logicLoading())
					{
						setStateAndFadeOn(STATE_MAIN_MENU);
					}
				break;
			}
			// Counts every non-fading frame for all states, including STATE_3PICS, whose pages are
			// timed on it in draw3Pics.
			mainCount++;
			
			// Pay results are applied after the screen's logic, in this fixed order, and each
			// check resets its own field.
			checkPayClearScreen();
			checkPayMaxLevel();
			checkPayMoney();
			checkPayStage();
		}
	}
	
	/**
	 * Spreads loading over frames by using mainCount as the step index. Odd steps 1 to 11 only add
	 * a progress message, so drawLoading can show it before the heavier step on the next frame.
	 * Steps 0 and 13 fall to default and do nothing, and from 15 on it returns true. For example,
	 * at mainCount 4 the effect sprite data is created and false is returned.
	 */
	public boolean logicLoading()
	{
		if (mainCount < 15)
		{
			switch(mainCount)
			{
				case 1:
					loadingInfo.add("正在加载UI资源");
				break;
				case 2:
					// ------------------------------------------------------------------------------------------------------- /
					gameLogic.imgButtonTowerUps = new LImage[Tower.NUM_OF_KINDS];
					gameLogic.imgButtonTowerDowns = new LImage[Tower.NUM_OF_KINDS];
					for(int i=0; i<Tower.NUM_OF_KINDS; i++)
					{
						gameLogic.imgButtonTowerUps[i] = Util.loadImage("res/drawable/button_tower" + i + "up.png");
						gameLogic.imgButtonTowerDowns[i] = Util.loadImage("res/drawable/button_tower" + i + "down.png");
					}
					gameLogic.imgStatusBarUp = Util.loadImage("res/drawable/game_statusbarup.png");
					gameLogic.imgStatusBarDown = Util.loadImage("res/drawable/game_statusbardown.png");
					gameLogic.imgFrame = Util.loadImage("res/drawable/textframe_common.png");
					
					gameLogic.btnUpgrade = Button.create("res/drawable/button_upgrade.png");
					gameLogic.imgNoUpgrade = Util.loadImage("res/drawable/button_noupgrade.png");
					gameLogic.btnSell = Button.create("res/drawable/button_sell.png");
					gameLogic.btnInfo = Button.create("res/drawable/button_information.png");
					gameLogic.btnBack = Button.create("res/drawable/button_back.png", 15, 300, 20);
					gameLogic.btnMenu = Button.create("res/drawable/button_menu.png", 15, 300, 20);
					
					gameLogic.imgUsiBackGround = Util.loadImage("res/drawable/game_usibackground.png");
					gameLogic.imgNTFS = Util.loadImage("res/drawable/number_typeface2.png");
					gameLogic.imgNTFM = Util.loadImage("res/drawable/number_typeface1.png");
					gameLogic.imgNTFB = Util.loadImage("res/drawable/number_typeface0.png");
					gameLogic.imgPriceNum = Util.loadImage("res/drawable/price_num.png");
					gameLogic.imgPlus = Util.loadImage("res/drawable/plus.png");
					
					gameLogic.btnContinue = Button.create("res/drawable/text_continue.png", "res/drawable/text_continue_down.png");
					gameLogic.btnHelp = Button.create("res/drawable/text_help.png", "res/drawable/text_help_down.png");
					gameLogic.btnOptions = Button.create("res/drawable/text_options.png", "res/drawable/text_options_down.png");
					gameLogic.btnQuit = Button.create("res/drawable/text_exit.png", "res/drawable/text_exit_down.png");
					
					gameLogic.btnBackToMain = Button.create("res/drawable/text_backtomain.png");
					gameLogic.btnRestart = Button.create("res/drawable/text_restart.png", "res/drawable/text_restart_down.png");
					gameLogic.btnYes = Button.create("res/drawable/text_yes.png");
					gameLogic.btnNo = Button.create("res/drawable/text_no.png");
					
					gameLogic.imgTextSound = Util.loadImage("res/drawable/text_sound.png");
					gameLogic.imgTextMusic = Util.loadImage("res/drawable/text_music.png");
					gameLogic.imgButtonOpen = Util.loadImage("res/drawable/button_open.png");
					gameLogic.imgButtonClose = Util.loadImage("res/drawable/button_close.png");
					gameLogic.imgTextFrameChallengeModeInfo = Util.loadImage("res/drawable/textframe_challengemodeinfo.png");
					gameLogic.btnStartBattle = Button.create("res/drawable/button_battlestart.png");
					
					gameLogic.imgGuides = new LImage[3];
					gameLogic.imgGuides[0] = Util.loadImage("res/drawable/guide0.png");
					gameLogic.imgGuides[1] = Util.loadImage("res/drawable/guide1.png");
					gameLogic.imgGuides[2] = Util.loadImage("res/drawable/guide2.png");
					gameLogic.sxGuideNext = SpriteX.create("res/drawable/guide_next.png", "res/raw/guide_next.sprite");
					
					gameLogic.imgTextFrameFinish = Util.loadImage("res/drawable/textframe_finish.png");
					gameLogic.imgTextFrameGameOver = Util.loadImage("res/drawable/textframe_gameover.png");
					gameLogic.btnNextStage = Button.create("res/drawable/text_nextstage.png");
					gameLogic.btnRestartSmall = Button.create("res/drawable/text_restart_small.png");
					gameLogic.btnBackToMainSmall = Button.create("res/drawable/text_backtomain_small.png");
					
					gameLogic.btnBuildOk = Button.create("res/drawable/button_buildok.png");
					
					gameLogic.btnClearScreenAndFullHp = Button.create("res/drawable/button_clearscreenup.png", "res/drawable/button_clearscreendown.png");
					gameLogic.imgClearScreen = Util.loadImage("res/drawable/button_clearscreenflash.png");
					
					gameLogic.imgNuke = Util.loadImage("res/drawable/nuke.png");
					gameLogic.sxNuke = new SpriteX(new SpriteData("res/raw/nuke.sprite", gameLogic.imgNuke));
					gameLogic.sxHereComesTheNuke = SpriteX.create("res/drawable/herecomesthenuke.png", "res/raw/herecomesthenuke.sprite");
					// load text here
					img3Pics0 = Util.loadImage("res/drawable/cg_3pics0.png");
					img3Pics1 = Util.loadImage("res/drawable/cg_3pics1.png");
					img3Pics2 = Util.loadImage("res/drawable/cg_3pics2.png");
					String __helpString = Util.readTextFileUnicode("res/raw/help.bmt");
					// Each help section is the text between its tag pair. The appended line breaks
					// pad the end of each section.
					strHelp0 = Util.readTextFromString(__helpString, "<Explain>", "</Explain>", 0);
					strHelp1 = Util.readTextFromString(__helpString, "<Control>", "</Control>", 0);
					strHelp2 = Util.readTextFromString(__helpString, "<Tips>", "</Tips>", 0);
					strHelp0 += " \n \n \n";
					strHelp1 += " \n \n \n";
					strHelp2 += " \n";
					
					stageMap.btnBack = Button.create("res/drawable/button_back.png", 475, 315, 40);
				break;
				case 3:
					// ------------------------------------------------------------------------------------------------------- /
					loadingInfo.add("正在加载特效资源");
				break;
				case 4:
					// ------------------------------------------------------------------------------------------------------- /
					gameLogic.sdBuilding = SpriteData.create("res/drawable/game_building.png", "res/raw/game_building.sprite");
					gameLogic.sdUpgrading = SpriteData.create("res/drawable/game_upgrading.png", "res/raw/game_upgrading.sprite");
					gameLogic.sdLevel = SpriteData.create("res/drawable/game_level.png", "res/raw/game_level.sprite");
					
					gameLogic.sdProjectiles = new SpriteData[3];
					for(int i=0; i<gameLogic.sdProjectiles.length; i++)
					{
						gameLogic.sdProjectiles[i] = SpriteData.create("res/drawable/game_projectile" + i + ".png", "res/raw/game_projectile" + i + ".sprite");
					}
					
					gameLogic.sdEffects = new SpriteData[8];
					for(int i=0; i<gameLogic.sdEffects.length; i++)
					{
						gameLogic.sdEffects[i] = SpriteData.create("res/drawable/game_effect" + i + ".png", "res/raw/game_effect" + i + ".sprite");
					}
					
					gameLogic.sdEnemyStop = SpriteData.create("res/drawable/game_enemystop.png", "res/raw/game_enemystop.sprite");
					gameLogic.sdEnemySlowDown = SpriteData.create("res/drawable/game_enemyslowdown.png", "res/raw/game_enemyslowdown.sprite");
				break;
				case 5:
					loadingInfo.add("正在加载炮塔和敌兵资源");
				break;
				case 6:
					
					gameLogic.sdEnemies = new SpriteData[Enemy.NUM_OF_KINDS];
					for(int i=0; i<gameLogic.sdEnemies.length; i++)
					{
						gameLogic.sdEnemies[i] = SpriteData.create("res/drawable/enemy" + i + ".png", "res/raw/enemy" + i + ".sprite");
					}
					
					gameLogic.sdTowers = new SpriteData[Tower.NUM_OF_KINDS];
					for(int i=0; i<gameLogic.sdTowers.length; i++)
					{
						gameLogic.sdTowers[i] = SpriteData.create("res/drawable/tower" + i + ".png", "res/raw/tower" + i + ".sprite");
					}
				break;
				case 7:
					loadingInfo.add("正在加载声音");
				break;
				case 8:
					commonSoundManager.addSound("gunFire", R.raw.sound_gunfire);
					commonSoundManager.addSound("tankFire", R.raw.sound_tankfire);
					commonSoundManager.addSound("smallMissileFire", R.raw.sound_smallmissilefire);
					commonSoundManager.addSound("missileExplode", R.raw.sound_missileexplode);
					commonSoundManager.addSound("missileFire", R.raw.sound_missilefire);
					commonSoundManager.addSound("laser", R.raw.sound_laser);
					commonSoundManager.addSound("machineGun", R.raw.sound_machinegun);
					commonSoundManager.addSound("sniper", R.raw.sound_sniper);

					commonSoundManager.addSound("windowOpen", R.raw.sound_windowopen);
					commonSoundManager.addSound("windowClose", R.raw.sound_windowclose);
					commonSoundManager.addSound("finish", R.raw.sound_gamefinish);
					commonSoundManager.addSound("buttonClick", R.raw.sound_popup);

					commonSoundManager.startSound("missileFire");
				break;
				case 9:
					loadingInfo.add("正在加载大地图资源");
				break;
				case 10:
					stageMap.imgBackGround = Util.loadImage("res/drawable/stagemap_background.png");
					stageMap.imgTextFrame = Util.loadImage("res/drawable/stagemap_textframe.png");
					stageMap.sxCurrentPlace = SpriteX.create("res/drawable/stagemap_current.png", "res/raw/stagemap_current.sprite");
					stageMap.sxPlace = SpriteX.create("res/drawable/stagemap_place.png", "res/raw/stagemap_place.sprite");
					stageMap.sxPlaceRed = SpriteX.create("res/drawable/stagemap_placered.png", "res/raw/stagemap_placered.sprite");
					stageMap.imgHero = Util.loadImage("res/drawable/hero.png");
					stageMap.imgNpc0 = Util.loadImage("res/drawable/npc0.png");
					stageMap.imgNpc1 = Util.loadImage("res/drawable/npc1.png");
				break;
				case 11:
					// ------------------------------------------------------------------------------------------------------- /
					loadingInfo.add("正在加载选塔界面");
				break;
				case 12:
					// ------------------------------------------------------------------------------------------------------- /
					Tower.loadData("res/raw/datas_tower.dat");
					towerChooser.imgBackGround = Util.loadImage("res/drawable/choose_background.png");
					towerChooser.imgButtonTower = new LImage[TowerChooser.NUM_OF_TOWERS];
					towerChooser.imgButtonTowerChoosed = new LImage[TowerChooser.NUM_OF_TOWERS];
					for(int i=0; i<TowerChooser.NUM_OF_TOWERS; i++)
					{
						towerChooser.imgButtonTower[i] = Util.loadImage("res/drawable/button_tower" + i + "up.png");
						towerChooser.imgButtonTowerChoosed[i] = Util.loadImage("res/drawable/button_tower" + i + "down.png");
					}
					towerChooser.imgButtonLock = Util.loadImage("res/drawable/button_lock.png");
					towerChooser.imgButtonQuestionMark = Util.loadImage("res/drawable/button_questionmark.png");
					towerChooser.imgSelectorBlue = Util.loadImage("res/drawable/choose_selectorblue.png");
					towerChooser.imgSelectorRed = Util.loadImage("res/drawable/choose_selectorred.png");
					towerChooser.imgSelectorYellow = Util.loadImage("res/drawable/choose_selectoryellow.png");
					
					towerChooser.btnOk = Button.create("res/drawable/button_ok.png", 470, 310, 40);
					towerChooser.btnBack = Button.create("res/drawable/button_back.png", 10, 310, 36);
				break;
				case 14:
					// ------------------------------------------------------------------------------------------------------- /
					mainMenu.btnBack = Button.create("res/drawable/button_back.png", 20, mainMenu.heightGame-20, 36);
					mainMenu.imgBackGround = Util.loadImage("res/drawable/mainmenu_background.png");
					// Reuses the frame image loaded in step 2 instead of loading it again, so this
					// step depends on step 2 having run.
					mainMenu.imgTextFrame = gameLogic.imgFrame;
					mainMenu.imgButtonCommonUp = Util.loadImage("res/drawable/button_commonup.png");
					mainMenu.imgButtonCommonDown = Util.loadImage("res/drawable/button_commondown.png");
					
					mainMenu.imgTextBattleMode = Util.loadImage("res/drawable/text_battlemode.png");
					mainMenu.imgTextChallengeMode = Util.loadImage("res/drawable/text_challengemode.png");
					mainMenu.imgTextMoreGames = Util.loadImage("res/drawable/text_moregames.png");
					mainMenu.imgTextRank = Util.loadImage("res/drawable/text_gamerank.png");
					
					mainMenu.btnBattleMode = Button.create(mainMenu.imgButtonCommonUp, mainMenu.imgButtonCommonDown, mainMenu.imgTextBattleMode, 295, 80, 20);
					mainMenu.btnChallengeMode = Button.create(mainMenu.imgButtonCommonUp, mainMenu.imgButtonCommonDown, mainMenu.imgTextChallengeMode, 335, 120, 20);
					mainMenu.btnRank = Button.create(mainMenu.imgButtonCommonUp, mainMenu.imgButtonCommonDown, mainMenu.imgTextRank, 295, 160, 20);
					mainMenu.btnHelp = Button.create("res/drawable/button_informationup.png", "res/drawable/button_informationdown.png", 420, 280, 20);
					mainMenu.btnMore = Button.create("res/drawable/more.png","res/drawable/more.png", 0, 260, 20);
					
					mainMenu.btnOptions = Button.create("res/drawable/button_optionsup.png", "res/drawable/button_optionsdown.png", 370, 280, 20);
					mainMenu.chkSound = CheckBox.create("res/drawable/check_soundon.png", "res/drawable/check_soundoff.png", 430, 5, 20, true);
																	
					mainMenu.imgTextRestart = Util.loadImage("res/drawable/text_restart.png");
					mainMenu.imgTextContinue = Util.loadImage("res/drawable/text_continue.png");
					mainMenu.btnRestart = Button.create(mainMenu.imgButtonCommonUp, mainMenu.imgButtonCommonDown, mainMenu.imgTextRestart, 330, 120, 20);
					mainMenu.btnContinue = Button.create(mainMenu.imgButtonCommonUp, mainMenu.imgButtonCommonDown, mainMenu.imgTextContinue, 330, 160, 20);
																	
					mainMenu.imgTextNormal = Util.loadImage("res/drawable/text_normal.png");
					mainMenu.imgTextHard = Util.loadImage("res/drawable/text_hard.png");
					mainMenu.imgTextDifficult = Util.loadImage("res/drawable/text_difficult.png");
					mainMenu.btnNormal = Button.create(mainMenu.imgButtonCommonUp, mainMenu.imgButtonCommonDown, mainMenu.imgTextNormal, 330, 120, 20);
					mainMenu.btnHard = Button.create(mainMenu.imgButtonCommonUp, mainMenu.imgButtonCommonDown, mainMenu.imgTextHard, 330, 160, 20);
					mainMenu.btnDifficult = Button.create(mainMenu.imgButtonCommonUp, mainMenu.imgButtonCommonDown, mainMenu.imgTextDifficult, 330, 200, 20);
					
					mainMenu.imgTextBattleScore = Util.loadImage("res/drawable/text_battlescore.png");
					mainMenu.imgTextChallengeScore = Util.loadImage("res/drawable/text_challengescore.png");
					mainMenu.imgTextNumbers = Util.loadImage("res/drawable/number_typeface0.png");
					mainMenu.imgTextExit = Util.loadImage("res/drawable/text_exit.png");
					mainMenu.imgTextYes = Util.loadImage("res/drawable/text_yes.png");
					mainMenu.imgTextNo = Util.loadImage("res/drawable/text_no.png");
					
					mainMenu.imgTextSound = Util.loadImage("res/drawable/text_sound.png");
					mainMenu.imgTextMusic = Util.loadImage("res/drawable/text_music.png");
					mainMenu.imgButtonOpen = Util.loadImage("res/drawable/button_open.png");
					mainMenu.imgButtonClose = Util.loadImage("res/drawable/button_close.png");
					// Yes and No sit 50 units either side of the menu's centre and 30 below it,
					// and they pass the down image first.
					mainMenu.btnYes = Button.create(mainMenu.imgButtonCommonDown, mainMenu.imgButtonCommonUp, mainMenu.imgTextYes, mainMenu.centerX-50, mainMenu.centerY+30, 3);
					mainMenu.btnNo = Button.create(mainMenu.imgButtonCommonDown, mainMenu.imgButtonCommonUp, mainMenu.imgTextNo, mainMenu.centerX+50, mainMenu.centerY+30, 3);
					
					mainMenu.imgTextOptions = Util.loadImage("res/drawable/text_options.png");
					loadingInfo.add("游戏开始!");
				break;
				default:
					return false;
			}
		}
		else
			return true;
		// Reached after any handled step below 15, so loading continues on the next frame.
		return false;
	}

	public void logicLogo()
	{
		// mainCount is advanced both by logicUpdate and by drawLogo, and drawLogo stops counting
		// at 60. So this request fires once both logo phases of drawLogo have passed.
		if (mainCount >= 60)
		{
			setStateAndFadeOn(STATE_LOADING);
		}
	}
	
	public void paintUpdate(LGraphics _g)
	{
		// Clears the whole game area on each paint before any screen draws.
		Render.drawFill(_g, 0, 0, Properties.WIDTH_GAME, Properties.HEIGHT_GAME, 0x111111);
		switch(state)
		{
			case STATE_LOGO:
				drawLogo(_g);
			break;
			case STATE_MAIN_MENU:
				mainMenu.paint(_g);
			break;
			case STATE_GAME_LOGIC:
				gameLogic.paint(_g);
			break;
			case STATE_STAGEMAP:
				stageMap.paint(_g);
			break;
			case STATE_CHOOSE_TOWER:
				towerChooser.paint(_g);
			break;
			case STATE_FINAL:
				// Shows a fixed centred message; a press returns to the main menu through
				// inputUpdatePointPressed.
				Render.drawString(_g, "恭喜通关", 240, 160, 0xffffff, 3);
			break;
			case STATE_LOADING:
				drawLoading(_g);
			break;
			case STATE_3PICS:
				draw3Pics(_g);
			break;
		}
		// The message box is drawn over every screen and shows only the front message.
		// infoQueueCount rises by one per paint to animate the rolling text.
		if (infoQueue != null && gameLogic != null && !infoQueue.isEmpty())
		{
			Render.drawImage(_g, gameLogic.imgFrame, 240, 160, 3);
			String __info = infoQueue.getFront();
			StaticFunctions.drawRollingString(_g, __info+"(点击屏幕继续)", 97, 56, 286, 208, infoQueueCount++, 0xffff);
		}
		// The fade is drawn last, so it covers both the screen and the message box.
		if (isFading)
			drawFade(_g);
	}
	
	public void drawFade(LGraphics _g)
	{
		// Alpha rises by 0.1 per count, from 0 up to 0.9 at count 9, and is 1.0 at count 10. It
		// then falls back: fadeCount 15 gives 0.1 × (20 − 15) = 0.5, and 20 gives 0.
		if (fadeCount < 10)
		{
			Render.drawArgbFill(_g, 0, 0, Properties.WIDTH_GAME, Properties.HEIGHT_GAME, 0x00, 0.1f * fadeCount);
		}
		else
		{
			Render.drawArgbFill(_g, 0, 0, Properties.WIDTH_GAME, Properties.HEIGHT_GAME, 0x00, 0.1f * (20 - fadeCount));
		}
	}
	
	public void drawLoading(LGraphics _g)
	{
		// -------------------------------------------------------------------------------------- /
		Render.drawImage(_g, imgLoadingBackground, 0, 0, 20);
		// -------------------------------------------------------------------------------------- /
		for (int i=0; i<loadingInfo.size(); i++)
		{
			// Lines stack upward from the bottom, with the newest lowest. With three entries and
			// font height h, entry 0 is at HEIGHT_GAME − 3h and entry 2 is at HEIGHT_GAME − h.
			Render.drawString(_g, loadingInfo.get(i), 0, Properties.HEIGHT_GAME-(loadingInfo.size()-i)*MainScreen.font.getHeight(), 0xffffff, 36);
		}
	}
	
	public void drawLogo(LGraphics _g)
	{
		// Counts 0 to 29 show the small logo on a filled background, and counts 30 to 59 show the
		// main logo. drawLogo advances mainCount itself, so it keeps counting while a fade pauses
		// logicUpdate.
		if (mainCount < 30)
		{
			mainCount++;
			Render.drawFill(_g, 0, 0, Properties.WIDTH_GAME, Properties.HEIGHT_GAME, -1);
			Render.drawImage(_g, imgLogo_s, 240, 160, 3);
		}
		else if (mainCount < 60)
		{
			mainCount++;
			Render.drawImage(_g, imgLogo, 240, 160, 3);
			// After the increment, (mainCount-30)*18 stays below 255 only for counts 31 to 44, so
			// the black overlay fades out over the logo then.
			if (255 - (mainCount - 30)*18 > 0)
				Render.drawArgbFill(_g, 0, 0, Properties.WIDTH_GAME, Properties.HEIGHT_GAME, 0x000000, (255 - (mainCount - 30)*18) / 255f);
		}
	}
	
	public void draw3Pics(LGraphics _g)
	{
		Render.drawFill(_g, 0, 0, Properties.WIDTH_GAME, Properties.HEIGHT_GAME, 0x000000);
		
		String __picsString = null;
		LImage __picsImage = null;
		
		// A currentPage outside 0 to 2 leaves both locals null, and nothing is drawn.
		switch(currentPage)
		{
			case 0:
				__picsString = Properties.str3Pics0;
				__picsImage = img3Pics0;
			break;
			case 1:
				__picsString = Properties.str3Pics1;
				__picsImage = img3Pics1;
			break;
			case 2:
				__picsString = Properties.str3Pics2;
				__picsImage = img3Pics2;
			break;
		}
		
		// Nothing is drawn and no page advances during a fade, so the text timer cannot skip pages
		// while the screen changes.
		if (!isFading && __picsString != null && __picsImage != null)
		{
			// The text box is as wide as the picture and centred under it: a 300-wide image gives
			// strX = 240 − 150 = 90.
			int __imgX = 240,
				__imgY = 110,
				__strX = 240 - (__picsImage.getWidth() >> 1),
				__strY = 230,
				__strWidth = __picsImage.getWidth(),
				__strHeight = 90;
			
			Render.drawImage(_g, __picsImage, __imgX, __imgY, 3);
			int __totalFrames = StaticFunctions.drawRollingString_2(_g, __picsString, 
					__strX, __strY, 
					__strWidth, __strHeight,
					mainCount, 0xffffff);
			
			// The value returned by drawRollingString_2 is treated as the page's frame count. Once
			// mainCount reaches it, the page advances, or on page 2 the stage map fade starts.
			if (mainCount >= __totalFrames)
			{
				if (currentPage<2)
				{
					currentPage++;
					mainCount = 0;
				}
				else
				{
					setStateAndFadeOn(STATE_STAGEMAP);
				}
			}	
		}
	}
	// ---------------------------------------------------------------------------------------- /
	/**
	 * Pay & cheat Processings
	 */
	
	public void payClearScreenAndFullHp()
	{
		// Stored uses are spent first. Each success is saved with code 4 and picked up by
		// checkPayClearScreen on the next non-fading logic frame.
		if (countBommNumber > 0)
		{
			payResultClearScreenAndFullHp = PAY_RESULT_SUCCESS;
			countBommNumber --;
			playerInfo.saveData((byte) 4);
		}
		else
		{
			// With no stock left, the message is queued while the stage purchase flag is unset.
			// Otherwise a purchase of type 1 is requested through the main screen's isPay flag.
			if (!playerInfo.isPaiedStage)
			{
				infoQueue.enqueue("购买全部关卡后可开启购买核弹功能!");
			}
			else 
			{
				MainActivity.instance.mainScreen.isPay = true;
				MainActivity.instance.mainScreen.payType =1;
			}
		}
	}
	
	private void checkPayClearScreen()
	{
		switch(payResultClearScreenAndFullHp)
		{
			case PAY_RESULT_SUCCESS:
				// On success, the game screen's nuke effect is started from count 0.
				if (gameLogic != null)
				{
					gameLogic.isNukeEx = true;
					gameLogic.nukeCount = 0;
				}
			break;
		}
		payResultClearScreenAndFullHp = PAY_RESULT_NULL;
	}
	
	public void payAddMoney()
	{
		// Only records the result; the money is added in checkPayMoney during logicUpdate.
		payResultAddMoney = PAY_RESULT_SUCCESS;
	}
	
	private void checkPayMoney()
	{
		switch(payResultAddMoney)
		{
			case PAY_RESULT_SUCCESS:
				if (gameLogic != null)
				{
					// Both modes add 5000. Only battle mode copies the new total into playerInfo
					// and saves it with code 2.
					if (gameLogic.isChallengeMode)
					{
						gameLogic.userMoney += 5000;
					}
					else
					{
						gameLogic.userMoney += 5000;
						playerInfo.currentBattleModeMoney = gameLogic.userMoney;
						playerInfo.saveData((byte) 2);
					}
				}
			break;
		}
		payResultAddMoney = PAY_RESULT_NULL;
	}
	
	public void payMaxLevel()
	{
		payResultMaxLevel = PAY_RESULT_SUCCESS;
	}
	
	private void checkPayMaxLevel()
	{
		switch(payResultMaxLevel)
		{
			// payMaxLevel itself only ever sets SUCCESS; the ALREADY_PAIED branch just queues a
			// message.
			case PAY_RESULT_ALREADY_PAIED:
				infoQueue.enqueue("您已经购买过满级了");
			break;
			case PAY_RESULT_SUCCESS:
				playerInfo.isPaiedMaxLevel = true;
				playerInfo.saveData((byte) 3);

				// The tower chooser is released, recreated and reinitialised right after the
				// max-level flag is saved.
				towerChooser.releaseRes();
				towerChooser.createRes();
				towerChooser.init();
			break;
		}
		payResultMaxLevel = PAY_RESULT_NULL;
	}
	
	public void payStage()
	{
		// With isPaiedStage already set, the stage advances directly, using the same steps as a
		// successful stage purchase in checkPayStage. Otherwise a type 0 purchase is requested
		// from the main screen.
		if(playerInfo.isPaiedStage)
		{
			playerInfo.isPaiedStage = true;
			// The stage moves on by one, and the game money is copied before saves with codes 2, 3
			// and 1. The score update and a fade to the stage map follow.
			playerInfo.currentStage ++;
			playerInfo.currentBattleModeMoney = gameLogic.userMoney;
			playerInfo.saveData((byte) 2);
			playerInfo.saveData((byte) 3);
			playerInfo.saveData((byte) 1);
			playerInfo.updateAndSaveScore();
			setStateAndFadeOn(STATE_STAGEMAP);
		}
		else
		{
			MainActivity.instance.mainScreen.isPay = true;
			MainActivity.instance.mainScreen.payType =0;
		}
	}
	
	private void checkPayStage()
	{
		// SUCCESS advances the stage, saves progress and fades to the stage map. CANCEL requests a
		// fade to the main menu and falls through to FAIL's break, which adds nothing.
		switch(payResultStage)
		{
			case PAY_RESULT_ALREADY_PAIED:
				infoQueue.enqueue("您已经开启了此关卡");
			break;
			case PAY_RESULT_SUCCESS:
				playerInfo.isPaiedStage = true;
				playerInfo.currentStage ++;
				playerInfo.currentBattleModeMoney = gameLogic.userMoney;
				playerInfo.saveData((byte) 2);
				playerInfo.saveData((byte) 3);
				playerInfo.saveData((byte) 1);
				playerInfo.updateAndSaveScore();
				setStateAndFadeOn(STATE_STAGEMAP);
			break;
			case PAY_RESULT_CANCEL:
				setStateAndFadeOn(STATE_MAIN_MENU);
			case PAY_RESULT_FAIL:
			break;
		}
		// Reset whatever the result, so each result is acted on once.
		payResultStage = PAY_RESULT_NULL;
	}
}
