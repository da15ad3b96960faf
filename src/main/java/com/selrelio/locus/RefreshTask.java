/*
 * Timer task that resets the password view and then asks it to redraw. It uses postInvalidate
 * because timer tasks do not run on the UI thread.
 */
package com.selrelio.locus;

import java.util.TimerTask;

final class RefreshTask extends TimerTask { 
	final LocusPassWordView view; 

	RefreshTask(LocusPassWordView paramLocusPassWordView) { 
	  view = paramLocusPassWordView;
	} 

	public void run() { 
	  view.reset(); 
	  view.postInvalidate();
	}
}
