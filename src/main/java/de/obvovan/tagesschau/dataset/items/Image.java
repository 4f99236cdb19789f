/*
 * Holds one image from a parsed news item: its texts, source, credits and date, optional tracking
 * pixels, up to three decoded bitmaps, and a map from variant keys (the VARIANT_* constants) to
 * values. Getters hand back the stored fields and map directly. The date helpers rewrite the raw
 * date string for display and fall back to the raw string whenever parsing throws. The private
 * loader reads a bitmap either over HTTP or from a cache file, choosing between them from the
 * app's default shared preferences.
 */
package de.obvovan.tagesschau.dataset.items;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Image {

	public final static String VARIANT_BANNER_3x1 = "banner3x1";
	public final static String VARIANT_LOGO_PORTRAIT = "logo150x170";
	public final static String VARIANT_LOGO_LANDSCAPE_SMALL = "logo150x85";
	public final static String VARIANT_LOGO_LANDSCAPE_BIG = "logo362x200";
	public final static String VARIANT_STOPPERL = "stopperL";
	public final static String VARIANT_STOPPERS = "stopperS";
	public final static String VARIANT_SIZE_GALLERY_CINEMA = "grossgalerie16x9";
	public final static String VARIANT_SIZE_ORIGINAL_GIANT_CINEMA = "original16x9";
	public final static String VARIANT_SIZE_BIG_CINEMA = "gross16x9";
	public final static String VARIANT_SIZE_MIDDLE_CINEMA = "mittel16x9";
	public final static String VARIANT_SIZE_SMALL_CINEMA = "klein16x9";
	public final static String VARIANT_SIZE_PORTRAIT_8x9_BIG = "portraetgross8x9";
	public final static String VARIANT_SIZE_PORTRAIT_8x9_SMALL = "portraetklein8x9";
	public final static String VARIANT_SIZE_PORTRAIT_SMALL = "portraetklein";
	public final static String VARIANT_SIZE_LAST_STORY = "schlusslichtbanner6x1";
	public final static String VARIANT_SIZE_MODPREMIUMHALB = "modPremiumHalb";
	public final static String VARIANT_SIZE_BIG_PAL = "gross4x3";
	public final static String VARIANT_MODPREMIUM = "modPremium";
	public final static String VARIANT_WIDTH = "width";
	public final static String VARIANT_HEIGHT = "height";
	public final static String VARIANT_SIZE_EXTERNAL_PAL_BIG = "externalVariant128x96";
	public final static String VARIANT_SIZE_EXTERNAL_PAL_SMALL = "externalVariant190x107";

	public final static String VARIANT_VIDEOWEB_LARGE = "videowebl";
	public final static String VARIANT_VIDEOWEB_MEDIUM = "videowebm";
	public final static String VARIANT_VIDEOWEB_SMALL = "videowebs";
	
	/**
	 * Caption and source have each CR-LF pair replaced by a space when stored. Alt text and
	 * credits are kept as given.
	 */
	private String mAltText, mCaption, mSource;
	private String mCredits, mDetailsURL, mDate;
	/**
	 * Created lazily by addTrackingPixel, so it stays null until the first non-null pixel is
	 * added.
	 */
	private ArrayList<String> mTrackingPixels;

	private Bitmap mBitmap, mSmallBitmap, mBigBitmap;

	/**
	 * Never null after construction. It is either the caller's map, stored as the same reference,
	 * or a new empty map.
	 */
	private HashMap<String, String> mVariants;
	
	/*
	 * Constructor
	 */
	public Image(String _altText, String _caption) {
		// Starts with an empty source and a fresh empty variant map.
		this(_altText, _caption, "", null);
	}

	public Image(String _altText, String _caption, String _source,
			HashMap<String, String> _variants) {
		mAltText = _altText;
		// The caption must not be null, because replaceAll is called on it.
		mCaption = _caption.replaceAll("\r\n", " ");
		mSource = _source;
		if (_variants != null) {
			mVariants = _variants;
		} else {
			mVariants = new HashMap<String, String>();
		}
	}

	public String getAltText() {
		return mAltText;
	}

	public String getCaption() {
		return mCaption;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String _source) {
		mSource = _source.replaceAll("\r\n", " ");
	}

	public void setCredits(String _credits) {
		mCredits = _credits;
	}

	public String getCredits() {
		return mCredits;
	}

	public boolean getHasCredits() {
		// A string of two characters or fewer counts as no credits.
		return (mCredits != null && mCredits.length() > 2) ? true : false;
	}

	public void setDetailsURL(String _url) {
		mDetailsURL = _url;
	}

	public String getDetailsURL() {
		return mDetailsURL;
	}

	public void setDate(String _date) {
		mDate = _date;
	}

	public String getDate() {
		return mDate;
	}

	public String getDateFormatted() {
		// The date is expected as day.month.year. For example, "14.05.YYYY" becomes "YYYY-05-14",
		// which is parsed as RFC 3339 and then passed to getDateFormatted(Date) to get "<weekday>
		// dd.MM.yyyy".
		String result = mDate;
		try {
			if (mDate != null && mDate.length() > 2) {
				// The year is the part after the last dot, the day is the part before the first
				// dot, and the month is everything between them.
				String year = mDate.substring(mDate.lastIndexOf('.') + 1);
				String month = mDate.substring(mDate.indexOf('.') + 1,
						mDate.lastIndexOf('.'));
				String day = mDate.substring(0, mDate.indexOf('.'));
				String formatted = year + "-" + month + "-" + day;

				Time t = new Time();
				t.parse3339(formatted);
				result = getDateFormatted(new Date(t.normalize(false)));
			}
		} catch (Exception _ex) {
			// nothing to do here, on error the string is returned in the
			// original submitted format
		}
		return result;
	}

	/**
	 * Returns the German weekday name followed by dd.MM.yyyy, or an empty string for a null date.
	 */
	public String getDateFormatted(Date _d) {
		String result = "";
		if (_d != null) {
			// wochentag
			SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.GERMAN);
			String weekday = format.format(_d);
			try {
				// If the "EEEE" output parses as a number from 1 to 7, it is mapped to a weekday
				// name, with 1 as Sonntag. Any other number keeps the text unchanged.
				int dayofWeek = Integer.parseInt(weekday);
				switch (dayofWeek) {
				case 1:
					weekday = "Sonntag";
					break;
				case 2:
					weekday = "Montag";
					break;
				case 3:
					weekday = "Dienstag";
					break;
				case 4:
					weekday = "Mittwoch";
					break;
				case 5:
					weekday = "Donnerstag";
					break;
				case 6:
					weekday = "Freitag";
					break;
				case 7:
					weekday = "Samstag";
					break;
				default:
					break;
				}
			} catch (Exception _exy) {
				// weekday is not a number, keep the name without dots
				if(weekday.endsWith(".")) {
					// Removes every dot from the weekday text, not only the final one.
					weekday = weekday.replace(".", "");
				}
			}
			
			format = new SimpleDateFormat("dd.MM.yyyy",	Locale.GERMAN);
			result = weekday + " " + format.format(_d);
		}
		return result;
	}
	
   public String getDateString() {
	   // Uses the device's default locale and time zone, so the hour shown follows local time.
	   SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy '|' HH:mm");
	   
	   String result = mDate;
	   try {
		   if(result != null && result.length() > 2) {
			   // A value with neither '.' nor an offset ('Z', '+' or '-' after the 'T') makes
			   // substring throw, and the raw string is returned.
			   if(result.indexOf('.') == -1) {
				   // no fraction of seconds in date, add them!
				   int offset = Math.max(result.indexOf('Z'), Math.max(result.indexOf('+'), result.indexOf('-', result.indexOf('T'))));
				   String micros = result.substring(0, offset);
				   micros = micros + ".000" + result.substring(offset);
				   result = micros;
			   }
			   Time t = new Time();
			   // Time.parse3339 is given the value with fractional seconds. normalize(false) then
			   // yields epoch milliseconds for the Date.
			   t.parse3339(result);
			   result = format.format(new Date(t.normalize(false)));
		   }
	   } catch(Exception _ex) {
		   // nothing to do here, on error the string is returned in the original submitted format
	   }
	   return result;
   }
   
	public void addTrackingPixel(String _pixel) {
		// Null pixels are ignored.
		if (_pixel != null) {
			if (mTrackingPixels == null) {
				mTrackingPixels = new ArrayList<String>(2);
			}
			mTrackingPixels.add(_pixel);
		}
	}

	public ArrayList<String> getTrackingPixels() {
		// Returns null when no pixel has been added.
		return mTrackingPixels;
	}

	public void setBitmap(Bitmap _bitmap) {
		mBitmap = _bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmapSmall(Bitmap _small) {
		mSmallBitmap = _small;
	}

	public Bitmap getBitmapSmall() {
		return mSmallBitmap;
	}

	public void setBitmapBig(Bitmap _big) {
		mBigBitmap = _big;
	}

	public Bitmap getBitmapBig() {
		return mBigBitmap;
	}

	public void setVariant(String _key, String _value) {
		// The literal string "null" is not stored, so it never counts toward getVariantCount or
		// getVariantContainsKey.
		if(!_value.equals("null")) {
			mVariants.put(_key, _value);
		}
	}
	
	public String getVariantByKey(String _key) {
		// Returns null for a missing key.
		if(mVariants.containsKey(_key)) {
			return mVariants.get(_key);
		}
		return null;
	}
	
	public int getVariantCount() {
		return mVariants.size();
	}
	
	public boolean getVariantContainsKey(String _key) {
		return mVariants.containsKey(_key);
	}
	
	public HashMap<String, String> getVariants() {
		// Returns the live map, so changes made by the caller affect this image.
		return mVariants;
	}
	
	private InputStream lookupFileInternal(Context _c, String _filename) {
		InputStream cached = null;
		try {
			// Opens a file in the app's private files directory. Any failure, including a missing
			// file, yields null.
			cached = _c.openFileInput(_filename);
		} catch(Exception _ex) {
			// swallow
			cached = null;
		}
		return cached;
	}
	
	private InputStream lookupFileExternal(Context _c, String _filename) {
		FileInputStream cached = null;
		try {
			String state = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED.equals(state)) {
				// Looks only in the folder "Tagesschau/Cache" under the external storage root. It
				// returns null when storage is not mounted or not readable, when the folder is
				// absent, or when opening fails.
				File root = Environment.getExternalStorageDirectory();
				if(root.canRead()) {
					File cacheDir = new File(root, "Tagesschau/Cache");
					if(cacheDir.exists()) {
						cached = new FileInputStream(cacheDir+"/"+_filename);
					}
				}
			}
		} catch(Exception _ex) {
			// swallow
			cached = null;
		}
		return cached;
	}
	
	private Bitmap loadBitmap(String _url) {
		// Without a Context, the online mode default of true is used, so the bitmap is fetched
		// over HTTP.
		return loadBitmap(null, _url);
	}
	
	/*
	 * Bitmap loading and convertion
	 */
	private Bitmap loadBitmap(Context _c, String _url) {
		try {
			URL url = null;
			try {
				// A malformed URL leaves url null. Opening a connection on it then throws, which
				// the outer catch turns into a null result.
				url = new URL(_url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			InputStream in = null;
			try {
				boolean onlineMode = true;
				boolean external = false;
				if(_c != null) {
					_c.getResources();
					// Reads the app's default preference file. "isOnlineMode" chooses HTTP or the
					// cache, and "d2GoToExternal" chooses whether external storage is searched
					// before internal storage.
					SharedPreferences prefs = ((ContextWrapper)_c).getSharedPreferences(((ContextWrapper)_c).getPackageName() + "_preferences", Context.MODE_PRIVATE);
					onlineMode = prefs.getBoolean("isOnlineMode", true);
					external = prefs.getBoolean("d2GoToExternal", false);
				}
				int counter = 0;
				Bitmap bmp = null;
				// Repeats the fetch or lookup until a bitmap decodes. At most 32 attempts are
				// made, because the loop breaks once counter has reached 31 at the end of an
				// attempt.
				while (bmp == null || bmp.getHeight() < 0) {
					if(onlineMode) {
						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						connection.setDoInput(true);
						connection.connect();
						in = connection.getInputStream();
					} else {
						// local storage mode, check for cache file
						if(url != null && _c != null) {
							String filename = "";
							try {
								// The cache file name is the part of the URL after its last slash.
								filename = url.toString().substring(url.toString().lastIndexOf("/")+1);
							}catch(Exception _ex) {
								filename = url.toString();
							}
							if(external) {
								// first search external
								in = lookupFileExternal(_c, filename);
								if(in == null) {
									// not found, search internal
									in = lookupFileInternal(_c, filename);
								}
							} else {
								// first search internal
								in = lookupFileInternal(_c, filename);
								if(in == null) {
									// not found, search external
									in = lookupFileExternal(_c, filename);
								}
							}
						}
					}
					BufferedInputStream bufferStream = new BufferedInputStream(in, 8192); // performance tweak
					try {
						// An OutOfMemoryError during decoding is caught, and the loop tries again.
						bmp = BitmapFactory.decodeStream(bufferStream);
						BitmapFactory.decodeStream(null);
					} catch (OutOfMemoryError _oome) {
						System.gc();
						_oome.printStackTrace();
					}
					bufferStream.close();
					in.close();

					if (counter > 30) {
						break;
					}
					counter++;
				}
				// This can be null if every attempt failed to decode.
				return bmp;
			} catch (IOException _io) {
				_io.printStackTrace();
				return null;
			}
		} catch (Exception _exa) {
			_exa.printStackTrace();
		}
		return null;
	}
	
}
