/*
 * When run, creates the directory path together with any missing parent directories, and does
 * nothing if the path already exists.
 */
package com.welmerex.gaea.client.html.js;

import java.io.File;

final class MakeDirsTask implements Runnable {
    final JSUtil jsUtil;
    final File path;
    
    MakeDirsTask(JSUtil jsutil, File path){
        this.jsUtil = jsutil;
        this.path = path;
    }
    
    @Override
    public void run(){
        if(!path.exists()){
            path.mkdirs();                               
        }
    }
}
