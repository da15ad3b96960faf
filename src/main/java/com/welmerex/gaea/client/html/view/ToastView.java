/*
 * Shows an Android Toast whose custom view is inflated from a layout resource and holds a single
 * styled TextView. The constructor picks a context, with the top activity as fallback, measures
 * the default text size and inflates the layout. buildView clears the layout, applies view-node
 * styles through loadStyle and then stylesheet overrides through applyStyle6, sizes the TextView
 * and adds it. show then creates a fresh Toast around that view. The border color is kept in
 * textColor, the background color in scrollPosition and the text size in maxWidth; all are passed
 * to the layout at the end of buildView.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.Margins;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ToastLinearView;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

public class ToastView extends ViewElement {
	private float fontScale;
	private int textSize = 0;
	public double scale;
	/**
	 * Stays 0 unless setDuration raises it to 1; the value goes straight to Toast.setDuration,
	 * where 0 is LENGTH_SHORT and 1 is LENGTH_LONG.
	 */
	public int duration = 0;
	public String hint = "";
	String message = "";
	public Offset position = new Offset();
	/**
	 * true centers the toast; false anchors it top-left at position.dx and position.dy.
	 */
	public boolean centered = true;
	private int textColor6;
	/**
	 * Holds the text size given to the TextView and the Paint, not a width.
	 */
	private int maxWidth;
	private Context context;
	private Toast toast;
	private TextView textView;
	private ToastLinearView toastLayout;
	private View view;
	
	public ToastView(HtmlElement elem, Context context_) {
		super(elem);

		if (context_ != null) {
			context = context_;
		} else {

			context = GaeaMain.getTopActivity();
		}

		initTextSize(context);

		this.elementBox = new Margins(8, 8, 8, 8);

		LayoutInflater layout2 = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		textView = new TextView(context);
		view = layout2.inflate(
				AppUtils.getResourceId(context, "R.layout.exmobi_toast_view"), null);
		toastLayout = (ToastLinearView) view.findViewById(AppUtils.getResourceId(context,
				"R.id.exmobi_toastlinear"));

		centered = true;
	}

	/**
	 * Reads a plain TextView's default size in pixels, rounds it (42.3 becomes 42) and converts it
	 * to dp; this is the fallback for the style text size.
	 */
	private void initTextSize(Context context) {
		TextView textView1 = new TextView(context);
		textView1.setText("Exmobi");
		textSize = (int) (textView1.getTextSize() + 0.5);

		textSize = AppUtils.pxToDp(textSize);

	}

	/**
	 * Needs toast to exist, so it is called from show after the Toast is created.
	 */
	private void applyGravity() {

		if (!centered) {
	
				toast.setGravity(Gravity.LEFT | Gravity.TOP, position.dx, position.dy);
		} else {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * 获取CSS样式
	 */
	private void loadStyle() {
		// Does nothing without a current page or a matching view node. Each getter's argument is
		// the value kept when the node lacks that property.
		PageStack2 page = ((PageStack)(EventDispatcher.getInstance().getHandler(0))).currentPage();
		if (page != null) {
			String styleName = this.getAttrs().getString(203, "");
			ViewNode viewNode = ViewManager.getInstance().findNode(706, page.appId, styleName);
			if (viewNode != null) {
				fontScale = viewNode.attributes.getOpacity(0.7f);
				marginTop = viewNode.attributes.getMarginTop(AppUtils.dp(4));
				defaultFontSize = viewNode.attributes.getBorderWidth(AppUtils.dp(1));
				textColor = viewNode.attributes.getBorderColor(ThemeManager.colorCharcoal, true);
				scrollPosition = viewNode.attributes.getBackgroundColor(ThemeManager.colorPaleGray, false);
				textColor6 = viewNode.attributes.getTextColor(Colors.defaultText, false);
				maxWidth = viewNode.attributes.getTextSize(textSize, textSize);
				String locStr = (String) viewNode.attributes.attrs.get("location");
				if (locStr != null && locStr.trim().length() > 0) {
					Offset position1 = new Offset();
					// A false result from parseLocation selects an explicit offset; true
					// re-centers and zeroes the offset.
					if (!(AppUtils.parseLocation("location" + ":" + locStr, position1))) {
						centered = false;
						position.dx = AppUtils.scaleSize(position1.dx);
						position.dy = AppUtils.scaleSize(position1.dy);
					} else {
						centered = true;
						position.set(0, 0);
					}
				}
			}
		}
	}

	/**
	 * Every getter gets the current value as its default, so stylesheet properties override those
	 * from loadStyle and missing ones keep them.
	 */
	private void applyStyle6() {
		this.textColor = styleSheet.getBorderColor(this.textColor, true);

		this.scrollPosition = styleSheet.getBackgroundColor(this.scrollPosition, false);
		this.textColor6 = styleSheet.getTextColor(textColor6, false);

		this.scale = styleSheet.getOpacity(fontScale);
		this.marginTop = styleSheet.getMarginTop(this.marginTop);
		this.defaultFontSize = styleSheet.getBorderWidth(this.defaultFontSize);

		this.textColor6 = styleSheet.getTextColor(this.textColor6, false);
		this.maxWidth = styleSheet.getTextSize(this.maxWidth, this.textSize);
		String locStr = (String) styleSheet.attrs.get("location");

		if (locStr != null && locStr.trim().length() > 0) {

			Offset position1 = new Offset();

			if (!(AppUtils.parseLocation("location" + ":"
					+ locStr, position1))) {
				centered = false;

				this.position.dx = AppUtils.dp(position1.dx);
				this.position.dy = AppUtils.dp(position1.dy);

			} else {
				centered = true;
				position.set(0, 0);
			}
		}
		this.textView.setTextColor(textColor6);
		this.textView.setTextSize(maxWidth);
	}

	@Override
	public int getStyleInt(int parentWidth, int preferredWidth) {
		// The caller's preferred width is discarded: the base class always receives 0.
		preferredWidth = 0;
		return super.getStyleInt(parentWidth, preferredWidth);
	}

	/**
	 * Values below 2000 leave duration unchanged; for example, 3000 sets it to 1 and 1500 keeps 0.
	 */
	public void setDuration(int duration_) {

		if (duration_ >= 2000) {
			duration = 1;
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Builds a new Toast on every call around the shared view, showing whatever buildView last
	 * placed in the layout.
	 */
	public void show() {
		toast = new Toast(context);
		applyGravity();
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}

	public void buildView() {
		// Clearing first lets buildView run repeatedly; adding the same TextView while it still
		// has a parent would throw.
		if (toastLayout.getChildCount() > 0) {
			toastLayout.removeAllViews();
		}
		this.loadStyle();
		this.applyStyle6();
		
		int width = GlobalConfig.getInstance().getScreenWidth() - AppUtils.dp(8);

		int left = this.elementBox.left;
		int top = this.elementBox.top;
		int right = this.elementBox.right;
		int bottom = this.elementBox.bottom;

		textView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
		Paint paint = new Paint();
		paint.setTextSize(this.maxWidth);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// descent minus ascent is positive, so the difference is negative and the spacing resolves
		// to 0; for example, a height of 28.1 gives max(0, -29) = 0.
		float lineSpacing = Math.max(0.0f, 0.0f
				- (float) (Math.ceil(fm.descent - fm.ascent)));
		textView.setLineSpacing(lineSpacing, 1.0f);

		textView.setText(this.message);
		textView.setGravity(Gravity.CENTER);

		// Example: a 1080-pixel screen at 3x density gives width 1056, and the 8-pixel side
		// margins leave 1040 for the text.
		int formWidth = width - left - right;
		// AT_MOST lets the text wrap within formWidth; a height spec of 0 is UNSPECIFIED, so the
		// height follows the content.
		textView.measure(
				View.MeasureSpec.makeMeasureSpec(formWidth,
						View.MeasureSpec.AT_MOST), 0);
		int measuredWidth = textView.getMeasuredWidth() + left + right;
		int measuredHeight = textView.getMeasuredHeight();

		int width1 = measuredWidth;
		// The measured width is capped at the available width, then a border of defaultFontSize is
		// added on each side; a border of 3 adds 6 to both width and height.
		if (measuredWidth > width - left - right) {
			width1 = width - left - right;
		}
		width1 += (defaultFontSize*2);
		int height = measuredHeight + (defaultFontSize*2);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width1, height);
		parms.setMargins(left, top, right, bottom);
		
		
		toastLayout.addView(textView, parms);
		
		toastLayout.setAttribute(textColor, scale,
				marginTop,defaultFontSize,this.scrollPosition);

	}

	@Override
	public void release() {
	}

}
