/*
 * Builds one ExoPlayer for a context and streams a URL on it. It reports playback state to the
 * rest of the app as broadcasts whose action strings are RadioUpdateReceiver's status constants.
 * prepare loads, starts and configures the player, then attaches a listener that turns changes in
 * playing state and errors into those broadcasts.
 */
package com.garsator.Maranata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

public class RadioPlayer   
{  
    private ExoPlayer player;  
    private Context ctx;  
    
    public RadioPlayer(Context ctx)   
    {  
       this.ctx = ctx;
       // For live streams the media source aims to play one second (1000 ms) behind the live edge.
       player = new ExoPlayer.Builder(ctx)
           .setMediaSourceFactory(new DefaultMediaSourceFactory(ctx)
           .setLiveTargetOffsetMs(1000L))
           .build();
    }  

    public ExoPlayer prepare (String url) 
    { 
        // CONNECTING is announced before loading, so that status shows while the stream is still
        // being fetched.
        ctx.sendBroadcast(new Intent(RadioUpdateReceiver.CONNECTING));
        MediaItem m =  MediaItem.fromUri(Uri.parse(url));
        player.setMediaItem(m);
        player.prepare();
        player.play();
        player.setWakeMode(C.WAKE_MODE_LOCAL);
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.setHandleAudioBecomingNoisy(true);    
        player.setPlayWhenReady(true);  
        
        player.addListener(new Player.Listener()
        {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) 
            {
                // Any halt in playback, buffering included, makes isPlaying false and so reports
                // PAUSE.
                if(isPlaying)
                {
                    ctx.sendBroadcast(new Intent(RadioUpdateReceiver.PLAYING));
                }
                else
                {
                    ctx.sendBroadcast(new Intent(RadioUpdateReceiver.PAUSE));
                }
                
                Player.Listener.super.onIsPlayingChanged(isPlaying);
            }
            
            @Override
            public void onPlayerError(PlaybackException error) 
            {
                ctx.sendBroadcast(new Intent(RadioUpdateReceiver.ERROR));
            }
        });
        return player;  
    }  
}
