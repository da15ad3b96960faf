package com.welmerex.gaea.client.html.js;

import java.io.File;

final class JSUtil$2 implements Runnable {
    final JSUtil jsUtil;
    final File path;
    
    JSUtil$2(JSUtil jsutil, File path){
        this.jsUtil = jsutil;
        this.path = path;
    }
    
    @Override
    public void run(){
        // Creates the whole missing directory chain; an existing path is left as is.
        if(!path.exists()){
            path.mkdirs();                               
        }
    }
}
