/*
 * Checks that result encryption and submission give output a result server can read. The first
 * test encrypts with a fresh RSA public key and decrypts 128-byte blocks with the matching private
 * key to get the exact text back. The second runs a local HTTP server and compares the raw POST
 * body it captures.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ResultSubmissionTest {
	@Test
	public void encryptGivesWhatThePrivateKeyDecrypts() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair pair = g.generateKeyPair();
		String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		// longer than one 117 byte block of a 1024 bit key
		String text = "orderid=sample-1&testname=Sample Bank|Java Basics Practice Test&score=50&qid_q1=r&qid_q2=w&é"
				+ "&localip=127.0.0.1&localhost=here&";
		byte[] data = Base64.getDecoder().decode(CryptoUtil.encrypt(text, CryptoUtil.loadPublicKey(publicKey)));
		// The text is 127 UTF-8 bytes, over the 117-byte limit of one padded block, so it takes
		// two 128-byte cipher blocks, which is 256 bytes.
		assertEquals(256, data.length);
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Each 128-byte block decrypts on its own, and the pieces are joined in order.
		for (int i = 0; i < data.length; i += 128)
			plain.write(c.doFinal(data, i, 128));
		assertEquals(text, plain.toString("UTF-8"));
	}

	@Test
	public void submitPostsTheParamsAndTheEncodedResult() throws Exception {
		// A one-element array lets the handler lambda store what it received.
		final String[] received = new String[1];
		// Port 0 lets the system choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try (InputStream in = ex.getRequestBody()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1;)
					body.write(b);
				received[0] = ex.getRequestMethod() + " " + body.toString("UTF-8");
			}
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			assertEquals(200, ResultSubmitter.submit(url, "bankid=sample&majorversion=1", "a+b/c="));
			// The result is URL-encoded and added as the last parameter.
			assertEquals("POST bankid=sample&majorversion=1&result=a%2Bb%2Fc%3D", received[0]);
		} finally {
			server.stop(0);
		}
	}
}
