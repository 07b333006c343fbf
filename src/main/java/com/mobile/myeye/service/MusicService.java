/*
 * Preloads the alarm sound into a SoundPool and marks it ready once loading finishes. The load
 * callback stores the sound id and posts message 1 to MusicHandler, which sets soundLoaded on the
 * handler's thread. Clients bind through MusicBinder, and completionListener broadcasts
 * xm.alarmsound with key stop when a player it is attached to finishes.
 */
package com.mobile.myeye.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.taba.cctvpro.R;

/**
 * 
 * 播放警报BellService
 */
public class MusicService extends Service implements SoundPool.OnLoadCompleteListener {

	public SoundPool soundPool;
	public int soundId;
	public MusicHandler handler = null;
	public boolean soundLoaded = false; // 加载警报声的完成标记

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		handler = new MusicHandler();
		// At most one stream plays at a time.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(this, R.raw.alarmsound, 1);
		soundPool.setOnLoadCompleteListener(this);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Pending load messages are cleared before the pool is released.
		handler.removeCallbacksAndMessages(null);
		soundPool.release();
		super.onDestroy();
	}

	public class MusicBinder extends Binder {
	}

	// 加载警报声的回调
	@Override
	public void onLoadComplete(SoundPool spPool, int soundID, int status) {
		// The id is stored before the message is sent, so it is set by the time soundLoaded
		// becomes true.
		Message message = handler.obtainMessage(1);
		this.soundId = soundID; // 警报声的id
		handler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	public class MusicHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					soundLoaded = true;
					break;
			}
		}

	}

	public MusicBinder binder = new MusicBinder(); // MusicService联系的通道
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public String actionName = "xm.alarmsound";

        @Override
        public void onCompletion(MediaPlayer mp) {
            Intent intent = new Intent();
            intent.setAction(actionName); // 操作对象
            intent.putExtra("key", "stop");
            sendBroadcast(intent);
        }

    };
}
