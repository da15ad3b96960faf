package com.selrelio.locus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 手势密码控件：3×3的点阵，手指划过的点按行编号0-8，抬起时把顺序串（如"03678"）交给监听器。
 * The lock's own data lives here too: the saved pattern (only its MD5 hex, in the app's shared
 * preferences), the pattern page, the number of tries and the minutes in the background before
 * the lock shows.
 */
public class LocusPassWordView extends View {
	/** A stroke through fewer points than this is refused as too short. */
	static final int MIN_POINTS = 4;
	/** Milliseconds a wrong or short stroke stays on the pad before it is cleared. */
	static final long ERROR_DELAY = 1000;

	static final String KEY_PASSWORD = "locus_password";
	static final String KEY_PATTERN_PAGE = "locus_pattern_page";
	static final String KEY_MAX_ATTEMPTS = "locus_max_attempts";
	static final String KEY_LOCK_MINUTES = "locus_lock_minutes";

	/**
	 * Whether the app was in the background at ScreenLockTask's last check, and since when
	 * (-1 while in front).
	 */
	public static boolean inBackground = false;
	public static long backgroundTime = -1;

	/** Runs ScreenLockTask; started once per process by a(Context). */
	private static Timer lockTimer;

	private LocusPoint[] points = new LocusPoint[9];
	private int[] states = new int[9];
	/** Numbers of the points in the order they were drawn. */
	private ArrayList selected = new ArrayList();
	private float radius;
	private float touchX;
	private float touchY;
	private boolean drawing = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int normalColor;
	private int pressedColor;
	private int errorColor;
	private PatternInputListener completeListener;
	private PatternShortListener shortListener;
	private Timer clearTimer;
	private RefreshTask pendingClear;

	public LocusPassWordView(Context context) {
		super(context);
		init(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		for (int i = 0; i < points.length; i++) {
			points[i] = new LocusPoint();
			states[i] = LocusPoint.STATE_NORMAL;
		}
		normalColor = color(context, "R.color.exmobi_setpattern_tips_color_normal", Color.GRAY);
		pressedColor = color(context, "R.color.exmobi_setpattern_line_color", Color.BLUE);
		errorColor = color(context, "R.color.exmobi_setpattern_tips_color_error", Color.RED);
	}

	private static int color(Context context, String name, int def) {
		int id = AppUtils.getResourceId(context, name);
		try {
			return id != 0 ? context.getResources().getColor(id) : def;
		} catch (Exception e) {
			return def;
		}
	}

	public void setOnCompleteListener(PatternInputListener listener) {
		completeListener = listener;
	}

	public void setOnPatternShortListener(PatternShortListener listener) {
		shortListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2;
		float top = (h - cell * 3) / 2;
		radius = cell / 4;
		for (int i = 0; i < points.length; i++) {
			points[i].posX = left + cell * (i % 3) + cell / 2;
			points[i].posY = top + cell * (i / 3) + cell / 2;
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean error = false;
		for (int i = 0; i < selected.size(); i++) {
			if (states[((Integer) selected.get(i)).intValue()] == LocusPoint.STATE_ERROR)
				error = true;
		}
		paint.setStrokeWidth(radius / 4);
		paint.setColor(error ? errorColor : pressedColor);
		for (int i = 1; i < selected.size(); i++) {
			LocusPoint a = points[((Integer) selected.get(i - 1)).intValue()];
			LocusPoint b = points[((Integer) selected.get(i)).intValue()];
			canvas.drawLine(a.posX, a.posY, b.posX, b.posY, paint);
		}
		if (drawing && selected.size() > 0) {
			LocusPoint last = points[((Integer) selected.get(selected.size() - 1)).intValue()];
			canvas.drawLine(last.posX, last.posY, touchX, touchY, paint);
		}
		for (int i = 0; i < points.length; i++) {
			int c = states[i] == LocusPoint.STATE_ERROR ? errorColor
					: (states[i] == LocusPoint.STATE_PRESSED ? pressedColor : normalColor);
			paint.setColor(c);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 8);
			canvas.drawCircle(points[i].posX, points[i].posY, radius, paint);
			paint.setStyle(Paint.Style.FILL);
			if (states[i] != LocusPoint.STATE_NORMAL)
				canvas.drawCircle(points[i].posX, points[i].posY, radius / 3, paint);
		}
	}

	/** Number of the point under (x, y) that is not in the stroke yet, or -1. */
	private int hit(float x, float y) {
		for (int i = 0; i < points.length; i++) {
			float dx = x - points[i].posX;
			float dy = y - points[i].posY;
			if (dx * dx + dy * dy <= radius * radius * 1.44f && !selected.contains(Integer.valueOf(i)))
				return i;
		}
		return -1;
	}

	private void add(int i) {
		selected.add(Integer.valueOf(i));
		states[i] = LocusPoint.STATE_PRESSED;
		points[i].strokeIndex = selected.size() - 1;
		for (int j = 0; j < selected.size(); j++)
			points[((Integer) selected.get(j)).intValue()].strokeCount = selected.size();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		String pattern = null;
		boolean tooShort = false;
		boolean cancelled = false;
		synchronized (this) {
			touchX = event.getX();
			touchY = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancelClear();
				reset();
				drawing = true;
				// falls through: the point under the finger starts the stroke
			case MotionEvent.ACTION_MOVE:
				if (drawing) {
					int i = hit(touchX, touchY);
					if (i >= 0)
						add(i);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (drawing && selected.size() > 0) {
					if (selected.size() < MIN_POINTS) {
						tooShort = true;
					} else {
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < selected.size(); j++)
							sb.append(selected.get(j));
						pattern = sb.toString();
					}
				}
				drawing = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				drawing = false;
				cancelled = true;
				break;
			}
		}
		invalidate();
		if (tooShort) {
			markError();
			if (shortListener != null)
				shortListener.onTooShort();
		} else if (pattern != null) {
			if (completeListener != null)
				completeListener.onInput(pattern);
		} else if (cancelled) {
			clearPassword();
		}
		return true;
	}

