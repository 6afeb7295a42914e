/*
 * Lets the user pick an image from the gallery, downsample it to fit its layout and draw on a
 * mutable copy by touch with a pencil, spray or rectangle brush in red or blue. onActivityResult
 * decodes the image into bmp and builds alteredBitmap, canvas and paint from it. onTouch and
 * pintarSprait draw onto that canvas. onSensorChanged discards the drawing by rebuilding the copy
 * from bmp when the device moves sideways. fotoCargada gates both touch and sensor handling until
 * an image has been loaded.
 */
package org.example.proyectofinalmacedonia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class Dibujar extends Activity implements OnTouchListener, SensorEventListener {

	ImageView eligeImageView;
	Button eligeFoto;
	Bitmap alteredBitmap;
	Bitmap bmp;
	Canvas canvas;
	Paint paint;
	Matrix matrix;
	/**
	 * False until the first accelerometer reading after the screen is created has been stored as
	 * the baseline.
	 */
	boolean hayValorInicial = false;

	ImageButton rojo;
	ImageButton azul;
	ImageButton sprait;
	ImageButton lapiz;
	ImageButton rectangulo;

	int color = Color.RED;

	/**
	 * Brush modes are matched in the switch blocks of onTouch.
	 */
	static final int LAPIZ = 1;
	static final int SPRAIT = 2;
	static final int RECTANGULO = 3;

	int tipoPincel = LAPIZ;

	float mLastX;
	float mLastY;
	float mLastZ;
	/**
	 * Changes below 4 on the X or Y axis are treated as zero in onSensorChanged.
	 */
	private final float NOISE = 4;
	SensorManager mSensorManager;
	Sensor mAccelerometer;

	/**
	 * Touch coordinates in the ImageView: down is the stroke start (or rectangle corner) and up is
	 * the latest point.
	 */
	float downx=0,downy=0,upx=0,upy=0;
	int anchoPincel=10;
	
	/**
	 * Request code sent with the gallery pick and checked in onActivityResult so that other
	 * results are ignored.
	 */
	public int IDENTIFICADOR_ACTIVIDAD_DIBUJAR=1234;
	private boolean fotoCargada=false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dibujar);
		hayValorInicial = false;
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener is also registered in onResume and removed in onPause, so readings stop
		// while the screen is paused.
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);

		eligeImageView   = (ImageView) findViewById (R.id.elige_imagen_view);
		eligeFoto        = (Button) findViewById (R.id.elige_foto_button);
		eligeFoto.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				//Con estas 2 instrucciones abrimos la galeria
				//Dentro de la Galeria seleccionaremos la imagen q queremos editar
				Intent eligeFotoIntent = new Intent (Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult (eligeFotoIntent, IDENTIFICADOR_ACTIVIDAD_DIBUJAR);
			}
		});

		rojo = (ImageButton) findViewById (R.id.rojo);
		azul = (ImageButton) findViewById (R.id.azul);
		sprait = (ImageButton) findViewById (R.id.sprait);
		lapiz = (ImageButton) findViewById (R.id.lapiz);
		rectangulo = (ImageButton) findViewById (R.id.rectangulo);

		rojo.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				color = Color.RED;
			}
		});
		azul.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				color = Color.BLUE;
			}
		});

		sprait.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				tipoPincel = SPRAIT;
			}
		});
		
		lapiz.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				tipoPincel = LAPIZ;
			}
		});

		rectangulo.setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				tipoPincel = RECTANGULO;
			}
		});

		eligeImageView.setOnTouchListener (this);
	}


	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);
		// Cancelled picks, other request codes and null data leave the current image unchanged.
		if (resultCode == RESULT_OK && requestCode == IDENTIFICADOR_ACTIVIDAD_DIBUJAR && data != null)
		{
			Uri imageFileUri = data.getData ();

			// Obtenemos el alto y ancho de la imagen de resultado.
			LinearLayout imagenLayoutImagen = (LinearLayout) findViewById (R.id.imagenLayoutImagen);
			float maxAlto  = imagenLayoutImagen.getHeight ();
			float maxAncho = imagenLayoutImagen.getWidth ();

			try
			{
				// Cargamos las dimensiones de la imagen seleccionada.
				BitmapFactory.Options options = new BitmapFactory.Options (); 
				// With bounds-only decoding, decodeStream returns no bitmap and only fills
				// outWidth and outHeight; the stream is then reopened because this pass has
				// consumed it.
				options.inJustDecodeBounds = true;  
				InputStream flujo = this.getContentResolver().openInputStream(imageFileUri);
				bmp = BitmapFactory.decodeStream(flujo, null, options); 
				flujo.close();

				int rawAlto  = options.outHeight; 
				int rawAncho = options.outWidth;

				// Averiguamos k factor de escala hay que aplicar.
				int heightRatio = (int) Math.ceil (rawAlto  / maxAlto);
				// For example, a 4000×3000 image in a 1000×800 layout gives ceil(4000/1000) = 4
				// and ceil(3000/800) = 4.
				int widthRatio  = (int) Math.ceil (rawAncho / maxAncho);

				int maximo = (int) Math.max (Math.ceil (heightRatio), Math.ceil (widthRatio));

				// FactorScaling debe ser potencia de 2, así k hay k aplicar esto:
				int maximoPotencia2 = 1;
				// Rounds the ratio up to a power of two. A ratio of 3 becomes 4, and a ratio of 1
				// or less stays 1, so the image is loaded at full size.
				while (maximoPotencia2 < maximo)
				{
					maximoPotencia2 *= 2;
				}

				// Aplicamos factor de escala y cargamos la imagen ya redimensionada.
				options.inSampleSize = maximoPotencia2;
				options.inJustDecodeBounds = false;
				flujo = this.getContentResolver().openInputStream(imageFileUri);
				bmp = BitmapFactory.decodeStream(flujo, null, options); 
				flujo.close();

				// Original bitmap
				alteredBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig()); 
				// The canvas draws into alteredBitmap, which was created here as a new mutable
				// bitmap, while the decoded bmp is kept as the clean source for later resets.
				canvas = new Canvas(alteredBitmap); 
				paint = new Paint(); 
				paint.setColor(color); 
				paint.setStrokeWidth(5); 
				matrix = new Matrix(); 
				canvas.drawBitmap(bmp, matrix, paint);

				//Mostramos un ImageView con la imagen seleccionada:
				eligeImageView.setImageBitmap(alteredBitmap);
				eligeImageView.setOnTouchListener (this);
				// Enables touch drawing and shake resets, which both need canvas and bmp to exist.
				fotoCargada=true;
			}
			catch (IOException e)
			{
				Log.v("ERROR",e.toString());
			}
		}
	}

	private void pintarSprait(){
		// Draws anchoPincel lines, each joining randomly shifted copies of the two points.
		for(int i=0; i<anchoPincel; i++){
			// Each offset is ceil(random × 30) − 15, which falls between −15 and 15.
			float rdx = downx + (int)Math.ceil(Math.random()*30)-15;
			float rdy = downy + (int)Math.ceil(Math.random()*30)-15;
			float rux = upx   + (int)Math.ceil(Math.random()*30)-15;
			float ruy = upy   + (int)Math.ceil(Math.random()*30)-15;
			// Only the negative side is clamped. For example, downx 5 with offset −12 gives −7,
			// which becomes 0.
			if(rdx<0) rdx=0;
			if(rdy<0) rdy=0;
			if(rux<0) rux=0;
			if(ruy<0) ruy=0;
			canvas.drawLine(rdx, rdy, rux, ruy, paint);
		}		
	}

	public boolean onTouch(View v, MotionEvent event) {		
		// Sin foto cargada aún no hay lienzo sobre el que pintar
		if (!fotoCargada) {
			// Returning true even here keeps the gesture consumed, so later events are still
			// delivered.
			return true;
		}
		// The colour is reapplied on every event, so a colour button takes effect on the next
		// stroke.
		paint.setColor(color);

		int action = event.getAction();

		switch(action){

		case MotionEvent.ACTION_DOWN: 
			//pinchar
			downx = event.getX(); 
			downy = event.getY(); 
			break;

		case MotionEvent.ACTION_UP: 
			//soltar
			upx = event.getX(); 
			upy = event.getY(); 
			switch(tipoPincel){
			case LAPIZ:
				// Draws the final segment from the last point to the lift point.
				canvas.drawLine(downx, downy, upx, upy, paint); 
				break;

			case SPRAIT:
				pintarSprait();
				break;

			case RECTANGULO:
				// Only the rectangle mode draws on lift, using the press point and the lift point
				// as opposite corners.
				canvas.drawRect(downx, downy, upx, upy, paint);
				break;
			}
			eligeImageView.invalidate(); 
			break;

		// For the pencil, each move draws a short segment and then advances the start point,
		// chaining segments into a stroke.
		case MotionEvent.ACTION_MOVE: 
			//deslizar
			upx = event.getX(); 
			upy = event.getY(); 
			switch(tipoPincel){
			case LAPIZ:
				canvas.drawLine(downx, downy, upx, upy, paint); 
				break;

			case SPRAIT:
				pintarSprait();
				break;

			case RECTANGULO:
				break;
			}
			eligeImageView.invalidate(); 
			// The rectangle keeps its press point as the anchor for the whole gesture.
			if(tipoPincel != RECTANGULO){
				downx = upx; 
				downy = upy;
			}
			break;    

		case MotionEvent.ACTION_CANCEL: // No pasa nada
			break;

		case MotionEvent.ACTION_OUTSIDE:
			break;

		default:       
		} 

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops accelerometer callbacks while the screen is not in front.
		mSensorManager.unregisterListener(this);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		if(fotoCargada){
			float x = event.values[0]; 
			float y = event.values[1]; 
			float z = event.values[2];

			// The first reading is stored as the baseline only and never triggers a reset.
			if (!hayValorInicial) {
				mLastX = x;
				mLastY = y; 
				mLastZ = z; 
				hayValorInicial = true;  
			} else 
			{
				float deltaX = Math.abs(mLastX - x); 
				float deltaY = Math.abs(mLastY - y); 
				float deltaZ = Math.abs(mLastZ - z); 
				// After small X or Y changes are zeroed, the test below is true whenever the two
				// deltas differ. For example, deltaX 5.2 and deltaY 1.0 become 5.2 and 0, which
				// triggers a reset, while two changes below 4 both become 0 and do not.
				if (deltaX < NOISE) deltaX = 0;  	
				if (deltaY < NOISE) deltaY = 0; 

				mLastX = x;
				mLastY = y;
				mLastZ = z;

				if(deltaX>deltaY || deltaY>deltaX){

					// Nuevo bitmap
					alteredBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());            
					// Replacing the bitmap, canvas and paint with a fresh copy of bmp discards
					// every stroke drawn so far.
					canvas = new Canvas(alteredBitmap);            
					paint = new Paint();            
					paint.setColor(color); 
					paint.setStrokeWidth(5); 
					matrix = new Matrix(); 
					canvas.drawBitmap(bmp, matrix, paint);
					eligeImageView.setImageBitmap(alteredBitmap);
				}
			} 
		}
	}

}
