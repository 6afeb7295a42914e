/*
 * Displays the two strings passed in the launching Intent's extras in two text views and plays a
 * sound once when the screen opens.
 */
package org.example.proyectofinalmacedonia;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

public class Desencriptar extends FragmentActivity{

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.desencriptar);

			// Obtiene el Intent que inicializa esta Activity
			Intent intent = getIntent();
			String texto = intent.getStringExtra("TEXTO_DESENCRIPTADO");
			String textoBD = intent.getStringExtra("TEXTO_DESENCRIPTADO_BD");

			TextView edit = (TextView)findViewById(R.id.textoDesencriptado);
			edit.setText(texto);

			TextView editBD = (TextView)findViewById(R.id.textoDesencriptadoBD);
			editBD.setText(textoBD);
			
			// Reproducir el sonido
			MediaPlayer mp = MediaPlayer.create(this, R.raw.desencriptado);
			// The player frees itself when playback finishes, since no other reference to it is
			// kept.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();

		}

}
