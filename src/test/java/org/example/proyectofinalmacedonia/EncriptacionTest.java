/*
 * Tests the encryption screen end to end. Typing and pressing Enter encrypts the text, saves it to
 * the database and to a file, plays a sound and opens a popup whose buttons clear the form or
 * close the screen. The tests also check that the second tab lists saved messages newest first. A
 * tap there must show the decrypted text from both the file and the database, and a long press
 * must delete one. Because each encryption is random, the checks decrypt with an EncriptarClase
 * built from the same key text instead of comparing ciphertexts.
 */
package org.example.proyectofinalmacedonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Encrypt and save a message, list and decrypt it, delete it. */
public class EncriptacionTest extends PruebaApp {

	/**
	 * Built from the same key text as the app, so it can decrypt what the app stored.
	 */
	private final EncriptarClase cifrado = new EncriptarClase(EncriptarClase.clave);

	private MetodoEncriptacion abrirEncriptacion() {
		ProyectoFinalMacedonia principal = arrancar().get();
		principal.findViewById(R.id.b_encriptar).performClick();
		return siguiente(principal, MetodoEncriptacion.class).get();
	}

	/** Types the text and presses Enter; returns the popup that opened, if any. */
	private PopupWindow escribirYGuardar(MetodoEncriptacion metodo, String texto) {
		EditText edit = (EditText) metodo.findViewById(R.id.textoEncriptar);
		edit.setText(texto);
		// Both key down and key up are sent, as a real key press would send them.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Returns the app's latest popup, which is null when none opened, as when nothing was
		// saved.
		return shadowOf(app).getLatestPopupWindow();
	}

	private static int color(View vista) {
		// Tab colors are read from plain ColorDrawable backgrounds.
		return ((ColorDrawable) vista.getBackground()).getColor();
	}

	/** The screen answers while the sound plays, and the sound is released when it ends. */
	private void suenaSinBloquear(int recurso) {
		ShadowMediaPlayer sonido = shadowOf(ultimoReproductor(recurso));
		// STARTED right after the action means playing the sound did not block the screen. Running
		// the main looper for the short length then lets the sound finish and be released.
		assertEquals(ShadowMediaPlayer.State.STARTED, sonido.getState());
		ShadowLooper.idleMainLooper(CORTO, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, sonido.getState());
	}

	@Test
	public void encriptaGuardaYElPopupLimpiaOCierra() throws Exception {
		MetodoEncriptacion metodo = abrirEncriptacion();
		FragmentTabHost tabs = (FragmentTabHost) metodo.findViewById(android.R.id.tabhost);
		assertEquals(0, tabs.getCurrentTab());
		// The selected tab has the darker blue and the other tab the lighter one.
		assertEquals(0xFF3333FF, color(tabs.getTabWidget().getChildAt(0)));
		assertEquals(0xFF7777FF, color(tabs.getTabWidget().getChildAt(1)));

		PopupWindow popup = escribirYGuardar(metodo, "Hola");
		TextView encriptado = (TextView) metodo.findViewById(R.id.textoEncriptado);
		String codificado = encriptado.getText().toString();
		// The encrypted text shown on screen must decrypt back to the typed input.
		assertEquals("Hola", cifrado.decrypt(codificado));

		List<Mensaje> mensajes = guardados();
		assertEquals(1, mensajes.size());
		assertEquals(codificado, mensajes.get(0).getCodificado());
		// The file name is built as in EncriptarListado: the storage path, the name prefix and the
		// row id.
		File fichero = new File(MensajeDataSource.ruta.getPath() + MensajeDataSource.NOMBRE_FICHERO + mensajes.get(0).getId());
		// The file holds, in UTF-8, the same Base64 text as the database row.
		assertEquals(codificado, new String(Files.readAllBytes(fichero.toPath()), "UTF-8"));
		assertTrue(popup.isShowing());
		suenaSinBloquear(R.raw.encriptado);
		popup.getContentView().findViewById(R.id.btnPopupAceptar).performClick();
		assertFalse(popup.isShowing());
		// Accept empties both the input field and the encrypted field, ready for the next message.
		assertEquals("", ((EditText) metodo.findViewById(R.id.textoEncriptar)).getText().toString());
		assertEquals("", encriptado.getText().toString());

		popup = escribirYGuardar(metodo, "Adiós");
		assertEquals(2, guardados().size());
		popup.getContentView().findViewById(R.id.btnPopupCancelar).performClick();
		// The second message is saved before the popup choice, and Cancel then finishes the
		// screen.
		assertTrue(metodo.isFinishing());
	}

	@Test
	public void enterSinTextoNoGuardaNada() {
		MetodoEncriptacion metodo = abrirEncriptacion();
		EditText edit = (EditText) metodo.findViewById(R.id.textoEncriptar);
		edit.setText("Hola");
		// Deleting a character re-encrypts the text as it is edited, so the field shows "Hol"
		// encrypted without any Enter.
		edit.getText().delete(3, 4);
		assertEquals("Hol", cifrado.decrypt(((TextView) metodo.findViewById(R.id.textoEncriptado)).getText().toString()));
		// Enter with empty input opens no popup and stores nothing.
		assertNull(escribirYGuardar(metodo, ""));
		assertTrue(guardados().isEmpty());
	}

	@Test
	public void elListadoDesencriptaYBorraLosMensajes() {
		MetodoEncriptacion metodo = abrirEncriptacion();
		escribirYGuardar(metodo, "uno").getContentView().findViewById(R.id.btnPopupAceptar).performClick();
		escribirYGuardar(metodo, "dos").getContentView().findViewById(R.id.btnPopupAceptar).performClick();

		FragmentTabHost tabs = (FragmentTabHost) metodo.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		assertEquals(0xFF3333FF, color(tabs.getTabWidget().getChildAt(1)));
		assertEquals(0xFF7777FF, color(tabs.getTabWidget().getChildAt(0)));
		// The list fragment is found by the tag "tab2", under which its tab was added.
		ListView lista = ((ListFragment) metodo.getSupportFragmentManager().findFragmentByTag("tab2")).getListView();
		assertEquals(2, lista.getCount());
		// Position 0 holds "dos", the newer message.
		assertEquals("dos", cifrado.decrypt(lista.getItemAtPosition(0).toString()));

		// The click passes a real row view, as a tap would.
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
		Desencriptar desencriptar = siguiente(metodo, Desencriptar.class).get();
		assertEquals("dos", ((TextView) desencriptar.findViewById(R.id.textoDesencriptado)).getText().toString());
		assertEquals("dos", ((TextView) desencriptar.findViewById(R.id.textoDesencriptadoBD)).getText().toString());
		suenaSinBloquear(R.raw.desencriptado);

		// The listener is called directly with a null view, since the listener uses only the
		// parent and the position.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		assertEquals(1, lista.getCount());
		assertEquals("uno", cifrado.decrypt(lista.getItemAtPosition(0).toString()));
		// The delete must reach the database as well as the list.
		assertEquals(1, guardados().size());
	}

	@Test
	public void elCifradoDevuelveElTextoYDistingueTextos() {
		String texto = "¡Hola, niño!";
		String codificado = cifrado.encrypt(texto);
		assertNotEquals(texto, codificado);
		assertEquals(texto, cifrado.decrypt(codificado));
		// Different texts stay different through the round trip and also encrypt to different
		// strings.
		assertNotEquals(cifrado.decrypt(cifrado.encrypt("Hola")), cifrado.decrypt(cifrado.encrypt("Hole")));
		assertNotEquals(cifrado.encrypt("Hola"), cifrado.encrypt("Hole"));
	}
}
