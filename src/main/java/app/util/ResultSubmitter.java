package app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ResultSubmitter {
	/**
	 * POSTs the params and the encrypted result as a form to the url; returns the HTTP status.
	 */
	public static int submit(String url, String params, String encrypted) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write((params + "&result=" + URLEncoder.encode(encrypted, "UTF-8")).getBytes("UTF-8"));
		}
		int status = c.getResponseCode();
		c.disconnect();
		return status;
	}

	/**
	 * Stand-in: statements are shown as the bank stores them, so this decodes nothing and always
	 * answers {Boolean.FALSE, null}.
	 */
	public static Object[] decodeStatementData(String bankid, String statement) {
		return new Object[] { Boolean.FALSE, null };
	}
}
