package org.example.proyectofinalmacedonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TabHost;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that every test shares: sounds that the media player knows
 * (raw/audio lasts a minute, the short ones {@link #CORTO} ms), a TabHost that
 * runs its real code, and empty external storage. Screens are opened from
 * the intents the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PruebaApp.ReproductorDispositivo.class, PruebaApp.TabHostReal.class, PruebaApp.TabHostReal.TabSpecReal.class})
public abstract class PruebaApp {

	/**
	 * A short sound ends by itself after its length, as on a device, even while the main
	 * thread waits for it in a loop (the shadow alone ends it only from the main looper).
	 */
	@Implements(MediaPlayer.class)
	public static class ReproductorDispositivo extends ShadowMediaPlayer {
		private Instant sonando;

		@Implementation
		@Override
		protected boolean isPlaying() {
			if (super.isPlaying() && getMediaInfo().duration == CORTO) {
				if (sonando == null) {
					sonando = Instant.now(); // the host's clock stands still; this one runs
				} else if (Duration.between(sonando, Instant.now()).toMillis() > CORTO) {
					invokeCompletionListener();
				}
			}
			return super.isPlaying();
		}
	}

	@Implements(TabHost.class)
	public static class TabHostReal extends ShadowViewGroup {
		@Implements(TabHost.TabSpec.class)
		public static class TabSpecReal {
		}
	}

	/** Length of the short sounds, in ms. */
	protected static final int CORTO = 2000;

	protected Application app;
	protected final List<MediaPlayer> reproductores = new ArrayList<MediaPlayer>();

	@Before
	public void prepararHost() {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(CORTO, 0));
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.audio),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> reproductores.add(player));
		// a fresh device: MensajeDataSource.ruta outlives a test, the database does not
		File[] ficheros = MensajeDataSource.ruta.listFiles();
		for (int i = 0; ficheros != null && i < ficheros.length; i++) {
			ficheros[i].delete();
		}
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
