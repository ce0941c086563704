/*
 * One blocking request per call with no state kept between calls, and the caller cannot tell a
 * failed request from an empty body.
 */
package com.selnovik.recipe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 *  Fetches a URL over HTTP and returns the response body as text,
 *  or "" when the request fails.
 */
public class Fetcher
{
	public String fetch(String url, String method)
	{
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method.toUpperCase());
			// An HTTP error status such as 404 makes this throw, so that case also ends in the
			// empty result.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		}
		catch (IOException e) { return ""; }
		finally {
			if (connection != null) connection.disconnect();
		}
	}
}
