package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.html.HtmlPage;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The form controls a page author writes, worked with a finger on the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormControlTest {

	static HtmlPage open(String body) throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><head><script><![CDATA[function hit(){ document.getElementById('b').value = 'Hit'; }]]></script>"
				+ "</head><body><form id=\"f\">" + body + "</form><div id=\"blank\" style=\"height:40px\">.</div></body></html>");
		PageHarness.launch("demo");
		return PageHarness.top();
	}

	/** The form's data as the form collects it for a submit, name=value joined by spaces. */
	static String data(HtmlPage page) {
		HeaderMap map = ((DefaultImageHolder) page.findElementByName("f")).getFormData();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < map.size(); i++) {
			sb.append(i > 0 ? " " : "").append(map.keyAt(i)).append('=').append(map.valueAt(i));
		}
		return sb.toString();
	}

	@Test
	public void buttonTapRunsItsOnclickScript() throws Exception {
		HtmlPage page = open("<input type=\"button\" id=\"b\" value=\"Go\" onclick=\"hit()\"/>");
		ButtonView button = (ButtonView) page.findElementByName("b");
		Taps.tap(button);
		assertEquals("Hit", button.getValue());
	}

	/**
	 * A tap checks and unchecks a checkbox and a switch; a tap on a radio checks it and unchecks
	 * the radio of the same name, not those of another name; a checked radio stays checked; a
	 * disabled checkbox does not change.
	 */
	@Test
	public void checkboxRadioAndSwitchToggleOnTap() throws Exception {
		HtmlPage page = open("<input type=\"checkbox\" id=\"c\" name=\"c\" value=\"yes\"/>"
				+ "<input type=\"checkbox\" id=\"off\" name=\"off\" value=\"no\" disabled=\"true\"/>"
				+ "<input type=\"radio\" id=\"r1\" name=\"r\" value=\"1\" checked=\"true\"/>"
				+ "<input type=\"radio\" id=\"r2\" name=\"r\" value=\"2\"/>"
				+ "<input type=\"radio\" id=\"q1\" name=\"q\" value=\"x\" checked=\"true\"/>"
				+ "<switch id=\"sw\" name=\"sw\" value=\"on\"/>");
		assertEquals("r=1 q=x", data(page));
		Taps.tap(page.findElementByName("c"));
		Taps.tap(page.findElementByName("off"));
		Taps.tap(page.findElementByName("r2"));
		Taps.tap(page.findElementByName("sw"));
		assertEquals("c=yes r=2 q=x sw=on", data(page));
		Taps.tap(page.findElementByName("r2"));
		Taps.tap(page.findElementByName("c"));
		Taps.tap(page.findElementByName("sw"));
		assertEquals("r=2 q=x", data(page));
	}

	/**
	 * A tap on a text input lays the native editor over its box with its text; what is typed is
	 * the input's value, and a tap elsewhere closes the editor. A password's editor hides what is
	 * typed.
	 */
	@Test
	public void textInputIsEditedInTheEditorLaidOverIt() throws Exception {
		HtmlPage page = open("<input type=\"text\" id=\"user\" name=\"user\" value=\"ann\"/>"
				+ "<input type=\"password\" id=\"pw\" name=\"pw\"/>");
		ScreenView screen = GaeaMain.getInstance().primaryScreen;
		TextInputView2 user = (TextInputView2) page.findElementByName("user");
		Taps.tap(user);
		assertEquals(View.VISIBLE, screen.inputField.getVisibility());
		assertEquals("ann", screen.inputField.getText().toString());
		int[] c = Taps.centre(user);
		assertTrue(screen.inputField.getLeft() < c[0] && screen.inputField.getRight() > c[0]);
		assertTrue(screen.inputField.getTop() < c[1] && screen.inputField.getBottom() > c[1]);
		screen.inputField.setText("bob");
		assertEquals("bob", user.getValue());
		Taps.tap(page.findElementByName("blank"));
		assertEquals(View.GONE, screen.inputField.getVisibility());
		assertEquals("bob", user.getValue());

		Taps.tap(page.findElementByName("pw"));
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD,
				screen.inputField.getInputType() & InputType.TYPE_MASK_VARIATION);
		screen.inputField.setText("s3cret");
		Taps.tap(page.findElementByName("blank"));
		assertEquals("user=bob pw=s3cret", data(page));
	}

	/**
	 * A tap on a select's button opens its options as a pop-up list; a tap on one closes the list
	 * and makes it the select's value.
	 */
	@Test
	public void selectTakesTheOptionChosenInItsList() throws Exception {
		HtmlPage page = open("<select id=\"s\" name=\"s\"><option>Apple</option><option>Banana</option>"
				+ "<option>Cherry</option></select>");
		SelectPopup select = (SelectPopup) page.findElementByName("s");
		int[] c = Taps.centre(select);
		Taps.tap(310, c[1]);
		HtmlPage list = PageHarness.top();
		assertNotSame(page, list);
		MenuView3 options = null;
		BlockView body = (BlockView) list.rootView;
		for (int i = 0; i < body.getChildCount(); i++) {
			if (body.getChild(i) instanceof BodyView2) {
				options = (MenuView3) ((BlockView) body.getChild(i)).getChild(0);
			}
		}
		int[] o = Taps.centre(options);
		// three rows: the second is in the middle
		Taps.tap(o[0], o[1]);
		assertSame(page, PageHarness.top());
		assertEquals("s=Banana", data(page));
	}

	/** Typing into an autocomplete input lists the options starting so; a tap takes one. */
	@Test
	public void autocompleteTakesTheMatchTapped() throws Exception {
		HtmlPage page = open("<input type=\"autocompletetext\" id=\"ac\" name=\"fruit\"><option>Apple</option>"
				+ "<option>Banana</option><option>Blueberry</option></input>");
		Taps.tap(page.findElementByName("ac"));
		GaeaMain.getInstance().primaryScreen.inputField.setText("Bl");
		Taps.settle();
		int[] c = Taps.centre(page.findElementByName("ac"));
		// the one match is listed in the row under the input
		Taps.tap(c[0], c[1] + 40);
		assertEquals("fruit=Blueberry", data(page));
	}

	/** A tap on a date input opens the date picker; the date set there is its value. */
	@Test
	public void dateInputTakesThePickedDate() throws Exception {
		HtmlPage page = open("<date type=\"date\" id=\"d\" name=\"d\" value=\"2020-01-02\"/>");
		Taps.tap(page.findElementByName("d"));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2020, picker.getDatePicker().getYear());
		assertEquals(0, picker.getDatePicker().getMonth());
		assertEquals(2, picker.getDatePicker().getDayOfMonth());
		picker.updateDate(2021, 4, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Taps.settle();
		assertEquals("d=2021-05-09", data(page));
	}

	/**
	 * The progress bar tag is a round menu button: a tap slides its items out beside it, and a
	 * tap on an item opens that item's link.
	 */
	@Test
	public void progressBarButtonOpensItsItemsAndAnItemItsLink() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><progressbar id=\"p\"><item caption=\"Mail\" href=\"res:page/mail.xhtml\"/>"
				+ "<item caption=\"News\" href=\"res:page/news.xhtml\"/></progressbar></body></html>",
				"page/news.xhtml", "<html><body><div id=\"news\">news</div></body></html>");
		PageHarness.launch("demo");
		HtmlPage page = PageHarness.top();
		ProgressBarView menu = (ProgressBarView) page.findElementByName("p");
		int[] c = Taps.centre(menu);
		int left = c[0] - menu.resolveIntValue(0, null) / 2;
		Taps.tap(left + 20, c[1]);
		assertTrue(menu.loadable);
		ButtonState news = (ButtonState) menu.items.get(1);
		assertTrue(news.visible);
		Taps.tap(news.bounds.x + news.bounds.width / 2, news.bounds.y + news.bounds.height / 2);
		assertTrue(PageHarness.top().findElementByName("news") != null);
	}

	/** The reset button of a form puts back the values the page was loaded with. */
	@Test
	public void resetPutsTheLoadedValuesBack() throws Exception {
		HtmlPage page = open("<input type=\"text\" id=\"user\" name=\"user\" value=\"ann\"/>"
				+ "<input type=\"checkbox\" id=\"c\" name=\"c\" value=\"yes\" checked=\"true\"/>"
				+ "<input type=\"radio\" id=\"r1\" name=\"r\" value=\"1\" checked=\"true\"/>"
				+ "<input type=\"radio\" id=\"r2\" name=\"r\" value=\"2\"/>"
				+ "<switch id=\"sw\" name=\"sw\" value=\"on\"/><input type=\"reset\" id=\"reset\" value=\"Reset\"/>");
		String loaded = data(page);
		assertEquals("user=ann c=yes r=1", loaded);
		FormSubmitTest.type(page, "user", "bob");
		Taps.tap(page.findElementByName("c"));
		Taps.tap(page.findElementByName("r2"));
		Taps.tap(page.findElementByName("sw"));
		assertEquals("user=bob r=2 sw=on", data(page));
		Taps.tap(page.findElementByName("reset"));
		assertEquals(loaded, data(page));
		assertTrue(((CheckBoxView) page.findElementByName("c")).checked);
	}
}
