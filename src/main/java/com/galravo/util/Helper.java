/*
 * Static Android helpers used by the promotion and exit dialogs. getBitmapFromUrl serves images
 * from a file cache keyed on the URL's hash; on a miss it downloads the file with CopyStream and
 * decodes it with decodeFile. gotoApp and moreApp open store pages, trying a market URI first and
 * then a web URL. initSizeParam fills the static display fields once per process, and
 * resizeControls relies on them to rescale views against a 600x1024 reference.
 */
package com.galravo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class Helper {
	public static final String ERROR = "Error";
	public final static String EMPTY_STRING = "";
	/**
	 * All three fields are filled together by initSizeParam; a zero in any of them means they are
	 * not computed yet.
	 */
	public static float displayScale;
	public static int displayHeight = 0;
	public static int displayWidth = 0;
	public static String rslt = "";

	/** CopyStream */
	public static void CopyStream(InputStream is, OutputStream outS) {
		// Copies in 1024-byte chunks until end of stream. Any exception ends the copy silently,
		// and the caller keeps ownership of both streams and must close them.
		try {
			byte[] buffer = new byte[1024];
			while (true) {
				// Read byte from input stream
				int count = is.read(buffer, 0, buffer.length);
				// Only -1 marks end of stream; a read of 0 bytes simply loops again.
				if (count == -1)
					break;
				// Write byte from output stream
				outS.write(buffer, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	/** MyStartActivity */
	private static boolean MyStartActivity(Intent aIntent, Activity parentAct) {
		// Returns false only when no activity handles the intent, which lets callers fall through
		// to the next URI; other exceptions propagate.
		try {
			parentAct.startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public static Bitmap decodeFile(final File img) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The bounds-only pass reads the image size without allocating pixels.
			o.inJustDecodeBounds = true;
			o.inScaled = false;
			FileInputStream boundsStream = new FileInputStream(img);
			BitmapFactory.decodeStream(boundsStream, null, o);
			boundsStream.close();
			// Halve the size while both sides stay at least REQUIRED_SIZE
			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
			}

			// decode the full image without scaling
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The full decode keeps the original resolution. A missing file throws
			// FileNotFoundException, an IOException, so the method returns null, which
			// getBitmapFromUrl treats as a cache miss.
			o2.inScaled = false;
			FileInputStream imageStream = new FileInputStream(img);
			Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null,
					o2);
			imageStream.close();
			return bitmap;
		} catch (IOException e) {
		}
		return null;
	}

	/***
	 * getBitmapFromUrl
	 * */
	public static Bitmap getBitmapFromUrl(File pathStorage,
			final String imageUrl) {
		// The file name is the URL's hashCode with any leading minus removed, e.g. -120010830
		// becomes 120010830, so a hash and its negation share one file.
		String fileName = String.valueOf(imageUrl.hashCode());
		// deal with the situation If fileName is -120010830
		if (fileName != null && fileName.contains("-")) {
			fileName = fileName.substring(1);
		}

		File f = new File(pathStorage, fileName);

		// try to get data from cache
		Bitmap b = Helper.decodeFile(f);
		if (b != null)
			return b;

		// get data from internet
		try {
			Bitmap bitmap = null;
			// The download is written straight to the cache file and then decoded from it.
			// decodeFile still yields null if the data is not an image.
			InputStream is = new URL(imageUrl).openStream();
			OutputStream os = new FileOutputStream(f);

			Helper.CopyStream(is, os); // save to storage absolute path

			os.close();
			is.close();
			bitmap = Helper.decodeFile(f);
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/***
	 * getCacheDir
	 * */
	public static File getCacheDir(Activity currentActivity) {
		// Prefers a folder on mounted external storage, otherwise the activity's private cache.
		// The result can be null if an exception is thrown before assignment.
		File cacheDir = null;
		try {
			// Find the dir to save cached images
			String sdState = android.os.Environment.getExternalStorageState();
			if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
				File sdDir = android.os.Environment.getExternalStorageDirectory();
				cacheDir = new File(sdDir, "SweetWonderlandCache");
			} else
				// Bo nho trong may
				cacheDir = currentActivity.getCacheDir();

			if (!cacheDir.exists())
				cacheDir.mkdirs();
		} catch (Exception ex) {
		}
		return cacheDir;
	}

	/***
	 * gotoApp
	 * */
	public static void gotoApp(Activity parentAct, final String appLink) {
		// appLink is the query part, such as "id=<package>". The market URI is tried first, then
		// the web store URL; a toast appears only when neither opens.
		try {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			boolean marketFound = false;

			final String otherApps = "market://details?" + appLink;

			rateIntent.setData(Uri.parse(otherApps));
			marketFound = MyStartActivity(rateIntent, parentAct);

			if (marketFound)
				return;

			rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?"
					+ appLink));
			marketFound = MyStartActivity(rateIntent, parentAct);

			if (marketFound)
				return;

			Toast.makeText(parentAct,
					"Could not open Android market, please install the market app.",
					Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {

		}
	}

	/***
	 * gotoApp (default)
	 * */
	public static void gotoApp(Activity parentAct) {
		// Points the store at this app's own package.
		gotoApp(parentAct, "id=" + parentAct.getPackageName());
	}

	/***
	 * initSizeParam
	 * */
	@SuppressLint("NewApi")
	public static void initSizeParam(Activity parentActivity) {

		// Computed only once; later calls reuse the cached values while all three are non-zero.
		if (displayHeight == 0 || displayWidth == 0 || displayScale == 0) {
			DisplayMetrics metrics = parentActivity.getResources()
					.getDisplayMetrics();
			displayScale = metrics.density;

			WindowManager wm = (WindowManager) parentActivity
					.getSystemService(Context.WINDOW_SERVICE);
			// On newer APIs the values are ordered so height is the longer side: a 1280x720
			// landscape screen gives displayHeight 1280 and displayWidth 720.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				displayHeight = wm.getDefaultDisplay().getHeight();
				displayWidth = wm.getDefaultDisplay().getWidth();
			} else {

				Point size = new Point();
				wm.getDefaultDisplay().getSize(size);

				int a = size.x;
				int b = size.y;

				displayHeight = (a > b) ? a : b;

				a = size.x;
				b = size.y;

				displayWidth = (a < b) ? a : b;
			}
		}
	}

	/***
	 * isPrLinkAvailable
	 * */
	public static Boolean isPrLinkAvailable(Activity parentAct,
			final String prLink) {
		Boolean isPv = false;

		// The link serves as both the preferences file name and the key, and -1 means the link was
		// never clicked. A link is available only when it has no recorded clicks and does not
		// contain this app's package.
		int numberOfClicks = parentAct.getSharedPreferences(prLink, Context.MODE_PRIVATE)
				.getInt(prLink, -1);

		if (numberOfClicks <= 0)
		{
			if (prLink != null
					&& !prLink.contains(parentAct.getPackageName())) {
				isPv = true;
			}
		}
		return isPv;
	}

	/***
	 * moreApp
	 * */
	public static void moreApp(Activity parentAct) {
		// Same two-step fallback as gotoApp, but for the developer page.
		Intent rateIntent = new Intent(Intent.ACTION_VIEW);
		boolean marketFound = false;

		final String myDev = "market://developer?id=ExampleStudio";

		rateIntent.setData(Uri.parse(myDev));
		marketFound = MyStartActivity(rateIntent, parentAct);

		if (marketFound)
			return;

		rateIntent
				.setData(Uri
						.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
		marketFound = MyStartActivity(rateIntent, parentAct);

		if (marketFound)
			return;

		Toast.makeText(parentAct,
				"Could not open Android market, please install the market app.",
				Toast.LENGTH_SHORT).show();
	}

	public static void moerApp() {

	}

	/***
	 * resizeControls
	 * */
	public static void resizeControls(List<View> _listComponents,
			Activity parentActivity) {
		initSizeParam(parentActivity);

		for (View component : _listComponents) {
			ViewGroup.LayoutParams layoutParameter = component
					.getLayoutParams();

			// For example, displayWidth 720, displayHeight 1280, density 2 and declared 300x100
			// give w = 300*720/600 = 360, then 360/2 = 180; h = 100*1280/1024 = 125, then 125/2 =
			// 62.5, truncated to 62. The integer division runs before the float division.
			int wLayout = layoutParameter.width * displayWidth / 600;
			int hLayout = (int) (layoutParameter.height * displayHeight / 1024 / displayScale);

			// The compound assignment casts the float result back to int.
			wLayout /= displayScale;

			component
					.setLayoutParams(new LinearLayout.LayoutParams(wLayout,
							hLayout));
		}
	}
}
