/*
 * Shows the app's settings screen, built from the preferencias XML resource, with the values kept
 * by the framework's preference storage.
 */
package org.example.proyectofinalmacedonia;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferencias extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);
	}
}
