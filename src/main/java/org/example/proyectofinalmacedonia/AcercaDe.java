/*
 * Shows the about screen: on creation the activity only inflates the acercade layout, and it holds
 * no other logic.
 */
package org.example.proyectofinalmacedonia;

import android.app.Activity;
import android.os.Bundle;

public class AcercaDe extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);
	}
}
