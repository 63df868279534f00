/*
 * Wraps two system services: StorageManager, queried by reflection for a list of storage volume
 * paths, and AudioManager, used to read and set the music stream volume.
 */
package com.bribetor.icity.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LocUtil {
	
	public static List<String> getDirs(Context context){
		List<String> dirList = new ArrayList<String>(); 
	    StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
	    Class<?> c = StorageManager.class;
	    Method getPathsMethod;
	    try {
			// getVolumePaths is looked up by name at run time, so the compiler does not check it.
			// If the lookup, the invocation or the cast fails, or the result is null, the catch
			// below prints the trace and the list comes back empty.
			getPathsMethod = c.getMethod("getVolumePaths",new Class[]{});
			getPathsMethod.setAccessible(true);
			Object[] invokes = new Object[] {};
			Object invoke;
			invoke = getPathsMethod.invoke(sm, invokes);
			String[] dir = (String[]) invoke;
			for(int i = 0;i < dir.length; i++){
				dirList.add(dir[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	    return dirList;
	}
	//获取最大声音
	public static int getMaxVolume(Context context){
	    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
	    return maxVolume;
	}
	//获取当前音量值
	public static int getCurVolume(Context context){
	    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    return curVolume;
	}
	//设置当前音量
	public static void setCurVolume(Context context,int index){
	    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    // Passing 0 sets none of the AudioManager flags, so no volume panel is shown. Valid
	    // indexes run from 0 to getMaxVolume for the same stream.
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,index,0);
	}
}
