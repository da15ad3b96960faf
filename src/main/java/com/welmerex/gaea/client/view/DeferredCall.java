/*
 * Holds a page and a script function; runCallback invokes the function once when both are set,
 * leaving the holder empty.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;

public class DeferredCall {
	 public HtmlPage document;
	 public Function callback;
	
     public DeferredCall() {
         clear();
     }

     private void clear() {
         document = null;
         callback = null;
     }

     public void runCallback() {
         if ((document != null) && (callback != null)) {
             HtmlPage document2 = document;
             Function callback2 = callback;
             // Cleared before calling, so the callback may store a new pair that survives, and a
             // repeat call does nothing.
             clear();
             Context cx = Context.enter();
             try {
                 callback2.call(cx, callback2.getParentScope(), callback2.getParentScope(), new Object[0]);
             } finally {
                 Context.exit();
             }
         }
     }
   
}
