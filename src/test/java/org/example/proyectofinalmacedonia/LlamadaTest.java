package org.example.proyectofinalmacedonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 9: an incoming call is notified, and its details are saved encrypted. */
public class LlamadaTest extends PruebaApp {

	private void sonarTelefono(String estado) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, estado)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "600123456"));
	}

	@Test
	public void laNotificacionDeLaLlamadaGuardaSusDatosEncriptados() throws Exception {
		sonarTelefono(TelephonyManager.EXTRA_STATE_RINGING);
		Intent arranque = shadowOf(app).getNextStartedService();
		assertEquals(ServicioLlamada.class.getName(), arranque.getComponent().getClassName());
		Robolectric.buildService(ServicioLlamada.class, arranque).create().startCommand(0, 1);

		NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notificacion = shadowOf(notificaciones).getNotification(ServicioLlamada.ID_NOTIFICACION_CREAR);
		Intent abrir = shadowOf(notificacion.contentIntent).getSavedIntent();
		ActivityController<ProyectoFinalMacedonia> principal = abrir(abrir, ProyectoFinalMacedonia.class);
		assertEquals(ServicioLlamada.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		List<Mensaje> mensajes = guardados();
		assertEquals(1, mensajes.size());
		assertEquals("RINGING 600123456",
				new EncriptarClase(EncriptarClase.clave).decrypt(mensajes.get(0).getCodificado()));

		principal.recreate();
		assertEquals(1, guardados().size());
	}

	@Test
	public void otroEstadoNoArrancaElServicio() {
		sonarTelefono(TelephonyManager.EXTRA_STATE_IDLE);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
