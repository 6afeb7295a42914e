/*
 * Opens the mensajes.db SQLite database and creates its single msg table, which has an
 * autoincrement id and non-null encrypted text. On a version change, onUpgrade drops the table and
 * recreates it, so an upgrade discards every stored message.
 */
package org.example.proyectofinalmacedonia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String NOMBRE_BD = "mensajes.db";
	private static final int VERSION_BD = 1;

	public MySQLiteHelper(Context context) {
		super(context, NOMBRE_BD, null, VERSION_BD);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table msg (msg_id integer primary key autoincrement, "
				+ "msg_codificado text not null);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists msg");
		onCreate(db);
	}
}
