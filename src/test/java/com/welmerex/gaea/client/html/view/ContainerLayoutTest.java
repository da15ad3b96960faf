package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The page's containers lay out and scroll their children; ViewFactory builds each tag's view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContainerLayoutTest {

	static HtmlPage open(String body) throws Exception {
		PageHarness.startEngine();
		PageHarness.install("demo", "res:page/index.xhtml", "page/index.xhtml",
				"<html><head><title>Home</title></head><body>" + body + "</body></html>");
		PageHarness.launch("demo");
		return PageHarness.top();
	}

	/**
	 * Blocks stack down the page at the heights their style gives, a block inside a block starts
	 * at its top, inline controls share a line, and the block after them starts below that line.
	 */
	@Test
	public void blocksStackAndInlineControlsShareALine() throws Exception {
		HtmlPage page = open("<div id=\"a\" style=\"height:40px\">A</div>"
				+ "<div id=\"b\" style=\"height:60px\"><div id=\"b1\" style=\"height:20px\">B1</div>"
				+ "<div id=\"b2\" style=\"height:20px\">B2</div></div>"
				+ "<input type=\"checkbox\" id=\"c1\"/><input type=\"checkbox\" id=\"c2\"/>"
				+ "<div id=\"d\" style=\"height:30px\">D</div>");
		Point3 a = page.findElementByName("a").computeOffset();
		Point3 b = page.findElementByName("b").computeOffset();
		Point3 b1 = page.findElementByName("b1").computeOffset();
		Point3 b2 = page.findElementByName("b2").computeOffset();
		Point3 c1 = page.findElementByName("c1").computeOffset();
		Point3 c2 = page.findElementByName("c2").computeOffset();
		Point3 d = page.findElementByName("d").computeOffset();
		// the body starts under the title bar
		assertTrue(a.y > 0);
		assertEquals(a.y + 40, b.y);
		assertEquals(b.y, b1.y);
		assertEquals(b1.y + 20, b2.y);
		assertEquals(b.y + 60, c1.y);
		assertEquals(c1.y, c2.y);
		assertTrue(c2.x >= c1.x + 20);
		BlockView body = (BlockView) page.findElementByName("c1").getParentView();
		int line = body.getChildSize(body.getChildren().indexOf(page.findElementByName("c1"))).y;
		assertEquals(c1.y + line, d.y);
		// a block takes the whole width of the body
		assertEquals(body.getChildSize(0).x, body.getChildSize(body.getChildren().indexOf(page.findElementByName("d"))).x);
	}

	/**
	 * A block's padding keeps its child in from each edge by that side's own padding, and the
	 * block is as tall as the child and its top and bottom padding.
	 */
	@Test
	public void paddingKeepsTheChildInFromEachEdge() throws Exception {
		HtmlPage page = open("<div id=\"p\" style=\"padding-left:40px;padding-top:4px;padding-right:10px;padding-bottom:6px\">"
				+ "<div id=\"c\" style=\"height:20px;background-color:#ff0000\"></div></div>");
		BlockView p = (BlockView) page.findElementByName("p");
		Point3 at = p.computeOffset();
		BlockView body = (BlockView) p.getParentView();
		assertEquals(30, body.getChildSize(body.getChildren().indexOf(p)).y);
		Bitmap bitmap = PageHarness.draw();
		int left = bitmap.getWidth(), right = -1, top = bitmap.getHeight(), bottom = -1;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == Color.RED) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		assertEquals(320, bitmap.getWidth());
		assertEquals(at.x + 40, left);
		assertEquals(at.y + 4, top);
		assertEquals(270, right - left + 1);
		assertEquals(20, bottom - top + 1);
	}

	/**
	 * A body taller than the screen scrolls with the finger: dragging up moves the content up, and
	 * however far it is dragged it stops at its last line (and at its top the other way).
	 */
	@Test
	public void bodyScrollsWithTheFingerAndStopsAtItsEnds() throws Exception {
		HtmlPage page = open("<div id=\"top\" style=\"height:40px\">top</div><div id=\"tall\" style=\"height:1500px\">tall</div>"
				+ "<div id=\"end\" style=\"height:40px\">end</div>");
		BodyView2 body = (BodyView2) page.findElementByName("top").getParentView();
		int topY = page.findElementByName("top").computeOffset().y;
		assertEquals(0, body.scrollY);

		Taps.drag(160, 400, 200);
		assertTrue(body.scrollY < -150 && body.scrollY > -200);
		assertEquals(topY + body.scrollY, page.findElementByName("top").computeOffset().y);

		// far past the end: the last block's bottom meets the bottom of the body
		Taps.drag(160, 450, 60);
		Taps.drag(160, 450, 60);
		Taps.drag(160, 450, 60);
		Taps.drag(160, 450, 60);
		assertEquals(body.viewportSize.y - body.contentSize2.y, body.scrollY);
		ViewElement end = page.findElementByName("end");
		assertEquals(topY + body.viewportSize.y, end.computeOffset().y + 40);

		// and back past the top
		for (int i = 0; i < 5; i++) {
			Taps.drag(160, 60, 450);
		}
		assertEquals(0, body.scrollY);
	}

	/**
	 * Text is drawn in the colour, size and weight the block around it sets, and a line break
	 * starts a new line under the text before it.
	 */
	@Test
	public void textTakesItsBlocksStyleAndBreaksLines() throws Exception {
		HtmlPage page = open("<div id=\"d\" style=\"color:#ff0000;font-size:24px;font-weight:bold\">Big<br/>Big</div>"
				+ "<div id=\"p\">Big</div>");
		BlockView div = (BlockView) page.findElementByName("d");
		ViewElement first = div.getChild(0), second = div.getChild(2);
		ViewElement plain = ((BlockView) page.findElementByName("p")).getChild(0);
		assertTrue(first.resolveIntValue(0, null) > plain.resolveIntValue(0, null));
		assertTrue(first.resolveIntValue(1, null) > plain.resolveIntValue(1, null));
		assertEquals(first.computeOffset().x, second.computeOffset().x);
		assertTrue(second.computeOffset().y >= first.computeOffset().y + first.resolveIntValue(1, null));
		Bitmap bitmap = PageHarness.draw();
		assertTrue(PageHarness.pixels(bitmap, div, c -> Color.red(c) > 0xc0 && Color.green(c) < 0x40) > 100);
	}

	/** The page's title, from its title tag, is drawn in the title bar above the body. */
	@Test
	public void titleBarShowsThePageTitle() throws Exception {
		HtmlPage page = open("<div id=\"a\">a</div>");
		assertEquals("Home", page.title);
		EmbedView bar = (EmbedView) ((BlockView) page.rootView).getChild(0);
		assertTrue(bar.isHeader());
		Bitmap bitmap = PageHarness.draw();
		// the title's dark letters, in a font of the page's size (not a line's width)
		assertTrue(PageHarness.pixels(bitmap, bar, c -> Color.red(c) < 0x90) > 40);
	}

	/** Each tag an author writes gets its view; tags that hold no children open in a page too. */
	@Test
	public void viewFactoryBuildsTheViewOfEachTag() throws Exception {
		HtmlPage page = open("<div id=\"div\">d</div><form id=\"form\"><input type=\"text\" id=\"text\"/>"
				+ "<input type=\"password\" id=\"pw\"/><input id=\"plain\"/><input type=\"button\" id=\"button\"/>"
				+ "<input type=\"submit\" id=\"submit\"/><input type=\"reset\" id=\"reset\"/>"
				+ "<input type=\"checkbox\" id=\"checkbox\"/><input type=\"radio\" id=\"radio\"/>"
				+ "<input type=\"hidden\" id=\"hidden\"/><input type=\"file\" id=\"file\"/>"
				+ "<input type=\"camera\" id=\"camera\"/><input type=\"record\" id=\"record\"/>"
				+ "<input type=\"autocompletetext\" id=\"auto\"/><input type=\"Unknown\" id=\"unknown\"/>"
				+ "<date type=\"date\" id=\"date\"/><date type=\"time\" id=\"time\"/><date type=\"range\" id=\"range\"/>"
				+ "<select id=\"select\"><option>a</option></select><textarea id=\"area\">t</textarea>"
				+ "<switch id=\"switch\"/><button id=\"button2\"/></form>"
				+ "<br id=\"br\"/><menu id=\"menu\"/><canvas id=\"canvas\"/><marquee id=\"marquee\"/>"
				+ "<scroll id=\"scroll\"><div id=\"inner\">i</div></scroll><fieldset id=\"fieldset\"/>"
				+ "<table id=\"table\"><tr><td>c</td></tr></table><img id=\"img\" src=\"res:a.png\"/>"
				+ "<a id=\"a\" href=\"res:page/index.xhtml\">link</a><handsign id=\"handsign\"/>"
				+ "<progressbar id=\"progress\"/><tooltipview id=\"tooltip\"/><pagerequest id=\"pagebar\"/>"
				+ "<imagepreview id=\"preview\"/><snapshotview id=\"snapshot\"/><attachmentlistview id=\"files\"/>"
				+ "<div id=\"last\">end</div>");
		Object[] expected = { "div", DivView.class, "form", DefaultImageHolder.class, "text", TextInputView2.class,
				"pw", TextInputView2.class, "plain", TextInputView2.class, "button", ButtonView.class,
				"submit", ButtonView.class, "reset", ButtonView.class, "checkbox", CheckBoxView.class,
				"radio", RadioView.class, "hidden", HiddenInputView.class, "file", FileInputElement.class,
				"camera", CameraInputView.class, "record", RecordView.class, "auto", AutoCompleteTextView.class,
				"date", DateInputView.class, "time", TimeInputView.class, "range", RangeInputView.class,
				"select", SelectPopup.class, "area", TextAreaView.class, "switch", SwitchView.class,
				"button2", ButtonView.class, "br", BreakView.class, "menu", SelectView.class,
				"canvas", CanvasView.class, "marquee", MarqueeTextView.class, "scroll", FrameView.class,
				"inner", DivView.class, "fieldset", FieldsetView.class, "table", HtmlTableView.class,
				"img", ImgElement.class, "a", LinkElement.class, "handsign", HandSignView.class,
				"progress", ProgressBarView.class, "tooltip", TooltipView.class, "pagebar", PageRequest.class,
				"preview", ImagePreview.class, "snapshot", SnapshotView.class, "files", AttachmentListView.class,
				"last", DivView.class };
		for (int i = 0; i < expected.length; i += 2) {
			ViewElement v = page.findElementByName((String) expected[i]);
			assertSame((String) expected[i], expected[i + 1], v == null ? null : v.getClass());
		}
		// an input type the factory does not know gets no view
		assertNull(page.findElementByName("unknown"));
		// the body root and the form's parent
		assertSame(BodyView2.class, page.findElementByName("div").getParentView().getClass());
		assertSame(page.findElementByName("form"), page.findElementByName("text").getParentView());
	}
}
