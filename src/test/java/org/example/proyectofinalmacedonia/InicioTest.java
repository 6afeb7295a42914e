/*
 * Tests the main screen: its title, and the three buttons that open the drawing, encryption and
 * converter screens. It also covers the background music and its life cycle, the settings switch
 * for the music, and the about screen. The music is the one-minute raw/audio sound. The tests find
 * its player as the newest one created for that resource and check whether it plays and at what
 * position. Settings are changed while the main screen is paused, and resuming the screen must
 * apply them.
 */
package org.example.proyectofinalmacedonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The main screen, its music, the settings and the about screen. */
public class InicioTest extends PruebaApp {

	@Test
	public void arrancaConTituloBotonesAnimacionesYMusica() {
		ProyectoFinalMacedonia principal = arrancar().get();

		assertEquals(principal.getString(R.string.app_name),
				((TextView) principal.findViewById(R.id.textView001)).getText().toString());
		int[] botones = {R.id.b_dibujar, R.id.b_encriptar, R.id.b_conversor_divisas};
		Class<?>[] pantallas = {Dibujar.class, MetodoEncriptacion.class, ConversorDivisasMultiples.class};
		// Each click must start the screen at the same index, checked by the class name of the
		// next started intent.
		for (int i = 0; i < botones.length; i++) {
			Button boton = (Button) principal.findViewById(botones[i]);
			assertEquals(View.VISIBLE, boton.getVisibility());
			boton.performClick();
			assertEquals(pantallas[i].getName(),
					shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
		}
		// The music must already be playing once the screen is set up.
		assertTrue(ultimoReproductor(R.raw.audio).isPlaying());
	}

	@Test
	public void laMusicaSePausaYConservaSuPosicionAlRecrear() {
		ActivityController<ProyectoFinalMacedonia> controlador = arrancar();
		// Advancing the clock by 5 s lets the one-minute track reach at least 5000 ms before the
		// pause.
		SystemClock.sleep(5000);
		controlador.pause();
		MediaPlayer antes = ultimoReproductor(R.raw.audio);
		assertFalse(antes.isPlaying());
		int posicion = antes.getCurrentPosition();
		assertTrue(posicion >= 5000);

		controlador.resume();
		// Recreation must create a new player, release the old one and resume from no earlier than
		// the saved position.
		controlador.recreate();
		MediaPlayer despues = ultimoReproductor(R.raw.audio);
		assertTrue(despues != antes && despues.isPlaying());
		assertTrue(despues.getCurrentPosition() >= posicion);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(antes).getState());
	}

	@Test
	public void lasPreferenciasApaganYEnciendenLaMusica() {
		ActivityController<ProyectoFinalMacedonia> controlador = arrancar();
		ProyectoFinalMacedonia principal = controlador.get();
		// The config menu item opens Preferencias.
		assertTrue(shadowOf(principal).clickMenuItem(R.id.config));
		ActivityController<Preferencias> preferencias = siguiente(principal, Preferencias.class);

		controlador.pause();
		// The first preference is the music switch. One click turns it off from its default of
		// true, and the stored value becomes false.
		pulsarMusicaInicial(preferencias.get());
		assertFalse(app.getSharedPreferences("org.example.proyectofinalmacedonia_preferences", Context.MODE_PRIVATE)
				.getBoolean("musica_inicial", true));
		controlador.resume();
		// On resume the screen reads the setting and keeps the music off; a second click turns it
		// back on.
		assertFalse(ultimoReproductor(R.raw.audio).isPlaying());

		controlador.pause();
		pulsarMusicaInicial(preferencias.get());
		controlador.resume();
		assertTrue(ultimoReproductor(R.raw.audio).isPlaying());
	}

	private static void pulsarMusicaInicial(PreferenceActivity preferencias) {
		ListView lista = preferencias.getListView();
		// Item 0 of the preference list is the music switch.
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
	}

	@Test
	public void acercaDeMuestraSuTexto() {
		ProyectoFinalMacedonia principal = arrancar().get();
		assertTrue(shadowOf(principal).clickMenuItem(R.id.acercaDe));
		AcercaDe acercaDe = siguiente(principal, AcercaDe.class).get();
		// The root of the about layout is a single TextView that holds texto_acercade.
		TextView texto = (TextView) ((ViewGroup) acercaDe.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(acercaDe.getString(R.string.texto_acercade), texto.getText().toString());
	}
}
