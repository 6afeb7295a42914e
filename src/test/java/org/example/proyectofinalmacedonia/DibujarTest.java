/*
 * Tests the drawing screen: a photo picked from the gallery, strokes drawn by touch in the chosen
 * color and shape, and a shake of the device that clears them. A test accelerometer is registered
 * before each test so the screen can listen to it. A PNG is served from a content URI as the
 * gallery result. The tests read pixels of the ImageView's bitmap to check what was drawn. Native
 * graphics mode makes bitmap drawing and pixel reads real. The second test checks that touches and
 * shakes with no photo leave the view without a drawable.
 */
package org.example.proyectofinalmacedonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Draw on a photo from the gallery, shake to clear. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DibujarTest extends PruebaApp {

	private Sensor acelerometro;

	@Before
	public void prepararDispositivo() {
		// The sensor is registered before the screen opens, so the screen finds an accelerometer
		// when it looks one up.
		acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(acelerometro);
	}

	private Dibujar abrirDibujar() {
		ProyectoFinalMacedonia principal = arrancar().get();
		principal.findViewById(R.id.b_dibujar).performClick();
		return siguiente(principal, Dibujar.class).get();
	}

	private static void trazar(ImageView vista, float[]... puntos) {
		for (int i = 0; i < puntos.length; i++) {
			// The first point is a press, the last a release and any point in between a move. With
			// three points, that gives down, move, up.
			int accion = i == 0 ? MotionEvent.ACTION_DOWN
					: i == puntos.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The event time is the index, so the events arrive in order.
			vista.dispatchTouchEvent(MotionEvent.obtain(0, i, accion, puntos[i][0], puntos[i][1], 0));
		}
	}

	private void agitar(float x) {
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acelerometro).setValues(new float[] {x, 0, 9.8f}).build());
	}

	private static int pixel(ImageView vista, int x, int y) {
		return ((BitmapDrawable) vista.getDrawable()).getBitmap().getPixel(x, y);
	}

	@Test
	public void dibujaSobreLaFotoDeLaGaleriaYAgitarLaLimpia() {
		// A white 100×80 image compressed losslessly to PNG, so its pixels read back as exactly
		// white.
		Bitmap blanca = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		blanca.eraseColor(Color.WHITE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		blanca.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri foto = Uri.parse("content://media/external/images/media/7");
		// Each open of that URI yields a new stream over the same bytes.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(foto, () -> new ByteArrayInputStream(png.toByteArray()));

		Dibujar dibujar = abrirDibujar();
		dibujar.findViewById(R.id.elige_foto_button).performClick();
		Intent galeria = shadowOf(dibujar).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria.getData());
		// Delivers the picked URI back as the gallery's result.
		shadowOf(dibujar).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(foto));

		ImageView imagen = (ImageView) dibujar.findViewById(R.id.elige_imagen_view);
		assertEquals(Color.WHITE, pixel(imagen, 30, 10));
		// With no color or shape chosen, the stroke is red, so the line along y = 10 colors the
		// pixels at x = 30 and x = 70.
		trazar(imagen, new float[] {10, 10}, new float[] {50, 10}, new float[] {90, 10});
		assertEquals(Color.RED, pixel(imagen, 30, 10));
		assertEquals(Color.RED, pixel(imagen, 70, 10));

		dibujar.findViewById(R.id.azul).performClick();
		dibujar.findViewById(R.id.rectangulo).performClick();
		// In rectangle mode the shape spans from the first point to the last, (20,30) to (80,70).
		// The pixels (20,50) and (79,69) fall within it, while (85,75) lies outside and stays
		// white.
		trazar(imagen, new float[] {20, 30}, new float[] {60, 50}, new float[] {80, 70});
		assertEquals(Color.BLUE, pixel(imagen, 20, 50));
		assertEquals(Color.BLUE, pixel(imagen, 79, 69));
		assertEquals(Color.WHITE, pixel(imagen, 85, 75));

		// Two readings, with x going from 0 to 10, form the shake, after which the image must show
		// the plain photo again.
		agitar(0);
		agitar(10);
		assertEquals(Color.WHITE, pixel(imagen, 30, 10));
		assertEquals(Color.WHITE, pixel(imagen, 50, 50));
	}

	@Test
	public void sinFotoLosToquesYElAgitadoNoHacenNada() {
		Dibujar dibujar = abrirDibujar();
		ImageView imagen = (ImageView) dibujar.findViewById(R.id.elige_imagen_view);
		trazar(imagen, new float[] {10, 10}, new float[] {50, 10}, new float[] {90, 10});
		agitar(0);
		agitar(10);
		// No drawable means nothing was drawn and no bitmap was made.
		assertNull(imagen.getDrawable());
	}
}
