/*
 * Wraps a SoundPool for short keyed effects and a MediaPlayer for one background track. addSound
 * loads a resource and stores its sample id under a string key. startSound plays that sample and
 * stores the returned stream id under the same key, which stopSound and soundOff then use. The
 * on/off flags only gate later starts. The shared volume reaches the music at once and the effects
 * on their next play.
 */
package com.tools;

import RalriNo.Project13.DXAYX_ZHYX.MainActivity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;

public class SoundManager
{
	
	public SoundPool playerSound;
	/**
	 * Maps each key to the sample id from SoundPool.load; startSound with a key never added here
	 * fails when the missing id is unboxed.
	 */
	HashMap<String,Integer> playerSoundMap;
	/** The stream id of each key's last play, which stop and pause take. */
	HashMap<String,Integer> playerStreamMap;
	public MediaPlayer playerMusic;
	public float volume;
	public boolean isSoundOn = true;
	public boolean isMusicOn = true;
	public boolean isLoop;
	
	public SoundManager()
	{
		playerSound = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
		playerSoundMap = new HashMap<String, Integer>();
		playerStreamMap = new HashMap<String, Integer>();
		playerMusic = new MediaPlayer();
		volume = 1.0f;
	}

	public void volumeUp()
	{
		// The 0.1 step is added in double and narrowed back to float; the clamp keeps volume
		// within 0 to 1, so 0.95 goes to 1.05 and is cut to 1.0.
		volume += 0.1;
		if (volume > 1.0)
			volume = 1.0f;
		playerMusic.setVolume(volume, volume);
	}

	public void volumeDown()
	{
		volume -= 0.1;
		if (volume < 0.0)
			volume = 0.0f;
		playerMusic.setVolume(volume, volume);
	}

	public void createMusic(int resId,boolean isLoop)
	{
		// releaseMusic leaves playerMusic null, so the branch below always builds a fresh player;
		// if creation throws, playerMusic stays null, which startMusic and pauseMusic check for.
		this.releaseMusic();
		try
		{
			if (playerMusic == null)
			{
				playerMusic = MediaPlayer.create(MainActivity.mainContext,
						resId);
				playerMusic.setLooping(isLoop);
				this.isLoop = isLoop;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void addSound(String _key, int _resId)
	{
		playerSoundMap.put(_key, playerSound.load(MainActivity.mainContext, _resId, 1));
	}

	public void startMusic()
	{
		if (isMusicOn && playerMusic != null)
			playerMusic.start();
	}
	
	public void startMusic(boolean isLoop)
	{
		playerMusic.setLooping(isLoop);
		startMusic();
	}

	public void startSound(String _key)
	{
		if (isSoundOn && playerSound != null)
		playerStreamMap.put(_key, playerSound.play(playerSoundMap.get(_key), volume, volume, 1, 0,1));
	}
	
	public void stopSound(String _key)
	{
		if (playerStreamMap.containsKey(_key))
			playerSound.stop(playerStreamMap.get(_key));
	}
	
	public void pauseMusic()
	{
		if (isMusicOn && playerMusic!= null)
			playerMusic.pause();
	}

	public void soundOn()
	{
		isSoundOn = true;
	}

	public void musicOn()
	{
		isMusicOn = true;
		playerMusic.start();
	}

	public void soundOff()
	{
		isSoundOn = false;
		Iterator<String> __iter = playerStreamMap.keySet().iterator();
		while(__iter.hasNext())
		{
			String __key = __iter.next();
			playerSound.pause(playerStreamMap.get(__key));
		}
	}

	public void musicOff()
	{
		isMusicOn = false;
		playerMusic.pause();
	}

	public void releaseMusic()
	{
		if (playerMusic != null)
		{
			playerMusic.release();
			playerMusic = null;
		}
	}
	
	public void releaseSound()
	{
		playerSound.release();
	}
}
