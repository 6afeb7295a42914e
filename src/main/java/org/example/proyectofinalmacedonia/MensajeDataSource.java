/*
 * Wraps the SQLite table "msg" (columns msg_id and msg_codificado), reached through
 * MySQLiteHelper. Callers must call open() before any other method and close() afterwards, as
 * Encriptar and ProyectoFinalMacedonia do. createMensaje inserts a row, reads it back as a
 * Mensaje, and also appends the same text to a file on external storage named after the new row
 * id. Rows become Mensaje objects through cursorToMensaje.
 */
package org.example.proyectofinalmacedonia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MensajeDataSource {

  //datos para guardar los mensajes en el almacenamiento externo
  public static File ruta = new File(
          Environment.getExternalStorageDirectory()+"/Android/data/org.example.proyectofinalmacedonia/files/");

  /**
   * The new row id is appended to this name, so id 7 gives the file "fichero_proyecto_final_7"
   * inside `ruta`.
   */
  public static String NOMBRE_FICHERO = "/fichero_proyecto_final_";
  
  //Campos de la base de datos
  private SQLiteDatabase database;
  private MySQLiteHelper dbHelper;
  // Nombres de las columnas de la base de datos
  private String[] allColumns = { "msg_id", 
		  							"msg_codificado"};

  public MensajeDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  public Mensaje createMensaje(String mensaje, Context context) {
    ContentValues values = new ContentValues();
    values.put("msg_codificado", mensaje);
    // The row id returned by insert is used both to read the row back and to name the external
    // file.
    long insertId = database.insert("msg", null,
        values);
    Cursor cursor = database.query("msg",
        allColumns, "msg_id = " + insertId, null,
        null, null, null);
    // Moves onto the single row matched by the id before it is mapped.
    cursor.moveToFirst();
    Mensaje newMensaje = cursorToMensaje(cursor);
    cursor.close();
    
    //guardar en almacenamiento externo
    if (!ruta.exists()) {
    	ruta.mkdirs();   
    }
    
    try {       	
    	String stadoSD = Environment.getExternalStorageState();

    	// This only shows a warning; the write below is still attempted and any failure is caught
    	// and logged.
    	if (!stadoSD.equals(Environment.MEDIA_MOUNTED) || stadoSD.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {                
    		Toast.makeText(context, "No puedo escribir en la memoria externa", Toast.LENGTH_LONG).show();              
    	}
    	
           // Opened in append mode, so if a file with this id already exists the text is added to
           // its end.
           FileOutputStream f = new FileOutputStream(ruta.getPath() + NOMBRE_FICHERO + insertId,true);
           f.write(mensaje.getBytes());
           f.close();
       } catch (Exception e) {
           Log.e("Asteroides", e.getMessage(), e);
       }

    return newMensaje;
  }

  public void delete(Mensaje mensaje) {
    long id = mensaje.getId();
    System.out.println("Comment deleted with id: " + id);
    database.delete("msg", "msg_id"
        + " = " + id, null);
  }

  public List<Mensaje> getAll() {
    List<Mensaje> msgs = new ArrayList<Mensaje>();

    Cursor cursor = database.query("msg",
        allColumns, null, null, null, null, "msg_id desc");
    		//order by id desc --> los más recientes aparecen primero

    cursor.moveToFirst();
    // On an empty table the cursor is already after the last row, so the loop is skipped and an
    // empty list is returned.
    while (!cursor.isAfterLast()) {
    	Mensaje mensaje = cursorToMensaje(cursor);
      msgs.add(mensaje);
      cursor.moveToNext();
    }
    // Asegurarse de cerrar el cursor
    cursor.close();
    return msgs;
  }
  
  public Mensaje getMensaje(long id)
  {
	  // Uses a bound argument for the id. Returns null when no row matches.
	  Cursor cursor = database.query("msg",
		        allColumns, "msg_id = ?", new String[]{"" +id}, null, null, "msg_id desc");
		
	  Mensaje mensaje = null; 
	  
	    cursor.moveToFirst();
	    if (!cursor.isAfterLast())
	    	mensaje = cursorToMensaje(cursor);
	    
	    cursor.close();
	    return mensaje;
  }

  private Mensaje cursorToMensaje(Cursor cursor) {
    Mensaje mensaje = new Mensaje();
    mensaje.setId(cursor.getLong(0));
    mensaje.setCodificado(cursor.getString(1));
    return mensaje;
  }
}
