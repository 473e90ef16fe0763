/*
 * Static helpers that produce rounded-corner and resized bitmaps, fetch images over HTTP with
 * retries, cache them as PNG files in the app's internal files directory, and upload a JPEG to a
 * fixed server endpoint. Loading is cache-first: getFromFS builds the path
 * filesDir/Images/type_id.png, and on a miss getFromURL downloads the image and saveToFS writes it
 * under the same name, so the next lookup hits. All the rounding helpers end up in the
 * four-argument getRoundedBitmap, with a radius that is either passed in or derived from the
 * diagonal. Errors are mostly caught and turned into null results instead of being thrown.
 */
package com.dorlebex.ui.infrastructure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.logic.log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapUtils {

	/**
	 * Subfolder appended to the app's internal files directory; every cached image is read from
	 * and written to it.
	 */
	final private static String INTERNAL_MEMORY_FILE_PATH = "/Images";
	
	/**
	 * File name pattern type_id; with the .png suffix, type "icon" and id "42" give icon_42.png.
	 */
	private final static String FORMAT_TO_SAVE_BITMAP = "%s_%s";

	final private static String SAVE_FORMAT_FOR_BITMAP = ".png";

	private static final String DORLEBEX_SERVER_PHP = "https://app-server.example/parents/setKidAvatar.php";

	private static final String SD_CARD_FILE_PATH = "/Android/data/com.dorlebex/Images";
	
	/**
	 * Both timeouts are in milliseconds and apply to each download attempt separately.
	 */
	private static int CONNECTION_TIMEOUT = 8000;
	
	private static int CONNECTION_READ_TIMEOUT = 8000;
	
	public static int AMOUNT_TO_ROUND_ICON = 10;

	/**
	 * Only literal spaces are encoded before the URL is built; all other characters are passed
	 * through as given.
	 */
	private static String SPACE_URL_ENCODING = "%20";
	private static String SPACE = " ";
	/**
	 * Total download tries per getFromURL call, counting the first one.
	 */
	private static int MAX_ATTEMPTS_TO_LOAD_IMAGE = 2;

	Bitmap _tileBitmap;

	/**
	 * Creates a transparent ARGB_8888 bitmap of the requested size, using the source size where a
	 * bound is zero or negative. It draws the source scaled to that size and
	 * keeps only the pixels inside a rounded rectangle of radius pixelsToRound. Returns null for a
	 * null source or if any step throws.
	 */
	public static Bitmap getRoundedBitmap(Bitmap appIconBitmap, final int maxWidth, final int maxHeight, final int pixelsToRound) {

		if (null == appIconBitmap) {

			return null;
		}

		Bitmap roundedAppBitmap = null;

		try {

			int actualMaxWidth = maxWidth > 0 ? maxWidth : appIconBitmap.getWidth();
			int actualMaxHeight = maxHeight > 0 ? maxHeight : appIconBitmap.getHeight();
			roundedAppBitmap = Bitmap.createBitmap(actualMaxWidth, actualMaxHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(roundedAppBitmap);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, actualMaxWidth, actualMaxHeight);
			final RectF rectF = new RectF(rect);
			final float roundPx = pixelsToRound;

			paint.setAntiAlias(true);
			// Clears the canvas to fully transparent so the corners outside the mask stay
			// see-through.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// The gray fill only serves as a mask: its alpha decides which pixels survive, and its
			// color never shows.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps source pixels only where the rounded rectangle was drawn and discards
			// the rest.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(appIconBitmap, new Rect(0, 0, appIconBitmap.getWidth(), appIconBitmap.getHeight()), rect, paint);
		} catch (Exception e) {

			roundedAppBitmap = null;
		}

		return roundedAppBitmap;
	}

	public static Bitmap getRoundedBitmap(Bitmap appIconBitmap, final int pixelsToRound) {

		return getRoundedBitmap(appIconBitmap, 0, 0, pixelsToRound);
	}
	
	public static Bitmap getRoundedImageByBitmap(Bitmap appIconBitmap) {

		return getRoundedImageByBitmap(appIconBitmap, 0, 0);
	}

	public static Bitmap getRoundedImageByBitmap(Bitmap appIconBitmap, final int maxWidth, final int maxHeight) {

		Bitmap roundedAppBitmap = null;

		if (null != appIconBitmap) {

			try {

				int actualMaxWidth = maxWidth > 0 ? maxWidth : appIconBitmap.getWidth();
				int actualMaxHeight = maxHeight > 0 ? maxHeight : appIconBitmap.getHeight();
				// The radius is a sixth of the diagonal minus two: 100x100 gives
				// sqrt(20000)=141.4, /6=23.6, -2=21.6, truncated to 21.
				int native_app_pixels_to_round = (int) (Math.sqrt(actualMaxWidth * actualMaxWidth + actualMaxHeight * actualMaxHeight) / 6.0 - 2.0);
				roundedAppBitmap = getRoundedBitmap(appIconBitmap, actualMaxWidth, actualMaxHeight, native_app_pixels_to_round);
			} catch (Exception e) {

			}
		}

		return roundedAppBitmap;
	}
	
	public static Drawable getRoundedImageDrawableByBitmap(Bitmap appIconBitmap, final int maxWidth, final int maxHeight) {

		Drawable roundedAppIconDrawable = null;

		if (null != appIconBitmap) {

			try {

				// Wraps the rounded bitmap in a BitmapDrawable built without a Resources argument.
				roundedAppIconDrawable = new BitmapDrawable(getRoundedImageByBitmap(appIconBitmap, maxWidth, maxHeight));
			} catch (Exception e) {

			}
		}

		return roundedAppIconDrawable;
	}

	public static Drawable getRoundedImageByDrawable(Drawable appIconDrawable, final int maxWidth, final int maxHeight) {

		Drawable roundedAppDrawable = null;

		if (null == appIconDrawable) {

			return null;
		}

		try {

			// The cast only succeeds for a BitmapDrawable; any other Drawable throws here and the
			// method returns null.
			Bitmap appIconBitmap = ((BitmapDrawable) appIconDrawable).getBitmap();
			int actualMaxWidth = maxWidth > 0 ? maxWidth : appIconBitmap.getWidth();
			int actualMaxHeight = maxHeight > 0 ? maxHeight : appIconBitmap.getHeight();
			roundedAppDrawable = new BitmapDrawable(getRoundedImageByBitmap(appIconBitmap, actualMaxWidth, actualMaxHeight));
		} catch (Exception e) {

		}

		return roundedAppDrawable;
	}

	public static Drawable getRoundedImageByDrawable(Drawable appIconDrawable) {

		return getRoundedImageByDrawable(appIconDrawable, 0, 0);
	}

	public static Bitmap getFromURL(String url)
	{
		if(null == url)
		{
			return null;
		}

		Bitmap bitmapToReturn = null;
		
		int attempts = 1;
		
		// Stops at the first non-null bitmap; with MAX_ATTEMPTS_TO_LOAD_IMAGE at 2, a failing URL
		// is tried twice and then yields null.
		while(null == bitmapToReturn && attempts <= MAX_ATTEMPTS_TO_LOAD_IMAGE)
		{
			bitmapToReturn = loadBitmapFromUrl(url);
			++attempts;
		}
		
		return bitmapToReturn;
	}

	private static Bitmap loadBitmapFromUrl(String url) {
		Bitmap bitmapToReturn;
	    String urlToUseForLoadingBitmap = url;
	    try {
	    	if(url.contains(SPACE))
	    	{
	    		urlToUseForLoadingBitmap = url.replace(SPACE, SPACE_URL_ENCODING);
	    	}
	    	
	        URL urlToLoadBitmapFrom = new URL(urlToUseForLoadingBitmap);
	        
	        URLConnection urlConnection = urlToLoadBitmapFrom.openConnection();
		    urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
		    urlConnection.setReadTimeout(CONNECTION_READ_TIMEOUT);
		    
	        InputStream urlInputStream = urlConnection.getInputStream();
	        try {
	        // decodeStream returns null for data it cannot decode, which getFromURL treats as a
	        // failed attempt and retries.
	        bitmapToReturn = BitmapFactory.decodeStream(urlInputStream);
	        } finally {
	        	urlInputStream.close();
	        }
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	        bitmapToReturn = null;
	    }
	    return bitmapToReturn;
	}
	
	public static Bitmap getFromFSOrURL(String url, String type, String uniqueItemId, Context context){

		
		// The cache lookup uses only type and uniqueItemId; url matters only on a miss.
		Bitmap bitmapToReturn = getFromFS(type, uniqueItemId, context);

		if (null == bitmapToReturn && url != null){
			bitmapToReturn = getFromURL(url);
			// Writes the download under the same type_id name so the next call hits the cache; a
			// null download writes nothing.
			saveToFS(bitmapToReturn, type, uniqueItemId, context);
		}

		return bitmapToReturn;
	}
	
	/**
	 * Always reads and writes the cached file under the BACKGROUND prefix, decoded with sampling
	 * against the screen size, and also stores a copy under the name built from type. The context
	 * must be an Activity; otherwise the cast throws, the exception is swallowed and null is
	 * returned.
	 */
	public static Bitmap getBackgorundFromFSOrURL(String url, Kid.BackgroundImageType type, String uniqueItemId, Context context){

		
		Bitmap toReturn = null;

		String imageInSDPath = null;
		try{
		if (null == toReturn && url != null){
			File folder = context.getFilesDir();
			folder.mkdirs();
			String imagesFolderPath = folder.getAbsolutePath() + INTERNAL_MEMORY_FILE_PATH;
			String formatedNameForBitmap = String.format(FORMAT_TO_SAVE_BITMAP, Kid.BackgroundImageType.BACKGROUND , uniqueItemId);
			String fileNameToLoad = formatedNameForBitmap + SAVE_FORMAT_FOR_BITMAP;
			imageInSDPath = imagesFolderPath + "/" + fileNameToLoad;
			// Sampling is bounded by the screen width and height, so a large background is decoded
			// at reduced resolution.
			Bitmap bitmap = BitmapUtils.getBitmapFromPath(imageInSDPath, ScreensUtil.getScreenWidth((Activity) context),ScreensUtil.getScreenHeigth((Activity) context));
			if(bitmap != null){
				toReturn = bitmap;
				// On a cache hit, the BACKGROUND file is also copied to the type-specific name.
				saveToFS(toReturn, type.toString(), uniqueItemId, context);
			}
			else{
				bitmap = BitmapUtils.getFromURL(url);
				// The full-size download is written first and then reloaded from disk below, so
				// the returned bitmap goes through the same screen-size sampling as a cache hit.
				saveToFS(bitmap, Kid.BackgroundImageType.BACKGROUND.toString(), uniqueItemId, context);
				
				toReturn = BitmapUtils.getBitmapFromPath(imageInSDPath, ScreensUtil.getScreenWidth((Activity) context),ScreensUtil.getScreenHeigth((Activity) context));
				saveToFS(toReturn, type.toString(), uniqueItemId, context);

			}
		}
		}catch(Exception ex){
			// Any failure leaves toReturn as it was assigned up to that point, and that value is
			// returned.
			Log.d("", "");
		}
		return toReturn;
	}
	
	/**
	 * Writes the bitmap as PNG to filesDir/Images/type_id.png, creating the folder first and
	 * overwriting any existing file of that name. A null bitmap leaves only the created folder;
	 * I/O errors are printed and swallowed.
	 */
	public static void saveToFS(Bitmap bitmapToSave, String type, String uniqueItemId, Context context){

		try{

			
			File folder = context.getFilesDir();
			String imagesFolderPath = folder.getAbsolutePath() + INTERNAL_MEMORY_FILE_PATH;
			File file = new File(imagesFolderPath);
			file.mkdirs();
			String formatedNameForBitmap = String.format(FORMAT_TO_SAVE_BITMAP, type , uniqueItemId);
			String fileNameToSave = formatedNameForBitmap + SAVE_FORMAT_FOR_BITMAP;
			file = new File(imagesFolderPath, fileNameToSave);

			if (bitmapToSave != null){
				FileOutputStream fOut = new FileOutputStream(file);
				try{
					// PNG is lossless, so the quality argument does not affect the stored pixels.
					bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
			}
		} catch (Exception e){
			e.printStackTrace();

		}
	}	

	/**
	 * Decodes the cached file at full resolution; returns null for a null context, a missing or
	 * undecodable file, or any exception.
	 */
	public static Bitmap getFromFS(String type, String uniqueItemId, Context context){

		Bitmap bitmapToReturn = null;
		
		if (context == null){
			return bitmapToReturn;
		}
		
		String imageInSDPath = null;
		try{
			
			File folder = context.getFilesDir();
			folder.mkdirs();
			String imagesFolderPath = folder.getAbsolutePath() + INTERNAL_MEMORY_FILE_PATH;
			String formatedNameForBitmap = String.format(FORMAT_TO_SAVE_BITMAP, type , uniqueItemId);
			String fileNameToLoad = formatedNameForBitmap + SAVE_FORMAT_FOR_BITMAP;
			imageInSDPath = imagesFolderPath + "/" + fileNameToLoad;
			
			Log.d("Text", "Avi: BitmapUtils: getFromFS: imageInSDPath: "+imageInSDPath);
			// decodeFile returns null instead of throwing when the file does not exist.
			bitmapToReturn = BitmapFactory.decodeFile(imageInSDPath);
			Logger.d("dana", "Memory******  getFromFS  Out of Memory ** " +uniqueItemId+" **");
		} 
		catch (Exception e) {
			Logger.d("dana", "BITMAP ************ " + e.getStackTrace());
			bitmapToReturn = null;
		}

		return bitmapToReturn;
	}
	
	/**
	 * Scales the source by the factor from getHowMuchToScale and center-crops the axis that
	 * overshoots the target. Example: a 400x300 source into 200x200 gives a factor of 0.667, so
	 * 267x200; the height matches and the width exceeds it by 67, so 33 columns are dropped on the
	 * left and a 200x200 slice is returned. A null target returns the source unchanged; any
	 * exception yields null.
	 */
	public static Bitmap scaleBitmapToFit(Bitmap sourceBitmap, Bitmap targetBitmap)
	{
		if(null == sourceBitmap)
		{
			return null;
		}
		
		if(null == targetBitmap)
		{
			return sourceBitmap;
		}
		
		try
		{
			int sourceWidth = sourceBitmap.getWidth();
			int sourceHeight = sourceBitmap.getHeight();
			int targetWidth = targetBitmap.getWidth();
			int targetHeight = targetBitmap.getHeight();
			
			float scaleValue = getHowMuchToScale(sourceWidth, sourceHeight, targetWidth, targetHeight);
			
			// A factor of exactly 1 returns the same source instance, not a copy.
			if(1 == scaleValue)
			{
				return sourceBitmap;
			}
			
			// If rounding leaves a dimension one pixel away from the target, neither crop branch
			// matches and the scaled bitmap is returned uncropped.
			int dstWidth = Math.round(sourceWidth * scaleValue);
			int dstHeight = Math.round(sourceHeight * scaleValue);
			
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, dstWidth, dstHeight, true);
            
            if(null != scaledBitmap)
            {
            	// Example: a 50x100 source into 100x100 scales by 2 to 100x200; the width matches,
            	// so 100 rows are trimmed, 50 of them from the top, leaving 100x100.
            	if((dstWidth == targetWidth) && (dstHeight > targetHeight))
            	{
            		int howMuchToReduceBitmapHeight = dstHeight - targetHeight;

            		return Bitmap.createBitmap(scaledBitmap, 0, howMuchToReduceBitmapHeight / 2, dstWidth, dstHeight - howMuchToReduceBitmapHeight);
            	}
            	
            	if((dstHeight == targetHeight) && (dstWidth > targetWidth))
            	{
            		int howMuchToReduceBitmapWidth = dstWidth - targetWidth;

            		return Bitmap.createBitmap(scaledBitmap, howMuchToReduceBitmapWidth / 2, 0, dstWidth - howMuchToReduceBitmapWidth, dstHeight);
            	}
            }
            
            return scaledBitmap; 
		}
		catch (Exception e)
		{
			return null;
		}

	}

	// Chooses the scale factor so that the source covers the target
	private static float getHowMuchToScale(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight)
	{
		float widthRatio = (float) targetWidth / (float) sourceWidth;
		float heightRatio = (float) targetHeight / (float) sourceHeight;
		float ratio = 1;
		
		// When the source fits inside the target on both axes, the larger ratio enlarges it until
		// both sides reach or pass the target.
		if((sourceWidth <= targetWidth) && (sourceHeight <= targetHeight))
		{
			ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
		}
		else 
		{
			// Width too large but height fitting: scaling by heightRatio matches the target height
			// exactly; for example, 300x100 into 200x200 gives heightRatio 2, so 600x200.
			if((widthRatio <= 1) && (heightRatio >= 1))
			{
				ratio = heightRatio;
			}
			else if((widthRatio >= 1) && (heightRatio <= 1))
			{
				ratio = widthRatio > heightRatio ? widthRatio : heightRatio;	
			}
			else
			{
				// Both sides larger than the target: the larger of the two reduction ratios
				// shrinks the source only until the first side reaches the target.
				ratio = widthRatio > heightRatio ? widthRatio : heightRatio;	
			}
		}
		
		return ratio;
	}

	/**
	 * Compresses the bitmap as JPEG at quality 100 and posts it as multipart form data with a
	 * UTF-8 text part KidID and a binary part file whose file name is bitmap. Returns the response
	 * body, or null if anything throws, including when the bitmap is null.
	 */
	public static String uploadBitmapToServer(Bitmap bitmapToUpload, String kidId) {

		try {

			ByteArrayOutputStream bitmapToUploadOutputStream = new ByteArrayOutputStream();
			bitmapToUpload.compress(Bitmap.CompressFormat.JPEG, 100, bitmapToUploadOutputStream);
			
			byte[] bitmapToUploadData = bitmapToUploadOutputStream.toByteArray();

			HttpClient httpClient = new DefaultHttpClient();
			try {
			HttpPost postRequest = new HttpPost(DORLEBEX_SERVER_PHP);
			ByteArrayBody bitmapToUploadByteArrayBody = new ByteArrayBody( bitmapToUploadData, "bitmap");
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			reqEntity.addPart("KidID", new StringBody(kidId, "text/plain",
					Charset.forName("UTF-8")));
			reqEntity.addPart("file", bitmapToUploadByteArrayBody);
			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			try {
            String sResponse;
            StringBuilder s = new StringBuilder();

            // readLine strips line breaks, so a multi-line response comes back joined without
            // separators.
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            
            return s.toString();
			} finally {
				reader.close();
			}
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

		} catch (Exception e) {
			Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
			return null;
		}		

	}

	/**
	 * Decodes the file with an inSampleSize derived from the requested size; only a missing file
	 * is caught, so other exceptions reach the caller.
	 */
	public static Bitmap getBitmapFromPath(String pathForImage, int imageWidth, int imageHeight)
	{
		Bitmap retBitmap = null;
		if(null != pathForImage)
		{
			try
			{
				FileInputStream fileInputStream = new FileInputStream(pathForImage);
				
				// The bounds-only decode consumes this stream, so a second stream is opened for
				// the real decode.
				BitmapFactory.Options options;
				try {
					options = getBestBitmapOptionsForSampling(fileInputStream, imageWidth, imageHeight);
				} finally {
					closeQuietly(fileInputStream);
				}
				
				FileInputStream fis = new FileInputStream(pathForImage);
				try {
					retBitmap = BitmapFactory.decodeStream(fis,null,options);
				} finally {
					closeQuietly(fis);
				}
			} 
			catch (FileNotFoundException e)
			{
				Log.d("**",e.getMessage());
			}
		}
		
		return retBitmap;
	}
	
	private static void closeQuietly(InputStream stream)
	{
		try
		{
			stream.close();
		}
		catch (Exception e)
		{
		}
	}

	private static BitmapFactory.Options getBestBitmapOptionsForSampling(InputStream fileInputStream, float minWidthConstraint, float minHeightConstraint)
	{

		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
		bitmapFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fileInputStream, null, bitmapFactoryOptions);
		int originalWidth = bitmapFactoryOptions.outWidth;
		int originalHeight = bitmapFactoryOptions.outHeight;
		float scale = getBestScale(originalWidth, originalHeight, minWidthConstraint, minHeightConstraint);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The sample size is the inverse of the smaller ratio, truncated. A 2000x1000 file with
		// 500x500 constraints gives ratios 0.25 and 0.5, scale 0.25, inSampleSize 4 and a 500x250
		// bitmap. A file smaller than the constraints gives a scale above 1 and a sample size of
		// 0, which BitmapFactory treats as 1.
		options.inSampleSize = (int)(1.0  / scale);

		return options;
	}
	
	private static float getBestScale(int originalWidth, int originalHeight, float minWidthConstraint, float minHeightConstraint)
	{
		float widthRatio = minWidthConstraint/originalWidth;
		float heightRatio = minHeightConstraint/originalHeight;
		// Picks the smaller ratio, which belongs to the axis that needs the most reduction.
		return widthRatio < heightRatio ? widthRatio:heightRatio;
	}

	/**
	 * Stretches the whole bitmap to exactly newWidth by newHeight, scaling each axis
	 * independently, so nothing is cut off and the aspect ratio can change; 200x100 to 100x100
	 * uses factors 0.5 and 1. A null photo throws.
	 */
	public static Bitmap cropImage(Bitmap photo, int newWidth, int newHeight) {
		 // load the origial Bitmap
	    Bitmap bitmapOrg = photo;

	    int width = bitmapOrg.getWidth();
	    int height = bitmapOrg.getHeight();

	    // calculate the scale
	    float scaleWidth = (float) newWidth / width;
	    float scaleHeight = (float) newHeight / height;

	    // createa matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the Bitmap
	    matrix.postScale(scaleWidth, scaleHeight);

	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
	    width, height, matrix, true);
	    return resizedBitmap;
	}
	
	/**
	 * Ignores url and reads only the cache entry for type and uniqueID.
	 */
	public static Bitmap tryToGetFromFS(String url, String type,String uniqueID, Context context)
	{
		return getFromFS(type, uniqueID, context);
	}
	
	/**
	 * Downloads with retries and caches the result under type_uniqueID; a null url returns null
	 * without touching the cache, and a failed download writes nothing.
	 */
	public static Bitmap tryToGetFromURL(String url, String type,String uniqueID, Context context)
	{
		Bitmap bitmap = null;
		if(null != url)
		{
			bitmap = getFromURL(url);
			saveToFS(bitmap, type, uniqueID, context);
		}
		
		return bitmap;
	}
}
