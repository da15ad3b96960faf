/*
 * Holds the location task settings and moves them between an XML file and memory. loadConfig opens
 * the internal config path, falls back to the SD path, and hands the stream to parseConfig, which
 * starts from field defaults and overwrites only values present in the XML. saveConfig writes the
 * fields back to both paths using the tag and attribute names parseConfig reads. copyFrom overlays
 * task fields from a LocationTaskSettings, and encrypt packs identity fields into an encoded
 * string.
 */
package com.welmerex.xloc.location;

import android.content.Context;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.CryptoUtil;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.xloc.locate.Log2;

import java.io.InputStream;

public class LocationConfig {
	public String ecId = "";
	public String userId = "";
	/**
	 * password is neither read by parseConfig nor written by saveConfig, so it never reaches the
	 * file.
	 */
	public String password = "";
	/**
	 * These initial values survive when the XML lacks the matching element; parseConfig also
	 * passes the same numbers (15, 1, 0) as parse fallbacks.
	 */
	public int timeout = 15;
	public int locationType = 1;
	public int gpsForce = 1;
	public int netForce = 1;
	public String extraFrequency = "";
	public String cellIdFrequency = "";
	public String gpsFrequency = "";
	public String baiduFrequency = "";
	public String reportFrequency = "";
	public String weekFilter = "1111111";
	public String timeFilter = "00002400";
	public String startDate = "";
	public String endDate = "";
	public String reportId = "";
	public String taskId = "";
	public String gpsTimeout = "";
	public long cellIdTime = 0;
	public long baiduTime = 0;
	public long gpsTime = 0;
	public long uploadTime = 0;
	
	
	/**
	 * Stored as attributes of the root element, not as child elements;
	 * LocationGlobals.getConfigUrl chooses among them by state.
	 */
	public String queryTaskUrl = "";
	public String confirmTaskUrl = "";
	public String uploadUrl = "";
	
	public LocationConfig() {
		taskId = "";
		ecId = "";
		userId = "";
		timeout = 15;
	}
	
	/**
	 * Never returns null: when neither path opens, a default instance is returned and nothing is
	 * written to disk.
	 */
	public static LocationConfig loadConfig(Context context) {
		LocationConfig config = null;
		InputStream istreamConfig = null;
		String configPath = LocationGlobals.getInternalConfigPath();
		
		Log2.logDebug("@@@@@@@@@@@@@@@@@@ configpath="+configPath);
		
		// The internal copy is tried first; the SD copy is used only when the internal file cannot
		// be opened, with no comparison between the two.
		istreamConfig = FileUtil.openInputStream(configPath, context);
		if(istreamConfig==null){
			configPath = LocationGlobals.getSdConfigPath();
			Log2.logError("SD上寻找配置文件  configpath ="+configPath);
			istreamConfig = FileUtil.openInputStream(configPath, context);
			if(istreamConfig==null){
				Log2.logError("获取配置文件失败！！");
				config = new LocationConfig();
				return config;
			}
		}
		
		config = parseConfig(context,istreamConfig);
		
		return config;
		
	}
	
