package de.obvovan.tagesschau.util;

import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import de.obvovan.tagesschau.model.Prefs;

/**
 * Client of a link shortener whose address is the setting {@link #KEY_SHORTENER_URL}; the long
 * URL is appended to it as a parameter and the plain-text answer is the short link.
 */
public final class TinyUrl {

	public static final String KEY_SHORTENER_URL = "shortener_url";
	private static final String DEFAULT_SHORTENER_URL = "https://shortener.example/api-create.php?url=";

	private TinyUrl() {
	}

	/**
	 * Blocking. Returns the short link, or the long URL when the service fails or answers no URL.
	 */
	public static String getTinyUrl(String _longUrl) {
		SharedPreferences prefs = Prefs.getSharedPreferences(null);
		String service = prefs != null ? prefs.getString(KEY_SHORTENER_URL, DEFAULT_SHORTENER_URL) : DEFAULT_SHORTENER_URL;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(service + URLEncoder.encode(_longUrl, "UTF-8")).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			Scanner s = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
			String shortUrl = s.hasNext() ? s.next().trim() : "";
			s.close();
			return shortUrl.startsWith("http") ? shortUrl : _longUrl;
		} catch (Exception e) {
			return _longUrl;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
