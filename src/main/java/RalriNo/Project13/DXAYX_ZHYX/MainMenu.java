/*
 * Runs the game's front menu as a small state machine with screens for main, restart-or-continue,
 * restart confirmation, scores, help, exit and options. Presses, releases, drags and painting are
 * each routed by the current state to that screen's handler. A press only marks buttons; the
 * matching release acts, either by asking for another menu screen through setState or by handing
 * control to MainFSM through setStateAndFadeOn. Screen changes wait for the next stateUpdate call.
 * Sound and music flags live on mainFSM.commonSoundManager and are shared by the sound check box,
 * the option toggles and the painting code.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import android.content.Intent;
import android.net.Uri;

import com.tools.Button;
import com.tools.CheckBox;
import com.tools.StaticFunctions;
import com.altarex.base.Render;
import com.altarex.base.Util;

import org.loon.framework.android.game.core.LSystem;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class MainMenu
{
	//宽高和坐标中点
	public int widthGame=Properties.WIDTH_GAME;
	public int heightGame=Properties.HEIGHT_GAME;
	/**
	 * Halving by shift, so a width of 480 gives a centerX of 240.
	 */
	public int centerX=widthGame>>1;
	public int centerY=heightGame>>1;	
	//状态标识
	public static final byte STATE_MAIN=0;
	public static final byte STATE_RESTART_OR_CONTINUE=1;
	public static final byte STATE_SCORE=3;
	public static final byte STATE_HELP=4;
	public static final byte STATE_EXIT=5;
	public static final byte STATE_OPTIONS=6;
	public static final byte STATE_SURE_TO_RESTART=7;
	/**
	 * state is the screen in use; stateNext holds a requested screen, with -1 meaning none is
	 * pending.
	 */
	public byte state;
	public byte stateNext;
	public int count;
	//正文部分
	//背景图片
	public LImage imgBackGround=null;
	public LImage imgTextFrame=null;
	public LImage imgButtonCommonUp=null;
	public LImage imgButtonCommonDown=null;
	public Button btnBack=null;
	//主菜单
	public LImage imgTextBattleMode=null;			//文字：战役模式
	public LImage imgTextChallengeMode=null;		//文字：挑战模式
	public LImage imgTextMoreGames=null;			//文字：更多游戏
	public LImage imgTextRank=null;
	public Button btnBattleMode=null;
	public Button btnChallengeMode=null;
	public Button btnRank=null;
	public Button btnExit=null;
	public Button btnHelp=null;
	public Button btnMore=null;
	public Button btnOptions=null;
	public CheckBox chkSound=null;
	//重来或继续
	public LImage imgTextRestart=null;			//文字：重新开始
	public LImage imgTextContinue=null;		//文字：继续
	public Button btnRestart=null;
	public Button btnContinue=null;
	//难度选择
	public LImage imgTextNormal=null;		//文字：普通
	public LImage imgTextHard=null;
	public LImage imgTextDifficult=null;		//文字：困难
	public Button btnNormal=null;
	public Button btnHard=null;
	public Button btnDifficult=null;
	//分数榜
	public LImage imgTextBattleScore=null;		//文字：战役积分
	public LImage imgTextChallengeScore=null;	//文字：挑战积分
	public LImage imgTextNumbers=null;			//文字：数字
	//退出
	public LImage imgTextExit=null;			//文字：退出
	public LImage imgTextYes=null;				//文字：是
	public LImage imgTextNo=null;				//文字：否
	public Button btnYes=null;
	public Button btnNo=null;
	//选项
	public LImage imgTextOptions=null;			//文字：选项
	public LImage imgTextSound=null;			//文字：声音
	public LImage imgTextMusic=null;			//文字：音乐
	public LImage imgButtonOpen=null;			//图片：按钮打开
	public LImage imgButtonClose=null;			//图片：按钮关闭
	public Button btnSound=null;
	public Button btnMusic=null;
	public Button btnSoundOpenClose=null;
	public Button btnMusicOpenClose=null;
	//帮助
	public int helpYOffset=0;					//纵向偏移
	/**
	 * Offset at the start of the current drag; pointMovedHelp adds the drag distance to it.
	 */
	public int lastHelpYOffset=0;
	//主游戏
	public MainFSM mainFSM=null;
	public MainMenu(MainFSM mainFSM)
	{
		this.mainFSM=mainFSM;
		init();
	}
	/**
	 * Starts on the main screen with no pending change.
	 */
	public void init()
	{
		state=STATE_MAIN;
		stateNext=-1;
		count=0;
	}
	/**
	 * Builds the menu and its resources, which also starts the menu music when a sound manager
	 * exists.
	 */
	public static MainMenu create(MainFSM mainFSM)
	{
		MainMenu menu=new MainMenu(mainFSM);
		menu.createRes();
		return menu;
	}
	/**
	 * Only records the request, so handlers can call it mid-dispatch without changing which screen
	 * handles the rest of the event.
	 */
	public void setState(byte nextState)
	{
		stateNext=nextState;
	}
	public void stateUpdate()
	{
		// The -1 sentinel means nothing is pending; clearing it after the switch makes each
		// request apply once.
		if(stateNext>=0)
		{
			state=stateNext;
			stateNext=-1;
			switch(state)
			{
			// loadData(RMS_DATA_SCORE) runs once each time the score screen is entered, not once per frame.
			case STATE_SCORE:
				mainFSM.playerInfo.loadData(PlayerInfo.RMS_DATA_SCORE);
				break;
			}
		}
	}
	/**
	 * Creates the four option buttons and, when a sound manager is present, creates and starts the
	 * menu background music; releaseRes undoes both.
	 */
	public void createRes()
	{
		
		btnSound=Button.create(imgTextSound);
		btnMusic=Button.create(imgTextMusic);
		btnSoundOpenClose=Button.create();
		btnMusicOpenClose=Button.create();
		if(mainFSM.commonSoundManager!=null)
		{
			mainFSM.commonSoundManager.createMusic(R.raw.sound_menubackgroundmusic, true);
			mainFSM.commonSoundManager.startMusic();
		}
	}
	public void releaseRes()
	{
		btnSound=null;
		btnMusic=null;
		btnSoundOpenClose=null;
		btnMusicOpenClose=null;
		if(mainFSM.commonSoundManager!=null)
		{
			// Music is paused before it is released.
			mainFSM.commonSoundManager.pauseMusic();
			mainFSM.commonSoundManager.releaseMusic();
		}
	}
	//动作回应
	public void pointPressed(int x,int y)
	{
		// Every state has a handler, and only the buttons of the screen in use are hit-tested.
		switch(state)
		{
		case STATE_MAIN:
			pointPressedMain(x,y); 
			break;
		case STATE_RESTART_OR_CONTINUE:
			pointPressedRestartOrContinue(x,y);
			break;
		case STATE_SCORE:
			pointPressedScore(x,y);
			break;
		case STATE_HELP:
			pointPressedHelp(x,y);
			break;
		case STATE_EXIT:
			pointPressedExit(x,y);
			break;
		case STATE_OPTIONS:
			pointPressedOptions(x,y);
			break;
		case STATE_SURE_TO_RESTART:
			pointPressedSureToRestart(x,y);
			break;
		}
	}
	public void pointPressedMain(int x,int y)
	{
		// Each button records whether the press landed on it; the action happens later in
		// pointReleasedMain.
		btnBattleMode.pressDetected(x, y);
		btnChallengeMode.pressDetected(x, y);
		btnRank.pressDetected(x, y);
		btnOptions.pressDetected(x, y);
		btnHelp.pressDetected(x, y);
		btnMore.pressDetected(x, y);
		// Unlike the buttons, the sound box acts on the press. Unchecked turns both sound and
		// music off and checked turns both on, and both flags are written so paintMain's resync
		// keeps the box in the same state.
		if(chkSound.checked(x, y))
		{
			if(!chkSound.isChecked)
			{
				mainFSM.commonSoundManager.soundOff();
				mainFSM.commonSoundManager.musicOff();
				mainFSM.commonSoundManager.isMusicOn=false;
				mainFSM.commonSoundManager.isSoundOn=false;
			}
			else
			{
				mainFSM.commonSoundManager.soundOn();
				mainFSM.commonSoundManager.musicOn();
				mainFSM.commonSoundManager.isMusicOn=true;
				mainFSM.commonSoundManager.isSoundOn=true;
			}
		}
	}
	public void pointPressedRestartOrContinue(int x,int y)
	{
		btnBack.pressDetected(x, y);
		btnRestart.pressDetected(x, y);
		btnContinue.pressDetected(x, y);
	}
	public void pointPressedScore(int x,int y)
	{
		btnBack.pressDetected(x, y);
	}
	public void pointPressedHelp(int x,int y)
	{
		btnBack.pressDetected(x, y);
		// The current scroll becomes the base for the drag that follows, so the text continues
		// from where it was left.
		lastHelpYOffset=helpYOffset;
	}
	public void pointPressedExit(int x,int y)
	{
		btnBack.pressDetected(x, y);
		btnYes.pressDetected(x, y);
		btnNo.pressDetected(x, y);
	}
	public void pointPressedOptions(int x,int y)
	{
		btnBack.pressDetected(x, y);
		btnSound.pressDetected(x, y);
		btnMusic.pressDetected(x, y);
		btnSoundOpenClose.pressDetected(x, y);
		btnMusicOpenClose.pressDetected(x, y);
	}
	public void pointPressedSureToRestart(int x,int y)
	{
		btnYes.pressDetected(x, y);
		btnNo.pressDetected(x, y);
		btnBack.pressDetected(x,y);
	}
	
	public void pointReleased(int x,int y)
	{
		switch(state)
		{
		case STATE_MAIN:
			pointReleasedMain(x,y); 
			break;
		case STATE_RESTART_OR_CONTINUE:
			pointReleasedRestartOrContinue(x,y);
			break;
		case STATE_SCORE:
			pointReleasedScore(x,y);
			break;
		case STATE_HELP:
			pointReleasedHelp(x,y);
			break;
		case STATE_EXIT:
			pointReleasedExit(x,y);
			break;
		case STATE_OPTIONS:
			pointReleasedOptions(x,y);
			break;
		case STATE_SURE_TO_RESTART:
			pointReleasedSureToRestart(x,y);
			break;
		}
	}
	public void pointReleasedMain(int x,int y)
	{
		// The buttons are tested in order and the first one that reports a release wins.
		if(btnBattleMode.releaseDetected())
		{
			// With currentStage 0 and isPaiedMaxLevel false, the game goes straight to FSM state
			// STATE_3PICS. Otherwise the player is asked to restart or continue.
			if(mainFSM.playerInfo.currentStage==0&&!mainFSM.playerInfo.isPaiedMaxLevel)
			{
				mainFSM.setStateAndFadeOn(MainFSM.STATE_3PICS);
			}
			else
			{
				setState(STATE_RESTART_OR_CONTINUE);
			}
		}
		else
		{
			if(btnChallengeMode.releaseDetected())
			{
				// Challenge mode opens only when isChallengeModeOpen is set; otherwise a message
				// is queued for display.
				if(mainFSM.playerInfo.isChallengeModeOpen)
				{
					mainFSM.gameLogic.setToChallengeMode();
					mainFSM.setStateAndFadeOn(MainFSM.STATE_CHOOSE_TOWER);
					
				}
				else
				{
					mainFSM.infoQueue.enqueue("必须打通战役模式才能开启挑战模式");
				}
			}
			else
			{
				if(btnRank.releaseDetected())
				{
					setState(STATE_SCORE);
				}
				else
				{
					// More has no else branch, so Help and Options are still tested after it.
					if(btnMore.releaseDetected())
					{
						openWap("http://portal.example");
					}
					if(btnHelp.releaseDetected())
					{
						setState(STATE_HELP);
						// Help always opens scrolled to the top.
						helpYOffset=0;
					}
					else
					{
						if(btnOptions.releaseDetected())
						{
							setState(STATE_OPTIONS);
						}
					}
				}
			}
		}
	}
	public void pointReleasedRestartOrContinue(int x,int y)
	{
		// Restart first asks for confirmation; Continue loads the saved progress and goes to the
		// stage map.
		if(btnRestart.releaseDetected())
		{
			setState(STATE_SURE_TO_RESTART);
		}
		else if(btnContinue.releaseDetected())
		{
			// The level-and-stage set and set 3 load before the fade to STATE_STAGEMAP is requested,
			// and the nuke set loads after it. Keep this order.
			mainFSM.playerInfo.loadData(PlayerInfo.RMS_DATA_LEVEL_AND_STAGE);
			mainFSM.playerInfo.loadData((byte)3);
			mainFSM.setStateAndFadeOn(MainFSM.STATE_STAGEMAP);
			mainFSM.playerInfo.loadData(PlayerInfo.RMS_DATA_BOMM);
		}
		else if(btnBack.releaseDetected())
		{
			setState(STATE_MAIN);
		}
	}
	public void pointReleasedScore(int x,int y)
	{
		if(btnBack.releaseDetected())
		{
			setState(STATE_MAIN);
		}
	}
	public void pointReleasedHelp(int x,int y)
	{
		if(btnBack.releaseDetected())
		{
			setState(STATE_MAIN);
		}
		// Every release clears the drag base; the next press sets it again from helpYOffset.
		lastHelpYOffset=0;
	}
	public void pointReleasedExit(int x,int y)
	{
		if(btnYes.releaseDetected())
		{
			// Yes ends the program through LSystem.exit; No and Back both return to the main
			// screen.
			LSystem.exit();
		}
		else if(btnNo.releaseDetected()||btnBack.releaseDetected())
		{
			setState(STATE_MAIN);
		}
	}
	public void pointReleasedOptions(int x,int y)
	{
		if(btnBack.releaseDetected())
		{
			setState(STATE_MAIN);
		}
		// Back is tested separately, so the same release can also reach the toggles. Each toggle
		// flips according to the manager's current flag, and the label and the switch image do the
		// same thing.
		if(btnMusic.releaseDetected()||btnMusicOpenClose.releaseDetected())
		{
			if(mainFSM.commonSoundManager.isMusicOn)
			{
				mainFSM.commonSoundManager.musicOff();
			}
			else
			{
				mainFSM.commonSoundManager.musicOn(); 
			}
		}
		if(btnSound.releaseDetected()||btnSoundOpenClose.releaseDetected())
		{
			if(mainFSM.commonSoundManager.isSoundOn)
			{
				mainFSM.commonSoundManager.soundOff();
			}
			else
			{
				mainFSM.commonSoundManager.soundOn(); 
			}
		}
	}
	public void pointReleasedSureToRestart(int x,int y)
	{
		// No and Back both lead back to the restart-or-continue screen without clearing anything.
		if(btnYes.releaseDetected())
		{
			// The saved level-and-stage set and set 3 are cleared before STATE_3PICS starts.
			mainFSM.playerInfo.clearData(PlayerInfo.RMS_DATA_LEVEL_AND_STAGE);
			mainFSM.playerInfo.clearData((byte)3);
			mainFSM.setStateAndFadeOn(MainFSM.STATE_3PICS);
		}
		else if(btnNo.releaseDetected())
		{
			setState(STATE_RESTART_OR_CONTINUE);
		}
		else if(btnBack.releaseDetected())
		{
			setState(STATE_RESTART_OR_CONTINUE);
		}
	}
	
	public void pointMoved(int x,int y,int startX,int startY)
	{
		// Drags only matter on the help screen.
		switch(state)
		{
		case STATE_HELP:
			pointMovedHelp(x,y,startX,startY);
			break;
		}
	}
	public void pointMovedHelp(int x,int y,int startX,int startY)
	{
		// The offset is the base plus the drag distance. For example, base 40, y 100 and startY
		// 130 give 70.
		helpYOffset=lastHelpYOffset+(startY-y);
	}
	//逻辑部分
	public void logic()
	{
		
	}
	//绘制部分
	public void paint(LGraphics g)
	{
		// The background loads on the first paint and is then kept.
		if(imgBackGround==null)
		{
			imgBackGround=Util.loadImage("res/drawable/mainmenu_background.png");
		}
		Render.drawImage(g,imgBackGround, 0, 0, 20);
		switch(state)
		{
		case STATE_MAIN:
			paintMain(g); 
			break;
		case STATE_RESTART_OR_CONTINUE:
			paintRestartOrContinue(g);
			break;
		case STATE_SCORE:
			paintScore(g);
			break;
		case STATE_HELP:
			paintHelp(g);
			break;
		case STATE_EXIT:
			paintExit(g);
			break;
		case STATE_OPTIONS:
			paintOptions(g);
			break;
		case STATE_SURE_TO_RESTART:
			paintSureToRestart(g);
			break;
		}
		
	}
	public void paintMain(LGraphics g)
	{
		// The box is resynced from the manager each frame and is checked only when sound and music
		// are both on, so sound on with music off shows unchecked.
		if(state==STATE_MAIN)
		{
			if(mainFSM.commonSoundManager.isSoundOn&&mainFSM.commonSoundManager.isMusicOn)
			{
				chkSound.isChecked=true;
			}
			else
			{
				chkSound.isChecked=false;
			}
		}
		btnBattleMode.paint(g);
		btnChallengeMode.paint(g);
		btnRank.paint(g);
		btnHelp.paint(g);
		btnMore.paint(g);
		btnOptions.paint(g);
		chkSound.paint(g);
	}
	public void paintRestartOrContinue(LGraphics g)
	{
		btnRestart.paint(g);
		btnContinue.paint(g);
		btnBack.paint(g);
	}
	/**
	 * There are two columns, centered at a quarter and three quarters of the width, for example
	 * 120 and 360 when the width is 480. Row i is drawn at y 100 plus i font heights with the rank
	 * i+1 and its score, and a null or empty array draws no rows.
	 */
	public void paintScore(LGraphics g)
	{		
		int[] battleScores=mainFSM.playerInfo.battleScore;
		int[] challengeScores=mainFSM.playerInfo.challengeScore;
		// A translucent black panel leaves a 30-pixel margin at the top and bottom, and a 1-pixel
		// white line splits the columns at centerX.
		Render.drawArgbFill(g, 0, 30, widthGame, heightGame-60, 0, 0.7f);
		Render.drawFill(g, centerX, 40, 1, heightGame-80, 0xFFFFFF);
		Render.drawString(g, "战役积分", centerX/2,50,0xFFFFFF, 17);
		Render.drawString(g, "挑战积分", centerX+centerX/2,50, 0xFFFFFF,17);
		
		
		if(battleScores!=null&&battleScores.length>0)
		{
			for(int i=0;i<battleScores.length;i++)
			{
				Render.drawString(g, ""+(i+1)+"  -", centerX/2, 100+MainScreen.font.getHeight()*i, 0xFFFFFF,24);
				Render.drawString(g, "  "+battleScores[i],centerX/2, 100+MainScreen.font.getHeight()*i, 0xFFFFFF,20);
			}
		}
		if(challengeScores!=null&&challengeScores.length>0)
		{
			for(int i=0;i<challengeScores.length;i++)
			{
				Render.drawString(g,""+(i+1)+"  -", centerX+centerX/2,100+MainScreen.font.getHeight()*i, 0xFFFFFF,24);
				Render.drawString(g,"  "+challengeScores[i], centerX+centerX/2,100+MainScreen.font.getHeight()*i, 0xFFFFFF,20);
			}
		}
		btnBack.paint(g);
	}
	public void paintHelp(LGraphics g)
	{
		Render.drawArgbFill(g, 0, 30, widthGame, heightGame-60, 0, 0.7f);
		String helpString=mainFSM.strHelp0+" \n"+mainFSM.strHelp1+" \n"+mainFSM.strHelp2;
		// drawStringBox draws the text scrolled by helpYOffset in a 420 by 220 box and returns the
		// full text height. The clamp then corrects an over-drag on the next frame; for example, a
		// total of 500 caps the offset at 280.
		int totalHeight=StaticFunctions.drawStringBox(g, helpString, 30, 50, 420, 220,helpYOffset, 0xFFFFFF);
		if(helpYOffset<0)
		{
			helpYOffset=0;
		}
		else if(helpYOffset>totalHeight-220)
		{
			helpYOffset=totalHeight-220;
		}
		
		
		btnBack.paint(g);
	}
	public void paintExit(LGraphics g)
	{
		Render.drawImage(g,imgTextFrame, centerX, centerY, 3);
		btnYes.paint(g);
		btnNo.paint(g);
	}
	public void paintOptions(LGraphics g)
	{
		Render.drawImage(g,imgTextFrame, centerX, centerY, 3);		//框子
		Render.drawImage(g,imgTextOptions, centerX, 53, 17);
		btnMusic.paint(g, 230, 125, 10);
		btnSound.paint(g, 230, 195, 10);
		if(mainFSM.commonSoundManager.isMusicOn)
		{
			// Images are swapped only when the shown image no longer matches the flag, rather than
			// reset every frame.
			if(btnMusicOpenClose.imgButtonUp!=imgButtonOpen)
			{
				btnMusicOpenClose.setAllImage(imgButtonOpen);
				btnMusicOpenClose.avaliable=true;
			}
		}
		else
		{
			if(btnMusicOpenClose.imgButtonUp!=imgButtonClose)
			{
				btnMusicOpenClose.setAllImage(imgButtonClose);
				btnMusicOpenClose.avaliable=true;
			}
		}
		if(mainFSM.commonSoundManager.isSoundOn)
		{
			if(btnSoundOpenClose.imgButtonUp!=imgButtonOpen)
			{
				btnSoundOpenClose.setAllImage(imgButtonOpen);
				btnSoundOpenClose.avaliable=true;
			}
		}
		else
		{
			if(btnSoundOpenClose.imgButtonUp!=imgButtonClose)
			{
				btnSoundOpenClose.setAllImage(imgButtonClose);
				btnSoundOpenClose.avaliable=true;
			}
		}
		
		btnMusicOpenClose.paint(g, 250, 125, 6);
		btnSoundOpenClose.paint(g, 250, 195, 6);
		
		btnBack.paint(g);
	}
	/**
	 * A dimmed full-screen overlay with a scrolling warning and Yes and No buttons.
	 */
	public void paintSureToRestart(LGraphics g)
	{
		Render.drawArgbFill(g, 0, 0, widthGame, heightGame, 0, 0.6f);
		StaticFunctions.drawRollingString(g, "重新开始游戏将覆盖以前的记录, 是否继续?",50,100,200,100,0,0xFFFFFF);
		
		btnYes.paint(g, 385, 246, 3);
		btnNo.paint(g, 385, 288, 3);
	}
	
	/**
	 * Passes the URL to whichever app handles ACTION_VIEW, started from MainActivity.instance.
	 */
	public void openWap(String url)
	{
		Uri uri = Uri.parse(url);
	    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
	    MainActivity.instance.startActivity(intent);
	}
}
