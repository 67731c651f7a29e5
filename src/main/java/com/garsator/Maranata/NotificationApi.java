/*
 * Wraps creating a notification channel and registering a receiver with flags, both Android calls
 * from API level 26, behind static methods.
 */
package com.garsator.Maranata;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public final class NotificationApi
{

    public static void init()
    {
    }

    public static NotificationChannel createChannel(String id, CharSequence name, int importance)
    {
        return new NotificationChannel(id, name, importance);
    }
    
    public static Intent registerReceiver(ActivityPlayer activity, BroadcastReceiver receiver, IntentFilter filter, int flags)
    {
        return activity.registerReceiver(receiver, filter, flags);
    }
}
