/*
 * Maps a parsed element's numeric tag id to a newly built view object, passing the element to the
 * view's constructor. Most ids map straight to one class, and several ids share a class. Ids 93,
 * 51, 52, 60 and 117 choose the class from attribute 204 or 253, and ids 131 and 132 depend on
 * GmapApiMan flags. Cases 93, 52 and 117 fall through into the next case when their attribute
 * matches nothing, so the final choice can come from another tag's rule. Null is returned for ids
 * without a case, for input types that match nothing, and for map views whose flag is off.
 */
package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.AlignedBlockView;
import com.welmerex.gaea.client.html.view.AnchorView;
import com.welmerex.gaea.client.html.view.AppListItemView;
import com.welmerex.gaea.client.html.view.AttachPagerContainer;
import com.welmerex.gaea.client.html.view.AttachPagerView;
import com.welmerex.gaea.client.html.view.AttachmentListView;
import com.welmerex.gaea.client.html.view.AudioView;
import com.welmerex.gaea.client.html.view.AutoCompleteTextView;
import com.welmerex.gaea.client.html.view.BarChartView;
import com.welmerex.gaea.client.html.view.BaseView;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.BlockLayout;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BlockView2;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.BodyView2;
import com.welmerex.gaea.client.html.view.BreakView;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.CalendarView;
import com.welmerex.gaea.client.html.view.CameraInputView;
import com.welmerex.gaea.client.html.view.CameraMenuView;
import com.welmerex.gaea.client.html.view.CameraUploadView;
import com.welmerex.gaea.client.html.view.CanvasView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.CheckInputView;
import com.welmerex.gaea.client.html.view.CheckTreeView;
import com.welmerex.gaea.client.html.view.ColumnChartView;
import com.welmerex.gaea.client.html.view.CurveChartView;
import com.welmerex.gaea.client.html.view.DateInputView;
import com.welmerex.gaea.client.html.view.DecodeInputView;
import com.welmerex.gaea.client.html.view.DefaultImageHolder;
import com.welmerex.gaea.client.html.view.DialogView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.DragRefreshView;
import com.welmerex.gaea.client.html.view.DrawerView;
import com.welmerex.gaea.client.html.view.EDivView;
import com.welmerex.gaea.client.html.view.EmbedView;
import com.welmerex.gaea.client.html.view.EmphasisView;
import com.welmerex.gaea.client.html.view.FieldsetView;
import com.welmerex.gaea.client.html.view.FileInputElement;
import com.welmerex.gaea.client.html.view.FrameSetView;
import com.welmerex.gaea.client.html.view.FrameView;
import com.welmerex.gaea.client.html.view.GaodeMapElement;
import com.welmerex.gaea.client.html.view.GifImageElement;
import com.welmerex.gaea.client.html.view.GridView2;
import com.welmerex.gaea.client.html.view.GridView3;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HandSignView2;
import com.welmerex.gaea.client.html.view.HeadingView;
import com.welmerex.gaea.client.html.view.HiddenInputView;
import com.welmerex.gaea.client.html.view.HtmlTableView;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.ImagePreview;
import com.welmerex.gaea.client.html.view.ImgElement;
import com.welmerex.gaea.client.html.view.LinkElement;
import com.welmerex.gaea.client.html.view.LinkView;
import com.welmerex.gaea.client.html.view.ListFlowLayout;
import com.welmerex.gaea.client.html.view.ListItemsView;
import com.welmerex.gaea.client.html.view.MarqueeTextView;
import com.welmerex.gaea.client.html.view.MenuView;
import com.welmerex.gaea.client.html.view.MenuView2;
import com.welmerex.gaea.client.html.view.MenuView3;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PageRequest;
import com.welmerex.gaea.client.html.view.ParagraphBreakView;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.PopupListLayout;
import com.welmerex.gaea.client.html.view.ProgressBarView;
import com.welmerex.gaea.client.html.view.PushSettingsView;
import com.welmerex.gaea.client.html.view.RadioView;
import com.welmerex.gaea.client.html.view.RangeInputView;
import com.welmerex.gaea.client.html.view.RecordView;
import com.welmerex.gaea.client.html.view.RichTextView;
import com.welmerex.gaea.client.html.view.ScriptView;
import com.welmerex.gaea.client.html.view.ScriptView2;
import com.welmerex.gaea.client.html.view.SelectPopup;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.ShareableInputView;
import com.welmerex.gaea.client.html.view.SlidePageView;
import com.welmerex.gaea.client.html.view.SnapshotView;
import com.welmerex.gaea.client.html.view.SpinnerView;
import com.welmerex.gaea.client.html.view.SwitchView;
import com.welmerex.gaea.client.html.view.TabBarView;
import com.welmerex.gaea.client.html.view.TabView;
import com.welmerex.gaea.client.html.view.TextAreaView;
import com.welmerex.gaea.client.html.view.TextInputView;
import com.welmerex.gaea.client.html.view.TextInputView2;
import com.welmerex.gaea.client.html.view.TimeInputView;
import com.welmerex.gaea.client.html.view.TimelineView;
import com.welmerex.gaea.client.html.view.TitleBarView;
import com.welmerex.gaea.client.html.view.TitledView;
import com.welmerex.gaea.client.html.view.TooltipView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.ViewStubComponent;

