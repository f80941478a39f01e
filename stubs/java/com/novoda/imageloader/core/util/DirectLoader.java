// Stand-in for the novoda ImageLoader library's DirectLoader: a synchronous HTTP GET of an image, decoded to a
// Bitmap. No or empty url and I/O errors give null; a 404 throws (an unchecked exception), as the library does.
package com.novoda.imageloader.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DirectLoader {

	public Bitmap download(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new RuntimeException("image not found: " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
