/*
 * Manages one captured image per session directory, building on a handwriting view. The
 * constructor registers with ListenerRegistry and under MENU_ID_SNAPSHOT, then reads the directory
 * name, file name, pen colour and storage type. Type "1" selects file storage and marks the view
 * ready when its target file exists; any other type selects Base64. buildHtml picks the first
 * plain file in the session directory as imagePath. saveBitmap replaces the directory's files with
 * the new bitmap, records its name and URL through HandWritingDao, and notifies the page.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.appmgr.HandWritingDao;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.core.event.ParamInfo;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ListenerRegistry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SnapshotView extends HandSignView {
	
	/** Key the snapshot view registers under; the capture screen hands its result back with it. */
	public static final int MENU_ID_SNAPSHOT = 1913;

	/**
	 * Defaults set in the constructor are high quality, JPG format and a maximum count of 9. They
	 * are read back through loadAttributes6, applyStyle3 and loadDefaults; getDefaultWidth returns
	 * storageMode.
	 */
	public int format;
	public int quality;
	public int maxCount;
	private int storageMode;
	
	public SnapshotView(HtmlElement e){
		super(e);
		ListenerRegistry.getInstance().register(this);
		useActivity = true;
		AttributeMap am = getAttrs();		
		subDirName = am.getString(731, "");			
		
		fileName = am.getString(357, "");
		buildHtml();
		
		this.penColor = am.getInt(333, 0, false);
		
		String type = am.getString(204, "");
		// The type is compared with "1" ignoring case.
		if(type.equalsIgnoreCase("1")){
			storageMode = CaptureOptions.StorageMode_File;
			String fpath = this.openHandwriting();
			File pathF = new File(fpath);
			if(pathF.exists()){
				this.ready = true;
			}
			
		}	
		else{
			storageMode = CaptureOptions.StorageMode_Base64;
		}	
		
		
		this.quality = CaptureOptions.Quality_High;
		this.format = CaptureOptions.Format_JPG;
		this.maxCount = 9;
		registerById(MENU_ID_SNAPSHOT, this);		
		
	}
	
	/**
	 * An empty directory name returns early without setting loaded. Otherwise the first
	 * non-directory entry becomes imagePath; File.listFiles gives no fixed order. loaded is set
	 * even when no file is found.
	 */
	private void buildHtml(){
		
		if(this.subDirName==null||this.subDirName.length()<=0)
		{
			return;
		}
		
		String path = this.getSessionDir();
		
		String fname = null;
		File rootDir = new File(path);
		File[] entrys = rootDir.listFiles();
		if (entrys != null) {
			for (int i = 0; i < entrys.length; i++) {
				File entry = entrys[i];
				if (entry.isDirectory()) {
				} else {
					fname = entrys[i].getAbsolutePath();
					this.imagePath = fname;
					this.ready = true;
					break;
				}
			}
		}
		loaded = true;
	
		return;
	}
	
	public void setFormat(int format){
		this.format = format;
	}
	
	public void saveBitmap(Bitmap bitmap,int format){
		String path = this.getSessionDir();
		File sdIF = new File(path);
		File[] entrys = sdIF.listFiles();
		// Subdirectories are kept; every plain file is deleted, so only the new image remains.
		if(entrys!=null){
		for(int i=0;i<entrys.length;i++){
			File entry = entrys[i];
			if(entry.isDirectory()){
				continue;
			}else{
				FileUtil.deleteFile(entry);			
			}		
		}
		}
			
    	this.imagePath = this.openHandwriting();
    	AppUtils.saveBitmap(bitmap,this.imagePath);
    	String tname=this.subDirName;
    	String turl = AppUtils.toUrlPath(imagePath);
    	ParamInfo param = new ParamInfo();
    	param.name = tname;
    	param.value = turl;
    	// valueType is "0" when the format argument equals the Base64 storage constant, and "1"
    	// otherwise.
    	if(format==CaptureOptions.StorageMode_Base64){
    		param.valueType = "0";
    	}
    	else{
    		param.valueType = "1";
    	}
    	
    	// An existing record with the same name and value is updated; otherwise a new one is
    	// inserted.
    	boolean isExist2 = HandWritingDao.getInstance((ClientContext) null).exists2(param.name, param.value);
    	if(isExist2){
    		HandWritingDao.getInstance((ClientContext) null).updateRecord(param);
    	}
    	else{
    		HandWritingDao.getInstance((ClientContext) null).insertRecord(param);
    	}
		
		notifyPageChange();
	}
	
	/**
	 * The file must exist under the data directory as "dir/fileName". Only then is the name stored
	 * in both the attribute and the field and the directory rescanned; otherwise nothing changes
	 * and false is returned.
	 */
	public boolean selectFile(String fileName){
		StringBuffer sb = new StringBuffer();
		sb.append(getDataDir());
		sb.append('/').append(fileName);
		File f = new File(sb.toString());
		if(!f.exists()){
			return false;
		}
		
		AttributeMap attrs = getAttrs();
		attrs.put(731, fileName);		
		this.subDirName = fileName;
		this.buildHtml();
		return true;
	}
	
	public void setQuality(int quality){
		this.quality = quality;
	}
	
	public void setMaxCount(int count){
		this.maxCount = count;
	}
	
	public void setStorageMode(int storageMode){
		this.storageMode = storageMode;
	}
	
	public int loadAttributes6(){
		return this.format;
	}
	
	public int applyStyle3(){
		return this.quality;
	}
	
	public int loadDefaults(){
		return this.maxCount;
	}
	
	public int getDefaultWidth(){
		return this.storageMode;
	}	
	
	public String getDefaultPenSize(){
		return this.subDirName;
	}
	
	/**
	 * Gives the session directory plus "/" and fileName when set. Otherwise it builds a name such
	 * as "yyyyMMddHHmmss_34567890.png" from the current time and the last 8 characters of the
	 * subscriber id.
	 */
	public String openHandwriting() {
		String folder_path = this.getSessionDir();
		StringBuffer sb = new StringBuffer();
		sb.append(folder_path).append('/');
		if (fileName != null && fileName.length() > 0) {
			sb.append(fileName);
		} else {
			GlobalConfig gc = GlobalConfig.getInstance();
			String tmpPId = gc.subscriberId;
			// Subscriber ids of 8 characters or fewer are used whole.
			if (tmpPId.length() > 8) {
				tmpPId = tmpPId.substring(tmpPId.length() - 8);
			}
			
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String timestamp = simpleDateFormat.format(Calendar.getInstance()
					.getTime());
			sb.append(timestamp).append("_").append(tmpPId).append(".")
					.append("png");
		}

		return sb.toString();
	}


	@Override
	public void release(){
		super.release();
	}
}
