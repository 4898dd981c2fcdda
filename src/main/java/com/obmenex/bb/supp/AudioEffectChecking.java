/*
 * Watches for one named broadcast while enabled, except on a few device models matched by
 * manufacturer and model strings. enable() decides from the Build values whether to register the
 * inner receiver, and disable() unregisters it. enable() and the receiver share the
 * isAudioSettingWarned flag, so the receiver logs at most once between calls to enable(). Each
 * enable() that registers needs a matching disable() on the same Context.
 */
package com.obmenex.bb.supp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obmenex.utils.LogUtil;

public class AudioEffectChecking{
	private Context context;
	/**
	 * Cleared by enable() and set by the receiver on its first matching broadcast, so later
	 * broadcasts are ignored until enable() runs again.
	 */
	private boolean isAudioSettingWarned;
	
	/**
	 * Non-null only while registered with context; both enable() and disable() use it as the
	 * registration guard.
	 */
	private BeatsAudioReceiver beatsAudioReceiver;
	
    public AudioEffectChecking(Context context){
        this.context = context;
    }
    public void enable() {
        isAudioSettingWarned = false;
        // Stays empty unless both the manufacturer and the model match, and empty means the
        // receiver gets registered.
        String settingName = "";
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if (Build.MODEL.equalsIgnoreCase("MI 2A") || Build.MODEL.equalsIgnoreCase("2013022")) {
                settingName = "MI 2A";
            } else if (Build.MODEL.equalsIgnoreCase("MI 2")) {
                settingName = "MI 2";
            }
        }
        LogUtil.e(this.toString(),"settingName"+settingName+"  Build.MANUFACTURER"+Build.MANUFACTURER);

        if (settingName.equals("")) {
             // The null check stops a second enable() from registering a second receiver for the
             // same broadcast.
             if (beatsAudioReceiver == null) {
            	 beatsAudioReceiver = new BeatsAudioReceiver();
                IntentFilter intentFilter = new IntentFilter("BEATS_NATIVE_NOTIFICATION");
                context.registerReceiver(beatsAudioReceiver, intentFilter);
            }
        }else{
        	LogUtil.e(this.toString(),"AudioEffectChecking enable");
        }		
    }
    
    /**
     * Does nothing when no receiver is registered; nulling the field lets a later enable()
     * register again.
     */
    public void disable() {
        if (beatsAudioReceiver != null) {
            context.unregisterReceiver(beatsAudioReceiver);
            beatsAudioReceiver = null;
        }
    }
	
	public class BeatsAudioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //在此监听音效广播
            if (action.equals("BEATS_NATIVE_NOTIFICATION") && !isAudioSettingWarned) {
                // Set before logging, so repeated broadcasts after this one skip the branch.
                isAudioSettingWarned = true;
                LogUtil.e(this.toString(),"BeatsAudioReceiver onReceive");
            }
        }

    }
}
