package com.sollario.readersdk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.sollario.readersdk.R;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.utilities.Consts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for colour checks, stream copying, bitmap subsampling, download status labels,
 * feed timestamp formatting and page image URLs.
 */
public class StaticUtils {

	/**
	 * Day-first feed timestamp; AMERICAN_FEED_DATE_PATTERN is the month-first form. Both
	 * converters pick one by V3_Application.useAmericanTimeFormat.
	 */
	public static final String FEED_DATE_PATTERN = "dd/MM/yyyy hh:mm:ss";
	public static final String AMERICAN_FEED_DATE_PATTERN = "MM/dd/yyyy hh:mm:ss";
	
	/**
	 * Does this string convert to a colour that's valid?
	 * @param colour
	 * @return boolean - true if colour will work
	 */
	public static boolean isValidColour(final String colour){
		try{
			Color.parseColor(colour);
			return true;
		}catch(final IllegalArgumentException e){
			if(Consts.isDebug){
				Log.e("StaticUtils", "Error - [" + colour + "] is not a valid colour");
			}
		}
		return false;
	}
	
	/**
	 * Copies the stream into the file and closes both; does nothing if either is null
	 * @param in
	 * @param dst
	 * @throws IOException
	 */
	public static void copy(final InputStream in, final File dst) throws IOException {
		try{
			final OutputStream out;
			// The file is opened only when both arguments are non-null, so a null argument leaves
			// dst untouched. Any exception is printed and swallowed, so callers never receive it
			// from here.
			if((in != null) && (dst != null) && ((out = new FileOutputStream(dst)) != null)){
				try{
					final byte[] buf = new byte[1024];
					int len;
					// read returns -1 at end of stream; the loop also stops on a 0-byte read.
					while ((len = in.read(buf)) > 0) {
					    out.write(buf, 0, len);
					}
				}finally{
					try{
						in.close();
					}finally{
						out.close();
					}
				}
			}
		}catch(final Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the largest power-of-two factor that keeps both halved dimensions above the request.
	 * options must already hold outWidth and outHeight. Example: 4000x3000 with a 1000x750 request
	 * gives half sizes 2000x1500; 1500/2 is not above 750, so the result is 2.
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if ((height > reqHeight) || (width > reqWidth)) {
	        // Calculate ratios of height and width to requested height and width
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}
	
	/**
	 * Maps a DownloadManager status to a label; unmatched codes give "unknown".
	 */
	public static String getStatus(final int downloadStatus) {
		try{
			switch(downloadStatus){
			case DownloadManager.STATUS_FAILED:
				return "failed";
			case DownloadManager.STATUS_PAUSED:
				return "paused";
			case DownloadManager.STATUS_PENDING:
				return "pending";
			case DownloadManager.STATUS_RUNNING:
				return "running";
			case DownloadManager.STATUS_SUCCESSFUL:
				return "successful";
			case 7:
				return "ready";
			default:
				return "unknown";
			}
		}catch(final Exception e){
			e.printStackTrace();
		}
		return "unknown";
	}
	
	/**
	 * This method is used to convert the last updated datestamp within the xml response
	 * into a datestamp that users can easily interpret.
	 * If you would like to format the result yourself, input a pattern for default behaviour
	 * or null to use relative datestamp / short datetime stamp format (i.e. Today @ 12:21)
	 */
	public static String convertLastUpdated(final String lastUpdated, final boolean useRelativeDateTime, final String adminPattern, final String shortDatetimePattern){
		try {
		    final Calendar cal = Calendar.getInstance();
		    final Calendar edCal	= Calendar.getInstance();

		    final V3_Application application = V3_Application.getInstance();
		    final SimpleDateFormat sdf = new SimpleDateFormat(application.useAmericanTimeFormat ? AMERICAN_FEED_DATE_PATTERN : FEED_DATE_PATTERN);
		    final Date last = sdf.parse(lastUpdated);
		    edCal.setTime(last);
		    final long diff = cal.getTimeInMillis() - edCal.getTimeInMillis();
		    
		    // 1000*60*60*24 = 86,400,000 fits in an int. A future timestamp gives a negative diff
		    // and so also takes the relative branch.
		    if(useRelativeDateTime && (diff < DateUtils.DAY_IN_MILLIS)){
		    	return DateUtils.getRelativeTimeSpanString(edCal.getTimeInMillis(), cal.getTimeInMillis(), DateUtils.SECOND_IN_MILLIS).toString();
		    }else{
		    	// Reached when relative text is off or the stamp is a day or more old. Today's
		    	// stamps show only the time; other days show a date.
		    	final boolean isToday = DateUtils.isToday(edCal.getTimeInMillis());
		    	if(isToday){
		    		if(!TextUtils.isEmpty(shortDatetimePattern)){
		    			// Reusing sdf only changes the output pattern; last was already parsed
		    			// with the feed pattern.
		    			sdf.applyPattern(shortDatetimePattern);
		    		}else{
		    			sdf.applyPattern("HH:mm");
		    		}
		    	}else{
		    		if(!TextUtils.isEmpty(adminPattern)){
			    		sdf.applyPattern(adminPattern);
			    	}else{
			    		if(!application.useAmericanTimeFormat){
			    			sdf.applyPattern("d.M.yyyy");
			    		}else{
			    			sdf.applyPattern("M/d/yyyy");
			    		}
			    	}
		    	}
		    }
		    return sdf.format(last).toString();
		}catch(final Exception e){
			// Parse failures are logged only in debug builds; anything else is printed.
			if((e instanceof IllegalArgumentException) || (e instanceof ParseException)){
				if(Consts.isDebug){
					Log.w("Simon", "Unable to parse: " + lastUpdated);
				}
			}else{
				e.printStackTrace();
			}
		}
		return lastUpdated;
	}
	
	/**
	 * Was then before today?  Helpful for date comparison without hours / minutes / seconds
	 * @param then
	 * @param now
	 * @return
	 */
	public static boolean isBeforeDay(final Calendar then, final Calendar now) {
	    // Compares calendar days only, so two times on the same day give false. Each Calendar's
	    // fields are read in its own time zone.
	    if ((then == null) || (now == null)) {
	        throw new IllegalArgumentException("The dates must not be null");
	    }
	    
	    // Era is compared first because YEAR counts within an era.
	    if (then.get(Calendar.ERA) < now.get(Calendar.ERA)) {
	        return true;
	    } else if (then.get(Calendar.ERA) > now.get(Calendar.ERA)) {
	        return false;
	    } else if (then.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
	        return true;
	    } else if (then.get(Calendar.YEAR) > now.get(Calendar.YEAR)) {
	        return false;
	    } else if (then.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR)) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	/**
	 * This method is used to convert the long last updated datestamp within the xml response
	 * into a datestamp that users can easily interpret
	 */
	public static String convertLongLastUpdated(final String lastUpdated, final String defaultPattern){
		try {
		    final Calendar cal = Calendar.getInstance();
		    final Calendar edCal	= Calendar.getInstance();
		    final String pattern = V3_Application.getInstance().useAmericanTimeFormat ? AMERICAN_FEED_DATE_PATTERN : FEED_DATE_PATTERN;
		    final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		    final Date last = sdf.parse(lastUpdated);
		    edCal.setTime(last);
		    // A non-empty defaultPattern always wins. Otherwise an earlier day shows a date, and
		    // today or a later day shows the time.
		    if(!TextUtils.isEmpty(defaultPattern)){
		    	sdf.applyPattern(defaultPattern);
		    }else{
		    	if(isBeforeDay(edCal, cal)){
			    	sdf.applyPattern("d.M.yyyy");
			    }else{
			    	sdf.applyPattern("HH:mm");
			    }
		    }
		    return sdf.format(last).toString();
		}catch(final Exception e){
			if(Consts.isDebug){
				if(e instanceof IllegalArgumentException){
					Log.w("UpdatedStaticUtils", "Unable to parse: [" + lastUpdated + "]");
				}else{
					e.printStackTrace();
				}
			}
		}
		return lastUpdated;
	}
	
	/**
	 * Strips dots and slashes, e.g. "a.b/c" becomes "abc".
	 */
	public static String normalizeUrl(final String url){
		return url.replace(".", "").replace("/", "");
	}
	
	public static String getEncryptedImageUrlForEguid(final Context context, final String eGuid) {
		// Defaults to page 1.
		return getEncryptedImageUrlForEguid(context, eGuid, 1);
	}
	
	/**
	 * Fills the {EGUID}, {QUERY} and {PNUM} placeholders of the resource URL. Returns null if any
	 * step throws, e.g. a null eGuid.
	 */
	public static String getEncryptedImageUrlForEguid(final Context context, final String eGuid, final int pageNumber) {
		String result = null;
		try {
			result = context.getString(R.string.urls_getPageImgForEdition);
			result = result.replace("{EGUID}", eGuid);
			result = result.replace("{QUERY}", "encrypted.jpg");
			result = result.replace("{PNUM}", String.valueOf(pageNumber));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static String getEncryptedImageUrl(final Context context, final String eGuid, final int pageNumber) {
		String result = null;
		try {
			result = context.getString(R.string.urls_editionPageEncryptedImage);
			result = result.replace("{EGUID}", eGuid);
			result = result.replace("{QUERY}", "page.jpg");
			result = result.replace("{PNUM}", String.valueOf(pageNumber));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
