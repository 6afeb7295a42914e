/*
 * Tests how the app reacts to incoming calls. A phone-state broadcast in the ringing state starts
 * ServicioLlamada, which posts a notification. When that notification opens the main screen, the
 * state and the number are saved encrypted, once. Other states start no service. The test drives
 * the service by hand: it builds the service from the first start intent and delivers the second
 * start to the running instance. Finally it restarts the service with a null intent, as the system
 * does after killing it.
 */
package org.example.proyectofinalmacedonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** An incoming call is notified, and its details are saved encrypted. */
public class LlamadaTest extends PruebaApp {

	private void sonarTelefono(String estado, String numero) {
		// The broadcast carries state and number extras, as the system would send them.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, estado)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero));
	}

	@Test
	public void laNotificacionDeLaLlamadaGuardaSusDatosEncriptados() throws Exception {
		sonarTelefono(TelephonyManager.EXTRA_STATE_RINGING, "600999888");
		// The broadcast must have started the service, which is built from that intent and given
		// start id 1.
		ServicioLlamada servicio = Robolectric.buildService(ServicioLlamada.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
		// la segunda llamada, con el servicio en marcha
		sonarTelefono(TelephonyManager.EXTRA_STATE_RINGING, "600123456");
		Intent arranque = shadowOf(app).getNextStartedService();
		assertEquals(ServicioLlamada.class.getName(), arranque.getComponent().getClassName());
		// The second call reaches the running instance, and its number replaces the first one.
		servicio.onStartCommand(arranque, 0, 2);

		NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notificacion = shadowOf(notificaciones).getNotification(ServicioLlamada.ID_NOTIFICACION_CREAR);
		Intent abrir = shadowOf(notificacion.contentIntent).getSavedIntent();
		// Opening the notification's intent must also stop the service.
		ActivityController<ProyectoFinalMacedonia> principal = abrir(abrir, ProyectoFinalMacedonia.class);
		assertEquals(ServicioLlamada.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		List<Mensaje> mensajes = guardados();
		assertEquals(1, mensajes.size());
		// Only the latest call is saved, as "RINGING" followed by the number.
		assertEquals("RINGING 600123456",
				new EncriptarClase(EncriptarClase.clave).decrypt(mensajes.get(0).getCodificado()));

		// Recreating the main screen must not save the call a second time.
		principal.recreate();
		assertEquals(1, guardados().size());

		// el sistema vuelve a arrancar el servicio, sin intent
		servicio.onStartCommand(null, Service.START_FLAG_RETRY, 3);
		assertNotNull(shadowOf(notificaciones).getNotification(ServicioLlamada.ID_NOTIFICACION_CREAR));
	}

	@Test
	public void otroEstadoNoArrancaElServicio() {
		sonarTelefono(TelephonyManager.EXTRA_STATE_IDLE, "600123456");
		assertNull(shadowOf(app).getNextStartedService());
	}
}
