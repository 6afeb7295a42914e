/*
 * Converts an amount between two currencies with a keypad screen: ten buttons append their tag
 * text to the input, one button starts a lookup and one clears both fields. The lookup runs in an
 * AsyncTask that fetches the exchange rate from a remote service as XML, parses it with a SAX
 * handler and stores the rate string in valorDivisa. calcularDivisa then multiplies the typed
 * amount by that rate and shows the result. The rate is saved with the instance state and
 * reapplied after recreation.
 */
package org.example.proyectofinalmacedonia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Conversor de divisas entre diferentes tipos de divisas.
 * Usaremos el servicio web de webservicex.
 * http://www.webservicex.net/CurrencyConvertor.asmx
 */
public class ConversorDivisasMultiples extends Activity {

	private EditText entrada;
	private TextView salida;
	private Spinner tipo;

	/**
	 * Each of valor1 to valor10 is filled in onCreate from its button's tag and is what that
	 * button appends to the input.
	 */
	private String valor1 = "";
	private String valor2 = "";
	private String valor3 = "";
	private String valor4 = "";
	private String valor5 = "";
	private String valor6 = "";
	private String valor7 = "";
	private String valor8 = "";
	private String valor9 = "";
	private String valor10 = "";
	/**
	 * Rate text from the last lookup: empty before any result, "-1" after a failed lookup, and
	 * null when the reply had no double element; calcularDivisa ignores all three.
	 */
	private String valorDivisa = "";

	/**
	 * Set on the UI thread before the task starts and then read by resultadosConversor on the
	 * background thread to build the query.
	 */
	TipoConversionDivisas tipoConversionSel;

