/*
 * Records in a process-wide static flag that the broadcast arrived, then starts
 * NotificationService.
 */
package com.ixvorix.isweep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvorix.utils.LogUtil;

public class BootStartUpReceiver extends BroadcastReceiver {

    /**
     * Because the flag is static, it lasts only as long as the process and is shared by every
     * caller of isBootReceived.
     */
    private static boolean bootReceived;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.Log("BootStartUpReceiver.OnCreate!!");
        setBootReceived(true);
        Intent i = new Intent(context, NotificationService.class);
        context.startService(i);
     }

    public static boolean isBootReceived() {
        return bootReceived;
    }

    public static void setBootReceived(boolean bootReceived) {
        BootStartUpReceiver.bootReceived = bootReceived;
    }
}
