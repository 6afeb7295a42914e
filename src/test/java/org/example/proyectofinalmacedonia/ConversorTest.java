/*
 * Tests the multi-currency converter screen against a local HTTP server. Each test points the app
 * at a server through the currencyconvertor.url system property and opens the converter from the
 * main screen. It then types digits with the calculator buttons and checks the result field. One
 * test runs CurrencyConvertor's server and checks the computed rates, and that the result survives
 * recreation and is emptied by clearing. The other test uses a port with no listener, then a reply
 * without a double element, and expects an empty result both times.
 */
package org.example.proyectofinalmacedonia;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubs.CurrencyConvertor;

/** Currency conversion against the stand-in of the web service. */
public class ConversorTest extends PruebaApp {

	private HttpServer servidor;

	@After
	public void pararServidor() {
		// The property is cleared after each test, so a later test does not reach a server that
		// has been stopped.
		System.clearProperty("currencyconvertor.url");
		if (servidor != null) {
			servidor.stop(0);
		}
	}

	private void usarServicio(int puerto) {
		System.setProperty("currencyconvertor.url", "http://127.0.0.1:" + puerto + "/CurrencyConvertor.asmx");
	}

	private ActivityController<ConversorDivisasMultiples> abrirConversor() {
		ProyectoFinalMacedonia principal = arrancar().get();
		principal.findViewById(R.id.b_conversor_divisas).performClick();
		return siguiente(principal, ConversorDivisasMultiples.class);
	}

	private static String texto(ConversorDivisasMultiples conversor, int id) {
		return ((TextView) conversor.findViewById(id)).getText().toString();
	}

	@Test
	public void convierteConElCambioDelServicioYLoConservaAlRecrear() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back from the server
		// address.
		servidor = CurrencyConvertor.iniciar(0);
		usarServicio(servidor.getAddress().getPort());
		ActivityController<ConversorDivisasMultiples> controlador = abrirConversor();
		ConversorDivisasMultiples conversor = controlador.get();
		Spinner tipo = (Spinner) conversor.findViewById(R.id.tipo);
		// The spinner offers six conversion types, with EUR_DOL selected at start.
		assertEquals(6, tipo.getCount());
		assertEquals(TipoConversionDivisas.EUR_DOL.ordinal(), tipo.getSelectedItemPosition());

		conversor.findViewById(R.id.calc_button1).performClick();
		conversor.findViewById(R.id.calc_button10).performClick();
		// Buttons 1 and 10 type "1" and then "0", giving "10". Button 11 runs the conversion.
		assertEquals("10", texto(conversor, R.id.entrada));
		conversor.findViewById(R.id.calc_button11).performClick();
		assertEquals("10.8", texto(conversor, R.id.salida)); // 10 x 1.08 USD por euro

		tipo.setSelection(TipoConversionDivisas.LIB_DOL.ordinal());
		conversor.findViewById(R.id.calc_button11).performClick();
		// The server sends 1.08 / 0.85 rounded to four decimals, 1.2706, and 10 × 1.2706 gives
		// 12.706.
		assertEquals("12.706", texto(conversor, R.id.salida)); // 10 x 1.08 / 0.85

		// Recreating the activity must keep the last result on screen.
		conversor = controlador.recreate().get();
		assertEquals("12.706", texto(conversor, R.id.salida));

		// Button 12 clears both fields, and converting with empty input then yields no result.
		conversor.findViewById(R.id.calc_button12).performClick();
		assertEquals("", texto(conversor, R.id.entrada));
		assertEquals("", texto(conversor, R.id.salida));
		conversor.findViewById(R.id.calc_button11).performClick();
		assertEquals("", texto(conversor, R.id.salida));
	}

	@Test
	public void unServicioQueNoRespondeONoDaElCambioNoDaResultado() throws Exception {
		// Binding port 0 and closing the socket at once leaves a port with nothing listening, so
		// the service request cannot connect.
		ServerSocket libre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int puerto = libre.getLocalPort();
		libre.close();
		usarServicio(puerto);
		ConversorDivisasMultiples conversor = abrirConversor().get();
		conversor.findViewById(R.id.calc_button5).performClick();
		conversor.findViewById(R.id.calc_button11).performClick();
		assertEquals("5", texto(conversor, R.id.entrada));
		assertEquals("", texto(conversor, R.id.salida));

		// una respuesta sin el elemento double
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path answers 200 with XML that lacks a double element.
		servidor.createContext("/", intercambio -> {
			byte[] cuerpo = "<string>Sin cambio</string>".getBytes("UTF-8");
			intercambio.sendResponseHeaders(200, cuerpo.length);
			intercambio.getResponseBody().write(cuerpo);
			intercambio.close();
		});
		servidor.start();
		usarServicio(servidor.getAddress().getPort());
		// The same screen instance is reused, so the conversion must pick up the new property
		// value without reopening the screen.
		conversor.findViewById(R.id.calc_button11).performClick();
		assertEquals("", texto(conversor, R.id.salida));
	}
}
