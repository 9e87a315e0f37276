package app.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class CryptoUtil {
	/**
	 * An RSA public key from the Base64 of its X.509 encoding.
	 */
	public static PublicKey loadPublicKey(String base64) throws Exception {
		byte[] der = Base64.getMimeDecoder().decode(base64);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	/**
	 * RSA/ECB/PKCS1Padding over the UTF-8 bytes, in blocks that fit the key; the Base64 of the
	 * joined output blocks.
	 */
	public static String encrypt(String text, PublicKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		int block = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8 - 11;
		byte[] data = text.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block)
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
