/*
 * Encrypts and decrypts message text with AES in CBC mode, using a key derived from a key text.
 * The constructor hashes the key text once and keeps the resulting AES key, which encrypt and
 * decrypt then share. Text encrypted by one instance therefore decrypts only with an instance
 * built from the same key text. Each encrypt call draws a fresh random IV, prepends it to the
 * ciphertext and Base64-encodes the whole. Decrypt splits the first 16 bytes back off to use as
 * the IV.
 */
package org.example.proyectofinalmacedonia;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado simétrico AES de los mensajes. La clave AES se obtiene de la clave
 * de texto; el resultado es texto en Base64 (vector inicial + cifrado).
 */
public class EncriptarClase {

	/**
	 * Key text that the message list and the tests pass to the constructor, so that they read what
	 * the app stored.
	 */
	public static String clave = "ProyectoFinalMacedonia";

	private static final String ALGORITMO = "AES/CBC/PKCS5Padding";
	private static final int LONGITUD_IV = 16;

	private final SecretKeySpec claveAes;

	public EncriptarClase(String clave) {
		try {
			// SHA-256 gives 32 bytes, and copying the first 16 yields a 128-bit AES key, so a key
			// text of any length produces a key of valid size.
			byte[] resumen = MessageDigest.getInstance("SHA-256").digest(clave.getBytes("UTF-8"));
			claveAes = new SecretKeySpec(Arrays.copyOf(resumen, 16), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String texto) {
		try {
			byte[] iv = new byte[LONGITUD_IV];
			// A fresh IV on each call makes two encryptions of the same text produce different
			// output.
			new SecureRandom().nextBytes(iv);
			Cipher cifrador = Cipher.getInstance(ALGORITMO);
			cifrador.init(Cipher.ENCRYPT_MODE, claveAes, new IvParameterSpec(iv));
			byte[] cifrado = cifrador.doFinal(texto.getBytes("UTF-8"));

			// The layout is the IV in bytes 0–15, then the ciphertext. For example, "Hola" (4
			// bytes) pads to one 16-byte block, which gives 32 bytes and 44 Base64 characters.
			byte[] resultado = new byte[LONGITUD_IV + cifrado.length];
			System.arraycopy(iv, 0, resultado, 0, LONGITUD_IV);
			System.arraycopy(cifrado, 0, resultado, LONGITUD_IV, cifrado.length);
			return Base64.encodeToString(resultado, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String encriptado) {
		try {
			byte[] datos = Base64.decode(encriptado, Base64.NO_WRAP);
			Cipher cifrador = Cipher.getInstance(ALGORITMO);
			cifrador.init(Cipher.DECRYPT_MODE, claveAes, new IvParameterSpec(datos, 0, LONGITUD_IV));
			// Decryption starts at offset 16 to skip the IV. Any failure, such as bad Base64, a
			// wrong key or a padding error, surfaces as IllegalStateException.
			return new String(cifrador.doFinal(datos, LONGITUD_IV, datos.length - LONGITUD_IV), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
