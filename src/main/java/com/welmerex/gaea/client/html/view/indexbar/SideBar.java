/*
 * Vertical letter strip. onDraw splits the height evenly among the static letters and centers each
 * one, highlighting the chosen index. dispatchTouchEvent maps the touch y to an index, reports
 * each change to the listener, shows that letter in the optional hint TextView, and clears the
 * choice and hint on release. config must be set before the first draw because the letter color
 * comes from it.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.image.AppUtils;

public class SideBar extends View {
	/**
	 * Static and shared by all instances; IndexBarComponent replaces it with its group keys.
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "W", "X", "Y",
			"Z","#"};
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();

	private TextView mTextDialog;
	public IndexBarComponent config;
    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: a height of 480 with the 24 default letters gives 20 pixels per slot,
		// and letter i is drawn at baseline 20*i+10; leftover pixels stay at the bottom.
		int each = height / letters.length;

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(config.sideBarColor);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(AppUtils.dp(10));
			if (i == choose) {
				paint.setColor(Color.parseColor("#666666"));
				paint.setFakeBoldText(true);
			}
			float x = width / 2 - paint.measureText(letters[i]) / 2;
			float y = each * i + each / 2;
			canvas.drawText(letters[i], x, y, paint);
			// reset clears the highlight color and bold, which is why every paint setting above is
			// applied again for each letter.
			paint.reset();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// The index is found by proportion: y 250 on a height of 500 with 24 letters gives 12.
		// Touches outside the view give out-of-range values, which are ignored.
		final int c = (int) (y / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		// Every action other than up tints the background, but the listener and hint are updated
		// only when the index changes.
		default:
			setBackgroundDrawable(new ColorDrawable(0x19000000));
			if (oldChoose != c) {
				if (c >= 0 && c < letters.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(letters[c]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(letters[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}

					choose = c;
					invalidate();
				}
			}

			break;
		}
		// Always consumes the event, so the strip receives the whole gesture.
		return true;
	}


	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}


	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

}
