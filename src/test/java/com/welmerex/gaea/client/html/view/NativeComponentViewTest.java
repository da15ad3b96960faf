package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A native plugin component (nativecomponent): the plugin of its type builds the view shown in the element's box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeComponentViewTest {

	@Test
	public void pluginViewIsBuiltFromTheMarkupAndShownInTheBox() throws Exception {
		PageHarness.startEngine();
		PageHarness.install("nat", "res:page/index.xhtml", "page/index.xhtml",
				"<html><body><div id=\"top\">top</div><nativecomponent id=\"n\" type=\"demo\" label=\"Hello\" style=\"height:80px\">"
						+ "<item name=\"one\"/><item name=\"two\"/></nativecomponent></body></html>");
		PageHarness.launch("nat");
		HtmlPage page = PageHarness.top();
		NativeComponentView view = (NativeComponentView) page.findElementByName("n");
		assertNotNull(view.nativeView);
		assertEquals("Hello [itemone, itemtwo] nat", ((TextView) view.nativeView).getText().toString());
		PageHarness.draw();
		ShadowLooper.idleMainLooper();
		PageHarness.draw();
		ShadowLooper.idleMainLooper();

		Point3 at = view.computeOffset();
		assertNotNull(view.nativeView.getParent());
		assertEquals(View.VISIBLE, view.nativeView.getVisibility());
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.nativeView.getLayoutParams();
		assertEquals(at.y, lp.y);
	}
}
