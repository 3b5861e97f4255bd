/*
 * Forwards a broadcast's extras only when the "btn3" preference is "Y": sent straight to the app
 * by MessageReceivingService.sendToApp while SamMainActivity is not in the background, otherwise
 * passed to saveToLog.
 */
package com.cydario.sam.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cydario.sam.android.SamMainActivity;
import com.cydario.sam.android.util.common;

public class ExternalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

		// getPreferenceStr returns "" for a missing key, so the equals check below never sees
		// null.
		String sTmp = common.getPreferenceStr(context, "btn3");
		Log.d("ExternalReceiver", "onReceive: " + sTmp);
        if (intent != null && sTmp.equals("Y")) {
            Bundle extras = intent.getExtras();
            if( !SamMainActivity.inBackground){
                MessageReceivingService.sendToApp(extras, context);
            }else{
                MessageReceivingService.saveToLog(extras, context);
            }
        }
    }
}
