/*
 * Stand-in for the CurrencyConvertor web service (CurrencyConvertor.asmx),
 * which no longer answers. It serves the one request the app makes:
 *   GET /CurrencyConvertor.asmx/ConversionRate?FromCurrency=X&ToCurrency=Y
 * and answers, like the service did, with XML whose element double holds the
 * rate, computed from its own table of EUR, USD and GBP values.
 * Run: java stubs/CurrencyConvertor.java 8080
 * then start the app with -Dcurrencyconvertor.url=http://127.0.0.1:8080/CurrencyConvertor.asmx
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencyConvertor {

	// Unidades de cada divisa que vale un euro
	static final Map<String, Double> POR_EURO = new HashMap<String, Double>();
	static {
		POR_EURO.put("EUR", 1.0);
		POR_EURO.put("USD", 1.08);
		POR_EURO.put("GBP", 0.85);
	}

	public static void main(String[] args) throws IOException {
		HttpServer servidor = iniciar(Integer.parseInt(args[0]));
		System.out.println("CurrencyConvertor en http://127.0.0.1:" + servidor.getAddress().getPort() + "/CurrencyConvertor.asmx");
	}

	/** Arranca el servidor en 127.0.0.1 y el puerto dado (0: uno libre). */
	public static HttpServer iniciar(int puerto) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		servidor.createContext("/CurrencyConvertor.asmx/ConversionRate", CurrencyConvertor::responder);
		servidor.start();
		return servidor;
	}

	static void responder(HttpExchange intercambio) throws IOException {
		Map<String, String> parametros = new HashMap<String, String>();
		String consulta = intercambio.getRequestURI().getQuery();
		if (consulta != null) {
			for (String par : consulta.split("&")) {
				String[] claveValor = par.split("=", 2);
				parametros.put(claveValor[0], claveValor.length > 1 ? claveValor[1] : "");
			}
		}
		Double origen = POR_EURO.get(parametros.get("FromCurrency"));
		Double destino = POR_EURO.get(parametros.get("ToCurrency"));

		int estado;
		String cuerpo;
		if (origen == null || destino == null) {
			estado = 400;
			cuerpo = "Divisa no soportada";
		} else {
			estado = 200;
			cuerpo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<double xmlns=\"http://www.webserviceX.NET/\">"
					+ String.format(Locale.ROOT, "%.4f", destino / origen) + "</double>";
		}
		byte[] bytes = cuerpo.getBytes("UTF-8");
		intercambio.getResponseHeaders().set("Content-Type", estado == 200 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		intercambio.sendResponseHeaders(estado, bytes.length);
		OutputStream salida = intercambio.getResponseBody();
		salida.write(bytes);
		salida.close();
	}
}
