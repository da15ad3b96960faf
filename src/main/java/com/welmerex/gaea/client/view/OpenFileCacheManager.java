/*
 * Tracks cached copies of opened files in the OpenFileCaches table and deletes each copy's file
 * along with its row. Every query result has its first element skipped, and each later row becomes
 * a DownloadInfo taking name, path and url from columns 1, 2 and 3, with rows lacking column 2
 * dropped. saveCache trims the table to 20 rows before inserting, deleteExpiredData removes rows
 * older than a day count, and removeOrphanFiles deletes files under the cache directory that no
 * row names. One shared instance is built by whichever getInstance call comes first.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.appmgr.DownloadInfo;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.config.DateTime;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class OpenFileCacheManager {
    private static OpenFileCacheManager instance = null;
    private ClientContext database = null;

    public OpenFileCacheManager(ClientContext paramClientContext) {
        // A null argument leaves database null, so any later query or execSQL call would throw.
        if (paramClientContext != null)
            this.database = paramClientContext;
        initialize();
    }

    /**
     * Whichever overload runs first fixes the instance and its database; arguments of later calls
     * are ignored.
     */
    public static OpenFileCacheManager getInstance(Context paramContext) {
        if (instance == null)
            instance = new OpenFileCacheManager(DataBaseManager.getInstance(paramContext).getSystemDb());
        return instance;
    }

    public static OpenFileCacheManager getInstance(ClientContext paramClientContext) {
        if (instance == null)
            instance = new OpenFileCacheManager(paramClientContext);
        return instance;
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String paramString) {
        return paramString == null ? null : paramString.replace("'", "''");
    }

    /**
     * For the value a'b this yields select * from OpenFileCaches where url = 'a''b' ; with the
     * quote doubled.
     */
    public static String buildSelectSql(String paramString) {
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("select * from OpenFileCaches where ");
        localStringBuffer.append("url = '").append(escapeSql(paramString)).append("' ");
        localStringBuffer.append(';');
        return localStringBuffer.toString();
    }

    /**
     * Matches rows whose url column equals the escaped value exactly.
     */
    public static String buildDeleteSql(String paramString) {
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("delete from OpenFileCaches where ");
        localStringBuffer.append("url = '").append(escapeSql(paramString)).append("' ");
        localStringBuffer.append(';');
        return localStringBuffer.toString();
    }

    private void initialize() {
        checkCacheDirectory2();
    }

    private boolean checkCacheDirectory2() {
        String str = getCacheDirectory();
        File localFile = new File(str);
        if (!localFile.exists() && !localFile.mkdirs())
            Log.e("OpenFileManager", "checkCacheDirectory():Can NOT make directory, path = " + str);
        // Always reports true; a directory that cannot be made is only logged.
        return true;
    }

    private String getCacheDirectory() {
        return AppUtils.joinPath("data", "openedcache");
    }

    /**
     * Returns null for a null array or an index outside it; for a 3-element row, index 2 gives the
     * last column and index 3 gives null.
     */
    public String getColumn(String[] paramArrayOfString, int paramInt) {
        if ((paramArrayOfString != null) && (paramInt >= 0) && (paramInt + 1 <= paramArrayOfString.length))
            return paramArrayOfString[paramInt];
        return null;
    }

    // deletes cached files that have no row in the cache table
    public void removeOrphanFiles() {
        // Removes rows older than the configured number of days first, so the files of rows
        // removed here are also deleted below.
        checkCacheDirectory2();
        deleteExpiredData(GlobalConfig.getSetting().saveCacheDays);
        String str = AppUtils.toRealPath("sys:data/openedcache");
        if (!new File(str).exists())
            return;
        ArrayList localArrayList1 = new ArrayList();
        // listFiles fills the list with entries found under the directory; directories are skipped
        // below so only files are compared.
        FileUtil.listFiles(str, localArrayList1);
        ArrayList localArrayList2 = queryAll();
        for (int i = 0; i < localArrayList1.size(); i++) {
            File localFile = (File) localArrayList1.get(i);
            if (localFile.isDirectory())
                continue;
            boolean found = false;
            for (int j = 0; j < localArrayList2.size(); j++) {
                // A file is kept only when its path string equals some row's path exactly.
                if (localFile.getPath().equals(((DownloadInfo) localArrayList2.get(j)).path)) {
                    found = true;
                    break;
                }
            }
            // exists is rechecked so a file already gone is not logged as a failed delete.
            if ((!found) && (localFile.exists()) && (!localFile.delete()))
                Log.e("OpenFileManager", "checkFiles():Can NOT delete file, path = " + localFile.getPath());
        }
    }

    /**
     * Removes rows from the front of queryAll's order until at most paramInt remain, deleting a
     * row's file only after its SQL delete succeeds; with 23 rows and a limit of 20 the first
     * three go, and a limit of 0 removes all.
     */
    public void trimToCount(int paramInt) {
        ArrayList localArrayList = queryAll();
        if (localArrayList.size() <= paramInt)
            return;
        while (localArrayList.size() > paramInt) {
            DownloadInfo localDownloadInfo = (DownloadInfo) localArrayList.get(0);
            String str = buildDeleteSql(localDownloadInfo.name);
            if (this.database.execSQL(str)) {
                File localFile = new File(localDownloadInfo.path);
                if (localFile.exists())
                    if (!localFile.delete())
                        Log.e("OpenFileManager", "deleteDataByCount():Can NOT delete file, path = " + localDownloadInfo.path);
            }
            // The entry leaves the list even when the delete failed, so the loop ends after size
            // minus paramInt passes.
            localArrayList.remove(0);
        }
    }

    public void deleteExpiredData(String paramString) {
        Resources localResources = GaeaMain.getAppContext().getResources();
        // The setting is text: null or the localized never value means no expiry, otherwise the
        // localized unit is stripped and the rest parsed as a day count.
        if ((paramString == null) || (paramString.equalsIgnoreCase(localResources.getString(AppUtils.getResourceId(GaeaMain.getAppContext(), "R.string.exmobi_cache_threshold_day_never")))))
            return;
        int i = AppUtils.parseInt(paramString.replace(localResources.getString(AppUtils.getResourceId(GaeaMain.getAppContext(), "R.string.exmobi_cache_threshold_unit")), ""), 3);
        // A day count of 0 or less clears every row and its file.
        if (i <= 0) {
            trimToCount(0);
            return;
        }
        DateTime localDateTime = new DateTime();
        // Cutoff in seconds: at a current time of 1,000,000 and 3 days, 1,000,000 - 259,200 =
        // 740,800, and rows whose updatetime is below that are chosen.
        int j = localDateTime.getSeconds() - i * 24 * 3600;
        ArrayList localArrayList1 = new ArrayList();
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("select * from OpenFileCaches where updatetime < ").append(j).append("; ");
        String str1 = localStringBuffer.toString();
        ArrayList localArrayList2 = this.database.query(str1);
        if ((localArrayList2 == null) || (localArrayList2.size() <= 1))
            return;
        int k = 1;
        for (int i1 = k; i1 < localArrayList2.size(); i1++) {
            String[] arrayOfString = (String[]) localArrayList2.get(i1);
            String str2 = getColumn(arrayOfString, 2);
            if (str2 == null)
                continue;
            DownloadInfo localDownloadInfo2 = new DownloadInfo();
            localDownloadInfo2.path = str2;
            localDownloadInfo2.name = getColumn(arrayOfString, 1);
            localDownloadInfo2.url = getColumn(arrayOfString, 3);
            localArrayList1.add(localDownloadInfo2);
        }

        // Rows are deleted from the last collected back to the first, each file only after its
        // row's delete succeeds.
        for (int m = -1 + localArrayList1.size(); m >= 0; m--) {
            DownloadInfo localDownloadInfo1 = (DownloadInfo) localArrayList1.get(m);
            String str3 = buildDeleteSql(localDownloadInfo1.name);
            if (this.database.execSQL(str3)) {
                File localFile = new File(localDownloadInfo1.path);
                if (localFile.exists())
                    if (!localFile.delete())
                        Log.e("OpenFileManager", "deleteDataByTime():Can NOT delete file, path = " + localDownloadInfo1.path);
            }
        }
    }

    public void saveCache(String paramString1, String paramString2) {
        // Trimming runs before the insert, so right after it queryAll can return at most 21 rows.
        trimToCount(20);
        DateTime localDateTime = new DateTime();
        // updatetime is the current time in seconds, the unit deleteExpiredData compares against.
        String str = localDateTime.getSeconds() + "";
        StringBuffer localStringBuffer = new StringBuffer(100);
        localStringBuffer.append("insert into OpenFileCaches(url,openfilename,updatetime) values(");
        localStringBuffer.append('\'').append(escapeSql(paramString1)).append('\'');
        localStringBuffer.append(",").append('\'').append(escapeSql(paramString2)).append('\'');
        localStringBuffer.append(",").append('\'').append(str).append('\'');
        localStringBuffer.append(");");
        this.database.execSQL(localStringBuffer.toString());
    }

    /**
     * Reads the first matching row; when its file no longer exists the row is deleted and null
     * returned, so a non-null result points at a file that existed at the check.
     */
    public DownloadInfo findCache(String paramString) {
        String str1 = buildSelectSql(paramString);
        ArrayList localArrayList = this.database.query(str1);
        DownloadInfo localDownloadInfo = null;
        if ((localArrayList == null) || (localArrayList.size() <= 1))
            return localDownloadInfo;
        String[] arrayOfString = (String[]) localArrayList.get(1);
        String str2 = getColumn(arrayOfString, 2);
        if (str2 == null)
            return null;
        if (new File(str2).exists()) {
            localDownloadInfo = new DownloadInfo();
            localDownloadInfo.path = str2;
            localDownloadInfo.name = getColumn(arrayOfString, 1);
            localDownloadInfo.url = getColumn(arrayOfString, 3);
            return localDownloadInfo;
        }
        String str3 = buildDeleteSql(paramString);
        this.database.execSQL(str3);
        return null;
    }

    public String copyToCache(String paramString1, String paramString2) {
        String str1 = getCacheDirectory();
        // Builds the target as cache directory, slash and the name from getUniqueFileName; if the
        // source file is missing nothing is copied but the path is still returned.
        String str2 = AppUtils.getUniqueFileName(str1, paramString2);
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append(str1).append('/').append(str2);
        String str3 = localStringBuffer.toString();
        if (new File(paramString1).exists())
            FileUtil.copyFile(paramString1, str3);
        return str3;
    }

    public ArrayList queryAll() {
        ArrayList localArrayList1 = new ArrayList();
        String str = "select * from OpenFileCaches;";
        ArrayList localArrayList2 = this.database.query(str);
        // A result with one element or none gives an empty list.
        if ((localArrayList2 == null) || (localArrayList2.size() <= 1))
            return localArrayList1;
        for (int i = 1; i < localArrayList2.size(); i++) {
            String[] arrayOfString = (String[]) localArrayList2.get(i);
            String str1 = getColumn(arrayOfString, 2);
            if (str1 == null)
                continue;
            DownloadInfo localDownloadInfo = new DownloadInfo();
            localDownloadInfo.path = str1;
            localDownloadInfo.name = getColumn(arrayOfString, 1);
            localDownloadInfo.url = getColumn(arrayOfString, 3);
            localArrayList1.add(localDownloadInfo);
        }
        return localArrayList1;
    }

    public void createTable(Context paramContext) {
        // The whole file text goes to one execSQL call.
        String str = FileUtil.readText(AppUtils.joinPath("sys", "createopenfiletable.sql"), paramContext);
        this.database.execSQL(str);
    }

    public void clearAll() {
        // trimToCount(0) removes counted rows with their files first; the plain delete then clears
        // any rows queryAll skipped for lacking a path.
        trimToCount(0);
        this.database.execSQL("delete from OpenFileCaches;");
    }
}
