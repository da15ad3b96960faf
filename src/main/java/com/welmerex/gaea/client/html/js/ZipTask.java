/*
 * Compresses folderPath into zipPath with the password and reports through JSUtil.zipFileCallBack.
 * Any nonzero return from zipFolder becomes result 2 with a null path, while 0 keeps the zip path.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.image.FileUtil;

final class ZipTask implements Runnable {
    final JSUtil jsUtil;
    final String zipPath;
    final String folderPath;
    final String password;
    
    ZipTask(JSUtil jsutil, String zipPath, String folderPath, String password){
        jsUtil = jsutil;
        this.zipPath = zipPath;
        this.folderPath = folderPath;
        this.password = password;
    }
    
    @Override
    public void run(){
        // Starts as failure, so an exception from zipFolder reports 2. In that case rtPath still
        // holds zipPath, because it is cleared only on a nonzero return.
        int result = 2; // 0：成功，2：失败
        String rtPath = zipPath;
        try {
            result = FileUtil.zipFolder(folderPath, zipPath, password);
            if(result != 0){  // 不成功
                rtPath = null;
                result = 2;
            } else {
                result = 0;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        
        JSUtil.zipFileCallBack(result, rtPath);
    }
}
