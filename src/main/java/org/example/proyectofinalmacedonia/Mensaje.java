/*
 * Holds one stored message, made of its row id and its encrypted text; toString returns the
 * encrypted text, which is what list adapters display.
 */
package org.example.proyectofinalmacedonia;

public class Mensaje {

	private long id;
	private String codificado;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCodificado() {
		return codificado;
	}

	public void setCodificado(String codificado) {
		this.codificado = codificado;
	}

	// Lo que muestra el listado
	@Override
	public String toString() {
		return codificado;
	}
}