/**
 * Holds no state; all work is in the static createView.
 */
public class ViewFactory
{
	/**
	 * Builds a fresh view on each call. Here e is read only for its tag id and attributes, except
	 * that tag 51 or 93 elements without attribute 204 get "text" stored there.
	 */
	public static ViewElement createView(HtmlElement e)
	{
		ViewElement ve = null;
		
		// Each element gets at most one view class, which depends only on the id and, for a few
		// ids, on an attribute or a map flag.
		switch (e.getTagId())
		{
			// Ids 1, 2, 14, 15, 24 and 29 all build BlockView.
			case 1:
				ve = new BlockView(e);
				break;
			
			case 2:
				ve = new BlockView(e);
				break;
			
			// Id 3 builds BodyView2, while id 123 builds BodyView.
			case 3:
				ve = new BodyView2(e);
				break;
			
			case 4:
				ve = new DivView(e);
				break;
			
			case 5:
				ve = new BreakView(e);
				break;
			
			case 6:
				ve = new FrameView(e);
				break;
			
			// Ids 7, 22 and 23 all build BaseView.
			case 7:
				ve = new BaseView(e);
				break;
			
			case 8:
				ve = new DrawerView(e);
				break;
			
			case 9:
				ve = new FrameSetView(e);
				break;
			
			case 10:
				ve = new FieldsetView(e);
				break;
			
			// Ids 11 and 13 both build BlockLayout.
			case 11:
				ve = new BlockLayout(e);
				break;
			
			case 12:
				ve = new HtmlTableView(e);
				break;
			
			case 13:
				ve = new BlockLayout(e);
				break;
			
			case 14:
				ve = new BlockView(e);
				break;
			
			case 15:
				ve = new BlockView(e);
				break;
			
			// Id 130 builds the same AlignedBlockView.
			case 16:
				ve = new AlignedBlockView(e);
				break;
			
			// Id 133 builds ScriptView2 instead.
			case 18:
				ve = new ScriptView(e);
				break;
			
			// Menus: 20 builds MenuView3, 61 builds MenuView and 62 builds MenuView2.
			case 20:
				ve = new MenuView3(e);
				break;
			
			// Id 21 shares DivView with id 4.
			case 21:
				ve = new DivView(e);
				break;
			
			case 22:
				ve = new BaseView(e);
				break;
			
			case 23:
				ve = new BaseView(e);
				break;
			
			case 24:
				ve = new BlockView(e);
				break;
			
			case 25:
				ve = new GridView3(e);
				break;
			
			case 26:
				ve = new SelectView(e);
				break;
			
			case 27:
				ve = new SlidePageView(e);
				break;
			
			case 28:
				ve = new CanvasView(e);
				break;
			
			case 29:
				ve = new BlockView(e);
				break;
			
			case 30:
				ve = new MarqueeTextView(e);
				break;
			
			case 31:
				ve = new DialogView(e);
				break;
			
			case 32:
				ve = new BlockView2(e);
				break;
			
			case 33:
				ve = new EDivView(e);
				break;
			
			case 35:
				ve = new EmbedView(e);
				break;
			
			case 36:
				ve = new TooltipView(e);
				break;
			
			// Ids 37 and 45 both build HeadingView.
			case 37:
				ve = new HeadingView(e);
				break;
			
			case 44:
				ve = new LinkElement(e);
				break;
			
			case 45:
				ve = new HeadingView(e);
				break;
			
			case 93:
			{
				// Attribute 204 is cast to String, so a value of another type throws
				// ClassCastException here.
				String subtype = (String) e.attributes.get(204);
				if (subtype != null)
				{
					// The comparison ignores case, so "ColumnChart" matches; any other non-null
					// subtype, such as "pie", gets BarChartView.
					if (subtype.equalsIgnoreCase("columnchart"))
					{
						ve = new ColumnChartView(e);
					}
					else if (subtype.equalsIgnoreCase("curvechart"))
					{
						ve = new CurveChartView(e);
					}
					else
					{
						ve = new BarChartView(e);
					}
					// This break is reached only when there is a subtype; with attribute 204
					// absent, control falls into case 51, which stores "text" and builds
					// TextInputView2.
					break;
				}
			}
			// without a subtype the element is built like an input
			case 51:
			{
				String type;
				type = (String) e.attributes.get(204);
				// An absent type defaults to "text", and writing it back into the attributes means
				// later reads of attribute 204 see the same type.
				if (type == null)
				{
					type = "text";
					e.attributes.put(204, type);
				}
				// The type is lowercased and trimmed first, so " Submit " matches "submit" and
				// builds ButtonView; cases 52 and 117 lowercase without trimming.
				type = type.toLowerCase().trim();
				// Text and password share TextInputView2; password gets no separate class here.
				if (type.equals("text") || type.equals("password"))
				{
					ve = new TextInputView2(e);
				}
				else if (type.equals("button")
					|| type.equals("reset")
					|| type.equals("submit"))
				{
					ve = new ButtonView(e);
				}
				else if (type.equals("checkbox"))
				{
					ve = new CheckBoxView(e);
				}
				else if (type.equals("radio"))
				{
					ve = new RadioView(e);
				}
				else if (type.equals("hidden"))
				{
					ve = new HiddenInputView(e);
				}
				else if (type.equals("file"))
				{
					ve = new FileInputElement(e);
				}
				else if (type.equals("camera"))
				{
					ve = new CameraInputView(e);
				}
				else if (type.equals("autocompletetext"))
				{
					ve = new AutoCompleteTextView(e);
				}
				else if (type.equals("decode"))
				{
					ve = new DecodeInputView(e);
				}
				else if (type.equals("hwscandecode"))
				{
					ve = new RichTextView(e);
				}
				else if(type.equals("record"))
				{
					ve = new RecordView(e);
				}
				// A type that matches none of these, such as "email" or "number", leaves ve null.
				break;
			}
			
			case 52:
			{
				String type;
				type = (String) e.attributes.get(204);
				// A missing type becomes the empty string, which matches neither check and falls
				// through.
				if (type == null)
				{
					type = "";
				}
				else
				{
					type = type.toLowerCase();
				}
				// Example: "DATE" lowercases to "date" and builds DateInputView, but " date" with
				// a leading space does not match and ends in RangeInputView.
				if (type.equals("date"))
				{
					ve = new DateInputView(e);
					// Each matched branch breaks; only unmatched types go on to the next case.
					break;
				}
				else if (type.equals("time"))
				{
					ve = new TimeInputView(e);
					break;
				}
			}
			// any other type is handled like tag 73
			case 73:
				// Reached for id 73 and for every id 52 element whose type is neither date nor
				// time.
				ve = new RangeInputView(e);
				break;
			
			case 53:
				ve = new SelectPopup(e);
				break;
			
			case 54:
				ve = new ListItemsView(e);
				break;
			
			case 55:
				ve = new ListFlowLayout(e);
				break;
			
			case 56:
				ve = new GridView2(e);
				break;
			
			case 57:
				ve = new TextAreaView(e);
				break;
			
			case 60:
			{
				// Attribute 253 is read as the source string and lowercased, so "LOGO.GIF" ends
				// with ".gif".
				String src = (String) e.attributes.get(253);
				if (src == null)
				{
					src = "";
				}
				else
				{
					src = src.toLowerCase();
				}
				// A source ending in ".gif" or starting with "data:image/gif" gets
				// GifImageElement; "a.png", "a.gif?x=1" or a missing source gets ImgElement.
				if (!src.endsWith(".gif") && !src.startsWith("data:image/gif"))
				{
					ve = new ImgElement(e);
				}
				else
				{
					ve = new GifImageElement(e);
				}
				break;
			}
			
			case 61:
				ve = new MenuView(e);
				break;
			
			case 62:
				ve = new MenuView2(e);
				break;
			
			case 63:
				ve = new ParagraphBreakView(e);
				break;
			
			case 64:
				ve = new PopupListLayout(e);
				break;
			
			case 67:
				ve = new TimelineView(e);
				break;
			
			case 68:
				ve = new PushSettingsView(e);
				break;
			
			case 69:
				ve = new ProgressBarView(e);
				break;
			
			case 71:
			 	ve = new PageRequest(e);
			 	break;
			
			case 74:
				ve = new ImagePreview(e);
				break;
			
			case 76:
				ve = new EmphasisView(e);
				break;
			
			case 77:
				ve = new ShareableInputView(e);
				break;
			
			case 78:
				ve = new SpinnerView(e);
				break;
			
			case 79:
				ve = new SwitchView(e);
				break;
			
			// Id 80 shares ButtonView with the input types button, reset and submit.
			case 80:
				ve = new ButtonView(e);
				break;
			
			case 81:
				ve = new SnapshotView(e);
				break;
			
			case 84:
				ve = new TabBarView(e);
				break;
			
			case 94:
				ve = new TabView(e);
				break;
			
			case 95:
				ve = new ViewStubComponent(e);
				break;
			
			case 98:
				ve = new HandSignView(e);
				break;
			
			case 99:
				ve = new HandSignView2(e);
				break;
			
			case 103:
				ve = new HtmlView(e);
				break;
			
			case 104:
				ve = new CheckTreeView(e);
				break;
			
			case 108:
				ve = new AppListItemView(e);
				break;
			
			case 112:
				// The full name is needed because the view.list package is not imported; id 146
				// does the same for view.indexbar.
				ve = new com.welmerex.gaea.client.html.view.list.ListView2(e);
				break;
			
			case 113:
				ve = new AttachmentListView(e);
				break;
			
			case 117:
			{
			    // Attribute 204 is lowercased without trimming: "oneline" builds CameraMenuView
			    // and "twoline" builds AttachPagerContainer. Anything else, including a missing
			    // value, falls through to AttachPagerView.
			    String class_ = (String) e.attributes.get(204);
			    if (class_ == null)
			    {
			    	class_ = "";
			    }
			    else
			    {
			    	class_ = class_.toLowerCase();
			    }
				if (class_.equals("oneline"))
				{
					ve = new CameraMenuView(e);
					break;
				}
				else if (class_.equals("twoline"))
				{
					ve = new AttachPagerContainer(e);
					break;
				}
			}
			// any other type is handled like tag 114
			case 114:
				// Reached for id 114 and for id 117 elements whose attribute 204 is neither
				// oneline nor twoline.
				ve = new AttachPagerView(e);
				break;
			
			case 115:
				ve = new CameraUploadView(e);
				break;
			
			case 118:
				ve = new PhotoUploadView(e);
				break;
			
			case 119:
				ve = new AudioView(e);
				break;
			
			case 120:
				ve = new DragRefreshView(e);
				break;
			
			case 123:
				ve = new BodyView(e);
				break;
			
			case 124:
				ve = new TitleBarView(e);
				break;
			
			case 125:
				ve = new NativeComponentView(e);
				break;
			
			case 127:
				ve = new CheckInputView(e);
				break;
			
			case 129:
				ve = new CalendarView(e);
				break;
			
			case 130:
				ve = new AlignedBlockView(e);
				break;
			
			case 131:
				// The Baidu view is built only once the map engine has started; before that the
				// element has no view.
				if (!GmapApiMan.initPending)
				{
					ve = new BaiduMapView(e);
				}
				else
				{
					// With initPending set, the result is null, the same as for an unknown id.
					ve = null;
				}
				break;
			
			case 132:
				// The flag is read at call time, so elements built before and after it changes can
				// get different results; when it is false, id 132 yields null.
				if (GmapApiMan.amapEnabled)
				{
				 	ve = new GaodeMapElement(e);
				}
				else
				{
					ve = null;
				}
			 	break;
			
			case 133:
				ve = new ScriptView2(e);
				break;
			
			case 134:
				ve = new AnchorView(e);
				break;
			
			case 138:
				ve = new LinkView(e);
				break;
			
			case 140:
				ve = new DefaultImageHolder(e);
				break;
			
			case 143:
				ve = new TitledView(e);
				break;
			
			// Id 144 builds TextInputView, whereas the input types text and password use
			// TextInputView2.
			case 144:
				ve = new TextInputView(e);
				break;
			
			case 146:
				ve = new com.welmerex.gaea.client.html.view.indexbar.IndexBarComponent(e);
				break;
			
			// Ids with no case, for example 17, 19, 34 or 46, come back as null.
			default:
				ve = null;
				break;
		}
		
		// Callers receive either one new view or null; this method caches and reuses no view.
		return ve;
	}
}
