package com.welmerex.gaea.client.html.js;

import static com.welmerex.gaea.client.html.js.ScriptPage.run;
import static com.welmerex.gaea.client.html.js.ScriptPage.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.DefaultImageHolder;
import com.welmerex.gaea.client.html.view.SelectPopup;
import com.welmerex.gaea.client.html.view.TabBarView;
import com.welmerex.gaea.client.html.view.TextInputView2;
import com.welmerex.gaea.client.html.view.ViewElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The script classes of page elements, reached by a page script through document.getElementById. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElementScriptTest {

	static final String MARK = "function init(){} function mark(text){ document.getElementById('b').value = text; }";
	static final String BUTTON = "<input type=\"button\" id=\"b\" value=\"B\"/>";

	static int height(ViewElement v) {
		BlockView parent = (BlockView) v.getParentView();
		return parent.getChildSize(parent.getChildren().indexOf(v)).y;
	}

	/** A script reads and sets a text field, a checkbox and a select. */
	@Test
	public void formControlsAreReadAndSet() throws Exception {
		HtmlPage page = ScriptPage.open(MARK, "<form id=\"form\"><input type=\"text\" id=\"f\" name=\"f\" value=\"old\"/>"
				+ "<input type=\"checkbox\" id=\"c\" name=\"c\" value=\"yes\"/>"
				+ "<select id=\"s\" name=\"s\"><option selected=\"true\">One</option><option>Two</option></select></form>" + BUTTON);
		run("var f = document.getElementById('f'), c = document.getElementById('c'), s = document.getElementById('s');"
				+ " var before = [f.value, c.checked, s.value, f.objName, s.getOptions()[1].caption];"
				+ " f.value = 'new'; c.checked = true; s.value = 'Two';"
				+ " mark(before.concat([f.value, c.checked, s.value]).join())");
		assertEquals("old,false,One,text,Two,new,true,Two", value("b"));
		assertEquals("new", ((TextInputView2) page.findElementByName("f")).getValue());
		assertTrue(((CheckBoxView) page.findElementByName("c")).isChecked());
		assertEquals(1, ((SelectPopup) page.findElementByName("s")).getSelectedIndex());
	}

	/**
	 * A script selects a menu's option by its value; once the options are cut short the form sends
	 * the first one left, and selecting in an emptied menu does no harm.
	 */
	@Test
	public void menuOptionIsSelectedByValueAndCutShort() throws Exception {
		HtmlPage page = ScriptPage.open(MARK, "<form id=\"form\"><menu id=\"m\" name=\"m\"><option value=\"a\">A</option>"
				+ "<option value=\"b\">B</option><option value=\"c\" selected=\"true\">C</option></menu></form>" + BUTTON);
		DefaultImageHolder form = (DefaultImageHolder) page.findElementByName("form");
		run("document.getElementById('m').setSelectedValue('b')");
		assertEquals("b", form.getFormData().get("m"));
		run("document.getElementById('m').truncateItems(1)");
		assertEquals("a", form.getFormData().get("m"));
		run("var m = document.getElementById('m'); m.clearItems(); m.setSelectedValue('a'); mark('cleared')");
		assertEquals("cleared", value("b"));
	}

	/** A slider's value set by a script moves its thumb, drawn there, and is the form's value. */
	@Test
	public void sliderValueSetByAScriptMovesTheThumb() throws Exception {
		HtmlPage page = ScriptPage.open(MARK, "<form id=\"form\"><date type=\"range\" id=\"s\" name=\"s\" value=\"20\"/></form>" + BUTTON);
		ViewElement slider = page.findElementByName("s");
		int filled = PageHarness.pixels(PageHarness.draw(), slider, c -> c == ThemeManager.colorOrange);
		run("var s = document.getElementById('s'); s.value = '80'; mark(s.value)");
		assertEquals("80", value("b"));
		assertEquals("80", ((DefaultImageHolder) page.findElementByName("form")).getFormData().get("s"));
		// the filled track reaches the thumb, four times as far
		int now = PageHarness.pixels(PageHarness.draw(), slider, c -> c == ThemeManager.colorOrange);
		assertTrue(filled + " " + now, now > 3 * filled);
	}

	/** A div's innerHTML is read and replaced (its new elements reach the script) and its style set. */
	@Test
	public void divInnerHtmlAndStyleAreReadAndSet() throws Exception {
		HtmlPage page = ScriptPage.open(MARK, "<div id=\"d\" style=\"height:30px\">Old</div>" + BUTTON);
		run("var d = document.getElementById('d'); var before = [d.innerHTML, d.style];"
				+ " d.innerHTML = '<input type=\"button\" id=\"n\" value=\"New\"/>';"
				+ " d.style = 'height:120px;background-color:#ff0000';"
				+ " mark(before.concat([document.getElementById('n').value, d.style]).join('|'))");
		assertEquals("Old|height:30px|New|height:120px;background-color:#ff0000", value("b"));
		ViewElement div = page.findElementByName("d");
		Bitmap drawn = PageHarness.draw();
		assertTrue(height(div) >= 120);
		assertTrue(PageHarness.pixels(drawn, div, c -> c == Color.RED) > 0);
	}

	/** A script switches a tab bar's tab. */
	@Test
	public void tabBarSwitchesTab() throws Exception {
		HtmlPage page = ScriptPage.open(MARK, "<tabbar id=\"t\"><tab text=\"One\"/><tab text=\"Two\"/></tabbar>" + BUTTON);
		run("var t = document.getElementById('t'); t.selectTab(1); mark(t.toTabXml().indexOf('text=\"Two\" target=\"_blank\" selected') > 0)");
		assertEquals("true", value("b"));
		assertEquals(1, ((TabBarView) page.findElementByName("t")).selectedIndex);
	}

	/** A script calls a method of a plug-in component. */
	@Test
	public void nativeComponentMethodIsCalled() throws Exception {
		ScriptPage.open(MARK, "<nativecomponent id=\"n\" type=\"demo\" label=\"Hello\" style=\"height:80px\"/>" + BUTTON);
		run("mark(document.getElementById('n').callMethod('echo', ' back'))");
		assertEquals("echo back", value("b"));
	}

	/** Date is the language's own again, beside the date input's class. */
	@Test
	public void dateIsTheLanguagesOwn() throws Exception {
		ScriptPage.open(MARK, "<date id=\"when\" type=\"date\" name=\"when\"/>" + BUTTON);
		run("mark([new Date(2020, 1, 3).getFullYear(), typeof Date.now(), document.getElementById('when') instanceof JSDateValue].join())");
		assertEquals("2020,number,true", value("b"));
	}
}
