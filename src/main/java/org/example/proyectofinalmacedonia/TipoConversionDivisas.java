/*
 * Lists six currency pairs, each with a display label and its source and target currency codes.
 * getNombres returns the labels in declaration order, so label i belongs to values()[i].
 */
package org.example.proyectofinalmacedonia;

public enum TipoConversionDivisas {
	EUR_DOL ("Euro - Dólar", "EUR", "USD"), 
	EUR_LIB ("Euro - Libr", "EUR", "GBP"),
	DOL_EUR ("Dólar - Euro", "USD", "EUR"),
	DOL_LIB ("Dólar - Libra", "USD", "GBP"),
	LIB_EUR ("Libra - Euro", "GBP", "EUR"),
	LIB_DOL ("Libra - Dólar","GBP", "USD"); 
	
	private final String texto;
	private final String divisaOrigen;
	private final String divisaDestino;

	TipoConversionDivisas(String texto, String divisaOrigen, String divisaDestino) {
		this.texto = texto;
		this.divisaOrigen = divisaOrigen;
		this.divisaDestino = divisaDestino;
	}

	public String getTexto() {
		return texto;
	}
	
	public String getDivisaOrigen() {
		return divisaOrigen;
	}
	
	public String getDivisaDestino() {
		return divisaDestino;
	}

	//obtener listado con los nombres de todos los tipos de cambio
	public static String[] getNombres() {
		// Each label is stored at its constant's ordinal. For example EUR_DOL, ordinal 0, fills
		// resultado[0], and LIB_DOL fills the last slot, index 5.
		String[] resultado = new String[TipoConversionDivisas.values().length];
		for (TipoConversionDivisas tipo : TipoConversionDivisas.values()) {
			resultado[tipo.ordinal()] = tipo.texto;
		}
		return resultado;
	}
}
