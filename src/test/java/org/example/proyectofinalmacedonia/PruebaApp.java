package org.example.proyectofinalmacedonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that every test shares: sounds that the media player knows
 * (raw/audio lasts a minute, the short ones end at once), a TabHost that
 * runs its real code, and empty external storage. Screens are opened from
 * the intents the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PruebaApp.TabHostReal.class, PruebaApp.TabHostReal.TabSpecReal.class})
public abstract class PruebaApp {

	@Implements(TabHost.class)
	public static class TabHostReal extends ShadowViewGroup {
		@Implements(TabHost.TabSpec.class)
		public static class TabSpecReal {
		}
	}

	protected Application app;
	protected final List<MediaPlayer> reproductores = new ArrayList<MediaPlayer>();

	@Before
	public void prepararHost() {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(0, 0));
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.audio),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			reproductores.add(player);
			terminarSonidoCorto(shadow);
		});
		// a fresh device: MensajeDataSource.ruta outlives a test, the database does not
		File[] ficheros = MensajeDataSource.ruta.listFiles();
		for (int i = 0; ficheros != null && i < ficheros.length; i++) {
			ficheros[i].delete();
		}
	}

	/**
	 * A short sound ends by itself, as on a device, even while the main thread waits
	 * for it in a loop (the shadow would end it only from the main looper).
	 */
	private static void terminarSonidoCorto(ShadowMediaPlayer sonido) {
		Thread dispositivo = new Thread(() -> {
			long limite = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < limite && sonido.getState() != ShadowMediaPlayer.State.END) {
				if (sonido.getState() == ShadowMediaPlayer.State.STARTED && sonido.getMediaInfo().duration == 0) {
					sonido.invokeCompletionListener();
				}
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		dispositivo.setDaemon(true);
		dispositivo.start();
	}

	/** Starts the app as Android does: the launcher activity of the launch intent. */
	protected ActivityController<ProyectoFinalMacedonia> arrancar() {
		Intent lanzar = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return abrir(lanzar, ProyectoFinalMacedonia.class);
	}

	/** Opens the screen an intent names, as Android would. */
	protected <T extends Activity> ActivityController<T> abrir(Intent intencion, Class<T> clase) {
		org.junit.Assert.assertEquals(clase.getName(), intencion.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intencion).setup();
	}

	/** The screen the given one started last. */
	protected <T extends Activity> ActivityController<T> siguiente(Activity desde, Class<T> clase) {
		return abrir(shadowOf(desde).getNextStartedActivity(), clase);
	}

	/** The saved messages, newest first, as the app reads them. */
	protected List<Mensaje> guardados() {
		MensajeDataSource fuente = new MensajeDataSource(app);
		fuente.open();
		List<Mensaje> mensajes = fuente.getAll();
		fuente.close();
		return mensajes;
	}

	protected MediaPlayer ultimoReproductor(int recurso) {
		for (int i = reproductores.size() - 1; i >= 0; i--) {
			if (shadowOf(reproductores.get(i)).getSourceResId() == recurso) {
				return reproductores.get(i);
			}
		}
		return null;
	}
}
