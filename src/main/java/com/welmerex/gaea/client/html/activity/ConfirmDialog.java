package com.welmerex.gaea.client.html.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.AlertDialogView;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.AlertCustomDialogLinearView;

import java.util.ArrayList;

/**
 * The client's alert and confirm box: a dialog window that draws its own panel with an OK area,
 * and a cancel area for an ask alert. A tap on an area pops the panel, closes the dialog and then
 * runs the confirm listener and the script callbacks (OkCallbackRunnable, CancelCallbackRunnable).
 */
public class ConfirmDialog extends Dialog implements View.OnTouchListener {
	public AlertType alertType = AlertType.ALERT_INFO;
	public String title = "";
	public String content = "";
	/** Id of the app the dialog belongs to. */
	public String ownerName;
	/** Alert style: 0 draws a rounded panel, any other value a square one. */
	public int style;
	/** Text of the OK area in place of the localized "OK". */
	public String buttonText;
	/** Adds the server's licence text under the message. */
	public boolean showLicense;
	/** A blocking alert cannot be cancelled with the back key. */
	public boolean blocking;
	/** HtmlAction links run on the current page once OK is pressed. */
	public ArrayList actions = new ArrayList();
	public JsCallBack callbackHolder;
	public PageStack2 stack;
	/** Script run with the result once OK is pressed. */
	public String functionName;
	public boolean cancelled;
	public boolean done;
	public String result = "";
	public String extraData;
	/** Value handed to submit when no OK callback is set. */
	public String inputValue;
	public Rect okArea = new Rect();
	public Rect cancelArea = new Rect();
	public boolean animating;
	public boolean touchDown;
	public boolean touchMoved;

	private View.OnClickListener confirmListener;
	private AlertCustomDialogLinearView panel;
	/** The loaded alert document, the page form of this dialog. */
	private AlertDialogView alertPage;
	private boolean prepared;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int downX;
	private int downY;

	public ConfirmDialog(Context context, String appId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ownerName = appId;
	}

	public ConfirmDialog(Context context, AlertType type, String content, String title, String appId) {
		this(context, appId);
		this.alertType = type;
		this.content = content;
		this.title = title;
	}

	public ConfirmDialog(Context context, AlertType type, String content, String title, int style) {
		this(context, type, content, title, GlobalConfig.getInstance().appId);
		this.style = style;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/** Listener run when the OK area is pressed. */
	public void setConfirmListener(View.OnClickListener listener) {
		this.confirmListener = listener;
	}

	/**
	 * Loads an alert document into its page form: the page's title becomes the dialog title and
	 * the text of its body the message. False when the page does not load.
	 */
	public boolean loadDocument(HtmlDocument tree, boolean isPost, Context context, int width, int height) {
		HtmlElement body = tree.getBody();
		String text = body != null ? body.getInnerText() : null;
		alertPage = new AlertDialogView();
		alertPage.appId = ownerName;
		alertPage.ownerPage = stack;
		alertPage.isAskType = alertType == AlertType.ALERT_ASK;
		if (!alertPage.findFormByNameOrOpen(tree, isPost, context, width, height)) {
			return false;
		}
		if (alertPage.getTitle() != null) {
			title = alertPage.getTitle();
		}
		if (text != null) {
			content = text.trim();
		}
		return true;
	}

	/** Builds the panel: type icon, title, message and the bar the button areas are drawn in. */
	public void prepareView() {
		prepared = true;
		Context context = getContext();
		setContentView(AppUtils.getResourceId(context, "R.layout.exmobi_alert_custom_dialog"));
		panel = (AlertCustomDialogLinearView) findViewById(AppUtils.getResourceId(context,
				"R.id.exmobi_alert_customlinear"));
		panel.setAttribute(alertType, title, content, this);
		panel.setOnTouchListener(this);

		String icon = "R.drawable.exmobi_alert_info";
		if (alertType == AlertType.ALERT_ASK) {
			icon = "R.drawable.exmobi_alert_ask";
		} else if (alertType == AlertType.ALERT_ALARM) {
			icon = "R.drawable.exmobi_alert_alarm";
		}
		((ImageView) findViewById(AppUtils.getResourceId(context, "R.id.exmobi_dialog_type")))
				.setImageResource(AppUtils.getResourceId(context, icon));
		((TextView) findViewById(AppUtils.getResourceId(context, "R.id.exmobi_alert_title")))
				.setText(title);
		String message = content == null ? "" : content;
		String license = GlobalConfig.getInstance().license;
		if (showLicense && license != null && license.length() > 0) {
			message = message + "\n" + license;
		}
		((TextView) findViewById(AppUtils.getResourceId(context, "R.id.exmobi_alert_message")))
				.setText(message);
		if (alertPage != null) {
			alertPage.hasNextAction = actions.size() > 0;
		}
		setCancelable(!blocking);
	}

	@Override
	public void show() {
		if (!prepared) {
			prepareView();
		}
		super.show();
	}

	/**
	 * Draws the panel under the views: the body, the pressed area, the separators and the labels
	 * of the OK and cancel areas in the bottom bar.
	 */
	public void drawBackground(Canvas canvas) {
		int w = panel.getWidth();
		int h = panel.getHeight();
		float radius = style == 0 ? ThemeManager.PANEL_RADIUS : 0;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ThemeManager.colorWhite);
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);

