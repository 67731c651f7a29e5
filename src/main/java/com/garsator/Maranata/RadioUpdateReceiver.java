/*
 * Receives the playback status broadcasts, whose action strings are the display texts defined
 * here. It stores the matching text in the shared static STATUS and asks the ActivityPlayer to
 * refresh. STATUS keeps the last matched value until another known action arrives.
 */
package com.garsator.Maranata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RadioUpdateReceiver extends BroadcastReceiver 
{

    private Context ctx;
    /**
     * Static, so all instances share one current status, which stays null until the first known
     * action.
     */
    public static String STATUS;
    public static final String STOP = "Parado" ;
    public static final String PLAYING = "Tocando" ;
    public static final String CONNECTING = "Conectando..." ;
    public static final String BUFFERING = "Carregando..." ;
    public static final String ERROR = "Stream indisponível" ;
    public static final String PAUSE = "Pausado" ;
    public static final String NOTCONNECT ="Sem conexão" ;
    private ActivityPlayer ap;
    
    RadioUpdateReceiver(ActivityPlayer ap, Context ctx)
    {
        this.ctx = ctx;
        this.ap = ap;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    //Verifica de ação do Broadcast receiver
        String action = intent.getAction();
        // These are separate checks rather than else-if, but the constants all differ, so at most
        // one branch runs and an unknown action changes nothing.
        if(action.equals(CONNECTING))
        {
            RadioUpdateReceiver.STATUS = CONNECTING;
            ap.atualizaStatus();
        }


        if(action.equals(BUFFERING))
        {
            RadioUpdateReceiver.STATUS = BUFFERING;
            ap.atualizaStatus();
        }


        if(action.equals(PLAYING))
        {
            RadioUpdateReceiver.STATUS = PLAYING;
            ap.atualizaStatus();

        }


        if(action.equals(STOP))
        {
            RadioUpdateReceiver.STATUS = STOP;
            ap.atualizaStatus();

        }


        if(action.equals(PAUSE))
        {
            RadioUpdateReceiver.STATUS = PAUSE;
            ap.atualizaStatus();
        }


        if(action.equals(ERROR))
        {
            RadioUpdateReceiver.STATUS = ERROR;
            ap.atualizaStatus();
        }


        if(action.equals(NOTCONNECT))
        {
            RadioUpdateReceiver.STATUS = NOTCONNECT;
            ap.atualizaStatus();
        }
    }
}
