/*
 * Describes one advertising image by its HTTP URL and manages its copy in the app's private files
 * directory. The constructor splits the URL's last path segment into name and extension. isCached
 * and loadImageAndSaveLocallyIfNeeded look for the file stored under AD_IMAGE_PREFIX plus that
 * segment, and the loader downloads it when it is absent. needToShowIt combines the showingIt flag
 * with the last-shown time that R2AdUtils keeps under originalImageName. Callers read
 * localSavedPath after loading; it is null whenever no file could be found or written.
 */
package com.evrania.sdk.r2api.ad;

import android.content.Context;
import android.util.Log;

import com.evrania.sdk.common.utils.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class R2AdImage {

	/**
	 * 60*60*24 = 86400, one day counted in seconds; needToShowIt compares it with the difference
	 * of two R2AdUtils timestamps.
	 */
	public static final int AD_IMAGE_BETWEEN_TIMESTAMP = 60*60*24;
	public static final String AD_IMAGE_PREFIX = "rtsdkadigdv_";

	public String localSavedPath = null;
	public String imageHttpPath = null;
	public String linkUrl = null;
	public String originalImageFullName = null;
	public String originalImageName = null;
	public String imageType = null;
	public int width = 1000;
	public int height = 1000;
	public boolean showingIt = false;

	private Context mContext = null;

	public R2AdImage(Context pContext, String pImageHttpPath){
		mContext = pContext;
		if(pImageHttpPath !=null && pImageHttpPath.length() > 0){
			imageHttpPath = pImageHttpPath;
			Log.i("r2_sdk", "ad image http path -> "+ imageHttpPath);
			try {
				String imageFullName = getImageFullName();
				if(isImageNameValid(imageFullName)) {
					originalImageFullName = imageFullName;
					Log.i("r2_sdk", "ad image full name -> "+ originalImageFullName);
					int indexOfDivider = imageFullName.lastIndexOf(".");
					originalImageName = imageFullName.substring(0,indexOfDivider);
					imageType = imageFullName.substring(indexOfDivider+1);
				    Log.i("r2_sdk", "ad image name -> "+ originalImageName);
				    Log.i("r2_sdk", "ad image type -> "+ imageType);
				}
			}catch (Exception e){
				originalImageName = null;
				imageType = null;
		        e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Requires a dot that is neither the first nor the last character, so ".png" and "banner." are
	 * rejected and the constructor's split always yields a non-empty name and type.
	 */
	private boolean isImageNameValid(String imageFullName) {
		boolean result = false;
		if(imageFullName!=null&&imageFullName.length()>0){
			int lastIndex = imageFullName.length() - 1;
			int indexOfDivider = imageFullName.lastIndexOf(".");
			if(indexOfDivider>0&&indexOfDivider!=lastIndex){
				result = true;
			}			
		}
		return result;
	}

	private String getImageFullName() {
		String result = null;
		try{
			if(imageHttpPath!=null&&imageHttpPath.length()>0){
				int lastSlashIndex = imageHttpPath.lastIndexOf("/");
				if(lastSlashIndex>0&&(lastSlashIndex+1 < imageHttpPath.length())){
					result = imageHttpPath.substring(lastSlashIndex+1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
		return result;
	}

	public boolean needToShowIt() {
		Log.e("r2_sdk", "needToShowIt is called, showintIt = "+showingIt);
		if(!showingIt){
			Log.e("r2_sdk", "sdk server do not let the ad image show");
			return false;
		}else {
			long nowTimestamp = R2AdUtils.getNowTimestamp();
			long lastTimestamp = R2AdUtils.getLatestTimestampForShowingAdImage(mContext,originalImageName);
			// The gap must strictly exceed the one-day constant; a gap of exactly 86400 still
			// blocks the image.
			if(nowTimestamp-lastTimestamp>AD_IMAGE_BETWEEN_TIMESTAMP){
				return true;
			}else {
				Log.e("r2_sdk", "palyer decided that the ad image is showed once in the last 24 hours");
				return false;
			}
		}
	}

	public boolean isCached() {
		boolean result = false;
		if(originalImageFullName==null||"".equals(originalImageFullName)){
			return result;
		}
		String savedImageName = AD_IMAGE_PREFIX + originalImageFullName;
		File filePath = mContext.getFilesDir();
		File localImagePathFull = new File(filePath,savedImageName);
		if(localImagePathFull.exists()){
			result = true;
		}
		return result;
	}
	
	public void loadImageAndSaveLocallyIfNeeded() {
		localSavedPath = null;
		if(originalImageFullName==null||"".equals(originalImageFullName)){
			return;
		}
		String savedImageName = AD_IMAGE_PREFIX+originalImageFullName;
		File filePath = mContext.getFilesDir();
		File localImagePathFull = new File(filePath, savedImageName);
		if(localImagePathFull.exists()) {
			localSavedPath = localImagePathFull.getAbsolutePath();
			Log.i("r2_sdk", "found locally saved image at " + localSavedPath);
		}else {
			// Removing every prefixed file before writing keeps at most one cached ad image. The
			// removal runs even if the download that follows fails, which then leaves none.
			clearCacheAdImagesIfNeeded();
			byte[] imageBytes = getImageInBytes();
			if(imageBytes==null||imageBytes.length<=0){
				localSavedPath = null;
				return;
			}
			FileOutputStream  outputStream = null;
			try {
				// openFileOutput writes into getFilesDir(), so localImagePathFull points at the
				// file just written.
				outputStream = mContext.openFileOutput(savedImageName, Context.MODE_PRIVATE);
				outputStream.write(imageBytes);
				outputStream.flush();
				outputStream.close();

				localSavedPath = localImagePathFull.getAbsolutePath();
				Log.i("r2_sdk", "image is saved to " + localSavedPath);
			} catch (Exception e) {
				localSavedPath = null;
				e.printStackTrace();
			} finally {
				IOUtil.closeStream(outputStream);
			}
		}
	}
	// Deletes every cached ad image from the app's files directory
	private void clearCacheAdImagesIfNeeded() {
	    // Only names starting with AD_IMAGE_PREFIX are deleted; other app files are kept, and
	    // failed deletions are ignored.
	    File filePath = mContext.getFilesDir();
	    try {
	    	if(filePath.isDirectory()) {
	    		File[] files = filePath.listFiles();
	    		if(files!=null&&files.length!=0) {
	    			for (int i = 0; i < files.length; i++) {
	    				File tempFile = files[i];
	    				String tempFileName = tempFile.getName();
	    				if(tempFileName!=null&&tempFileName.startsWith(AD_IMAGE_PREFIX)) {
	    					Log.e("r2_sdk", "found r2 ad image name -> "+tempFileName);
	    					tempFile.delete();
	    				}
	    			}
	    		}	    		
	    	}
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }
	}

	private byte[] getImageInBytes(){
		if(imageHttpPath==null)
			return null;
		URL url = null;
		try {
			url = new URL(imageHttpPath);
		}catch (MalformedURLException e){
			Log.e("r2_sdk", "getImageInBytes exception - malformed image http path");
			e.printStackTrace();
		}
		if(url==null)
			return null;
		
        HttpURLConnection conn = null;
        InputStream inStream = null;
        try{
        	//based on HTTP
        	conn = (HttpURLConnection) url.openConnection();
        	// Only the connect step has a 5-second limit; no read timeout is set here.
        	conn.setConnectTimeout(5*1000);
        	conn. setRequestMethod("GET");//default method is get
            inStream = conn.getInputStream();
        }catch (Exception e){  
        	if(conn!=null){
        		try{
        			conn.disconnect();
        		}catch(Exception e1){
        			e1.printStackTrace();
        		}        		
        	}
            Log.e("r2_sdk", "getImageInBytes exception - failed to build the connection");
            e.printStackTrace();
        }  
        try{
        	// Any status other than 200 falls through to return null; the body is read into memory
        	// in 10 KB chunks.
        	if(conn!=null&&inStream!=null&&conn.getResponseCode()==HttpURLConnection.HTTP_OK){
            	ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
                byte[] buffer = new byte[1024*10];
                int len = -1;
                while ((len = inStream.read(buffer)) != -1) { 
                    outStream.write(buffer, 0, len); 
                }
                outStream.close();
                inStream.close();
                conn.disconnect();
                Log.e("r2_sdk", "successfully download the ad image...");
                return outStream.toByteArray();
            }  
        }catch (IOException e){
        	Log.e("r2_sdk", "getImageInBytes exception - failed to load the image bytes");
        	e.printStackTrace();
        }finally{
        	IOUtil.closeStream(inStream);
        	if(conn!=null){
        		conn.disconnect();
        	}
        }
        
        return null;
	}

		
}
