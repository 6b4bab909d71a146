/*
 * Android entry activity on the LGame framework. onCreate records the activity in static fields
 * and starts the SMS service. onMain sets the screen size, initializes the framework with the
 * build's DEBUG flag and shows a new MainScreen at Properties.FPS. Back and volume keys are passed
 * to that screen and its sound manager, which onDestroy releases.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.game189.sms.SMS;

import org.loon.framework.android.game.LGameAndroid2DActivity;
import org.loon.framework.android.game.core.LSystem;

public class MainActivity extends LGameAndroid2DActivity {
	/**
	 * Set in onCreate before super.onCreate, so both are already filled while the framework starts
	 * up.
	 */
	public static Context mainContext = null;

	public static MainActivity instance = null;

	@Override
	public void onGamePaused() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mainContext = this;
		instance = this;
		super.onCreate(savedInstanceState);
		SMS.gameStart(this);
		
	}

	@Override
	public void onGameResumed() {
	}
	
	
	@Override
    protected void onDestroy(){
    	SMS.gameExit(this);
    	if (mainScreen != null) {
    		mainScreen.mainFSM.commonSoundManager.releaseMusic();
    		mainScreen.mainFSM.commonSoundManager.releaseSound();
    	}
    	super.onDestroy();
    }

	/**
	 * Null until onMain runs, so every key handler and onDestroy checks it first.
	 */
	public MainScreen mainScreen = null;

	@Override
	public void onBackKeyDown() {
		if (mainScreen != null) {
			mainScreen.onBackKeyDown();
		} else {
			// The sounds are released in onDestroy, once the game has any.
			LSystem.exit();
		}
	}

	@Override
	public void onVolumeDownPressed() {
		super.onVolumeDownPressed();
		if (mainScreen != null) {
			mainScreen.mainFSM.commonSoundManager.volumeDown();
		}
	}

	@Override
	public void onVolumeUpPressed() {
		super.onVolumeUpPressed();
		if (mainScreen != null) {
			mainScreen.mainFSM.commonSoundManager.volumeUp();
		}
	}

	@Override
	public void onMain() {

		Log.d("DEBUG", "onMainExecuted");

		LSystem.MAX_SCREEN_WIDTH = Properties.WIDTH_GAME;
		LSystem.MAX_SCREEN_HEIGHT = Properties.HEIGHT_GAME;

		initialization(BuildConfig.DEBUG);

		mainScreen = new MainScreen();
		setScreen(mainScreen);

		setFPS(Properties.FPS);
		setShowLogo(false);
		showScreen();
	}

}
