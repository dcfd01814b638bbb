/*
 * Wraps one SoundPool holding five game sounds, each kept as the id that load returned and played
 * through a null check on the pool.
 */
package com.midara.checkers.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.midara.checkers.R;

/**
 * Plays the game's short sounds from res/raw. Sounds are loaded in init and dropped in release;
 * in between, or before init, the play methods do nothing.
 */
public class AudioUtils
{
	private SoundPool soundPool;
	private int moveSound;
	private int captureSound;
	private int crownedSound;
	private int winSound;
	private int loseSound;

	public void init(Context context)
	{
		// Release first, so calling init twice frees the earlier pool instead of leaving it open.
		release();
		// At most two sounds play at once.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		moveSound = soundPool.load(context, R.raw.sound_move, 1);
		captureSound = soundPool.load(context, R.raw.sound_capture, 1);
		crownedSound = soundPool.load(context, R.raw.sound_crowned, 1);
		winSound = soundPool.load(context, R.raw.sound_win, 1);
		loseSound = soundPool.load(context, R.raw.sound_lose, 1);
	}

	public void release()
	{
		if (soundPool != null)
		{
			soundPool.release();
			// Nulling the pool is what turns later play calls into no-ops.
			soundPool = null;
		}
	}

	private void play(int soundId)
	{
		if (soundPool != null)
		{
			// Full volume on both sides, priority 1, no loop, normal speed.
			soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}

	public void playMoveSound()
	{
		play(moveSound);
	}

	public void playCaptureSound()
	{
		play(captureSound);
	}

	public void playCrownedSound()
	{
		play(crownedSound);
	}

	public void playWinSound()
	{
		play(winSound);
	}

	public void playLoseSound()
	{
		play(loseSound);
	}
}
