/*
 * Static helpers for an Android game: running AsyncTasks, showing toasts, converting between dp
 * and pixels, formatting numbers and times, building date stamps, recoloring and transforming
 * bitmaps, array and collection math, lenient string parsing, hashing, file I/O and logging. Only
 * one piece of state is shared, the Random behind getRandom. The toast and dp helpers read
 * GameActivity.instance, so the dp helpers need an activity to exist first. The date helpers pass
 * timestamps around as longs whose decimal digits read yyyyMMddHHmmss: getYYYYMMDDHHSS produces
 * them and reduceSeconds and getSecondsDiff parse them back. Several bitmap transforms recycle
 * their input, while the color filters leave it untouched.
 */
package common;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.e3roid.util.BitmapUtil;

import engine.GameActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class F {


	/**
	 * Seeded from the clock, so two processes started in the same millisecond draw the same
	 * sequence from getRandom.
	 */
	private static Random rand = new Random(System.currentTimeMillis());

	public static void setFacebookProfilePicture(ImageView img, String facebookID)
	{
	}
	
	/**
	 * From Honeycomb on, plain execute() runs tasks one after another, so the thread-pool executor
	 * is chosen to let tasks run in parallel. A null params array is passed through as the task's
	 * arguments.
	 */
	@SuppressLint("NewApi")
	public static void execute(AsyncTask async)
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(String [])null);
		else
			async.execute((String [])null);
	}
	/**
	 * Same dispatch as the no-argument version, but forwards the caller's params.
	 */
	@SuppressLint("NewApi")
	public static void execute(AsyncTask async,String ... params)
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
		else
			async.execute(params);
	}
	public static void showToast(final String message)
	{
		// The toast is dropped silently when there is no activity. It is posted to the UI thread
		// because Toast must be shown from there.
		if(GameActivity.instance!=null)
		GameActivity.executeOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast toast=Toast.makeText(GameActivity.instance, message, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Upper-cases only the first character with the default locale, so "hello" becomes "Hello". An
	 * empty string throws StringIndexOutOfBoundsException from substring(0, 1).
	 */
	public static String capitalizeFirstLetter(String original)
	{
		return (new StringBuilder()).append(original.substring(0, 1).toUpperCase()).append(original.substring(1)).toString();
	}


	/**
	 * 160 dpi is the baseline density, so on a 480 dpi screen 10 dp becomes 10 * 3 = 30 px.
	 */
	public static float convertDpToPixel(float dp){
		Resources resources = GameActivity.instance.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Inverse of convertDpToPixel: on a 480 dpi screen 30 px becomes 10 dp.
	 */
	public static float convertPixelsToDp(float px){
		Resources resources = GameActivity.instance.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * The text goes through toInt with fallback 0, so "12.9" formats as 12 and unparsable text
	 * formats as "0".
	 */
	public static String numberFormat(String x, boolean shortenMillions)
	{
		return numberFormat(toInt(x,0).intValue(),shortenMillions);
	}

	public static String numberFormat(int x, boolean shortenMillions)
	{
		return numberFormat(Integer.valueOf(x).longValue(),shortenMillions);
	}

	/**
	 * Shortening happens only above one million, strictly, and never for negatives. Otherwise the
	 * full number is grouped.
	 */
	public static String numberFormat(long x, boolean shortenMillions)
	{
		String medium="";
		String tmp;
		int x1,x2;
		if(shortenMillions && x > 1000000)
		{
			// Both divisions are already integer divisions on long, so floor changes nothing. For
			// 12,345,678: x1 = 12345, x2 = 12, and tmp = 345, giving "12,345M".
			x1 = (int)Math.floor(x / 1000);
			x2 = (int)Math.floor(x / 1000000);
			tmp = String.valueOf((x1-(x2*1000)));
			// Pads the thousands part to three digits, so 1,005,000 gives "1,005M" rather than
			// "1,5M".
			while(tmp.length() < 3)
				tmp="0"+tmp;
			// The millions part is formatted again without shortening, so 2,000,000,000 yields "2
			// 000,000M".
			medium = (numberFormat(x2,false)+","+tmp+"M");
		}
		else
		{
			DecimalFormat decFormat = (DecimalFormat)DecimalFormat.getInstance(Locale.getDefault());
			DecimalFormatSymbols decFormatSymbol = decFormat.getDecimalFormatSymbols();
			// The grouping separator is forced to a space whatever the locale, so 1234567 formats
			// as "1 234 567".
			decFormatSymbol.setGroupingSeparator(' ');
			decFormat.setDecimalFormatSymbols(decFormatSymbol);
			medium = decFormat.format(x);
		}
		return medium;
	}

	public static long getYYYYMMDD()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The first digit of the formatted stamp is the year's non-zero digit, so Long.decode
		// reads the string as decimal. Later days give larger numbers.
		return Long.decode(sdf.format(new Date()));
	}

	public static long getYYYYMMDDHHSS()
	{
		// Despite the name, the pattern includes minutes: a 14-digit stamp that reads
		// yyyyMMddHHmmss.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return Long.decode(sdf.format(new Date()));
	}

	public static long getYYYYMMDDHHSS(int secondsInFuture)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar c = Calendar.getInstance();
		// Calendar carries the offset across minute, day and year boundaries. A negative value
		// moves the stamp into the past.
		c.add(Calendar.SECOND,secondsInFuture);
		return Long.decode(sdf.format(c.getTime()));
	}

	public static long getYYYYMMDDHHSS(long secondsInFuture)
	{
		// The long is narrowed to int before use, so values outside the int range lose their high
		// bits.
		return getYYYYMMDDHHSS((int)secondsInFuture);
	}

	public static long getYYYYMMDDHHSSMillis(int millisInFuture)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar c = Calendar.getInstance();
		// The offset is in milliseconds but the stamp keeps only whole seconds, so adding 1500 ms
		// moves the stamp by one or two seconds, depending on the current millisecond.
		c.add(Calendar.MILLISECOND,millisInFuture);
		return Long.decode(sdf.format(c.getTime()));
	}

	public static long getYYYYMMDDHHSSMillis(long millisInFuture)
	{
		return getYYYYMMDDHHSSMillis((int)millisInFuture);
	}

	public static long reduceSeconds(long date,int seconds)
	{
		return reduceSeconds(date, Integer.valueOf(seconds).longValue());
	}

	/**
	 * Expects a stamp in the yyyyMMddHHmmss form. Returns 0 when the stamp cannot be parsed.
	 */
	public static long reduceSeconds(long date, long seconds)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			// Splits the offset into whole minutes and leftover seconds: 125 gives mm = 2 and ss =
			// 5, and both are subtracted. A negative offset moves the stamp forward.
			int ss = (int)(seconds % 60);
			int mm = (int)((seconds - ss) / 60);
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(String.valueOf(date)));
			c.add(Calendar.MINUTE, -mm);
			c.add(Calendar.SECOND, -ss);
			return Long.decode(sdf.format(c.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0L;
	}

	/**
	 * The result is positive when date2 is later than date1. Stamps one minute and five seconds
	 * apart give 65. A parse failure also returns 0, which cannot be told apart from equal stamps.
	 */
	public static long getSecondsDiff(long date1, long date2)//gibt den unterschied in sekunden an
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			Calendar c = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c.setTime(sdf.parse(String.valueOf(date1)));
			c2.setTime(sdf.parse(String.valueOf(date2)));
			// The division by 1000 truncates toward zero, but both stamps have whole seconds, so
			// nothing is lost.
			long dif = (c2.getTimeInMillis() - c.getTimeInMillis())/1000;
			return dif;
		} catch (ParseException e) {
		}

		return 0L;
	}

	/**
	 * Euclidean distance. Points (0,0) and (3,4) give 5. Squaring makes the abs calls irrelevant
	 * to the result.
	 */
	public static double getDistanceBetweenTwoPoints(Point p1, Point p2)
	{
		return Math.sqrt(Math.pow(Math.abs(p1.x - p2.x), 2)
				+ Math.pow(Math.abs(p1.y - p2.y), 2));
	}

	/**
	 * Returns null when either side is zero or negative. Otherwise it returns a new ARGB_8888
	 * bitmap whose pixels start fully transparent.
	 */
	public static Bitmap createTransparentImage(int width, int height)
	{
		Bitmap res = null;
		if(width>0 && height>0)
			try{
				res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
		catch(OutOfMemoryError o)
		{
			// When memory runs out, it collects garbage and scales a bundled transparent asset up
			// to the requested size. The result is null if the asset is missing or scaling throws.
			System.gc();
			res = BitmapUtil.getBitmapFromAsset("images/transparent.png");
			if(res!=null)
			{
				try{
					res = Bitmap.createScaledBitmap(res, width, height, false);
				}catch(Exception e)
				{
					F.debug(e);
					res = null;
				}
			}
		}
		return res;
	}

	public static Bitmap makeRed(Bitmap original) {
		if(original==null)
			return null;
		// The matrix is 4x5, row by row, for red, green, blue and alpha. Here the output red takes
		// the source's green, the output green and blue are zero, and alpha is kept.
		float matrix[] = {
				0,1,0,0,0,
				0,0,0,0,0,
				0,0,0,0,0,
				0,0,0,1,0,
		};
		return colorize(original,matrix);
	}

	public static Bitmap makeGreen(Bitmap original) {
		if(original==null)
			return null;
		// The output green takes the source's blue. Red and blue are zero, and alpha is kept.
		float matrix[] = {
				0,0,0,0,0,
				0,0,1,0,0,
				0,0,0,0,0,
				0,0,0,1,0,
		};
		return colorize(original,matrix);
	}

	public static Bitmap makeBlue(Bitmap original) {
		if(original==null)
			return null;
		// Output red is 0.98 of the source green, output green is 0.98 of the source blue, output
		// blue is the source alpha, and output alpha is 0.8 of the source alpha.
		float matrix[] = {
				0,0.98f,0,0,0,
				0,0,0.98f,0,0,
				0,0,0,1,0,
				0,0,0,0.8f,0,
		};
		return colorize(original,matrix);
	}

	public static Bitmap makeGray(Bitmap original) {
		// An opacity of 125 makes the gray copy about half transparent.
		return toGrayscale(original, 125);
	}

	public static Bitmap toGrayscale(Bitmap original) {
		return toGrayscale(original, 255);
	}

	/**
	 * Returns a new bitmap and leaves the original untouched. Opacity is the paint alpha, 0 to
	 * 255, and scales the source's own alpha when drawing.
	 */
	public static Bitmap toGrayscale(Bitmap original, int opacity) {

		if(original==null)
			return null;

		ColorMatrix cm = new ColorMatrix();
		// A saturation of 0 maps each pixel to its luminance, removing all color.
		cm.setSaturation(0);

		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

		Paint paint = new Paint();
		paint.setAlpha(opacity);
		paint.setColorFilter(f);

		Bitmap grayscale = F.createTransparentImage(original.getWidth(), original.getHeight());
		Rect src = new Rect(0,0, original.getWidth() ,original.getHeight());
		Canvas canvas = new Canvas(grayscale);
		// Source and destination rects are identical, so the copy is drawn pixel for pixel without
		// scaling.
		canvas.drawBitmap(original, src, src, paint);

		return grayscale;
	}

	public static Bitmap setAlpha(Bitmap original, int opacity) {

		if(original==null)
			return null;
		// Clamps the opacity to the paint's range: 300 becomes 255, and -5 becomes 0.
		opacity = Math.max(Math.min(opacity, 255), 0);
		Paint paint = new Paint();
		paint.setAlpha(opacity);
		Bitmap transparent = F.createTransparentImage(original.getWidth(), original.getHeight());
		Rect src = new Rect(0,0, original.getWidth() ,original.getHeight());
		Canvas canvas = new Canvas(transparent);
		canvas.drawBitmap(original, src, src, paint);

		return transparent;
	}

	/**
	 * transformArray must hold 20 floats, a 4x5 color matrix row by row. The result is a new
	 * bitmap, and the original is not recycled.
	 */
	public static Bitmap colorize(Bitmap original, float [] transformArray) {

		if(original==null)
			return null;

		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);

		// set replaces every entry, so the result depends only on transformArray, not on the
		// saturation call above.
		cm.set(transformArray);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

		Paint paint = new Paint();
		// A fixed alpha of 175 leaves every colorized result partly transparent on top of the
		// matrix's own alpha row.
		paint.setAlpha(175);
		paint.setColorFilter(f);

		Bitmap colorized = F.createTransparentImage(original.getWidth(), original.getHeight());
		Rect src = new Rect(0,0, original.getWidth() ,original.getHeight());
		Canvas canvas = new Canvas(colorized);
		canvas.drawBitmap(original, src, src, paint);

		return colorized;
	}

	@SuppressLint("NewApi")
	public static void enableHardwareRendering(View view)
	{
		// Layer types exist only from Honeycomb on. On older versions this call, and the one in
		// disableHardwareRendering, does nothing.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
	@SuppressLint("NewApi")
	public static void disableHardwareRendering(View view)
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			view.setLayerType(View.LAYER_TYPE_NONE, null);
	}
	
	/**
	 * These helpers treat y as the top edge and y + height as the bottom. Midpoints use width/2
	 * and height/2.
	 */
	public static Point getCenter(Rectangle recangle)
	{
		return new Point(recangle.x+(recangle.width/2),recangle.y+(recangle.height/2));
	}
	
	public static Point getTopLeft(Rectangle recangle)
	{
		return new Point(recangle.x,recangle.y);
	}
	
	public static Point getTopCenter(Rectangle recangle)
	{
		return new Point(recangle.x+(recangle.width/2),recangle.y);
	}
	
	public static Point getTopRight(Rectangle recangle)
	{
		return new Point(recangle.x+recangle.width,recangle.y);
	}
	
	public static Point getLeftMiddle(Rectangle recangle)
	{
		return new Point(recangle.x,recangle.y+(recangle.height/2));
	}
	
	public static Point getRightMiddle(Rectangle recangle)
	{
		return new Point(recangle.x+recangle.width,recangle.y+(recangle.height/2));
	}
	
	public static Point getBottomLeft(Rectangle recangle)
	{
		return new Point(recangle.x,recangle.y+recangle.height);
	}
	
	public static Point getBottomCenter(Rectangle recangle)
	{
		return new Point(recangle.x+(recangle.width/2),recangle.y+recangle.height);
	}
	
	public static Point getBottomRight(Rectangle recangle)
	{
		return new Point(recangle.x+recangle.width,recangle.y+recangle.height);
	}
	
	/**
	 * Counts the ways to write number as an ordered sum of range non-negative parts. For number =
	 * 2 and range = 3 this is 3 + 2 + 1 = 6, which equals C(number + range - 1, range - 1).
	 */
	public static long getNumCombinations(int number, int range) {
		if (range <= 1)
			return 1;
		long cr = 0;
		// Fixes the first part to each value a from 0 to number, then recurses on what remains
		// with one part fewer. With range 1 only one split exists.
		for (int a = 0; a <= number; a++)
			cr += getNumCombinations(number - a, range - 1);
		return cr;
	}

	/**
	 * Returns -1 for an empty array. The strict comparison keeps the first index on ties, so {3,
	 * 1, 1} gives 1.
	 */
	public static int lowestIndex(double[] fs)
	{
		int lowestIndex = -1;
		if (fs.length == 0)
			return -1;

		lowestIndex = 0;
		for (int i = 1; i < fs.length; i++)
		{
			if (fs[i] < fs[lowestIndex])
				lowestIndex = i;
		}

		return lowestIndex;
	}

	/**
	 * Ties also keep the first index: {5, 2, 5} gives 0.
	 */
	public static int highestIndex(double[] fs)
	{
		if (fs.length == 0)
			return -1;

		int highestIndex = 0;
		for (int i = 1; i < fs.length; i++)
		{
			if (fs[i] > fs[highestIndex])
				highestIndex = i;
		}

		return highestIndex;
	}

	public static int lowestIndex(int[] ints)
	{
		int lowestIndex = -1;
		if (ints.length == 0)
			return -1;

		lowestIndex = 0;
		for (int i = 1; i < ints.length; i++)
		{
			if (ints[i] < ints[lowestIndex])
				lowestIndex = i;
		}

		return lowestIndex;
	}

	public static int highestIndex(int[] ints)
	{
		if (ints.length == 0)
			return -1;

		int highestIndex = 0;
		for (int i = 1; i < ints.length; i++)
		{
			if (ints[i] > ints[highestIndex])
				highestIndex = i;
		}

		return highestIndex;
	}

	/**
	 * An empty array returns -1.0, the same value a real minimum of -1.0 would return.
	 */
	public static double lowestValue(double[] fs)
	{
		double lowestValue = -1.0;
		if (fs.length == 0)
			return -1.0;

		lowestValue = fs[0];
		for (int i = 1; i < fs.length; i++)
		{
			if (fs[i] < lowestValue)
				lowestValue = fs[i];
		}

		return lowestValue;
	}

	/**
	 * An empty array returns -1.0, so callers must check the length when -1.0 is a possible value.
	 */
	public static double highestValue(double[] fs)
	{
		if (fs.length == 0)
			return -1.0;

		double highestValue = fs[0];
		for (int i = 1; i < fs.length; i++)
		{
			if (fs[i] > highestValue)
				highestValue = fs[i];
		}

		return highestValue;
	}

	/**
	 * -1 is both the empty-array marker and a possible real result.
	 */
	public static int lowestValue(int[] ints)
	{
		int lowestValue = -1;
		if (ints.length == 0)
			return -1;

		lowestValue = ints[0];
		for (int i = 1; i < ints.length; i++)
		{
			if (ints[i] < lowestValue)
				lowestValue = ints[i];
		}

		return lowestValue;
	}

	public static int highestValue(int[] ints)
	{
		if (ints.length == 0)
			return -1;

		int highestValue = ints[0];
		for (int i = 1; i < ints.length; i++)
		{
			if (ints[i] > highestValue)
				highestValue = ints[i];
		}

		return highestValue;
	}

	/**
	 * Null elements become 0. Order follows the collection's iterator.
	 */
	public static int[] toArray(Collection<Integer> collection)
	{
		int[] arr = new int[collection.size()];
		Iterator<Integer> iter = collection.iterator();
		int i=0;
		Integer tmp;
		while(iter.hasNext())
		{
			tmp = iter.next();
			arr[i++] = (tmp==null ? 0 : tmp);
		}
		return arr;
	}

	/**
	 * Both ends are included: (1, 6) computes 1 + tmp % 6, which gives 1 to 6. When max is not
	 * above min, min is returned unchanged.
	 */
	public static int getRandom(int min, int max)
	{
		if (max > min)
		{
			int tmp = rand.nextInt();
			if (tmp < 0)
				tmp *= -1;
			min = min + (tmp % (max + 1 - min));
		}
		return min;
	}

	/**
	 * Builds a new array and leaves the input as it was.
	 */
	public static int[] reverse(int[] s)
	{
		int[] ret = new int[s.length];
		for (int i = 0; i < ret.length; i++)
			ret[i] = s[s.length - 1 - i];
		return ret;
	}

	/**
	 * Null entries are kept in place, and the input array is left as it was.
	 */
	public static String [] reverse(String [] s)
	{
		ArrayList<String> tmp = new ArrayList<String>();
		for(int i=s.length-1;i>=0;i--)
			tmp.add(s[i]);
		return toArray(tmp);
	}

	public static String timeFormat(int seconds)
	{
		return timeFormat(Long.valueOf(seconds));
	}

	/**
	 * Zero or negative input gives "00:00". Hours appear only when non-zero and are not capped at
	 * 24: 3725 gives "01:02:05", 65 gives "01:05", and 90000 gives "25:00:00".
	 */
	public static String timeFormat(long ss)
	{
		String strFormat =  "";
		if(ss <= 0) return "00:00";
		long hh =TimeUnit.SECONDS.toHours(ss);
		ss -= TimeUnit.HOURS.toSeconds(hh);
		long mm = TimeUnit.SECONDS.toMinutes(ss);
		ss -= TimeUnit.MINUTES.toSeconds(mm);
		String SS = (ss < 10 ? "0" : "") + String.valueOf(ss);
		String MM = (mm < 10 ? "0" : "") + String.valueOf(mm);
		String HH = (hh < 10 ? "0" : "") + String.valueOf(hh);
		strFormat = hh>0 ? String.format("%s:%s:%s", HH, MM, SS) : String.format("%s:%s", MM, SS);
		return strFormat;
	}

	/**
	 * matches() requires the whole string to fit the pattern, so surrounding text or spaces make
	 * it false.
	 */
	public static boolean isValidEmailAddress(String email)
	{
		if (email == null)
			return false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			// Android's built-in EMAIL_ADDRESS pattern exists from Froyo on. Older versions fall
			// back to a regex of the same shape.
			return Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}else{
			Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
			return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
		}
	}

	/**
	 * Null or empty input returns null, not an empty array.
	 */
	public static String[] toArray(String string, String delimiter)
	{
		if (string == null || string.equals(""))
			return null;
		// Splits only when the delimiter first occurs after index 0. A delimiter found only at the
		// start, or not at all, returns the whole string as a single element.
		if (string.indexOf(delimiter) > 0)
		{
			// Adds a backslash so a single regex character such as "|" or "." splits literally:
			// "a|b" with "|" gives ["a", "b"]. Like any split, trailing empty fields are dropped,
			// so "a,b," gives two elements.
			if (delimiter.indexOf("\\") < 0)
				delimiter = "\\" + delimiter;			
			return string.split(delimiter);
		}
		else
			return new String[] { string };
		        
	}

	/**
	 * A null list returns null, and null elements stay null in the array.
	 */
	public static String[] toArray(ArrayList<String> array)
	{
		if (array == null)
			return null;

		String[] ret = new String[array.size()];
		for (int i = 0; i < array.size(); i++)
		{
			if (array.get(i) == null)
				ret[i] = null;
			else
				ret[i] = array.get(i).toString();
		}
		return ret;
	}
	
	/**
	 * A null array throws NullPointerException. Null elements are copied as they are.
	 */
	public static ArrayList<String> toArrayList(String[] array)
	{
		ArrayList<String> ret = new ArrayList<String>();
		int l = array.length;
		for(int i=0;i<l;i++)
			ret.add(array[i]);
		return ret;
	}

	public static float toFloat(int intvalue)
	{
		// Goes through the decimal text of the int, so the result is the nearest float. Ints above
		// 2^24 may lose their low digits.
		return Float.parseFloat(String.valueOf(intvalue));
	}

	/**
	 * Pre-sizes the builder to the total length. A null argument throws NullPointerException when
	 * its length is read.
	 */
	public static String toString(String ... strings)
	{
		int len = 0;
		for(int i=0;i<strings.length;i++)
			len +=strings[i].length();
		StringBuilder sb = new StringBuilder(len);
		for(int i=0;i<strings.length;i++)
			sb.append(strings[i]);
		return sb.toString();
	}

	public static String toString(ArrayList<String> array, String delimiter)
	{
		return toString(toArray(array), delimiter);
	}

	/**
	 * A null array gives "". Null entries count as empty text. The delimiter is added only once
	 * the output is non-empty, so ["", "a", "b"] with "," gives "a,b".
	 */
	public static String toString(String[] array, String delimiter)
	{
		if (array == null)
			return "";
		StringBuilder buff = new StringBuilder();
		for (int i = 0; i < array.length; i++)
		{		
			if (buff.length() == 0)
				buff.append((array[i] == null ? "" : array[i]));
			else
				buff.append(delimiter).append((array[i] == null ? "" : array[i]));
		}
		return buff.toString();
	}

	public static Double toDouble(String string, Integer exceptionValue)
	{
		return toDouble(string, Double.valueOf(exceptionValue.intValue())); 
	}

	/**
	 * Blank input returns the fallback untouched. A parse failure prints the stack trace and also
	 * returns the fallback.
	 */
	public static Double toDouble(String string, Double exceptionValue)
	{
		if (string == null || string.trim().equals(""))
			return exceptionValue;

		// Commas become dots so "3,5" parses as 3.5. "1,234.5" becomes "1.234.5", which fails and
		// returns the fallback.
		String tmp = (string != null ? string.replace(",", ".") : string);
		try
		{
			exceptionValue = Double.valueOf(tmp);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return exceptionValue;
	}

	public static Integer toInt(String string, Integer exceptionValue)
	{
		// Cuts at the first dot when it is not at index 0, so "12.9" gives 12 but ".5" fails and
		// returns the fallback.
		if (string != null && string.indexOf(".") > 0)
		{
			string = string.substring(0, string.indexOf("."));
		}
		try
		{
			// "0x1F" parses as hexadecimal, giving 31. Integer.parseInt(null) throws
			// NumberFormatException, so null input also returns the fallback.
			if(string!=null && string.trim().startsWith("0x"))
				exceptionValue =  Integer.parseInt(string.substring(2), 16);
			else
				exceptionValue = Integer.parseInt(string);
		}
		catch (NumberFormatException e)
		{
		}
		return exceptionValue;
	}

	public static Long toLong(String string, Integer exceptionValue)
	{
		return toLong(string, Long.valueOf(exceptionValue.longValue()));
	}

	/**
	 * Same dot truncation as toInt, but without hex support. Null input ends in
	 * NumberFormatException and returns the fallback.
	 */
	public static Long toLong(String string, Long exceptionValue)
	{
		if (string != null && string.indexOf(".") > 0)
			string = string.substring(0, string.indexOf("."));
		try
		{
			exceptionValue = Long.valueOf(string).longValue();
		}
		catch (NumberFormatException e)
		{
		}
		return exceptionValue;
	}

	/**
	 * Only "1" and "true", trimmed and ignoring case, give true. Null and any other text give
	 * false.
	 */
	public static Boolean toBoolean(String string)
	{
		Boolean ret = false;
		if (string == null)
			ret = false;
		else if (string.trim().equals("1"))
			ret = true;
		else if (string.trim().equals("0"))
			ret = false;
		else if (string.trim().equalsIgnoreCase("true"))
			ret = true;
		else if (string.trim().equalsIgnoreCase("false"))
			ret = false;
		else
		{
			try
			{
				ret = Boolean.valueOf(string).booleanValue();
			}
			catch (NumberFormatException e)
			{
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * NFKD splits accented letters into a base letter plus a mark. Everything that is not an ASCII
	 * letter or digit is then removed, so "Café Olé!" becomes "cafeole".
	 */
	public static String normalize(String text)
	{
		return Normalizer.normalize(text, Normalizer.Form.NFKD).replaceAll(
				"[^a-zA-Z0-9]+", "").toLowerCase();
	}



	/**
	 * Hashes the UTF-8 bytes and returns 40 uppercase hex characters. Returns null if SHA-1 or
	 * UTF-8 is unavailable.
	 */
	public static String toSHA1(String text) 
	{
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] textBytes = text.getBytes("UTF-8");
			md.update(textBytes, 0, textBytes.length);
			textBytes = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte b : textBytes)
			{
				hexString.append(String.format("%02X", b));
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String toMD5(String input){
		try{
			char[] HEX_CHARS =
				{'0', '1', '2', '3',
				'4', '5', '6', '7',
				'8', '9', 'a', 'b',
				'c', 'd', 'e', 'f' };

			// getBytes() uses the platform default charset, unlike toSHA1's UTF-8, so non-ASCII
			// input can hash differently across the two methods.
			byte[] bytes = MessageDigest
				.getInstance("MD5")
				.digest(input.getBytes());

		    char[] buf = new char[bytes.length * 2];

		    for (int j = 0, x = 0; j < bytes.length; j++) {
		    	// >>> binds tighter than &, so this is (b >>> 4) & 0xf. The mask strips the sign
		    	// extension of negative bytes, leaving the high nibble as 0 to 15.
		    	buf[x++] = HEX_CHARS[bytes[j] >>> 4 & 0xf];
		        buf[x++] = HEX_CHARS[bytes[j] & 0xf];
		    }
		    return new String(buf);
		}catch(NoSuchAlgorithmException e){
			debug(e);
		}
		return "";
	}

	/**
	 * Scales so the longer side becomes size while keeping the aspect ratio. 400x200 at 100 gives
	 * 100x50, and 200x400 gives 50x100. Each side is at least 1 px. The input is not recycled
	 * here.
	 */
	public static Bitmap scaleImage(Bitmap img, int size)
	{
		Bitmap ret;
		int iWidth = img.getWidth();
		int iHeight = img.getHeight();

		int width = size * iWidth / iHeight;
		int height = size;

		if (iWidth > iHeight)
		{
			width = size;
			height = size * iHeight / iWidth;
		}

		width = Math.max(1, width);
		height = Math.max(1, height);

		ret = Bitmap.createScaledBitmap(img, width, height, true);
		return ret;
	}

	/**
	 * The input bitmap is recycled unless it is returned itself (an immutable bitmap scaled to its
	 * own size), so callers must use only the returned bitmap. The height is
	 * rounded down: 300x200 scaled to width 150 gives 150x100.
	 */
	public static Bitmap scaleImageByWidth(Bitmap image, int newWidth)
	{
		if (image == null)
			return null;

		Bitmap newImage = Bitmap.createScaledBitmap(image, newWidth, (image.getHeight() * newWidth / image.getWidth()), true);
		if (newImage != image) image.recycle();
		return newImage;
	}

	/**
	 * The input is recycled here too, unless returned itself, and the width is rounded down.
	 */
	public static Bitmap scaleImageByHeight(Bitmap image, int newHeight)
	{
		if (image == null)
			return null;

		Bitmap newImage = Bitmap.createScaledBitmap(image, (image.getWidth() * newHeight / image.getHeight()), newHeight, true);
		if (newImage != image) image.recycle();
		return newImage;
	}

	/**
	 * The source is recycled after cropping, unless the crop is the whole of an immutable source
	 * and comes back as the source itself; only the result may be drawn or reused afterwards.
	 */
	public static Bitmap cutImage(Bitmap img, Rectangle rectangle)
	{
		Bitmap ret;
		ret = Bitmap.createBitmap(img, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		if (ret != img) img.recycle();
		return ret;
	}

	public static Bitmap flipImage(Bitmap img)
	{
		Bitmap ret;
		Matrix matrix = new Matrix();
		// The flip comes from the -1 y scale, turning the image top to bottom.
		matrix.setTranslate(10, img.getHeight() * 2 + 10 + img.getHeight());
		matrix.preScale(1, -1);
		ret = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		// The input is recycled unconditionally, so callers must switch to the returned bitmap.
		img.recycle();
		return ret;
	}

	public static Bitmap mirrorImage(Bitmap img)
	{
		Bitmap ret;
		Matrix matrix = new Matrix();
		matrix.setTranslate(img.getWidth() + 10, img.getHeight() + 10);
		// A -1 x scale mirrors the image left to right. As with flipImage, the input is always
		// recycled.
		matrix.preScale(-1, 1);
		ret = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		img.recycle();
		return ret;
	}

	/**
	 * The rotation is in degrees. For angles that are not multiples of 90, the result grows to the
	 * rotated bounds. The input is recycled, unless the rotation leaves it as it is and it is
	 * returned itself.
	 */
	public static Bitmap rotateImage(Bitmap img, int rotation)
	{
		Bitmap ret;
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		ret = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		if (ret != img) img.recycle();
		return ret;
	}

	public static double sum(double[] input)
	{
		double ret = 0;
		for (int i = 0; i < input.length; i++)
			ret += input[i];
		return ret;
	}

	/**
	 * Java int addition wraps silently if the total passes Integer.MAX_VALUE.
	 */
	public static int sum(int[] input)
	{
		int ret = 0;
		for (int i = 0; i < input.length; i++)
			ret += input[i];
		return ret;
	}

	/**
	 * Null elements are skipped rather than counted as zero.
	 */
	public static int sum(Collection<Integer> list)
	{
		int ret = 0;
		Iterator<Integer> iter = list.iterator();
		Integer tmp;
		while(iter.hasNext())
		{
			tmp = iter.next();
			if(tmp!=null)
				ret +=tmp;
		}
		return ret;
	}

	/**
	 * Matching ignores case. replace is a regex replacement, so "$1" refers to a group and a
	 * literal "$" must be escaped. When nothing matches, text comes back unchanged.
	 */
	public static String replacePattern(String text, String pattern, String replace)
	{
		if (text == null)
			return null;
		Pattern pat = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher fit = pat.matcher(text);

		if (fit.find())
		{
			// replaceAll resets the matcher, so the match consumed by find() above is still
			// replaced.
			text = fit.replaceAll(replace);
		}
		return text;
	}

	/**
	 * Looks only at the first match. Index 0 holds the whole match, followed by each group in
	 * order: "(\\d+)-(\\d+)" on "a 12-34" gives ["12-34", "12", "34"]. No match gives an empty
	 * array, and a group that did not take part is null.
	 */
	public static String[] findPattern(String text, String pattern)
	{
		if (text == null)
			return null;
		ArrayList<String> ret = new ArrayList<String>();
		Pattern pat = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher fit = pat.matcher(text);

		if (fit.find())
			for (int i = 0; i <= fit.groupCount(); i++)
				ret.add(fit.group(i));
		return toArray(ret);
	}

	/**
	 * The boolean result of delete is ignored, so a failed deletion goes unnoticed.
	 */
	public static void deleteFile(String filepath)
	{
		File f = new File(filepath);
		if (f.exists())
		{
			f.delete();
		}
	}

	/**
	 * Creates the parent directories first, then replaces any existing file. The text is encoded
	 * with the platform default charset, while readAll decodes UTF-8.
	 */
	@SuppressWarnings("resource")
	public static void writeToFile(String filepath, String text) throws IOException
	{
		makeDirs(filepath);
		FileOutputStream fileOut = new FileOutputStream(filepath);
		try {
			fileOut.write(text.getBytes());
			fileOut.flush();
		} finally {
			fileOut.close();
		}
	}
	
	@SuppressWarnings("resource")
	public static void writeToFile(String filepath, byte []text) throws IOException
	{
		makeDirs(filepath);
		FileOutputStream fileOut = new FileOutputStream(filepath);
		try {
			fileOut.write(text);
			fileOut.flush();
		} finally {
			fileOut.close();
		}
	}

	/**
	 * Returns null when the file is missing or cannot be opened. The stream overload closes the
	 * stream it is given.
	 */
	public static String readAll(String filepath)
	{
		String stringData = null;
		File f = new File(filepath);
		if (f.exists())
		{
			try
			{
				FileInputStream in = new FileInputStream(f);
				stringData = readAll(in);
			}
			catch (Exception e)
			{
			}
		}
		return stringData;
	}

	/**
	 * Lines are rejoined with "\n", so CRLF endings become LF and a final newline is always added.
	 * An empty file gives "". A read error returns whatever was read before it.
	 */
	public static String readAll(FileInputStream stream)
	{
		StringBuilder contents = new StringBuilder();
		BufferedInputStream bis = new BufferedInputStream(stream);
		BufferedReader dis = new BufferedReader(new InputStreamReader(bis, StandardCharsets.UTF_8));
		String record;
		try
		{
			while ((record = dis.readLine()) != null)
			{
				contents.append(record);
				contents.append("\n");
			}
		}
		catch (IOException e)
		{
			F.debug(e);
		}
		try
		{
			dis.close();
			bis.close();
		}
		catch (IOException e)
		{
		}
		return contents.toString();
	}
	
	/**
	 * lineStart and lineEnd are 0-based and inclusive: 2 and 4 return the third through fifth
	 * lines. The whole stream is read and then closed either way.
	 */
	public static String readLines(FileInputStream stream, int lineStart, int lineEnd)
	{
		StringBuilder contents = new StringBuilder();
		BufferedInputStream bis = new BufferedInputStream(stream);
		BufferedReader dis = new BufferedReader(new InputStreamReader(bis, StandardCharsets.UTF_8));
		String record;
		int line=0;
		try
		{
			while ((record = dis.readLine()) != null)
			{
				if(line>=lineStart && line<=lineEnd)
				{
					contents.append(record);
					contents.append("\n");
				}
				line++;
			}
		}
		catch (IOException e)
		{
			F.debug(e);
		}
		try
		{
			dis.close();
			bis.close();
		}
		catch (IOException e)
		{
		}
		return contents.toString();
	}

	public static String getRandomString()
	{
		SecureRandom random = new SecureRandom();
		// 130 random bits in base 32 take at most 26 characters. The string is shorter when the
		// leading bits are zero.
		return new BigInteger(130, random).toString(32);
	}

	/**
	 * Treats path as a file path and creates its folders: "a/b/c.txt" makes "a/b". The last "/"
	 * segment is cut, then the last "\" segment.
	 */
	public static void makeDirs(String path)
	{
		int pos = path.lastIndexOf("/");
		if (pos > 0)
			path = path.substring(0, path.lastIndexOf("/"));

 		pos = path.lastIndexOf("\\");
		if (pos > 0)
			path = path.substring(0, path.lastIndexOf("\\"));
		File file = new File(path);
		file.mkdirs();
	}

	/**
	 * Every overload except the two-string one logs at error level under the tag "DEBUG".
	 */
	public static void debug(String [] c)
	{
		Log.e("DEBUG",toString(c, ","));
	}
	public static void debug(double c)
	{
		Log.e("DEBUG",String.valueOf(c));
	}
	public static void debug(int c)
	{
		Log.e("DEBUG",String.valueOf(c));
	}
	public static void debug(char c)
	{
		Log.e("DEBUG",String.valueOf(c));
	}
	public static void debug(String c)
	{
		Log.e("DEBUG",c);
	}
	public static void debug(String a,String b)
	{
		Log.e(a,b);
	}
	public static void debug(InputStream is)
	{
		// "\A" matches only at the start of input, so next() returns the entire stream as one
		// token. An empty stream throws NoSuchElementException.
		Log.e("DEBUG",new Scanner(is).useDelimiter("\\A").next());
	}
	public static void debug(Object o)
	{
		Log.e("DEBUG",o.toString());
	}
	/**
	 * Logs the exception's class name and one line per stack frame, but not its message or cause.
	 */
	public static void debug(Exception e)
	{
		Log.e("FATAL EXEPTION",e.getClass().getName());
		StackTraceElement [] list = e.getStackTrace();
		int len = list.length;
		for(int i=0;i<len;i++)
			Log.e("FATAL EXEPTION","   at "+list[i].getClassName()+"."+list[i].getMethodName()+"("+list[i].getFileName()+":"+list[i].getLineNumber()+")");
	}

	
	
}
