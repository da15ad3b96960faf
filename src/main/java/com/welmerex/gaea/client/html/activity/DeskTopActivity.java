package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.AppGridAdapter;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * The phone desktop of installed apps. The content (app grid, taskbar and edge tips) lies over two
 * side panels: the app manager on the left and the menu (reload, reset, settings, register,
 * about, home panel, exit) on the right; sliding the content aside shows one of them. Flings open
 * a side panel (leftPanelOpen/rightPanelOpen), the edge tips and the taskbar open a side menu
 * (rightMenuOpen/leftMenuOpen); a touch on the content closes either.
 */
public class DeskTopActivity extends Activity implements GestureDetector.OnGestureListener {
	/** Request code of the exit prompt shown by showAlert. */
	public static final int EXIT_REQUEST_CODE = 1;

	boolean suppressClick;
	boolean leftPanelOpen;
	boolean rightPanelOpen;
	boolean leftMenuOpen;
	boolean rightMenuOpen;
	boolean panelShown;
	boolean touchDown;
	boolean tabOneSelected;
	boolean needRecheck;
	boolean appRunning;
	boolean refreshing;

	View slidePanel;
	View contentView;
	AbsoluteLayout.LayoutParams contentParams;
	/** Width of the content, which a side panel or side menu uncovers less a 48 dp strip. */
	int menuWidth;
	Animation leftAnim;
	Animation rightAnim;
	Animation slideInAnim;
	Animation slideOutAnim;
	GestureDetector gestureDetector;

	View installedPanel;
	View downloadPanel;
	View installedTab;
	View downloadTab;
	TextView installedTabText;
	TextView downloadTabText;
	View installedHint;
	View downloadHint;
	AppRegistry appLoader;
	ListView appListView;

	View tabOneView;
	View tabTwoView;
	TextView tabOneText;
	TextView tabTwoText;
	View tabOneContent;
	View tabTwoContent;
	ListView listView;
	View emptyView;
	TextView tipText;

	ScrollView scrollView;
	int lastScrollY;
	int pageHeight;
	PageIndicator pageIndicator;
	ScrollHandler scrollHandler;

	private GridView gridView;
	private AppGridAdapter gridAdapter;
	private View coverView;
	private AbsoluteLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyTheme(this);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_appdesktop"));
		GaeaMain.addActivity(this);
		GaeaMain.setAppContext(this);

		rootLayout = (AbsoluteLayout) find("exmobi_background_layout");
		contentView = find("exmobi_pageone");
		downloadPanel = find("exmobi_pagetwo");
		installedPanel = find("exmobi_pagethree");
		slidePanel = find("exmobi_pagehome");
		coverView = find("exmobi_win_covered");
		coverView.setOnTouchListener(new NoOpTouchListener(this));

		menuWidth = GlobalConfig.getInstance().getScreenWidth();
		if (menuWidth <= 0) {
			menuWidth = getResources().getDisplayMetrics().widthPixels;
		}
		pageHeight = getResources().getDisplayMetrics().heightPixels;
		contentParams = new AbsoluteLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
		contentView.setLayoutParams(contentParams);
		int offset = menuWidth - AppUtils.dp(48);
		leftAnim = newSlide(offset);
		slideInAnim = newSlide(offset);
		rightAnim = newSlide(-offset);
		slideOutAnim = newSlide(-offset);
		gestureDetector = new GestureDetector(this, this);
		appLoader = AppRegistry.getInstance();

		// taskbar and edge tips
		((TextView) find("exmobi_desktop_taskbar_text")).setText(AppUtils.getResourceId(this, "R.string.exmobi_app_name"));
		find("exmobi_desktop_taskbar_text").setOnClickListener(new DeskTopAboutClickListener(this));
		find("exmobi_desktop_taskbar_goback").setOnClickListener(new DeskTopActionClickListener(this, 1, this));
		find("exmobi_desktop_taskbar_gohome").setOnClickListener(new DeskTopSlideToggleListener(this));
		find("exmobi_home_img_tip_left").setOnClickListener(new DeskTopTabSwitchListener(this));
		find("exmobi_home_img_tip_right").setOnClickListener(new DeskTopSlideToggleListener(this));

