/*
 * Exposes a photo-upload control to Rhino scripts. Each jsGet_, jsSet_ and jsFunction_ member
 * reads from or forwards to the PhotoUploadView that setView stores, so setView must run before
 * any of them is used. Functions that take an index read it as the first script argument and
 * return null or false when no integer is given. openCameraUpload uses the current page's host
 * context either to show the view's option page or to open the system album within the view's
 * photo limit.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.widget.Toast;

import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.PhotoUploadView;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

public class JSPhotoUploadValue extends JSCtrlValue{

	private static final long serialVersionUID = -3393551364294376583L;
	/**
	 * Set only by setView; every accessor dereferences it, so calls made before setView throw
	 * NullPointerException.
	 */
	private PhotoUploadView photoUploadView_;
	

	public JSPhotoUploadValue() {
		super();
	}

	@Override
	public void setView(ViewElement view){
		// Throws ClassCastException when the bound element is not a PhotoUploadView.
		photoUploadView_ = (PhotoUploadView)view;
	}
	
	@Override
	public String getClassName() {
		return "JSPhotoUploadValue";
	}

	public String jsGet_rootpath(){
		return photoUploadView_.getBaseDir();
	}
		
	public String jsGet_objName(){
		return "photoupload";
	}
	
	public int jsGet_length(){
		return photoUploadView_.getPhotoCount();
	}
	
	public String jsGet_foldername(){
		return photoUploadView_.getAlbumId();
	}
	
	public String jsGet_name(){
		return photoUploadView_.getName();
	}
	
	public String jsGet_id(){
		return photoUploadView_.getGroupName();
	}
	
	/**
	 * The script-visible className maps to the view's title, and assigning it reloads the view
	 * with the new string.
	 */
	public String jsGet_className(){
		return photoUploadView_.getTitle();
	}
	
	public void jsSet_className(String style){
		photoUploadView_.reloadWithValue(style);
	}
	
	/**
	 * The script property "selected" reports the view's maximum photo count, not a selection.
	 */
	public int jsGet_selected(){
		return photoUploadView_.getMaxCount();
	}
	
	@Override
	public Object jsGet_style()
	{
		return super.jsGet_style();
	}
	/**
	 * 获取照片的描述内容
	 * @param params 下标
	 * @return 返回照片的描述内容
	 */
	public String jsFunction_getDescribe(Object[] params)
	{
		// A missing or non-integer first argument gives null, and the view is not queried.
		Integer index = JSUtil.getParamInteger(params, 0);
		if (index == null)
			return null;
		return photoUploadView_.getPhotoValue(index);
	}
	
	/**
	 * 获取照片描述内容集合
	 * @return 返回照片描述内容集合
	 */
	public Object jsFunction_getDescribes(){
		ArrayList<Object> list = photoUploadView_.readAttributes();
		// Wraps the Java list in a NativeArray so scripts receive a JavaScript array.
		return new NativeArray(list.toArray());
	}
	
	/**
	 * 获取照片的文件对象信息
	 * @param params 下标
	 * @return 返回照片的文件对象信息
	 */
	public Object jsFunction_getFile(Object[] params)
	{
		JSFileValue jsfile = null;
		Integer index = JSUtil.getParamInteger(params, 0);
		if(index != null){
			String filePath = photoUploadView_.getPhotoPath(index);
			// A null or empty path yields null instead of a file object, so scripts can test the
			// slot for emptiness.
			if(filePath != null && filePath.length()>0){
				jsfile = new JSFileValue(glob_,filePath,false);
			}
		}
		return jsfile;
	}
	
	/**
	 * 获取指定下标照片的文件路径
	 * @param params 下标
	 * @return 返回照片的文件路径
	 */
	public String jsFunction_getFilePath(Object[] params)
	{
		String filePath = null;
		Integer index = JSUtil.getParamInteger(params, 0);
		if(index !=null){
			ArrayList<String> list = photoUploadView_.getPhotoList();
			// Once an index is given, the result is never null: an index past the end returns "".
			// For example, with 2 photos, index 5 gives "" and index 1 gives the second path.
			filePath = "";
			if(list.size() > index){
				filePath = list.get(index);
			}
		}
		return filePath;
	}
	
	/**
	 * 获取照片路径集合
	 * @return 返回照片路径集合
	 */
	public Object jsFunction_getFilePaths(){
		ArrayList<String> list = photoUploadView_.getPhotoList();
		return new NativeArray(list.toArray());
	}
	
	/**
	 * 获取照片的摘要信息
	 * @param params 下标
	 * @return 返回照片的摘要信息
	 */
	public String jsFunction_getSummary(Object[] params)
	{
		Integer index = JSUtil.getParamInteger(params, 0);
		if (index == null)
			return null;
		return photoUploadView_.getPhotoKey(index);
	}
	
	/**
	 * 加载指定目录下的图片
	 * @param objs 指定的目录名称
	 * @return 是否加载成功
	 */
	public boolean jsFunction_load(Object[] objs) {
		String folderName = JSUtil.getParamString(objs,0);
		// Returns whatever setAlbumName reports for the folder name. A missing argument is passed
		// through as whatever JSUtil returns.
		return photoUploadView_.setAlbumName(folderName);
	}
	
	/**
	 * 打开相机或系统相册获取照片
	 * @param params 是否从本地获取图片
	 */
	public void jsFunction_openCameraUpload(Object[] params) {
		// Without a boolean first argument, nothing happens.
		Boolean islocal = JSUtil.getParamBoolean(params, 0);
		if(islocal != null){
			HtmlPage page = AppUtils.getCurrentPage();
			// Clears the page's lastLink before any picker is shown.
			page.lastLink = null;
			Context context = page.hostContext;
			// true shows the view's own option page. false opens the system album, limited to
			// visiblePages photos and told how many are already in pageItems.
			if(islocal){
				photoUploadView_.showOptionPage();
			}else{
				 //可选个数
				if(photoUploadView_.pageItems.size() >= photoUploadView_.visiblePages){
					Toast.makeText(context,ThemeManager.localizeText("exmobi_cameraalbum_canselect", context)+photoUploadView_.visiblePages+ThemeManager.localizeText("exmobi_cameraalbum_image", context),Toast.LENGTH_LONG).show();
				}else{
					// Makes sure the upload directory exists before the album is given baseDir as
					// its target.
					photoUploadView_.ensureUploadDir();
					AppUtils.openPhotoAlbum(context, photoUploadView_.screenWidth,photoUploadView_, photoUploadView_.baseDir, photoUploadView_.visiblePages, photoUploadView_.pageItems.size(), photoUploadView_.allowEdit,photoUploadView_.autoUpload);
				}
			}
		}
	}
	
	/**
	 * 给指定索引的图片添加描述信息
	 * @param params 指定图片的索引和要添加的图片描述内容
	 * @return 添加成功，返回true，否则为false
	 */
	public boolean jsFunction_setDescribe(Object[] params) {
		boolean result = false;
		Integer index = JSUtil.getParamInteger(params, 0);
		if(index !=null){
			String value = JSUtil.getParamString(params, 1);
			// A missing index returns false without touching the view. Otherwise the result of
			// updatePhotoTag is returned.
			result = photoUploadView_.updatePhotoTag(index, value);
		}
		return result;
	}

}
