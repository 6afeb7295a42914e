/*
 * Runs the main menu. onCreate first checks the launching intent for call information, which it
 * encrypts and stores. It then animates the title and three buttons and wires each button to open
 * its activity. One MediaPlayer plays background music only while the "musica_inicial" preference
 * is on. gestionarMusica re-reads that preference on each resume, and the playback position is
 * kept across recreation through the saved-state bundle. The options menu opens the settings or
 * the about screen.
 */
package org.example.proyectofinalmacedonia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

public class ProyectoFinalMacedonia extends FragmentActivity {

	
	private MediaPlayer mp; // objeto para tocar la música
	/**
	 * Defaults to true and is refreshed from preferences in onCreate and every onResume.
	 */
	private boolean reproducirMusicaInicial = true;

	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.proyecto_final_macedonia);
	        
	        // Runs before the UI is built, using the extras of the intent that started this
	        // activity.
	        gestionarLlamadaRecibida();
	        
	        //Animaciones de inicio
	        TextView texto = (TextView) findViewById(R.id.textView001);

	    	Animation animacion = AnimationUtils.loadAnimation(this, R.anim.giro_con_zoom);
	    	texto.startAnimation(animacion);
	    	
	    	Button bDibujar = (Button) findViewById(R.id.b_dibujar);
	    	animacion = AnimationUtils.loadAnimation(this, R.anim.desplazamiento_derecha);
	    	bDibujar.startAnimation(animacion);
	    	
	    	Button bEncriptar = (Button) findViewById(R.id.b_encriptar);
	    	animacion = AnimationUtils.loadAnimation(this, R.anim.desplazamiento_izquierda_aparecer);
	    	bEncriptar.startAnimation(animacion);
	    	
	    	Button bConversor = (Button) findViewById(R.id.b_conversor_divisas);
	    	animacion = AnimationUtils.loadAnimation(this, R.anim.desplazamiento_abajo_giro);
	    	bConversor.startAnimation(animacion);
	    	
	    	//fin Animaciones de inicio

	        //lanzar opciones 
	    	bDibujar.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View view) {
		    	lanzarDibujar(view);
		    	}
			});
	        
	    	bEncriptar.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View view) {
		    	lanzarEncriptar(view);
		    	}
			});
	    	
	    	bConversor.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View view) {
		    	lanzarConversorDivisas(view);
		    	}
			});
	    	
	    	gestionarMusica();	    	
	    	// The player is created after the preference is read; onResume, which follows
	    	// onCreate, starts it when the preference is on.
	    	mp = MediaPlayer.create(this, R.raw.audio);	    	
	  }
		
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	    }
	 
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
             switch (item.getItemId()) {
                     case R.id.config:
                             // Passes null because the launch methods never use their View
                             // argument.
                             lanzarConfiguracion(null);
                             break;
                     case R.id.acercaDe:
                             lanzarAcercaDe(null);
                             break;
                     default:
                             break;
             }
             // Returns true for every item, including ones not handled by the switch.
             return true;
     }
	  
	  public void lanzarDibujar(View view) {
	    	Intent i = new Intent(this, Dibujar.class);
	    	startActivity(i);
	  }
	  
	  public void lanzarEncriptar(View view) {
	    	Intent i = new Intent(this, MetodoEncriptacion.class);
	    	startActivity(i);
	  }
	  
	  public void lanzarConversorDivisas(View view) {
	    	Intent i = new Intent(this, ConversorDivisasMultiples.class);
	    	startActivity(i);
	  }
	  
	  public void lanzarConfiguracion(View view) {
		  Intent i = new Intent(this, Preferencias.class);
		  startActivity(i);
	  } 
	  
	  public void lanzarAcercaDe(View view) {
			Intent i = new Intent(this, AcercaDe.class);
			startActivity(i);
	  }
	  
	  @Override
	  protected void onResume() {
	        super.onResume();
	        // Re-reading the preference here means a change made in the settings screen takes
	        // effect when the user returns.
	        gestionarMusica();
	        if (reproducirMusicaInicial) mp.start();
	  
	  }
		
	  @Override
	  protected void onPause() {
	        // The flag read on the last resume decides whether there is playback to pause.
	        if (reproducirMusicaInicial) mp.pause();
	        super.onPause();
	  }
		
	  @Override
	  protected void onDestroy() {
	        mp.release();
	        super.onDestroy();
	  }
		
	  @Override
	  protected void onSaveInstanceState(Bundle estadoGuardado) {
	        // salvar el estado de la aplicación
	        super.onSaveInstanceState(estadoGuardado);
	        if (reproducirMusicaInicial) {
		        if (mp != null) {
		              // Position in milliseconds, saved under "posicion" only when the music
		              // preference is on.
		              int pos = mp.getCurrentPosition();
		              estadoGuardado.putInt("posicion", pos);
		        }
	        }
	  }
		
	  @Override
	  protected void onRestoreInstanceState(Bundle estadoGuardado) {
	        super.onRestoreInstanceState(estadoGuardado);
	        if (reproducirMusicaInicial) {
		        // This runs before onResume, so the seek takes effect before playback starts again
		        // there.
		        if ((estadoGuardado != null) && (mp != null)) {
		              int pos = estadoGuardado.getInt("posicion");
		              mp.seekTo(pos);
		        }
	        }
	  }
	  
	  public void gestionarMusica()
	  {
		  //Recuperar preferencias (de defecto o las que haya marcado el usuario)
		  SharedPreferences pref = getSharedPreferences("org.example.proyectofinalmacedonia_preferences",MODE_PRIVATE);   	
		  // The default true applies when the user has never set the option.
		  reproducirMusicaInicial = pref.getBoolean("musica_inicial", true);
	  }
	  
	  
	  /**
	   * When the intent carries "INFORMACION_LLAMADA" (put there by ServicioLlamada's
	   * notification), it takes that text and removes the extra. It stops the service, encrypts
	   * the text with the shared key and stores the result through MensajeDataSource. Without the
	   * extra nothing is saved.
	   */
	  public void gestionarLlamadaRecibida()
	  {
		  boolean hayMensaje = false;
		  String mensaje = "";
		  Bundle extras = getIntent().getExtras();
		  if (extras != null) {
				
			  if (extras.getString("INFORMACION_LLAMADA") != null)
			  {
				  //recuperar el mensaje anterior que había quedado guardado en el intent y que no se había borrado
				  mensaje = extras.getString("INFORMACION_LLAMADA");
				 
				  //eliminar la información del mensaje para evitar que luego pase de nuevo por aquí si vuelve a la actividad principal
				  getIntent().removeExtra("INFORMACION_LLAMADA");
				 
				  //Para el servicio
				  Intent intencion = new Intent(this, ServicioLlamada.class);
				  // Stopping the service runs its onDestroy, which cancels the call notification.
				  stopService(intencion);				 
				  hayMensaje = true;
			  }
			  
		  }

		  if (hayMensaje)
		  {
			  //ecriptar el mensaje
			  EncriptarClase encriptar = new EncriptarClase(EncriptarClase.clave);
			  String encriptado = encriptar.encrypt(mensaje);
			
			  //guardar en la base de datos el mensaje encriptado (y en el almacenamiento externo)
			  MensajeDataSource msgDataSource = new MensajeDataSource(this);
			  msgDataSource.open();                		 
			  msgDataSource.createMensaje(encriptado, this);
			  msgDataSource.close();  
		  }  
		  
	  }
	  
}
