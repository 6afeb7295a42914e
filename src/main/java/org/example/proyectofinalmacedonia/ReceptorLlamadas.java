/*
 * Listens for phone-state broadcasts. Only the ringing state is handled: it builds a "state
 * number" string and starts ServicioLlamada with that text in the "LLAMADA_INFO" extra. Other
 * states are ignored.
 */
package org.example.proyectofinalmacedonia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class ReceptorLlamadas extends BroadcastReceiver {

    public ReceptorLlamadas() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String estado = extras.getString(TelephonyManager.EXTRA_STATE);
            
            if (estado.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                String numero = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // The state and the caller's number are joined with a space, for example "RINGING"
                // followed by the incoming number.
                String informacion = estado + " " +numero;
                
                Intent intencionLlamada = new Intent(context, ServicioLlamada.class);
                intencionLlamada.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intencionLlamada.putExtra("LLAMADA_INFO", informacion);
                // A service is started rather than doing the work here; the service shows the
                // notification that carries this text.
                context.startService(intencionLlamada);
            }
        }
    }
}
