/*
 * One static, stateless helper turning a string key into a DES key and a string into Base64
 * ciphertext.
 */
package des;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for the protocol's encrypted form fields (the user's number sent as "umobile"). The key is the first 8
 * bytes of the key string; the text is encrypted as UTF-8 in ECB mode with PKCS5 padding and given back in
 * Base64 on one line, so it can go in a form field.
 */
public class Des {

	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		// DESKeySpec throws InvalidKeyException when the key has fewer than 8 UTF-8 bytes; bytes
		// past the eighth are ignored.
		DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		// PKCS5 pads to whole 8-byte blocks: 11 bytes of text become 16, which NO_WRAP prints as
		// 24 Base64 characters with no line break.
		return Base64.encodeToString(cipher.doFinal(encryptString.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