	/** Shows the drawn stroke as wrong, then clears it after ERROR_DELAY. */
	public void markError() {
		synchronized (this) {
			for (int i = 0; i < selected.size(); i++)
				states[((Integer) selected.get(i)).intValue()] = LocusPoint.STATE_ERROR;
			cancelClear();
			if (clearTimer == null)
				clearTimer = new Timer();
			pendingClear = new RefreshTask(this);
			clearTimer.schedule(pendingClear, ERROR_DELAY);
		}
		invalidate();
	}

	/** Clears the drawn stroke at once (the saved pattern is kept). */
	public void clearPassword() {
		cancelClear();
		reset();
		invalidate();
	}

	/** Forgets the drawn stroke; safe off the UI thread (RefreshTask), which then redraws. */
	public synchronized void reset() {
		selected.clear();
		drawing = false;
		for (int i = 0; i < points.length; i++) {
			states[i] = LocusPoint.STATE_NORMAL;
			points[i].strokeIndex = 0;
			points[i].strokeCount = 0;
		}
	}

	private synchronized void cancelClear() {
		if (pendingClear != null) {
			pendingClear.cancel();
			pendingClear = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (clearTimer != null) {
			clearTimer.cancel();
			clearTimer = null;
		}
	}

	/** True when the stroke matches the saved pattern. */
	public boolean verifyPassword(String password) {
		String saved = savedPassword();
		return saved != null && password != null && saved.equals(AppUtils.md5(password));
	}

	// ---------------------------------------------------------------- the lock's stored data

	private static Context context() {
		Context context = GmapApiMan.getAppContext();
		return context != null ? context : GaeaMain.getAppContext();
	}

	private static String savedPassword() {
		Context context = context();
		if (context == null)
			return null;
		String saved = ActivityHelper.getString(context, KEY_PASSWORD, null);
		return saved != null && saved.length() > 0 ? saved : null;
	}

	/** Saves the pattern (its hash only); null or "" removes it, which turns the lock off. */
	public static void savePassword(String password) {
		Context context = context();
		if (context == null)
			return;
		ActivityHelper.put(context, KEY_PASSWORD,
				password == null || password.length() == 0 ? null : AppUtils.md5(password));
	}

	/** Whether the lock is on, that is a pattern has been saved. */
	public static boolean h() {
		return savedPassword() != null;
	}

	/**
	 * Starts the periodic ScreenLockTask (once a second) that shows the unlock screen after the
	 * lock's minutes in the background. Runs once per process.
	 */
	public static synchronized void a(Context context) {
		if (lockTimer != null)
			return;
		lockTimer = new Timer();
		lockTimer.schedule(new ScreenLockTask(context, getLockMinutes()), 1000, 1000);
	}

	/** The app page opened when the user leaves the unlock screen without the pattern; "" if none. */
	public static String getPatternPage() {
		Context context = context();
		return context == null ? "" : ActivityHelper.getString(context, KEY_PATTERN_PAGE, "");
	}

	/** Number of draws allowed on the unlock screen (5 unless set). */
	public static int getMaxAttempts() {
		Context context = context();
		return context == null ? 5 : ((Integer) ActivityHelper.get(context, KEY_MAX_ATTEMPTS, Integer.valueOf(5))).intValue();
	}

	/** Minutes in the background before the lock shows (0 unless set: at once). */
	static int getLockMinutes() {
		Context context = context();
		return context == null ? 0 : ((Integer) ActivityHelper.get(context, KEY_LOCK_MINUTES, Integer.valueOf(0))).intValue();
	}
}
