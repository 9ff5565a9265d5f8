/*
 * Performs a single HTTP GET with the Apache client and hands back the response body as a stream.
 * The caller reads and closes it, as the test does with try-with-resources.
 */
package com.zenletor.conference2019;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataLoader {

	/*
	 * GET over http or https; the body's stream
	 */
	public InputStream secureLoadData(String url) throws IOException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, URISyntaxException {
		// new URI rejects malformed text with URISyntaxException before any request is made.
		return new DefaultHttpClient().execute(new HttpGet(new URI(url))).getEntity().getContent();
	}
}
