package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.view.HandImage;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.ViewSizeConfig;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.List;

/**
 * Full-screen handwriting and signature pad for a page's snapshot view (extra "viewid", the view's
 * request code). Two modes: handwriting, where each glyph becomes a thumbnail in a row, and
 * graffiti, a free drawing; switching clears the pad after a prompt. The footer sets the pen size
 * and colour and undoes; confirming saves through the view and returns RESULT_OK.
 */
public class HandwritingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	HandImage handImage;
	/** The prompt shown before the mode changes. */
	HandwritingClearPopup paintHelper;
	PaintSlider paintSlider;
	HandwritingColorAdapter colorAdapter;
	/** Handwriting mode button. */
	Button writeButton;
	/** Graffiti mode button. */
	Button writeButton2;
	ViewSizeConfig penConfig = new ViewSizeConfig();
	private View rootView;
	private View colorPanel;
	private View backButton;
	private View confirmButton;
	private View footerWrite;
	private View footerColor;
	private View footerDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_handwriting_layout"));

		rootView = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_handwriting_rel_layout"));
		backButton = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_handwriting_back"));
		confirmButton = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_handwriting_confirm"));
		writeButton = (Button) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_hand_write"));
		writeButton2 = (Button) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_hand_write2"));
		footerWrite = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_handlewrit_footer_write"));
		footerColor = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_handlewrit_footer_color"));
		footerDelete = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_handlewrit_footer_delete"));
		colorPanel = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_handwriting_color"));
		View[] buttons = { backButton, confirmButton, writeButton, writeButton2, footerWrite, footerColor, footerDelete };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(this);
		}

		// The pad fills the screen less the header and the footer.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Rect2 size = new Rect2(0, 0, dm.widthPixels, dm.heightPixels - AppUtils.dp(96));
		handImage = new HandImage(this, size, penConfig, findViewIndex(getIntent().getIntExtra("viewid", -1)));
		FrameLayout holder = (FrameLayout) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_handwriting_scrollview"));
		holder.addView(handImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		colorAdapter = new HandwritingColorAdapter(this, this);
		GridView colorGrid = (GridView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_handwritting_gridView"));
		colorGrid.setAdapter(colorAdapter);
		colorGrid.setOnItemClickListener(this);

		paintSlider = new PaintSlider((SeekBar) findViewById(AppUtils.getResourceId(this,
				"R.id.exmobi_handwriting_paintslider")), handImage, penConfig);
		boolean handwriting = handImage.getMode() == ViewSizeConfig.defaultRows;
		handImage.setHandType(handwriting);
		applyColor();
		paintSlider.setPenSize(handwriting ? ViewSizeConfig.minSpacing : ViewSizeConfig.defaultLineWidth);
		writeButton.setBackgroundResource(AppUtils.getResourceId(this, handwriting
				? "R.drawable.exmobi_titlebar_ok_click" : "R.drawable.exmobi_titlebar_ok"));
		writeButton2.setBackgroundResource(AppUtils.getResourceId(this, handwriting
				? "R.drawable.exmobi_titlebar_ok" : "R.drawable.exmobi_titlebar_ok_click"));
	}

	/** Index, among the current page's body children, of the view whose request code is viewId; 0 when none is. */
	private int findViewIndex(int viewId) {
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		if (stack == null || stack.currentPage() == null || stack.currentPage().getBody() == null) {
			return 0;
		}
		List children = stack.currentPage().getBody().children;
		for (int i = 0; i < children.size(); i++) {
			if (((ViewElement) children.get(i)).requestCode == viewId) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Handwriting mode stamps the pen image of the selected colour, so it takes the index;
	 * graffiti mode draws in the colour itself.
	 */
	private void applyColor() {
		int index = colorAdapter.getSelectedIndex();
		handImage.setColor(handImage.getMode() == ViewSizeConfig.defaultRows ? index : colorAdapter.colors[index].intValue());
	}

	/** Hides the colour panel and the pen-size slider; HandImage calls it on each touch. */
	public void hidePanels() {
		colorPanel.setVisibility(View.GONE);
		paintSlider.dismissWidget();
	}

	@Override
	public void onClick(View v) {
		boolean handwriting = handImage.getMode() == ViewSizeConfig.defaultRows;
		if (v == backButton) {
			handImage.stopTimer();
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == confirmButton) {
			handImage.save();
			setResult(RESULT_OK);
			finish();
		} else if ((v == writeButton && !handwriting) || (v == writeButton2 && handwriting)) {
			// HandwritingToggleListener switches the mode when the prompt is confirmed.
			hidePanels();
			paintHelper = new HandwritingClearPopup(this, new HandwritingToggleListener(this), handImage.getMode());
			paintHelper.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		} else if (v == footerWrite) {
			colorPanel.setVisibility(View.GONE);
			paintSlider.showWidget();
		} else if (v == footerColor) {
			paintSlider.dismissWidget();
			colorPanel.setVisibility(View.VISIBLE);
		} else if (v == footerDelete) {
			if (handwriting) {
				handImage.undo();
			} else {
				handImage.clearCanvas();
			}
			handImage.postInvalidate();
		}
	}

	/** A colour picked in the panel. */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		colorAdapter.setSelectedIndex(position);
		colorAdapter.notifyDataSetChanged();
		applyColor();
		colorPanel.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		onClick(backButton);
	}

	/**
	 * The pen-size slider. Its value is the narrowest pen width in handwriting mode and the line
	 * width in graffiti mode.
	 */
	static class PaintSlider implements SeekBar.OnSeekBarChangeListener {

		final SeekBar seekBar;
		final HandImage handImage;
		final ViewSizeConfig config;

		PaintSlider(SeekBar seekBar, HandImage handImage, ViewSizeConfig config) {
			this.seekBar = seekBar;
			this.handImage = handImage;
			this.config = config;
			seekBar.setMax(ViewSizeConfig.largeSize);
			seekBar.setOnSeekBarChangeListener(this);
		}

		void setPenSize(int size) {
			seekBar.setProgress(size);
			apply(size);
		}

		void apply(int size) {
			if (handImage.getMode() == ViewSizeConfig.defaultRows) {
				config.setSpacing(size);
			} else {
				config.setLineWidth(Math.max(size, 1));
			}
		}

		void showWidget() {
			seekBar.setVisibility(View.VISIBLE);
		}

		void dismissWidget() {
			seekBar.setVisibility(View.GONE);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (fromUser) {
				apply(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
		}
	}
}
