/*
 * Runs as a foreground service whose only work is to keep an ongoing notification posted, which
 * keeps the process in foreground state. onCreate builds the notification and promotes the
 * service, and onDestroy cancels it. Local clients that bind get this same instance through
 * LocalBinder.
 */
package com.garsator.Maranata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class RadioService extends Service
{
    //Binder para acesso local ao serviço
    public final IBinder rIBinder = new LocalBinder();
    private NotificationManagerCompat notificationManager;
    private String channelId = "RadioPlayer";
    private int notificationId = 12221;
    
    public RadioService()
    {
    }

    @Override
    public void onCreate()
    {
        //Cria a notificação
       createNotification();
       super.onCreate();
    }
    
    private void createNotification()
    {
        // The cast expects the logo resource to be a bitmap image, and that one bitmap serves as
        // both the large icon and the big picture.
        BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.logo);
        Notification notify;

        Intent notificationIntent = new Intent(this, ActivityPlayer.class); 
        PendingIntent pendingIntent;
        
        // FLAG_IMMUTABLE exists only from API 23, so older versions get the flag set without it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        
        notify = new NotificationCompat.Builder(this, channelId).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(ActivityPlayer.MSGROLANDO)
        .setLargeIcon(bitmap.getBitmap())
        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap.getBitmap()))
        .setContentIntent(pendingIntent).setOngoing(true)
        .build();

        notificationManager = NotificationManagerCompat.from(this);

        //Verifica a versão da API
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationApi.init();
            NotificationChannel notificationChannel = NotificationApi.createChannel(channelId, getString(R.string.app_name),
                                                                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // notificationId is used here and again in onDestroy, so both calls name the same
        // notification.
        startForeground(notificationId, notify);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        // START_STICKY asks the system to recreate the service after killing it, calling this
        // again with a null intent.
        return START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) 
    {
        return rIBinder;
    } 
    
    public class LocalBinder extends Binder
    {
        /**
         * Returns the outer service, so a bound client in the same process can call its methods
         * directly.
         */
        RadioService getService()
        {
            return RadioService.this;
        }
    }
    
    @Override
    public void onDestroy() 
    {
        if(notificationManager != null)
        {
            notificationManager.cancel(notificationId);
        }
        // Passing true also removes the notification when the service leaves foreground state.
        stopForeground(true);
        super.onDestroy();
    }
    
}
