package com.garsator.Maranata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RadioUpdateReceiver extends BroadcastReceiver 
{

    private Context ctx;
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
        String x = intent.getAction();
        // The action strings double as the display text; STATUS is set to the same value that was
        // matched.
        if(x.equals(CONNECTING))
        {
            RadioUpdateReceiver.STATUS = CONNECTING;
            // Each branch updates the activity passed to the constructor, so this receiver must be
            // unregistered before that activity is destroyed.
            ap.atualizaStatus();
        }


        if(x.equals(BUFFERING))
        {
            RadioUpdateReceiver.STATUS = BUFFERING;
            ap.atualizaStatus();
        }


        if(x.equals(PLAYING))
        {
            RadioUpdateReceiver.STATUS = PLAYING;
            ap.atualizaStatus();

        }


        if(x.equals(STOP))
        {
            RadioUpdateReceiver.STATUS = STOP;
            ap.atualizaStatus();

        }


        if(x.equals(PAUSE))
        {
            RadioUpdateReceiver.STATUS = PAUSE;
            ap.atualizaStatus();
        }


        if(x.equals(ERROR))
        {
            RadioUpdateReceiver.STATUS = ERROR;
            ap.atualizaStatus();
        }


        if(x.equals(NOTCONNECT))
        {
            RadioUpdateReceiver.STATUS = NOTCONNECT;
            ap.atualizaStatus();
        }
    }
}
