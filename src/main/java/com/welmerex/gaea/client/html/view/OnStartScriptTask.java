/*
 * Runs the page's start script by calling the JavaScript function named in the view's footerText.
 * The call happens only when the document has a script and footerText is non-empty.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;

import com.welmerex.gaea.client.html.js.JScript;

final class OnStartScriptTask implements Runnable {

    final BlockView2 view;

    OnStartScriptTask( BlockView2 view ) {
        this.view = view;
    }

    @Override
    public void run(){
        try{
            JScript script = view.getDocument().script;
            if( script != null && view.footerText !=null && view.footerText.length() > 0 )
                script.callJSFunction( view.footerText );
        } catch(Exception e){
            Log.e("BlockView", "page onStart(): " + e.getMessage());
        }
    }
}
