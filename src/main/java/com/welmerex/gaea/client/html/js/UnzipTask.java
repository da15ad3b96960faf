/*
 * Extracts the zip archive into folderPath with the given password, then reports through
 * JSUtil.unzipFileCallBack. Success gives result 0 with the folder path; any nonzero code from
 * unzipFile gives 2 with a null path.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.image.FileUtil;

final class UnzipTask implements Runnable {
    final JSUtil jsUtil;
    final String folderPath;
    final String zipPath;
    final String password;
    
    UnzipTask(JSUtil jsutil, String folderPath, String zipPath, String psw){
        this.jsUtil = jsutil;
        this.folderPath = folderPath;
        this.zipPath = zipPath;
        this.password = psw;
    }
    
    @Override
    public void run(){
        int result = 0; // 0：成功，2：失败
        String rtPath = folderPath;
        int code = FileUtil.unzipFile(zipPath, folderPath, password);
        if(code != 0){  // 不成功
            result = 2;
            rtPath = null;
        }
        
        JSUtil.unzipFileCallBack(result, rtPath);
    }
}
