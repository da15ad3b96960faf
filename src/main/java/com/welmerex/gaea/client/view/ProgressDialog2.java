/*
 * Progress dialog with a bar, an info line and a percent line, inflated from a layout and view ids
 * that are looked up by resource name. Setters called before onCreate keep their values in fields.
 * onCreate then replays them through the same setters once the bar exists, and afterwards they go
 * straight to the bar. Releasing the back key cancels the current page's loading view instead of
 * running the dialog's own back handling. onStart and onStop track whether setProgress writes to
 * the bar.
 */
package com.welmerex.gaea.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.html.view.LoadingView;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xloc.locate.Log2;

import java.text.NumberFormat;

/**
 * A dialog showing a progress bar with an optional info message and percent text.
 */
public class ProgressDialog2 extends AlertDialog implements GestureDetector.OnGestureListener{
   
	/**
	 * Created at the end of onCreate with this dialog as listener; the listener methods below all
	 * return false or do nothing.
	 */
	GestureDetector gestureDetector;
	
	
    private NumberFormat percentFormat;
    private TextView infoView;
    private TextView percentView;

    private ProgressBar progressBar;
    private int progress;
    private int secondaryProgress;
    private int maxProgress;
    private int pendingProgress;
    private int pendingSecondaryProgress;
    private boolean indeterminate;

    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    
    private String infoMessage;
    private String percentText;

    /**
     * True between onStart and onStop; only setProgress reads it.
     */
    private boolean started;
    
    private int messageMode = 0;// setMessage 仅在为 1 时生效
    

    /**
     * Creates a progress dialog with the exmobi_progressDialog style.
     * 
     * @param context the parent context
     */
    public ProgressDialog2(Context context) {
        // The theme id is resolved by name at run time.
        super(context, AppUtils.getResourceId(context, "R.style.exmobi_progressDialog"));
    }

    /**
     * Creates a progress dialog with the specified theme.
     * 
     * @param context the parent context
     * @param theme the resource ID of the theme against which to inflate this dialog
     */
    public ProgressDialog2(Context context, int theme) {
        super(context, theme);
    }
    
    //软按钮响应事件
	private boolean handleBackKey() {

		PageStack pageStack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		// Handler 0 is cast to PageStack. Loading is cancelled only in view modes other than
		// normal, setup and remove.
		if(pageStack!= null && pageStack.loadingView!=null){
			LoadingView rootView = pageStack.loadingView;
			if (( rootView.viewMode != ViewAction.ShowNormal && rootView.viewMode != ViewAction.showSetupApp && rootView.viewMode != ViewAction.showRemoveApp)) {
				rootView.cancelLoading();
			}
		}
		// Returns true whether or not anything was cancelled, so the key counts as handled.
		return true;
	}
    

    /**
     * Sets the current progress.
     * 
     * @param value the current progress, a value between 0 and the maximum
     * 
     */
    public void setProgress(int value) {
        // Keyed on started, not on the bar: before onStart or after onStop the value only goes to
        // progress, which onCreate applies when it is above zero.
        if (started) {
            progressBar.setProgress(value);
        } else {
        	progress = value;
        }
    }

    public void setProgressDrawable(Drawable d) {
        // This and the other bar setters below decide by progressBar, which onCreate sets, so they
        // forward to the bar once the layout exists.
        if (progressBar != null) {
        	progressBar.setProgressDrawable(d);
        } else {
        	progressDrawable = d;
        }
    }

