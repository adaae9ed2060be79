/*
 * Starts SetAlarmService for every broadcast it receives; the intent's action and extras are not
 * checked.
 */
package com.norvorio.food.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvorio.food.service.SetAlarmService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, SetAlarmService.class);
        context.startService(serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));        
    }
}