		int top = panel.findViewById(AppUtils.getResourceId(getContext(), "R.id.exmobi_alert_bottom")).getTop();
		if (alertType == AlertType.ALERT_ASK) {
			okArea.set(0, top, w / 2, h);
			cancelArea.set(w / 2, top, w, h);
		} else {
			okArea.set(0, top, w, h);
			cancelArea.setEmpty();
		}
		if (touchDown && !touchMoved) {
			paint.setColor(ThemeManager.colorPaleGray);
			canvas.drawRect(okArea.contains(downX, downY) ? okArea : cancelArea, paint);
		}

		paint.setColor(ThemeManager.colorBorder);
		paint.setStrokeWidth(1);
		canvas.drawLine(0, top, w, top, paint);
		if (alertType == AlertType.ALERT_ASK) {
			canvas.drawLine(w / 2, top, w / 2, h, paint);
		}

		paint.setColor(alertType == AlertType.ALERT_ALARM ? ThemeManager.colorOrange : ThemeManager.colorBlue);
		paint.setTextSize(AppUtils.sp(16));
		paint.setTextAlign(Paint.Align.CENTER);
		String okText = buttonText != null && buttonText.length() > 0 ? buttonText
				: AppUtils.getLocalizedString("exmobi_ok", getContext());
		drawLabel(canvas, okText, okArea);
		if (alertType == AlertType.ALERT_ASK) {
			drawLabel(canvas, AppUtils.getLocalizedString("exmobi_cancel", getContext()), cancelArea);
		}
	}

	private void drawLabel(Canvas canvas, String text, Rect area) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = area.centerY() - (fm.ascent + fm.descent) / 2;
		canvas.drawText(text, area.centerX(), baseline, paint);
	}

	/**
	 * A press in the OK or cancel area marks it; lifting inside the same area pops the panel, and
	 * PopAnimationListener acts once the pop ends.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (animating || !(okArea.contains(x, y) || cancelArea.contains(x, y))) {
				return false;
			}
			touchDown = true;
			touchMoved = false;
			downX = x;
			downY = y;
			panel.invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touchDown && !touchMoved && !(okArea.contains(downX, downY) ? okArea : cancelArea).contains(x, y)) {
				touchMoved = true;
				panel.invalidate();
			}
			return touchDown;
		case MotionEvent.ACTION_UP:
			if (touchDown && !touchMoved && !animating) {
				CanvasUpdateMessage item = new CanvasUpdateMessage();
				item.x = x;
				item.y = y;
				ScaleAnimation pop = new ScaleAnimation(1f, 0.95f, 1f, 0.95f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				pop.setDuration(120);
				pop.setAnimationListener(new PopAnimationListener(this, item, this));
				panel.startAnimation(pop);
			} else {
				touchDown = false;
				touchMoved = false;
				panel.invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			touchDown = false;
			touchMoved = false;
			panel.invalidate();
			return true;
		}
		return false;
	}

	/** OK pressed: the confirm listener runs, then the OK callback or submit. */
	public void performOk() {
		if (confirmListener != null) {
			confirmListener.onClick(panel);
		}
		AppUtils.handler.post(new OkCallbackRunnable(this));
	}

	/** Cancel pressed: the cancel callback runs, or the dialog closes. */
	public void performCancel() {
		AppUtils.handler.post(new CancelCallbackRunnable(this));
	}

	/**
	 * Takes the value as the result and runs the alert's actions on the current page.
	 */
	public void submit(String value) {
		if (value != null) {
			result = value;
		}
		closeDialog();
		HtmlPage page = stack != null ? stack.getCurrentPage() : AppUtils.getCurrentPage();
		if (page == null) {
			return;
		}
		for (int i = 0; i < actions.size(); i++) {
			page.openLink((HtmlAction) actions.get(i), null, false, getContext());
		}
	}

	/** Closes the dialog and drops it from the page stack's dialog list. */
	public void closeDialog() {
		if (isShowing()) {
			dismiss();
		}
		PageStack pageStack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		if (pageStack != null && pageStack.dialogs != null) {
			pageStack.dialogs.remove(this);
		}
	}
}
