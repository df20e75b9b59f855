package common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: network state, dates, the reconstruction server's address, the
 * base64 files it exchanges, and bitmaps sampled down to the screen.
 */
public class AppUtils {

	/**
	 * host:port of the reconstruction server. Defaults to the stand-in server on this machine; the
	 * system property avatar.server, or a test, points it elsewhere.
	 */
	public static String serverAddress = System.getProperty("avatar.server", "localhost:8765");

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss", as the codes are stored, shown as "MM/dd/yyyy HH:mm". Text in another
	 * form is returned as it is.
	 */
	public static String formatDate(String date) {
		if (date == null)
			return "";
		try {
			Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
			return new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(parsed);
		} catch (ParseException e) {
			return date;
		}
	}

	/** Whole years from one date to a later one, as an age is counted. */
	public static int yearsBetween(Date from, Date to) {
		Calendar start = Calendar.getInstance();
		start.setTime(from);
		Calendar end = Calendar.getInstance();
		end.setTime(to);
		int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
		if (end.get(Calendar.MONTH) < start.get(Calendar.MONTH) || (end.get(Calendar.MONTH) == start.get(Calendar.MONTH)
				&& end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH)))
			years--;
		return years;
	}

	public static String buildUrl(String service, boolean secure) {
		return (secure ? "https://" : "http://") + serverAddress + "/" + service;
	}

	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** The file's bytes as base64, as the server takes them. */
	public static String encodeFile(File file) throws IOException {
		return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
	}

	/** Writes the bytes of base64 content to path, replacing what is there. */
	public static void writeFile(String path, String content) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(Base64.decode(content, Base64.DEFAULT));
		}
	}

	/** Decodes a drawable sampled down by a power of two until it is no larger than needed. */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
			sampleSize *= 2;
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/** Lets go of the drawables of a view tree, so its bitmaps can be collected. */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			group.removeAllViews();
		}
	}
}
