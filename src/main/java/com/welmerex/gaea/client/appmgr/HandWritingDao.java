/*
 * Stores handwriting entries in a local table and keeps that table in step with files under
 * data/handwriting. Each row holds a folder name, file name, type and update time. Callers get the
 * shared instance and run createTable, which also prunes stale rows. They then use the insert,
 * update, lookup and delete methods, each of which builds an SQL string and passes it to the
 * ClientContext. ParamInfo carries the fields: name is the folder, value is the file name and
 * valueType is the type.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.core.event.ParamInfo;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class HandWritingDao {

    /**
     * Shared instance, created by the first getInstance call and null until then.
     */
    public static HandWritingDao instance = null;

	public ClientContext database;

    private HandWritingDao(ClientContext aDb) {
       if(aDb != null){
    	   this.database = aDb;
       }
    }

    /**
     * Only the first call's ClientContext is used. Later calls return the existing instance and
     * ignore db.
     */
    public static HandWritingDao getInstance(ClientContext db) {
    	if(instance == null){
    		instance = new HandWritingDao(db);
    	}
        return instance;
    }

    // doubles single quotes so a value cannot end the SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Builds a DELETE for rows matching the folder and, when given, the file name; each non-empty
     * value is escaped and quoted. For folder a and file b.png it yields delete from
     * HandWritingInfoTab where foldername = 'a' and filename = 'b.png' ;
     */
    public String buildDeleteSql(String foldName, String fileName) {
        StringBuffer delSql = new StringBuffer();
        delSql.append("delete from " + "HandWritingInfoTab");
        delSql.append(" where ");
        if(foldName!=null&&foldName.length()>0){
        	delSql.append("foldername = '" + escapeSql(foldName) + "' ");
        }
        if(fileName!=null&&fileName.length()>0){
        	delSql.append("and filename = '" + escapeSql(fileName) + "' ");
        }
        delSql.append(";");
        return delSql.toString();
    }
    
    /**
     * Creates the table, then walks the existing rows to drop stale ones. The cleanup runs
     * whatever execSQL returned, and the method returns only the create result.
     */
    public boolean createTable() {
        StringBuffer createSql = new StringBuffer();
        createSql.append("create table ");
        createSql.append("HandWritingInfoTab");
        createSql.append("(");
        createSql.append("uid INTEGER primary key autoincrement").append(",");
        createSql.append("foldername nvarchar(256)").append(",");
        createSql.append("filename nvarchar(100)").append(",");
        createSql.append("type nvarchar(4)").append(",");
        createSql.append("updatetime nvarchar(30)");
        createSql.append(")");

        boolean result = database.execSQL(createSql.toString());
        
        int nowTime = AppUtils.getCurrentSeconds();
        ArrayList<String[]> records = this.database.query("select * from "
                + "HandWritingInfoTab" + ";");
        // Row 0 is skipped. exists2 likewise counts a match only when more than one row comes
        // back.
        for (int i = 1; i < records.size(); i++) {
            String[] rec = records.get(i);
            ParamInfo info = new ParamInfo();
            info.name = rec[1];
            info.value = rec[2];
            info.extra = rec[3];
            //大于设限
            if((nowTime - AppUtils.parseDate(info.extra).getTime() / 1000L) > 259200){
            	deleteRecord(info);
            }
            String fullPath = AppUtils.toRealPath("data/handwriting");
            StringBuffer filePath = new StringBuffer();
            filePath.append(fullPath).append('/').append(info.name).append('/').append(info.value);
            File f = new File(filePath.toString());
            if(!f.exists()){
            	deleteRecord(info);
            }
        }

        return result;
    }

    /**
     * Removes data/handwriting/<name> from disk if it is present, then deletes the matching rows.
     * The returned value reflects only the SQL call.
     */
    public boolean deleteRecord(ParamInfo info) {
        String sql = buildDeleteSql(info.name,info.value);
        String fullPath = AppUtils.toRealPath("data/handwriting");
    	StringBuffer filePath = new StringBuffer();
    	filePath.append(fullPath).append('/').append(info.name);
		File f = new File(filePath.toString());
		if(f.exists()){
			f.delete();
		}
        return database.execSQL(sql);
    }
    
    /**
     * Deletes the whole handwriting directory, recreates it empty, and then removes every row from
     * the table.
     */
    public boolean clearTable() {
    	final String fullPath = AppUtils.toRealPath("data/handwriting");
		final File file = new File(fullPath);
    	FileUtil.deleteFile(file); 
		file.mkdirs();
		
        String sql = new StringBuffer().append("delete from ").append("HandWritingInfoTab").append(";").toString();
        
        return database.execSQL(sql);
    }

    /**
     * Sets updatetime to the current date time and type to info.valueType on the matching rows.
     * The where clause follows the same rules as buildDeleteSql.
     */
    public boolean updateRecord(ParamInfo info) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("UPDATE ");
        buffer.append("HandWritingInfoTab");
        buffer.append(" ");
        buffer
                .append("SET updatetime='" + AppUtils.getCurrentDateTime() + "' ");
        
        buffer.append(" ,type='" + info.valueType + "' ");
        
        buffer.append("where ");
        if (info.name != null && info.name.length() > 0) {
            buffer.append("foldername = '" + escapeSql(info.name) + "' ");
        }
        if (info.value != null && info.value.length() > 0) {
            buffer.append("and filename = '" + escapeSql(info.value) + "' ");
        }
        buffer.append(";");
        return database.execSQL(buffer.toString());
    }
    
    /**
     * Returns true when the select yields more than one row, consistent with createTable skipping
     * row 0. A null result counts as absent.
     */
    public boolean exists2(String foldName, String fileName){
    	String sql = buildSelectSql(foldName, fileName);
	    ArrayList<String[]> list = database.query(sql);
	    return list!= null && list.size() > 1;
    }
    
    /**
     * Uses the same where-clause rules as buildDeleteSql, but selects all columns.
     */
    public String buildSelectSql(String foldName, String fileName) {
        StringBuffer sb = new StringBuffer();
        sb.append("select * from ");
        sb.append("HandWritingInfoTab");
        sb.append(" where ");
        if(foldName!=null&&foldName.length()>0){
        	sb.append("foldername = '").append(escapeSql(foldName)).append("' ");
        }
        if(fileName!=null&&fileName.length()>0){
        	sb.append("and filename = '").append(escapeSql(fileName)).append("' ");	
        }
        sb.append(';');

        return sb.toString();
    }

    /**
     * Inserts one row with folder, file name, type and the current date time; uid comes from
     * autoincrement. A null name or value is appended as the text null.
     */
    public boolean insertRecord(ParamInfo info) {

        StringBuffer buffer = new StringBuffer();

        buffer.append("insert into ");
        buffer.append("HandWritingInfoTab");
        buffer.append("(");
        buffer.append("foldername,filename,type,updatetime");
        buffer.append(") values(");
        buffer.append('\'').append(escapeSql(info.name)).append('\'');
        buffer.append(",").append('\'').append(escapeSql(info.value)).append('\'');
        buffer.append(",").append('\'').append(info.valueType).append('\'');
        buffer.append(",").append('\'').append(AppUtils.getCurrentDateTime()).append('\'');
        buffer.append(");");

        return database.execSQL(buffer.toString());
    }
}
