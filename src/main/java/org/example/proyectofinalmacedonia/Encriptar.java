/*
 * Holds the screen where text is encrypted as it is typed and saved with the Enter key. Each
 * change to the input field re-encrypts the whole text into the output view `encr`. Pressing Enter
 * with a non-empty result stores it through MensajeDataSource, plays a sound and opens a popup.
 * The `guardado` flag blocks further saves from Enter until the popup's accept button clears both
 * fields and resets it. Touching the scroll area asks for the soft keyboard again.
 */
package org.example.proyectofinalmacedonia;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

public class Encriptar extends Fragment implements View.OnTouchListener {
	
	/**
	 * Static and reassigned on every onCreateView, so it points to the output view of the most
	 * recently created view of this fragment.
	 */
	public static TextView encr;
	
	public static boolean botonAceptar = false;
	
	public static boolean esperandoPopup = false;

	View vista; 
	
	/**
	 * Set to true when a message is saved on Enter and reset only by the popup's accept button;
	 * while it is true the Enter branch is skipped.
	 */
	private boolean guardado = false;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	  
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {				
		final EditText edit;
		
		// The view is not attached here (false) because the fragment manager attaches the view
		// this method returns.
		vista = inflater.inflate(R.layout.encriptar, container, false);
    
    	ScrollView scroll = (ScrollView) vista.findViewById(R.id.scrollEncriptar);
    	// Touches on the scroll area go to onTouch below, which consumes them.
    	scroll.setOnTouchListener(this);
        
        edit = (EditText) vista.findViewById(R.id.textoEncriptar);
        edit.setFocusableInTouchMode(true);
        // Focus is requested so typing goes straight to the input field when the tab opens.
        edit.requestFocus();
        
        encr = (TextView) vista.findViewById(R.id.textoEncriptado);
        // The output starts empty on each view creation, so a stale result can't be saved by
        // Enter.
        encr.setText("");
        
        final TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                            int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
            	// The whole current text is encrypted again on every change. An empty field
            	// empties the output, which is what the Enter handler checks before saving.
            	if (s.length() > 0) {            		
            		// A new EncriptarClase is built on each change with the shared static key
            		// `clave`.
            		EncriptarClase encriptar = new EncriptarClase(EncriptarClase.clave);
            		String encriptado = encriptar.encrypt(s.toString());
            		encr.setText(encriptado);
            	} else {
            		encr.setText("");
            	}
            }

        };
        
        edit.addTextChangedListener(fieldValidatorTextWatcher);
        
        edit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Comprobar si se ha presionado el botón "Enter"
                if (keyCode == KeyEvent.KEYCODE_ENTER && !guardado) {
                	// Reads the value to save from the output view, not the input, so the stored
                	// text is the encrypted form.
                	TextView txt = (TextView) vista.findViewById(R.id.textoEncriptado);
                	String str = txt.getText().toString();
                	
                	// For example, typing "a" makes the output non-empty and Enter saves it.
                	// Deleting it back to "" empties the output and Enter does nothing.
                	if (str.length() > 0) {  //si el resultado encriptado tiene algún valor significa que el campo a encriptar no está vacío                		
                		guardado = true;
                		
                		//guardar en base de datos 
                		MensajeDataSource msgDataSource = new MensajeDataSource(getActivity().getBaseContext());
                		// `open` must run before `createMensaje`, which uses the database it sets
                		// up. `close` follows right after.
                		msgDataSource.open();                		 
                		msgDataSource.createMensaje(str, getActivity().getBaseContext());
                		msgDataSource.close();
                		
                		
                		//reproducir audio de "mensaje encriptado guardado"
            			MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.encriptado);
        				// The player is not kept in a field; releasing it on completion is the
        				// only place its resources are freed.
        				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        					@Override
        					public void onCompletion(MediaPlayer mp) {
        						mp.release();
        					}
        				});
        				mp.start();
                		
                		
                		try {
    						// The popup is built inside a catch of any Throwable, so a failure
    						// there is only printed and the method still returns true after the
    						// save.
    						mensaje();
    					} catch (Throwable e) {
    						e.printStackTrace();
    					}	
		
                		// Returning true consumes the Enter key, so the field does not also handle
                		// it.
                		return true;
                	}
                               
                }
                // Other keys, and Enter while `guardado` is true, are left for the EditText to
                // handle normally.
                return false;
            }
        });
		
		return vista;
	}
	
	/**
	 * Shows a popup anchored to the output view with two buttons. Accept dismisses it, clears both
	 * fields, resets `guardado` and asks for the keyboard. Cancel dismisses it and finishes the
	 * hosting activity.
	 */
	public void mensaje ()
	{
        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getBaseContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);   
        final View popupView = layoutInflater.inflate(R.layout.popup, null);         
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
        
        Button btnDismiss = (Button)popupView.findViewById(R.id.btnPopupAceptar);
        btnDismiss.setOnClickListener(new Button.OnClickListener(){
         @Override
         public void onClick(View v) {
          popupWindow.dismiss();
          
          EditText edit = (EditText) vista.findViewById(R.id.textoEncriptar);  
          edit.setText("");
		  
		  TextView txt = (TextView) vista.findViewById(R.id.textoEncriptado);  
          txt.setText("");
          
          // Resetting the flag here is what lets the next Enter save a new message.
          guardado = false;
          
          InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
         }});
        
        Button cancelar = (Button)popupView.findViewById(R.id.btnPopupCancelar);
        cancelar.setOnClickListener(new Button.OnClickListener(){
         @Override
         public void onClick(View v) {
          popupWindow.dismiss();
          // Finishing the activity closes the whole tab screen, not only the popup.
          getActivity().finish();
         }});

        // Pixel offsets from the anchor's bottom-left corner: 50 to the right and 30 upward.
        int offsetX = +50;
        int offsetY = -30;
                        
        TextView txt = (TextView) vista.findViewById(R.id.textoEncriptado);  
                
        popupWindow.showAsDropDown(txt, offsetX, offsetY);
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns true, which consumes the touch, so the ScrollView's own touch handling
		// does not run for it.
		EditText yourEditText= (EditText) vista.findViewById(R.id.textoEncriptar);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(yourEditText, InputMethodManager.SHOW_IMPLICIT);
		
		return true;
	}
	

}
