/*
 * Posts a notification each time it is started for a received call. Tapping the notification opens
 * ProyectoFinalMacedonia with the call text in "INFORMACION_LLAMADA". That activity encrypts and
 * stores the text and stops this service, and onDestroy then removes the notification. Binding is
 * not supported.
 */
package org.example.proyectofinalmacedonia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class ServicioLlamada extends Service {
    /**
     * A fixed id, so each new call replaces the same notification and onDestroy can cancel it.
     */
    public static final int ID_NOTIFICACION_CREAR = 1;

    @Override
    public IBinder onBind(Intent intencion) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int idArranque) {
    	// The intent can be null when the system restarts this sticky service. Then the ticker has
    	// no call text and no extra is added.
    	Bundle extras = intent != null ? intent.getExtras() : null;

    	NotificationCompat.Builder notific =
                new NotificationCompat.Builder(this).setContentTitle("Creando Servicio LLAMADA")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("Para encriptar la llamada recibida pulse aquí")
                        .setLargeIcon(BitmapFactory
                                .decodeResource(getResources(),
                                                android.R.drawable.ic_media_play))
                        .setWhen(System.currentTimeMillis())
                        .setContentInfo("más info")
                        .setTicker("¡LLAMADA Recibida! " + (extras != null ? extras.getString("LLAMADA_INFO") : ""));

        Intent intencion = new Intent(this, ProyectoFinalMacedonia.class);

        if (extras != null) {
			
			intencion.putExtra("INFORMACION_LLAMADA", extras.getString("LLAMADA_INFO"));
		}
        
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent, so a tap
        // delivers the latest call text.
        PendingIntent intencionPendiente = PendingIntent.getActivity(this, 0, intencion, PendingIntent.FLAG_UPDATE_CURRENT);
        notific.setContentIntent(intencionPendiente);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(ID_NOTIFICACION_CREAR, notific.build());
        // START_STICKY asks the system to restart the service after it is killed, possibly with a
        // null intent as handled above.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
    	NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(ID_NOTIFICACION_CREAR);
    }
}