	/**
	 * Each known child is looked up by name; when findChild returns null the field keeps its
	 * default, and when the parse yields no root the whole default instance is returned.
	 */
	public static LocationConfig parseConfig(Context context, InputStream istreamConfig) {
		LocationConfig config = new LocationConfig();
		
		DomElement xmlUtilTmp = null;
		DomElement xmlUtil = null;
		DomElement taskid = null;
		DomElement ecid = null;
		DomElement userid = null;
		DomElement timeout = null;
		DomElement cellidtime = null;
		DomElement gpstime = null;
		DomElement uploadtime = null;
		DomElement baidutime = null;
		DomElement locationtype = null;
		DomElement gpsforce = null;
		DomElement netforce = null;
		DomElement cellidfrequence = null;
		DomElement gpsfrequence = null;
		DomElement reportfrequence = null;
		DomElement weekfilter = null;
		DomElement timefilter = null;
		DomElement startdate = null;
		DomElement enddate = null;
		DomElement reportid = null;
		DomElement gpstimeout = null;

		xmlUtilTmp = XmlDomParser.parse(istreamConfig);
		
		if(xmlUtilTmp != null) {
			config.queryTaskUrl = xmlUtilTmp.getAttribute("querytaskUrl");
			config.confirmTaskUrl = xmlUtilTmp.getAttribute("confirmtaskUrl");
			config.uploadUrl = xmlUtilTmp.getAttribute("uploadurl");
			
			xmlUtil = xmlUtilTmp.findChild("taskid");
			if(xmlUtil != null){
		    	taskid=xmlUtil;
				config.taskId = taskid.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("ecid");
			if(xmlUtil != null) {
				ecid=xmlUtil;
				config.ecId = ecid.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("userid");
			if(xmlUtil != null) {
				userid = xmlUtil;
				config.userId = userid.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("timeout");
			if(xmlUtil != null) {
				timeout = xmlUtil;
				// Numeric text goes through AppUtils.parseInt or parseLong with the field's own
				// initial value passed as the fallback.
				config.timeout = AppUtils.parseInt(timeout.getText(), 15);
			}
			xmlUtil = xmlUtilTmp.findChild("cellidtime");
			if(xmlUtil != null) {
				cellidtime = xmlUtil;
				config.cellIdTime = AppUtils.parseLong(cellidtime.getText(), 0);
			}
			xmlUtil = xmlUtilTmp.findChild("gpstime");
			if(xmlUtil != null) {
				gpstime = xmlUtil;
				config.gpsTime = AppUtils.parseLong(gpstime.getText(), 0);
			}
			xmlUtil = xmlUtilTmp.findChild("baidutime");
			if(xmlUtil != null) {
				baidutime = xmlUtil;
				config.baiduTime = AppUtils.parseLong(baidutime.getText(), 0);
			}
			xmlUtil = xmlUtilTmp.findChild("uploadtime");
			if(xmlUtil != null) {
				uploadtime = xmlUtil;
				config.uploadTime = AppUtils.parseLong(uploadtime.getText(), 0);
			}
			xmlUtil = xmlUtilTmp.findChild("locationtype");
			if(xmlUtil != null) {
				locationtype = xmlUtil;
				config.locationType = AppUtils.parseInt(locationtype.getText(), 1);
			}
			xmlUtil = xmlUtilTmp.findChild("gpsforce");
			if(xmlUtil != null) {
				gpsforce = xmlUtil;
				config.gpsForce = AppUtils.parseInt(gpsforce.getText(), 1);
			}
			xmlUtil = xmlUtilTmp.findChild("netforce");
			if(xmlUtil != null) {
				netforce = xmlUtil;
				config.netForce = AppUtils.parseInt(netforce.getText(), 1);
			}
			xmlUtil = xmlUtilTmp.findChild("cellidfrequence");
			if(xmlUtil != null) {
				cellidfrequence = xmlUtil;
				config.cellIdFrequency = cellidfrequence.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("baidufrequence");
			if(xmlUtil != null) {
				baidutime = xmlUtil;
				config.baiduFrequency = baidutime.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("extrafrequence");
			if(xmlUtil != null) {
				config.extraFrequency = xmlUtil.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("gpsfrequence");
			if(xmlUtil != null) {
				gpsfrequence = xmlUtil;
				config.gpsFrequency = gpsfrequence.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("reportfrequence");
			if(xmlUtil != null) {
				reportfrequence = xmlUtil;
				config.reportFrequency = reportfrequence.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("weekfilter");
			if(xmlUtil != null) {
				weekfilter = xmlUtil;
				config.weekFilter = weekfilter.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("timefilter");
			if(xmlUtil != null) {
				timefilter = xmlUtil;
				config.timeFilter = timefilter.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("startdate");
			if(xmlUtil != null) {
				startdate = xmlUtil;
				config.startDate = startdate.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("enddate");
			if(xmlUtil != null) {
				enddate = xmlUtil;
				config.endDate = enddate.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("reportid");
			if(xmlUtil != null) {
				reportid = xmlUtil;
				config.reportId = reportid.getText();
			}
			xmlUtil = xmlUtilTmp.findChild("gpstimeout");
			if(xmlUtil != null) {
				gpstimeout = xmlUtil;
				config.gpsTimeout = gpstimeout.getText();
			}
		}
		
		return config;
	}
	
	/**
	 * Overlays only the task fields; ecId, userId, password, timeout, locationType, the force
	 * flags, the four times and the three URLs stay as they were, and a null argument changes
	 * nothing.
	 */
	public void copyFrom(LocationTaskSettings taskSettings) {
		if(taskSettings != null) {
			taskId = taskSettings.taskId;
			extraFrequency = taskSettings.extraFrequency;
			cellIdFrequency = taskSettings.cellIdFrequency;
			baiduFrequency =  taskSettings.baiduFrequency;
			gpsFrequency = taskSettings.gpsFrequency;
			reportFrequency = taskSettings.reportFrequency;
			weekFilter = taskSettings.weekFilter;
			timeFilter = taskSettings.timeFilter;
			startDate = taskSettings.startDate;
			endDate = taskSettings.endDate;
			reportId = taskSettings.reportId;
			taskId = taskSettings.taskId;
			gpsTimeout = taskSettings.gpsTimeout;
		}
	}
	
	/**
	 * Serializes every field except password as XML, passing string values through
	 * AppUtils.escapeXml and appending numbers as they are.
	 */
	public boolean saveConfig() {		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
		buffer.append("<config ");
		buffer.append("querytaskUrl=\"").append(AppUtils.escapeXml(queryTaskUrl)).append("\"");
		buffer.append(" confirmtaskUrl=\"").append(AppUtils.escapeXml(confirmTaskUrl)).append("\"");
		buffer.append(" uploadurl=\"").append(AppUtils.escapeXml(uploadUrl)).append("\"");
		buffer.append(">\r\n");
		buffer.append("<taskid>").append(AppUtils.escapeXml(taskId)).append("</taskid>\r\n");
		buffer.append("<userid>").append(AppUtils.escapeXml(userId)).append("</userid>\r\n");
		buffer.append("<timeout>").append(timeout).append("</timeout>\r\n");
		buffer.append("<ecid>").append(AppUtils.escapeXml(ecId)).append("</ecid>\r\n");
		buffer.append("<cellidtime>").append(cellIdTime).append("</cellidtime>\r\n");
		buffer.append("<gpstime>").append(gpsTime).append("</gpstime>\r\n");
		buffer.append("<baidutime>").append(baiduTime).append("</baidutime>\r\n");
		buffer.append("<uploadtime>").append(uploadTime).append("</uploadtime>\r\n");
		buffer.append("<locationtype>").append(locationType).append("</locationtype>\r\n");
		buffer.append("<gpsforce>").append(gpsForce).append("</gpsforce>\r\n");
		buffer.append("<netforce>").append(netForce).append("</netforce>\r\n");
		buffer.append("<cellidfrequence>").append(AppUtils.escapeXml(cellIdFrequency)).append("</cellidfrequence>\r\n");
		buffer.append("<gpsfrequence>").append(AppUtils.escapeXml(gpsFrequency)).append("</gpsfrequence>\r\n");
		buffer.append("<baidufrequence>").append(AppUtils.escapeXml(baiduFrequency)).append("</baidufrequence>\r\n");
		buffer.append("<extrafrequence>").append(AppUtils.escapeXml(extraFrequency)).append("</extrafrequence>\r\n");
		buffer.append("<reportfrequence>").append(AppUtils.escapeXml(reportFrequency)).append("</reportfrequence>\r\n");
		buffer.append("<weekfilter>").append(AppUtils.escapeXml(weekFilter)).append("</weekfilter>\r\n");
		buffer.append("<timefilter>").append(AppUtils.escapeXml(timeFilter)).append("</timefilter>\r\n");
		buffer.append("<startdate>").append(AppUtils.escapeXml(startDate)).append("</startdate>\r\n");
		buffer.append("<enddate>").append(AppUtils.escapeXml(endDate)).append("</enddate>\r\n");
		buffer.append("<reportid>").append(AppUtils.escapeXml(reportId)).append("</reportid>\r\n");
		buffer.append("<gpstimeout>").append(AppUtils.escapeXml(gpsTimeout)).append("</gpstimeout>\r\n");
		buffer.append("</config>");

		// The internal copy is written first and its failure is only logged; the return value
		// reflects the SD write alone, so true does not show that the internal copy was saved.
		String configPath = LocationGlobals.getInternalConfigPath();
		Log2.logDebug("@@@@@@@@@@@@@@@@@@ seve config  path==="+configPath);
		if(!FileUtil.writeFile(configPath, buffer.toString())) {
			Log2.logError("failed to write loc config file to phone!");
		}
		boolean suc =  FileUtil.writeFile(LocationGlobals.getSdConfigPath(), buffer.toString());
		if(!suc) {
			Log2.logError("failed to write loc config file!");
		}
		
		return suc;
		
	}
	
	/**
	 * Joins subscriber id, device id, ecId, userId, channel, OS name, OS version and device model
	 * with '|' in that fixed order, encrypts the UTF-8 bytes through CryptoUtil and Base64-encodes
	 * the result.
	 */
	public String encrypt() {
		String encryptString = "";
		try {
			// The LocationGlobals fields are filled by its init, so this must run after
			// LocationGlobals.init to carry device values; string concatenation writes a null
			// field as the text null.
			String info = LocationGlobals.subscriberId + "|" + LocationGlobals.deviceId + "|" + ecId
					+ "|" + userId
					+ "|" + LocationGlobals.appChannel
					+ "|" + LocationGlobals.osName
					+ "|" + LocationGlobals.osVersion
					+ "|" + LocationGlobals.deviceModel;
			
			byte[] keyData = "AES_KEY_16_BYTES".getBytes("UTF-8");
			byte[] valueData = info.getBytes("UTF-8");
			byte[] out = CryptoUtil.encrypt(keyData, valueData);
			encryptString = AppUtils.encodeBase64(out);
		} catch (Exception e) {
			// Any failure is logged and an empty string is returned.
			Log2.logErrorException("jsFunction_aesbase64Encode() ", e);
		}
		return encryptString;
	}
}