    public void setInfoMessage(String message) {
		if(message != null){
			this.infoMessage = message;
		}
    }
    public void updatePercentView(String str,int i) {
		// Hides the info line, moves the bar to i and shows text such as 42 %. Before onCreate the
		// null views throw, and that exception is caught and logged.
		try{
  			infoView.setVisibility(View.GONE);
  			
  			progressBar.setProgress(i);
  			percentView.setText(i+" %");
		}catch (Exception e) {
  			Log2.logInfo("__changeview = " + e.getMessage());
  		}
	}
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
        	progressBar.setIndeterminate(indeterminate);
        } else {
        	this.indeterminate = indeterminate;
        }
    }

    /**
     * Sets the current secondary progress.
     * 
     * @param secondaryProgress the current secondary progress, a value between 0 and
     *            the maximum
     * 
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
        	progressBar.setSecondaryProgress(secondaryProgress);
        } else {
        	this.secondaryProgress = secondaryProgress;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
        	progressBar.setIndeterminateDrawable(d);
        } else {
        	this.indeterminateDrawable = d;
        }
    }

    public void setPercentText(String percentText){
    	if(percentText != null){
			this.percentText = percentText;
		}
    }
    
    public void setMaxProgress(int max) {
        if (progressBar != null) {
        	progressBar.setMax(max);
        } else {
            maxProgress = max;
        }
    }
    public void updateInfoView(String str) {
    	try{
  			// Same null handling as updatePercentView; here the percent line shows str as given.
  			infoView.setVisibility(View.GONE);
  			percentView.setText(str);
  		}catch (Exception e) {
  			Log2.logInfo("__changeview = " + e.getMessage());
  		}
	}
    

    /**
     * Increments the progress bar by the specified amount.
     */
    public void incrementProgress(int diff) {
        if (progressBar != null) {
        	progressBar.incrementProgressBy(diff);
        } else {
            // Increments made before layout add up: 5 then 3 keep 8, which onCreate applies as one
            // increment.
            pendingProgress += diff;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    // The result comes only from the base dispatch; the switch below handles no action.
    boolean result = super.dispatchTouchEvent(ev);
    switch (ev.getAction()) {
	default:
		break;
    }
    return result;
}

	/**
	 * Increments the secondary progress bar by the specified amount.
	 */
	public void incrementSecondaryProgress(int diff) {
		if (progressBar != null) {
			progressBar.incrementSecondaryProgressBy(diff);
		} else {
			pendingSecondaryProgress += diff;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(AppUtils.getResourceId(this.getContext(), "R.layout.exmobi_progressbar"));
		progressBar = (ProgressBar)findViewById(AppUtils.getResourceId(getContext(), "R.id.exmobi_progress"));
		progressBar.setIndeterminate(false);
		setCanceledOnTouchOutside(false);
         // Whole percents only, so 0.456 formats as 46%.
         percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
        
        infoView = (TextView)findViewById(AppUtils.getResourceId(getContext(), "R.id.exmobi_progress_tinfo"));
        infoView.setText(infoMessage);
        
        percentView = (TextView) findViewById(AppUtils.getResourceId(getContext(), "R.id.exmobi_progress_percent"));
        // The percent and info lines are made visible only when their text is non-empty; otherwise
        // the layout's own visibility stays.
        if(percentText != null && percentText.length()>0){
        	percentView.setVisibility(View.VISIBLE);
        	percentView.setText(percentText);
        }
        if(infoMessage != null && infoMessage.length()>0){
			infoView.setVisibility(View.VISIBLE);
		}

        setCancelable(true);

        // Update views that may have been affected by values set before
        // layout.
        if (maxProgress > 0) {
            // Max is applied before progress because ProgressBar clamps progress to its max. Zero
            // values are skipped, leaving the layout defaults.
            setMaxProgress(maxProgress);
        }
        if (progress > 0) {
            progressBar.setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (pendingProgress > 0) {
            // The setters now see a non-null bar, so these calls reach it instead of storing the
            // values again.
            incrementProgress(pendingProgress);
        }
        if (pendingSecondaryProgress > 0) {
            incrementSecondaryProgress(pendingSecondaryProgress);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        // Replaces the false set right after inflation with any stored choice.
        setIndeterminate(indeterminate);
    		gestureDetector = new GestureDetector(this); 
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float X, float Y) {
		return false;
	}

	       @Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	return super.onKeyDown(keyCode, event);
}
	
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			switch (keyCode) {
	        	
		    //软按钮响应事件	    
			case KeyEvent.KEYCODE_BACK:
				// Returning true here without calling the base onKeyUp keeps Dialog's default back
				// handling, which would cancel it, from running.
				return handleBackKey();
			}
		    
			return super.onKeyUp(keyCode, event);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			started = true;
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			started = false;
		}
		

		@Override
		public void setMessage(CharSequence message) {
			// Messages are dropped before onCreate and whenever messageMode is not 1.
			if(progressBar ==null || messageMode != 1){
				return;
			}
			
			super.setMessage(message);
		}

}
