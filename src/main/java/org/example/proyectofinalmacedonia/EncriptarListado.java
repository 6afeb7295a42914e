/*
 * Lists the stored encrypted messages and lets the user open or delete one. Whenever the list is
 * built or changed, a new MensajeDataSource is opened, read with getAll and closed, and the
 * adapter is replaced. A tap decrypts the chosen message twice, once from its file in external
 * storage and once from its database row, and passes both texts to the Desencriptar screen. A long
 * press deletes the row and reloads the list.
 */
package org.example.proyectofinalmacedonia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class EncriptarListado extends ListFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list is filled here because setListAdapter and getListView need the fragment's list
		// view to exist.
		mostrarMensajes();

		// Pulsación larga: borrar el mensaje
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				MensajeDataSource msgDataSource = new MensajeDataSource(getActivity());
				msgDataSource.open();
				// The item at that position is the Mensaje object held by the adapter. The delete
				// goes through a freshly opened source, which is closed before the list reloads.
				msgDataSource.delete((Mensaje) parent.getItemAtPosition(position));
				msgDataSource.close();
				mostrarMensajes();
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	private void mostrarMensajes() {
		MensajeDataSource msgDataSource = new MensajeDataSource(getActivity());
		msgDataSource.open();
		List<Mensaje> mensajes = msgDataSource.getAll();
		msgDataSource.close();
		// The adapter displays each Mensaje through its toString, which returns the encrypted
		// text.
		setListAdapter(new ArrayAdapter<Mensaje>(getActivity(), android.R.layout.simple_list_item_1, mensajes));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Mensaje mensaje = (Mensaje) l.getItemAtPosition(position);
		EncriptarClase encriptar = new EncriptarClase(EncriptarClase.clave);

		// el mensaje guardado en el almacenamiento externo
		String texto = null;
		try {
			// The file name is the storage folder path, the name prefix and the message id joined
			// together. If reading fails, texto stays null and the next screen receives a null
			// extra.
			texto = encriptar.decrypt(leerFichero(MensajeDataSource.ruta.getPath()
					+ MensajeDataSource.NOMBRE_FICHERO + mensaje.getId()));
		} catch (IOException e) {
			Log.e("EncriptarListado", e.getMessage(), e);
		}

		// el mensaje guardado en la base de datos
		MensajeDataSource msgDataSource = new MensajeDataSource(getActivity());
		msgDataSource.open();
		// The row is fetched again by id rather than taken from the list item, so this text comes
		// from the database itself.
		String textoBD = encriptar.decrypt(msgDataSource.getMensaje(mensaje.getId()).getCodificado());
		msgDataSource.close();

		Intent i = new Intent(getActivity(), Desencriptar.class);
		i.putExtra("TEXTO_DESENCRIPTADO", texto);
		i.putExtra("TEXTO_DESENCRIPTADO_BD", textoBD);
		startActivity(i);
	}

	private static String leerFichero(String nombre) throws IOException {
		FileInputStream f = new FileInputStream(nombre);
		try {
			ByteArrayOutputStream contenido = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int leidos;
			while ((leidos = f.read(buffer)) != -1) {
				contenido.write(buffer, 0, leidos);
			}
			// All bytes are gathered before they are turned into text, so a multi-byte character
			// is not split across two 1024-byte reads.
			return contenido.toString();
		} finally {
			// Closing in finally releases the file even when a read throws.
			f.close();
		}
	}
}