		// app grid
		scrollView = (ScrollView) find("exmobi_desktop_grid_scrollview");
		scrollView.setOnTouchListener(new DeskTopSlideTouchListener(this));
		scrollHandler = new ScrollHandler(this);
		pageIndicator = new PageIndicator(this);
		((ViewGroup) find("exmobi_pageView")).addView(pageIndicator, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp(12)));
		gridView = (GridView) find("exmobi_pageone_appview_list");
		gridAdapter = new AppGridAdapter(this, AppRegistry.CATEGORY_INSTALLED);
		gridView.setAdapter(gridAdapter);
		gridView.setOnTouchListener(new DeskTopTouchListener(this));
		gridView.setOnItemClickListener(new DeskTopAppClickListener(this));

		// app manager panel
		tabOneView = find("exmobi_pagetwo_pagetwo_rel1");
		tabTwoView = find("exmobi_pagetwo_pagetwo_rel2");
		tabOneText = (TextView) find("exmobi_pagetwo_text1");
		tabTwoText = (TextView) find("exmobi_pagetwo_text2");
		tabOneContent = find("exmobi_pagetwo_pagetwo_img1");
		tabTwoContent = find("exmobi_pagetwo_pagetwo_img2");
		listView = (ListView) find("exmobi_pagetwo_appmange_list");
		emptyView = find("exmobi_appmark_emptylinear");
		tipText = (TextView) find("exmobi_appmark_emptyinfo");
		installedTab = tabOneView;
		downloadTab = tabTwoView;
		installedTabText = tabOneText;
		downloadTabText = tabTwoText;
		installedHint = tabOneContent;
		downloadHint = tabTwoContent;
		appListView = listView;
		tabOneView.setOnClickListener(new DeskTopTabOneClickListener(this));
		tabTwoView.setOnClickListener(new DeskTopTabTwoClickListener(this));
		tabOneView.performClick();

		// menu panel; the order follows DeskTopMenuClickListener
		String[] items = new String[] { "exmobi_desktop_tip_3", "exmobi_desktop_tip_4",
				"exmobi_desktop_more_list_setting", "exmobi_desktop_more_list_register",
				"exmobi_desktop_more_list_about", "exmobi_desktop_more_list_back_home",
				"exmobi_desktop_more_list_exit" };
		for (int i = 0; i < items.length; i++) {
			items[i] = ThemeManager.localizeText(items[i], this);
		}
		ListView menuList = (ListView) find("exmobi_pagethree_more_list");
		menuList.setAdapter(new ArrayAdapter<String>(this,
				AppUtils.getResourceId(this, "R.layout.exmobi_desktop_more_list_item"),
				AppUtils.getResourceId(this, "R.id.exmobi_desktop_more_list_item_text"), items));
		menuList.setOnItemClickListener(new DeskTopMenuClickListener(this));

		// home panel
		find("exmobi_demo").setOnClickListener(new DeskTopHomeClickListener(this));
		find("exmobi_setting").setOnClickListener(new DeskTopSettingsClickListener(this));
		find("exmobi_enterhome").setOnClickListener(new DeskTopHidePanelClickListener(this));

		updateLayout();
		refreshContent();
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}

	private static Animation newSlide(int fromX) {
		TranslateAnimation anim = new TranslateAnimation(fromX, 0, 0, 0);
		anim.setDuration(250);
		return anim;
	}

	/** Places the content and the panels: the left panel at 0, the right one after the 48 dp strip. */
	void updateLayout() {
		int strip = AppUtils.dp(48);
		downloadPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(menuWidth - strip,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		installedPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(menuWidth - strip,
				ViewGroup.LayoutParams.MATCH_PARENT, strip, 0));
		slidePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(menuWidth,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		contentParams.width = menuWidth;
		contentView.setLayoutParams(contentParams);
		if (panelShown) {
			slidePanel.bringToFront();
		} else {
			contentView.bringToFront();
		}
		coverView.bringToFront();
		if (scrollView.getHeight() > 0) {
			pageHeight = scrollView.getHeight();
		}
		rootLayout.requestLayout();
	}

	/** Shows the installed apps on the grid again, the grid as tall as all its rows. */
	void refreshContent() {
		gridAdapter.notifyDataSetChanged();
		int count = gridAdapter.getCount();
		int rows = (count + 2) / 3;
		int rowHeight = AppUtils.dp(72);
		if (count > 0) {
			View first = gridAdapter.getView(0, null, gridView);
			first.measure(View.MeasureSpec.makeMeasureSpec(menuWidth / 3, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			rowHeight = Math.max(rowHeight, first.getMeasuredHeight());
		}
		ViewGroup.LayoutParams lp = gridView.getLayoutParams();
		lp.height = rows * rowHeight;
		gridView.setLayoutParams(lp);
		pageIndicator.setCurrentPage(scrollView, pageHeight, scrollView.getScrollY() / Math.max(1, pageHeight));
	}

	/** Reads the installed apps again; the grid and the lists follow through their adapters. */
	public void refreshDesktop() {
		appLoader.reload();
		refreshContent();
	}

	/** While an app runs over the desktop the cover swallows every touch. */
	public void setAppRunning(boolean running) {
		appRunning = running;
		coverView.setVisibility(running ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set once an app has opened over the desktop: taps on the grid do nothing until the desktop
	 * shows again and reloads the apps.
	 */
	public void setRefreshing(boolean refresh) {
		refreshing = refresh;
		if (refresh) {
			gridView.setOnItemClickListener(new DeskTopEmptyItemClickListener(this));
		} else {
			gridView.setOnItemClickListener(new DeskTopAppClickListener(this));
		}
	}

	/**
	 * Shows an alert; a code of EXIT_REQUEST_CODE makes its OK exit the client, a script is run
	 * as the alert's action.
	 */
	public void showAlert(AlertType type, String content, String title, int code, String script, Context context) {
		ConfirmDialog dialog = new ConfirmDialog(context, type, content, title, GlobalConfig.getInstance().appId);
		if (script != null && script.length() > 0) {
			dialog.actions.add(new HtmlAction(script, (short) 1, GlobalConfig.getInstance().appId));
		}
		dialog.show();
		if (code == EXIT_REQUEST_CODE) {
			dialog.setConfirmListener(new DeskTopActionClickListener(this, 1, context));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaMain.setAppContext(this);
		if (refreshing) {
			refreshDesktop();
			setRefreshing(false);
		}
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlert(AlertType.ALERT_ASK, ThemeManager.localizeText("exmobi_desktop_exit", this),
					ThemeManager.localizeText("exmobi_res_msg_ask", this), EXIT_REQUEST_CODE, "", this);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The grid and the scroll view keep their own touches.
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * A sideways fling with every panel and menu closed opens a side panel: to the right it
	 * uncovers the app manager, to the left the menu. A vertical fling keeps the page indicator
	 * polling once more after the scroll ends.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
			needRecheck = true;
			return false;
		}
		float dx = e2.getX() - e1.getX();
		if (Math.abs(dx) < AppUtils.dp(80) || leftPanelOpen || rightPanelOpen || leftMenuOpen
				|| rightMenuOpen || panelShown) {
			return false;
		}
		if (dx > 0) {
			contentParams.x = menuWidth - AppUtils.dp(48);
			installedPanel.setVisibility(View.GONE);
			downloadPanel.setVisibility(View.VISIBLE);
			contentView.startAnimation(slideOutAnim);
			leftPanelOpen = true;
		} else {
			contentParams.x = AppUtils.dp(48) - menuWidth;
			downloadPanel.setVisibility(View.GONE);
			installedPanel.setVisibility(View.VISIBLE);
			contentView.startAnimation(slideInAnim);
			rightPanelOpen = true;
		}
		contentView.setLayoutParams(contentParams);
		suppressClick = true;
		return true;
	}

	/**
	 * Dots for the pages of the app grid, a page being the height of the scroll view; the current
	 * one is drawn filled.
	 */
	static class PageIndicator extends View {
		private int pageCount = 1;
		private int currentPage;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		PageIndicator(Context context) {
			super(context);
		}

		void setCurrentPage(ScrollView scrollView, int pageHeight, int position) {
			int height = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0).getHeight() : 0;
			pageCount = pageHeight > 0 ? Math.max(1, (height + pageHeight - 1) / pageHeight) : 1;
			currentPage = Math.max(0, Math.min(position, pageCount - 1));
			setVisibility(pageCount > 1 ? View.VISIBLE : View.INVISIBLE);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int radius = AppUtils.dp(3);
			int gap = AppUtils.dp(12);
			int x = (getWidth() - (pageCount - 1) * gap) / 2;
			for (int i = 0; i < pageCount; i++) {
				paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
				canvas.drawCircle(x + i * gap, getHeight() / 2, radius, paint);
			}
		}
	}
}
