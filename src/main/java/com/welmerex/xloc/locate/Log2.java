/*
 * Static logging helpers: the log* methods forward to Android's Log under the xLoc tag when debug
 * is on, and the write* methods also append timestamped lines to files under
 * LocationGlobals.sdXlocDir. Each file writer is synchronized on the class, rotates its file once
 * it passes a size limit, creates it if missing and appends one UTF-8 line ending in CRLF. Every
 * file error is swallowed, so file logging never throws to the caller. writeLog and writeXpushLog
 * depend on debug, while writeOpenPageLog depends on a GlobalConfig setting.
 */
package com.welmerex.xloc.locate;

import android.util.Log;

import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.location.LocationGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class Log2 {
	// 日志标签
	private final static String logTag = "xLoc";
	// 是否支持调试
	public static boolean debug=AppInfo.logEnabled;
	/**
	 * 错误日志允许
	 * 
	 * @param message
	 */
	public static void logError(String message) {
		if (debug) {
			Log.e(logTag, message);
		}
	}

	/**
	 * 错误日志允许
	 * 
	 * @param message
	 */
	public static void logErrorException(String message, Exception ex) {
		if (debug) {
			Log.e(logTag, message,ex);
		}
	}

	/**
	 * 信息日志允许
	 * 
	 * @param message
	 */
	public static void logInfo(String message) {
		if (debug) {
			Log.i(logTag, message);
		}
	}

	/**
	 * 警告日志允许
	 * 
	 * @param message
	 */
	public static void logWarning(String message) {
		if (debug) {
			Log.w(logTag, message);
		}
	}

	/**
	 * 调试日志允许
	 * 
	 * @param message
	 */
	public static void logDebug(String message) {
		if (debug) {
			Log.d(logTag, message);
		}
	}
	
	 /**
     * 记录文本日志
     * 
     * @param message
     */
    public static synchronized void  writeLog(String message) {
		// logInfo checks debug on its own; the file part below checks it again.
		logInfo(message);
		if (debug) {
			File logFile = new File(LocationGlobals.sdXlocDir + LocationGlobals.logFile1Name);
			
			if (logFile!=null){
				try {
					// Past 1 MB, the main file is renamed to the second file, or to the third if
					// the second exists. Once both exist, the full main file is deleted and its
					// content is lost. Files two and three are not rotated further here.
					if (logFile.exists()&&logFile.length() > 1 * 1024 * 1024){
						//换个日志文件。
						File log2File = new File(LocationGlobals.sdXlocDir + LocationGlobals.logFile2Name);
						if (log2File.exists()){
							File log3File = new File(LocationGlobals.sdXlocDir + LocationGlobals.logFile3Name);
								if (log3File.exists()){
									logFile.delete();
								}
								else{
									logFile.renameTo(log3File);
								}
						}
						else{
							logFile.renameTo(log2File);
						}
						
					}
				}catch (Exception e) {
					
				}
				try {
					// Recreates the main file after a rename or delete, or on first use.
					if (!logFile.exists()){
						logFile.createNewFile();
					}
					
				}
				catch (Exception e) {
					
				}
				
			}
			try {
				FileOutputStream fos = new FileOutputStream(logFile, true);
				StringBuffer sb = new StringBuffer();
				// Each line is four spaces, the time from AppUtils.formatTime(0), three spaces,
				// the message, four spaces and CRLF.
				sb.append("    "+AppUtils.formatTime(0));
				sb.append("   "+message).append("    ");
				sb.append("\r\n");
				try {
					fos.write(sb.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					fos.write(sb.toString().getBytes());
				}
				fos.close();
			}catch (Exception e) {
				
			}
			
		}
	}
    
    /**
     * 记录 xpush 的日志文件
     * 
     * @param message
     * */
    public static synchronized void writeXpushLog(String message) {
		Log.i("xpush", message);
		// The returned instance is unused; the call runs before sdXlocDir is read.
		LocationGlobals.getInstance();
		if (debug) {
			File logFile = new File(LocationGlobals.sdXlocDir + LocationGlobals.pushLogFileName);
			
			if (logFile!=null){
				try {
					// Past 1 MB, the file is renamed to .1 and then both the main file and the .1
					// copy are deleted, so the push log restarts empty with no history kept.
					if (logFile.length() > 1 * 1024 * 1024){
						
						File log2File = new File(LocationGlobals.sdXlocDir + LocationGlobals.pushLogFileName + ".1");
						logFile.renameTo(log2File);
						logFile = new File(LocationGlobals.sdXlocDir + LocationGlobals.pushLogFileName);
						logFile.delete();
						log2File.delete();
						
					}
				}catch (Exception e) {
					
				}
				try {
					if (!logFile.exists()){
						logFile.createNewFile();
					}
					
				}
				catch (Exception e) {
					
				}
				
			}
			try {
				FileOutputStream fos = new FileOutputStream(logFile, true);
				StringBuffer sb = new StringBuffer();
				sb.append("    "+AppUtils.formatTime(0));
				sb.append("   "+message).append("    ");
				sb.append("\r\n");
				try {
					fos.write(sb.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					fos.write(sb.toString().getBytes());
				}
				fos.close();
			}catch (Exception e) {
				
			}
			
		}
	}
    
    /**
     * 记录 openPage 的日志文件
     * 
     * @param message
     * */
    public static synchronized void writeOpenPageLog(String message) {
		logInfo(message);
		LocationGlobals.getInstance();
		// This writer is gated by openPageLogEnabled, not debug; the logInfo call above still
		// needs debug.
		if (GlobalConfig.getSetting().openPageLogEnabled) {
			File logFile = new File(LocationGlobals.sdXlocDir + LocationGlobals.traceLogFileName);
			
			if (logFile!=null){
				try {
					//文件5M自动循环
					if (logFile.length() > 5 * 1024 * 1024){
						
						// Past 5 MB, the file is renamed to .1 and the main name is deleted, so
						// the next write starts a fresh file.
						File log2File = new File(LocationGlobals.sdXlocDir + LocationGlobals.traceLogFileName + ".1");
						logFile.renameTo(log2File);
						logFile = new File(LocationGlobals.sdXlocDir + LocationGlobals.traceLogFileName);
						logFile.delete();
					}
				}catch (Exception e) {
					
				}
				try {
					if (!logFile.exists()){
						logFile.createNewFile();
					}
					
				}
				catch (Exception e) {
					
				}
				
			}
			try {
				FileOutputStream fos = new FileOutputStream(logFile, true);
				StringBuffer sb = new StringBuffer();
				sb.append("    "+AppUtils.formatTime(0));
				sb.append("   "+message).append("    ");
				sb.append("\r\n");
				try {
					fos.write(sb.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					fos.write(sb.toString().getBytes());
				}
				fos.close();
			}catch (Exception e) {
				
			}
			
		}
	}
}