	/**
	 * Set to true when state is saved and back to false when a new lookup starts, so onPostExecute
	 * drops results that arrive after a state save.
	 */
	boolean actividadDestruida = false;
	String variable;
	int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversion_divisas);

		entrada = (EditText)findViewById(R.id.entrada);
		salida = (TextView)findViewById(R.id.salida);
		tipo = (Spinner)findViewById(R.id.tipo);

		// The spinner position is later used as an index into TipoConversionDivisas.values(), so
		// the names from getNombres() must be listed in the enum's declaration order.
		ArrayAdapter<String> adaptador =
			new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					TipoConversionDivisas.getNombres());
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tipo.setAdapter(adaptador);

		// Por defecto, de Euros a Dólares
		tipo.setSelection(TipoConversionDivisas.EUR_DOL.ordinal());

		Button boton1 = (Button)findViewById(R.id.calc_button1);
		// The tag is read once here; a button without a tag makes toString() throw while the
		// screen is being created.
		valor1 = boton1.getTag().toString();
		boton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pulsaNumero(valor1);
			}
		});
		Button boton2 = (Button)findViewById(R.id.calc_button2);
		valor2 = boton2.getTag().toString();
		boton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pulsaNumero(valor2);
			}
		});
		Button boton3 = (Button)findViewById(R.id.calc_button3);
		valor3 = boton3.getTag().toString();
		boton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pulsaNumero(valor3);
			}
		});
		Button boton4 = (Button)findViewById(R.id.calc_button4);
		valor4 = boton4.getTag().toString();
		boton4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pulsaNumero(valor4);
			}
		});
		Button boton5 = (Button)findViewById(R.id.calc_button5);
		valor5 = boton5.getTag().toString();
		boton5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pulsaNumero(valor5);
			}
		});
		Button boton6 = (Button)findViewById(R.id.calc_button6);
		valor6 = boton6.getTag().toString();
		boton6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pulsaNumero(valor6);
			}
		});
		Button boton7 = (Button)findViewById(R.id.calc_button7);
		valor7 = boton7.getTag().toString();
		boton7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pulsaNumero(valor7);
			}
		});
		Button boton8 = (Button)findViewById(R.id.calc_button8);
		valor8 = boton8.getTag().toString();
		boton8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pulsaNumero(valor8);
			}
		});
		Button boton9 = (Button)findViewById(R.id.calc_button9);
		valor9 = boton9.getTag().toString();
		boton9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pulsaNumero(valor9);
			}
		});
		Button boton10 = (Button)findViewById(R.id.calc_button10);
		valor10 = boton10.getTag().toString();
		boton10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pulsaNumero(valor10);
			}
		});

		Button boton11 = (Button)findViewById(R.id.calc_button11);
		boton11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				convertirAEuros();
			}
		});
		Button boton12 = (Button)findViewById(R.id.calc_button12);
		boton12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				borrar();
			}
		});
	}

	/**
	 * Appends the text exactly as given, so repeated presses build the number digit by digit, for
	 * example "1" then "2" gives "12".
	 */
	public void pulsaNumero(String numero) {
		entrada.setText(entrada.getText().toString() + numero);

	}

	public void convertirAEuros() {

		// Extraer la entrada
		if (entrada.getText().toString().length() > 0) {
			String cantidad = entrada.getText().toString();

			// Extraer la posición del spinner y según eso rellenar "tipoConversionSel"
			tipoConversionSel = TipoConversionDivisas.values()[tipo.getSelectedItemPosition()];

			// A new task is created for each press because an AsyncTask instance can be executed
			// only once.
			new BuscarConversionEnWebserviceX().execute(cantidad);
		} else {
			// With an empty input no request is sent and any earlier result is cleared.
			salida.setText("");
		}
	}

	public void borrar() {
		entrada.setText("");
		salida.setText("");
	}

	@Override
	protected void onSaveInstanceState(Bundle guardarEstado) {
		// Guardar variables
		super.onSaveInstanceState(guardarEstado);
		guardarEstado.putString("valorDivisa", valorDivisa);
		// Marks any task still running, so its result is discarded in onPostExecute.
		actividadDestruida = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle recEstado) {
		// Recuperar las variables guardadas
		super.onRestoreInstanceState(recEstado);
		valorDivisa = recEstado.getString("valorDivisa");
		// This runs after super has restored the views, so the EditText already has its saved text
		// when the saved rate is applied to it.
		calcularDivisa();
	}

	/**
	 * Realiza la búsqueda en Internet y procesa el resultado obtenido.
	 * @param cantidad La cantidad a convertir.
	 */
	String resultadosConversor(String cantidad) throws Exception {

		// Se conecta al XML del webservicex.net (la propiedad currencyconvertor.url da otra dirección)
		URL url = new URL(System.getProperty("currencyconvertor.url", "http://www.webservicex.net/CurrencyConvertor.asmx") + "/ConversionRate?" +
				"FromCurrency="+tipoConversionSel.getDivisaOrigen()+
				"&ToCurrency="+tipoConversionSel.getDivisaDestino());

		// Recuperar el XML desde la URL
		SAXParserFactory fabrica = SAXParserFactory.newInstance();
		fabrica.setNamespaceAware(true); // sin espacios de nombres, nombreLocal llega vacío
		try {
			// No resolver entidades externas
			fabrica.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrica.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// El analizador no admite estas opciones
		}
		// Namespace awareness and the disabled external entities are set on the factory before
		// this point, because only parsers created afterwards use those settings.
		SAXParser parser = fabrica.newSAXParser();
		XMLReader lector = parser.getXMLReader();
		ManejadorXML manejadorXML = new ManejadorXML();
		lector.setContentHandler(manejadorXML);
		// The stream is opened only after the handler is attached, and the finally block closes it
		// even when parsing throws.
		InputStream flujo = url.openStream();
		try {
			lector.parse(new InputSource(flujo));
		} finally {
			flujo.close();
		}

		// El resultado de la conversión está en el XML en la etiqueta <double></double>
		return manejadorXML.getTotal();

	}

	/**
	 * Calcular el valor a obtener.
	 */
	private void calcularDivisa() {

		// The result is written only when there is input and a real rate. For example, input "12"
		// and rate "1.1" give 12 × 1.1f = 13.200001, which the format below shows as 13.2.
		if (entrada.getText().toString().length() > 0 && valorDivisa != null && !"".equals(valorDivisa) && !"-1".equals(valorDivisa)) {
			// Allows at most three decimals and prints no trailing zeros or decimal point for
			// whole numbers.
			DecimalFormat formateador = new DecimalFormat("########.###");
			salida.setText(formateador.format(Float.parseFloat(entrada.getText().toString()) * Float.parseFloat(valorDivisa)));
		}

	}

	// -----------------------------------------------------------------------------------------
	// ASYNCTASK - Ejecutar los resultados de la búsqueda en segundo plano.
	// -----------------------------------------------------------------------------------------
	class BuscarConversionEnWebserviceX extends AsyncTask<String, Void, String> {

		/**
		 * The dialog is created in onPreExecute and dismissed in either onPostExecute or
		 * onCancelled, whichever of the two runs.
		 */
		private ProgressDialog progreso;

		@Override
		protected void onPreExecute() {

			progreso = new ProgressDialog(ConversorDivisasMultiples.this);
			progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progreso.setMessage("Accediendo a WebserviceX...");
			progreso.setCancelable(false);
			progreso.show();
			// Clears the flag so the result of this lookup is applied unless state is saved again
			// before the lookup finishes.
			actividadDestruida = false;

		}

		@Override
		protected String doInBackground(String... palabras) {

			try {
				// Only the first argument is passed on; the network call and the parse both run
				// here, off the UI thread.
				return resultadosConversor(palabras[0]);
			} catch (Exception e) {
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a
				// failed lookup ends with valorDivisa set to "-1".
				cancel(true);
				Log.e("HTTP", e.getMessage(), e);
				return null;
			}

		}

		@Override
		protected void onPostExecute(String res) {
			if (!actividadDestruida) {
				progreso.dismiss();
				valorDivisa = res;
				calcularDivisa();
			}
		}

		@Override
		protected void onCancelled() {
			progreso.dismiss();
			// "-1" marks the failure so that a later calcularDivisa call, for example after
			// restoring state, does not show a result.
			valorDivisa = "-1";
		}

	}

	// -----------------------------------------------------------------------------------------
	// Clase para manejar el árbol XML
	// -----------------------------------------------------------------------------------------
	public class ManejadorXML extends DefaultHandler {

		/**
		 * Collects the text of the current element; characters may deliver it in several chunks,
		 * so they are appended here.
		 */
		private StringBuilder cadena = new StringBuilder();

		private String total;

		public String getTotal() {
			return total;
		}

		@Override
		public void startElement(String uri, String nombreLocal, String nombreCualif, Attributes atributos) throws SAXException {
			// Clearing the buffer at each opening tag keeps text from earlier elements out of the
			// value read at the closing tag.
			cadena.setLength(0);
		}

		@Override
		public void characters(char[] ch, int comienzo, int lon) {

			cadena.append(ch, comienzo, lon);

		}

		@Override
		public void endElement(String uri, String nombreLocal, String nombreCualif) throws SAXException {
			// Detecta el final: si la etiqueta es <double></double>
			if (nombreLocal.equals("double")) {
				// If several double elements appear, the last one wins; if none appears, total
				// stays null.
				total = cadena.toString();

			}
		}
	}
}
