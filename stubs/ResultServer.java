/*
 * Stand-in for the bank's result server, which can't be had here. It listens on 127.0.0.1,
 * decrypts the result of each POST with the private key that pairs with the bank's public key
 * (the reverse of app.util.CryptoUtil.encrypt) and prints it with the bank id and versions.
 *
 *   java stubs/ResultServer.java <port> <private key file: Base64 PKCS#8 RSA>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class ResultServer {
	public static void main(String[] args) throws Exception {
		String pem = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.US_ASCII);
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem.trim())));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", ex -> {
			int status = 200;
			try {
				if (!"POST".equals(ex.getRequestMethod())) {
					status = 405;
				} else {
					Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					System.out.println("bank " + form.get("bankid") + ", version " + form.get("majorversion") + "."
							+ form.get("minorversion") + ": " + decrypt(form.get("result"), key));
				}
			} catch (Exception e) {
				System.out.println("bad request: " + e);
				status = 400;
			}
			ex.sendResponseHeaders(status, -1);
			ex.close();
		});
		server.start();
		System.out.println("result server stand-in on http://127.0.0.1:" + args[0] + "/");
	}

	static Map<String, String> form(String body) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return form;
	}

	static String decrypt(String base64, PrivateKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		int block = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
		byte[] data = Base64.getDecoder().decode(base64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block)
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		return out.toString(StandardCharsets.UTF_8);
	}
}
