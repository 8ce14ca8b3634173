/*
 * Keeps one SoundPool with five loaded effects and plays them on request. Each play method takes
 * an active flag and stays silent when it is false, so callers can pass a sound setting straight
 * through.
 */
package com.evletix.triplemanor;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {    
	
	/**
	 * Shared instance; the context of the first getInstance call is the one the sounds load from.
	 */
	private static SoundPlayer instance = null;
	private SoundPool soundPool;
    private int joinSound,openSound,putSound,deleteSound,stormSound;
    
    /**
     * The constructor is public, so creating a player directly builds a second pool apart from the
     * shared one.
     */
    public SoundPlayer(Context context){
    	loadSounds(context);
    }
    
    //获得SoundPlayer
    public static SoundPlayer getInstance(Context context){
      	if(instance == null){
      		instance = new SoundPlayer(context);
      	}
      	return instance;
    }
    
    //播放删除声音
    public void playDelete(boolean active){
    	if(active)
      	soundPool.play(deleteSound, 1, 1, 1, 0, 1f);
    }
    
    //加载所有音效文件
    public void loadSounds(Context context) {
        // Up to five streams can play at once on the music stream; the last argument is the
        // sample-rate quality, 0.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // load returns sound IDs at once while decoding continues in the background, so playing a
        // sound before it is ready can give silence.
        joinSound = soundPool.load(context, R.raw.join, 1);
        putSound = soundPool.load(context, R.raw.put, 1);
        deleteSound = soundPool.load(context, R.raw.delete, 1);
        openSound = soundPool.load(context, R.raw.open, 1);
        stormSound = soundPool.load(context, R.raw.storm, 1);
    }
    
    //播放合成声音
    public void playJoin(boolean active){
    	if(active)
      	soundPool.play(joinSound, 1, 1, 1, 0, 1f);
    }
    
    //播放打开声音
    public void playOpen(boolean active){
    	if(active)
      	soundPool.play(openSound, 1, 1, 1, 0, 1f);
    }
    
    //播放放置声音
    public void playPut(boolean active){
    	if(active)
      	soundPool.play(putSound, 1, 1, 1, 0, 1f);
    }
    
    //播放风暴声音
    public void playStorm(boolean active){
    	if(active)
      	soundPool.play(stormSound, 1, 1, 1, 0, 1f);
    }
}
