/*
 * Logs upload messages to logcat under the uploadTask tag and appends them to a size-capped text
 * file. writeLogFile first echoes the message to logcat, then rotates the file, makes sure it
 * exists and appends one line; all of this is skipped when enabled is false.
 */
package com.welmerex.upload.logging;

import android.util.Log;

import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class UploadLogger {
    /**
     * Copied from AppInfo.logEnabled once, when this class initializes; later changes to
     * AppInfo.logEnabled are not seen unless this field is set directly.
     */
    public static boolean enabled = AppInfo.logEnabled;
    
    
    public static void logError(String string) {
        if (enabled) {
            Log.e("uploadTask", string);
        }
    }

    
    public static void logInfo(String string) {
        if (enabled) {
            Log.i("uploadTask", string);
        }
    }
    
	/**
	 * Synchronized on the class so rotation and appends from different threads in one process do
	 * not interleave.
	 */
	public synchronized static void writeLogFile(String logtxt){
		logInfo(logtxt);
		if(enabled)
		{
			String logfilepath = GlobalConfig.getFileRootPath();
			// The root path is joined by plain concatenation, so it must already end with a
			// separator. Nothing here creates the data/tmp directory; if it is absent, file
			// creation and the stream both fail and the errors go only to logcat.
			logfilepath = logfilepath+"data/tmp/";
			File file = new File(logfilepath + "uploadLog.txt");
			if(file != null){
				try {
					// rotate the log once it grows past 5 MB
					if(file.length() > 1024 * 1024 * 5){
						// 5 MB is 5,242,880 bytes; past that the current file is renamed to the .1
						// name, so one older generation is kept, and a fresh File for the main
						// name is taken.
						File oldfile = new File(logfilepath + "uploadLog.txt.1");
						file.renameTo(oldfile);
						
						file = new File(logfilepath + "uploadLog.txt");
						file.delete();
					}
				} catch (Exception e) {
                    logError("Logger.debugMessageUpload_Exception1="+e.getMessage());
				}
				
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
				} catch (Exception e) {
                    logError("Logger.debugMessageUpload_Exception2="+e.getMessage());
				}
			}
			
			try {
				FileOutputStream output = new FileOutputStream(file, true);
				// Line format: four spaces, the AppUtils.formatTime(0L) text, three spaces, the
				// message, four spaces, then CRLF.
				StringBuffer logbuffer = new StringBuffer();
				String now = AppUtils.formatTime(0L);
				logbuffer.append("    " + now);
				logbuffer.append("   " + logtxt).append("    ");
				logbuffer.append("\r\n");
				
				try {
					output.write(logbuffer.toString().getBytes("UTF-8"));			
				} catch (UnsupportedEncodingException ex) {
					// Falls back to the platform default charset only if UTF-8 is reported
					// unsupported.
					output.write(logbuffer.toString().getBytes());
				}
				output.close();
			}catch (Exception e) {
                logError("Logger.debugMessageUpload_Exception3="+e.getMessage());
			}
		}
	}
    
   
}
