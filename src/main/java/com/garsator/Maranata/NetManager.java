package com.garsator.Maranata;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Timer;
import java.util.TimerTask;

//Verificador de Conexão com a String de Texto "Sem conexão"

class NetManager {

    private final Context ctx;

    //Construtor da classe.
    public NetManager(Context ctx) {
        this.ctx = ctx;
        // The timer starts in the constructor and is never cancelled; it fires first at once, then
        // every 2000 ms, and keeps the context alive.
        ouvinteRede();
    }

    //Monitora a conexão de rede a cada 2 segundos para determinar se há conexão ou não
    //para tratar o evento de Queda de Sinal durante a Execução do Player.
    private void ouvinteRede() {

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!hasConnectivity()) {
                        // Sent on every tick while offline, so receivers get this repeatedly, not
                        // once.
                        ctx.sendBroadcast(new Intent("Sem conexão"));
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

        }, 0, 2000);

    }

    // Checa se o aparelho está conectado à internet.
    public boolean hasConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // Counts "connecting" as connected, so this can be true before traffic actually flows.
        if (ni != null && ni.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
}
