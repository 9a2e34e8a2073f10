/*
 * Turns a password and a string into uppercase hex AES ciphertext and back again. encryptString
 * hashes the password into a 16-byte key, encrypts the string's bytes and hex-encodes the result.
 * decryptString reverses each step, using the same key derivation and fromHex. Both directions
 * build the cipher from the same bare "AES" transformation, so the provider's default mode and
 * padding apply to each and must match for a round trip.
 */
package valrarix.canabalt;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {
	public static String encryptString(String password, String plaintext)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Password bytes use the platform default charset, so a password yields the same key only
		// where that charset is the same.
		byte[] rawKey = generateKey(password.getBytes());
		byte[] result = encryptBytes(rawKey, plaintext.getBytes());
		
		// Ciphertext is arbitrary bytes, so it is hex-encoded to survive being stored as text,
		// such as an XML attribute.
		return toHex(result);
	}
	
	public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        // Each byte becomes exactly two characters, so the buffer is sized to twice the input
        // length.
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static final String HEX = "0123456789ABCDEF";
    private static void appendHex(StringBuffer sb, byte b) {
        // The mask after shifting undoes sign extension: byte -1 shifts to -1, and -1 & 0x0f is
        // 15, so -1 becomes "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
    
    public static byte[] fromHex(String hex)
    {
        // Two hex digits per byte; an odd trailing character is ignored, so "ABC" gives one byte.
        byte[] binary = new byte[hex.length()/2];
        for(int i=0; i<binary.length; i++)
        {
            // Parsing to an int and then narrowing lets "FF" (255) become byte -1, the inverse of
            // appendHex; a pair that isn't hex throws NumberFormatException.
            binary[i] = (byte)Integer.valueOf(hex.substring(2*i, 2*i+2),16).byteValue();
        }
        return binary;
    }
	
	private static byte[] encryptBytes(byte[] raw, byte[] cleartext)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

		// "AES" names no mode or padding, so the provider defaults apply; decryptBytes asks for
		// the same transformation.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(cleartext);

		return encrypted;
	}
	
	public static String decryptString(String password, String cyphertext) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] rawKey = generateKey(password.getBytes());
		byte[] encrypted = fromHex(cyphertext);
		byte[] result = decryptBytes(rawKey, encrypted);
		
		// Decodes with the platform default charset, matching the getBytes call in encryptString.
		return new String(result);
	}

	/**
	 * Decryption needs the same password to yield the same key, so the key is derived, not
	 * generated: the first 16 bytes (128 bits) of the seed's SHA-256 digest.
	 */
	private static byte[] generateKey(byte[] seed)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
	}
	
	private static byte[] decryptBytes(byte[] raw, byte[] encrypted)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		// A failure here, such as a key that doesn't match the one used to encrypt, propagates as
		// a declared exception; ProfileParser catches it and blanks the pending score.
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}
}
