package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckTreeViewTest {

	static final String TREE = "<tree id=\"t\" name=\"t\" check=\"true\" caption=\"Root\" value=\"r\">"
			+ "<node caption=\"Alpha\" value=\"a\"><node caption=\"A one\" value=\"a1\"/><node caption=\"A two\" value=\"a2\"/></node>"
			+ "<node caption=\"Beta\" value=\"b\"/></tree>"
			+ "<div id=\"ask\" href=\"javascript:var s = document.getElementById('t').getSelectedItem(); hit(s.length + ':' + s[0].value + ',' + s[1].value)\" style=\"height:40px\">ask</div>";

	static void tapIn(Rect2 r) {
		Fingers.tap(r.x + r.width / 2, r.y + r.height / 2);
		PageHarness.draw();
	}

	/** Taps open the tree; checking a node checks its children and its parent once all its children are checked. */
	@Test
	public void tapsExpandAndCheckNodes() throws Exception {
		HtmlPage page = ViewPages.open(TREE);
		CheckTreeView tree = (CheckTreeView) page.findElementByName("t");
		TreeItem root = tree.rootNode;
		TreeItem alpha = root.getChild(0), beta = root.getChild(1);
		assertFalse(root.isExpanded());
		int closedHeight = tree.resolveIntValue(1, null);

		tapIn(root.toggleRect);
		assertTrue(root.isExpanded());
		assertTrue(tree.resolveIntValue(1, null) > closedHeight);
		// the captions are written, in the default colour without a theme
		assertTrue(PageHarness.pixels(PageHarness.draw(), alpha.contentRect, c -> Color.alpha(c) > 0x80) > 20);
		assertTrue(beta.rowRect.y > alpha.rowRect.y);
		tapIn(alpha.toggleRect);
		assertTrue(alpha.isExpanded());

		tapIn(alpha.checkboxRect);
		assertTrue(alpha.isChecked());
		assertTrue(alpha.getChild(0).isChecked());
		assertTrue(alpha.getChild(1).isChecked());
		assertFalse(root.isChecked());
		tapIn(beta.checkboxRect);
		assertTrue(root.isChecked());

		tapIn(alpha.getChild(1).checkboxRect);
		assertFalse(alpha.getChild(1).isChecked());
		assertFalse(alpha.isChecked());
		assertFalse(root.isChecked());

		// the script reads the checked nodes
		Fingers.tap(page.findElementByName("ask").computeOffset().x + 5, page.findElementByName("ask").computeOffset().y + 5);
		PageHarness.draw();
		assertEquals("2:a1,b", ViewPages.out(page));

		// collapsing hides the rows again
		tapIn(root.toggleRect);
		assertFalse(root.isExpanded());
		assertEquals(closedHeight, tree.resolveIntValue(1, null));
	}

	/** The script's expandAll opens every node; collapse closes the root alone and expand opens it again. */
	@Test
	public void scriptOpensAndClosesTheTree() throws Exception {
		HtmlPage page = ViewPages.open("<div id=\"all\" href=\"javascript:document.getElementById('t').expandAll()\" style=\"height:40px\">all</div>"
				+ "<div id=\"close\" href=\"javascript:document.getElementById('t').collapse()\" style=\"height:40px\">close</div>"
				+ "<div id=\"open\" href=\"javascript:document.getElementById('t').expand()\" style=\"height:40px\">open</div>" + TREE);
		TreeItem root = ((CheckTreeView) page.findElementByName("t")).rootNode;
		ViewPages.tap(page.findElementByName("all"));
		assertTrue(root.isExpanded());
		assertTrue(root.getChild(0).isExpanded());
		ViewPages.tap(page.findElementByName("close"));
		assertFalse(root.isExpanded());
		assertTrue(root.getChild(0).isExpanded());
		ViewPages.tap(page.findElementByName("open"));
		assertTrue(root.isExpanded());
	}

	/**
	 * With independent checks a node is checked alone; the form sends the values of the checked
	 * nodes, and an open node (checked="true") starts open.
	 */
	@Test
	public void independentNodesAndTheFormValue() throws Exception {
		HtmlPage page = ViewPages.open("<form id=\"f\"><tree id=\"t\" name=\"t\" check=\"true\" independent=\"true\""
				+ " checked=\"true\" caption=\"Root\" value=\"r\"><node caption=\"Alpha\" value=\"a\"/>"
				+ "<node caption=\"Beta\" value=\"b\"/><node caption=\"Gamma\" value=\"c\"/></tree></form>");
		CheckTreeView tree = (CheckTreeView) page.findElementByName("t");
		TreeItem root = tree.rootNode;
		assertTrue(root.isExpanded());
		tapIn(root.getChild(0).checkboxRect);
		tapIn(root.getChild(2).checkboxRect);
		assertTrue(root.getChild(0).isChecked());
		assertFalse(root.getChild(1).isChecked());
		assertFalse(root.isChecked());
		assertEquals("a;c", page.getFormData(null).get("t"));
	}

	/** The app's theme styles a tree through the rule the tree looks up, tag 71 (pagerequest). */
	@Test
	public void themeRuleColoursTheCaptions() throws Exception {
		HtmlPage page = ViewPages.open(TREE, "res/theme.css", "pagerequest { color:#ff0000 }");
		TreeItem root = ((CheckTreeView) page.findElementByName("t")).rootNode;
		assertTrue(PageHarness.pixels(PageHarness.draw(), root.contentRect, c -> Color.red(c) > 0xc0 && Color.green(c) < 0x40) > 20);
	}
}
