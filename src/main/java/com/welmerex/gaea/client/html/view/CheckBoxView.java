/*
 * Renders a checkbox as a bordered square icon with an optional wrapped label, and turns touches
 * into toggles, list-item flips or link openings. The constructor reads theme and view-node styles
 * through initImages, then element attributes through loadAttributes8. onLayout measures the icon
 * square and the label into leftOffset and fixedHeight. onDraw loads the state images on its first
 * call, places both boxes with layoutText, draws the frame, then the icon chosen by checked and by
 * disabled or hidden. Touches pass through onCanvas (sets focusFlag), onCanvasUpdate (records
 * clickState) and onClickReleased (acts on it and resets it). updateState mirrors checked into
 * attribute key 221, and acceptHeaders reads that key, not the field.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.EventQueue;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.view.list.ListItemInfo;
import com.welmerex.gaea.client.html.view.list.ListItemList;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

public class CheckBoxView extends ViewElement {
	
	private String type;
	private String group;
	private boolean defaultChecked;
	private String text;
	private int labelColor;
	/**
	 * Four icon slots, one per combination of checked and disabled-or-hidden; onDraw draws exactly
	 * one of them, and a slot whose drawable is null is skipped.
	 */
	private IconState normalImage;
	private IconState disabledImage;
	private IconState selectedImage;
	private IconState selectedDisabledImage;
	/**
	 * Used only while dirty: items are looked up by a string key, and their enabled flag stands in
	 * for this view's checked state.
	 */
	public ListItemList listData;
	
	private TextSize font;
	private int boxBorderColor;
	private String normalImageName;
	private String disabledImageName;
	private String selectedImageName;
	private String selectedDisabledImageName;
	private int labelFontSize;
	private int boxBackgroundColor;
	private int disabledBorderColor;

	/**
	 * Written by onCanvasUpdate and consumed by onClickReleased, which resets it to NOCLICK so
	 * each press acts at most once.
	 */
	ClickMode clickState = ClickMode.NOCLICK;
	/**
	 * The sizes of textBox and imageBox come from onLayout; their x and y are assigned later by
	 * layoutText on each draw.
	 */
	private Rect2 textBox;
	private Rect2 imageBox;
	public boolean checked;
	public String url;
	public String target;
	
	/**
	 * Filled by measureText in onLayout and handed back to drawText in onDraw, so the label is
	 * drawn with the line breaks found during measuring.
	 */
	private EventQueue paintInfo;
	private int gap; // 图片与文本的间隔
	
	public CheckBoxView(HtmlElement node) {
		super(node);
		this.flags |= 1;
		menuOffset = new Rect2();
		textBox = new Rect2();
		imageBox = new Rect2();
		checked = false;
		url = "";
		target = "_blank";
		pointPosition = new Point3(-1,-1);
		paintInfo = new EventQueue();
		gap = AppUtils.dp(8);
		
		// loadAttributes8 runs after the defaults above, so the attribute values replace the
		// initial checked, url and target.
		this.initImages();
		this.loadAttributes8();
	}
	
	/**
	 * Reached through performClick. It reads the url and target fields captured at load time, not
	 * the live attributes that openLink reads. It also clears dom.lastLink before opening the
	 * link.
	 */
	private void toggle() {
		if (this.disabled || hidden) {
			return;
		}
		checked = !checked;
		this.updateState();
		
		// The link opens only after the new state has been written to key 221, so a page reading
		// attributes sees the toggled value.
		if (url != null && !("").equals(this.url)) {
			HtmlPage dom = this.getDocument();
			String sUrl = this.buildLinkUrl(this.url, "");
			short p = AppUtils.parseTarget(target);
			HtmlAction action = this.buildUrlItem(sUrl,  "", "", p);
			if (action != null) {
				dom.lastLink = null;
				dom.openLink(action, null, false,(Activity) dom.hostContext);
			}
		}
	}

	/**
	 * Sets theme colors first, so they remain as fallbacks. The four IconStates and labelFontSize
	 * are created only when a matching view node exists. Otherwise the icons stay null until
	 * refreshImages creates them on the first draw.
	 */
	private void initImages() {
	    this.boxBorderColor = ThemeManager.colorOrange;
	    this.boxBackgroundColor = ThemeManager.colorPaleGray;
	    this.labelColor = ThemeManager.colorDarkGray;
	    this.disabledBorderColor = ThemeManager.colorGray; 
	    HtmlPage page = this.getDocument();
	    int viewId = ViewManager.getInstance().getViewId(this);
        String styleName = this.getAttrs().getString(203, "");
        ViewNode viewNode = ViewManager.getInstance().findNode(viewId, page.appId, styleName);
        if (viewNode != null) {
            marginTop = viewNode.attributes.getMarginTop(AppUtils.dp(4));
            this.boxBorderColor = viewNode.attributes.getBorderColor(this.boxBorderColor, true);
			this.boxBackgroundColor = viewNode.attributes.getBackgroundColor(this.boxBackgroundColor, false);
			this.labelFontSize = viewNode.attributes.getFontSize(AppUtils.scaledFontSize(1.0, this.isFormMode()), this.isFormMode());
            this.labelColor = viewNode.attributes.getTextColor(this.labelColor, false);
            // defaultFontSize receives the border width here; onDraw uses it as the frame padding
            // and as the icon inset.
            defaultFontSize = viewNode.attributes.getBorderWidth(defaultFontSize);
            this.setImageNames(viewNode.attributes.getImageNames());
            this.normalImage = new IconState();
            AppUtils.loadIcon(this.normalImageName, this.normalImage, this, SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL);
            this.disabledImage = new IconState();
            AppUtils.loadIcon(this.disabledImageName, this.disabledImage, this, SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS);
            this.selectedImage = new IconState();
            AppUtils.loadIcon(this.selectedImageName, this.selectedImage, this, SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED);
            this.selectedDisabledImage = new IconState();
            AppUtils.loadIcon(this.selectedDisabledImageName, this.selectedDisabledImage, this, SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS);
        }
	}
		
	/**
	 * 重新读取样式并加载各状态的图片
	 */
	private void refreshImages(){
		// Each style getter receives the current value as its default, so a value from initImages
		// survives when the stylesheet lacks the property.
		marginTop = styleSheet.getMarginTop(marginTop);
		this.boxBorderColor = styleSheet.getBorderColor(this.boxBorderColor, true);
		this.boxBackgroundColor = styleSheet.getBackgroundColor(this.boxBackgroundColor, false);
		this.labelColor = styleSheet.getTextColor(this.labelColor, false);
		defaultFontSize = styleSheet.getBorderWidth(defaultFontSize);
		
		SystemImageCache systemImageCache = GaeaMain.screenHolder;
		
		// setImageNames ignores a null or empty list, so image names set earlier are kept.
		this.setImageNames(styleSheet.getImageNames());
		// The null checks are needed because initImages allocates these objects only when a view
		// node was found.
		if(this.normalImage == null)
			this.normalImage = new IconState(); 
		AppUtils.loadIcon(this.normalImageName, this.normalImage, this, SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL);
		
		// The system image stands in when no image is named; otherwise path is loaded through the
		// cache unless the spec is none.
		if(this.normalImage.isSystem){
			this.normalImage.drawable = systemImageCache.getSystemImage(this.normalImage.systemPath, HtmlPage.getGlobalCounter());
		}else if(!this.normalImage.isNone){
			this.normalImage.drawable = systemImageCache.getCustomImage2(this.normalImage.path, HtmlPage.getGlobalCounter());
		}
		
		if(this.disabledImage == null)
			this.disabledImage = new IconState();
		AppUtils.loadIcon(this.disabledImageName, this.disabledImage, this, SystemImage.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS);
		
		if(this.disabledImage.isSystem){
			this.disabledImage.drawable = systemImageCache.getSystemImage(this.disabledImage.systemPath, HtmlPage.getGlobalCounter());
		}else if(!this.disabledImage.isNone){
			this.disabledImage.drawable = systemImageCache.getCustomImage2(this.disabledImage.path, HtmlPage.getGlobalCounter());
		}
		
		// Follows the same load-then-resolve steps as normalImage, for the icon drawn when checked
		// and enabled.
		if(this.selectedImage == null)
			this.selectedImage = new IconState();
		AppUtils.loadIcon(this.selectedImageName, this.selectedImage, this, SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED);
		if(this.selectedImage.isSystem){
			this.selectedImage.drawable = systemImageCache.getSystemImage(this.selectedImage.systemPath, HtmlPage.getGlobalCounter());
		}else if(!this.selectedImage.isNone){
			this.selectedImage.drawable = systemImageCache.getCustomImage2(this.selectedImage.path, HtmlPage.getGlobalCounter());
		}
		if(this.selectedDisabledImage == null)
			this.selectedDisabledImage = new IconState();
		AppUtils.loadIcon(this.selectedDisabledImageName, this.selectedDisabledImage, this, SystemImage.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS);
		if(this.selectedDisabledImage.isSystem){
			this.selectedDisabledImage.drawable = systemImageCache.getSystemImage(this.selectedDisabledImage.systemPath, HtmlPage.getGlobalCounter());
		}else if(!this.selectedDisabledImage.isNone){
			this.selectedDisabledImage.drawable = systemImageCache.getCustomImage2(this.selectedDisabledImage.path, HtmlPage.getGlobalCounter());
		}
	}
	
	/**
	 * The image sits at the rect origin and the label starts gap pixels to its right. For example,
	 * with rect.x 0, image 32 and gap 8, textBox.x is 40. An image 32 high with a label 20 high
	 * puts the label 6 lower; a label 50 high moves the image down 9 instead.
	 */
	private void layoutText(Rect2 rect, Painter painter) {
		imageBox.x = rect.x;
		imageBox.y = rect.y;
		// 文本区域的范围
		textBox.x = imageBox.x + imageBox.width + gap;
		int txtH = textBox.height;
		// 若图片的高度不小于文本高度,文本在图片里面居中显示.
		if (imageBox.height >= txtH) {
			textBox.y = imageBox.y
					+ Math.max((imageBox.height - txtH) / 2, 0);
		} else {
			// 若图片的高度小于文本高度,图片在文本里面居中显示.
			textBox.y = rect.y;
			imageBox.y += (txtH - imageBox.height) / 2;
		}
	}
	
	/**
	 * Names are taken in the order normal, selected, disabled, selected-disabled; "a,b" sets
	 * normal a and selected b. A leading comma fails the indexOf check, so the whole string
	 * becomes the normal name. String.split drops trailing empty parts, so "a," yields one name.
	 * More than four parts changes nothing.
	 */
	private void setImageNames(String payload) {
		if (payload == null || payload.length() <= 0) {
			return;
		}
		if (payload.indexOf(",") > 0) {
			String[] split = payload.split(",");
			switch (split.length) {
			case 1:
				this.normalImageName = split[0];
				break;
			case 2:
				this.normalImageName = split[0];
				this.selectedImageName = split[1];
				break;
			case 3:
				this.normalImageName = split[0];
				this.selectedImageName = split[1];
				this.disabledImageName = split[2];
				break;
			case 4:
				this.normalImageName = split[0];
				this.selectedImageName = split[1];
				this.disabledImageName = split[2];
				this.selectedDisabledImageName = split[3];
				break;
			default:
				break;
			}

		} else {
			this.normalImageName = payload;
		}
	}

	/**
	 * 读取复选框的属性
	 */
	private void loadAttributes8() {
		AttributeMap attrs = this.getAttrs();
		if (attrs == null) {
			return;
		}

		// "on" is the value used when the element has no value attribute.
		value = attrs.getString(201, "on");
		text = attrs.getString(233, "");

		name = attrs.getString(200, "checkbox");
		type = attrs.getString(204, "checkbox");
		group = attrs.getString(228, "");

		checked = this.getBooleanAttr(attrs, 221, true, false);
		disabled = attrs.getBoolean(222, false);
		hidden = attrs.getBoolean(215, false);
		// Kept so onAttach can restore the initial state after the user has toggled it.
		defaultChecked = checked;
		textAlignCode = styleSheet.getHorizontalAlign(0);

		target = attrs.getString(234, "_blank");
		url = attrs.getString(219, "");
		
		this.scrolling = attrs.getBoolean(767,false);
	}

	// 填充元素的高宽.
	@Override
	public int resolveIntValue(int axis, Context context) {
		// Axis 0 gives the width and axis 1 the height computed by onLayout; any other axis gives
		// 0. Both are stale until onLayout has run.
		int ret = 0;
		switch (axis) {
		case 0:
			ret = this.leftOffset;
			break;
		case 1:
			ret = this.fixedHeight;
			break;
		}
		return ret;
	}

	// 根据父元素的高宽,定义addElement的宽高.
	@Override
	public void onLayout(int parentWidth, int parentHeight, int availHeight,  
			int preferredWidth, Context context) {
		// The value read at construction is passed as the fallback, so a stylesheet without a font
		// size keeps it.
		labelFontSize = styleSheet.getFontSize(labelFontSize, isFormMode());
		this.font = ThemeManager.instance.obtainFontSpec(styleSheet.getFontStyle()
				| styleSheet.getFontDecoration(-1), labelFontSize);

		if (preferredWidth > 0) { // 自定义图片宽度?
			imageBox.width = preferredWidth; // 图片宽度=prefferedWidth
		} else {
			imageBox.width = AppUtils.dp(32);
			preferredWidth = imageBox.width;
		}
		imageBox.height = imageBox.width; // 图片高度=图片宽度

		// 可用的文本宽度=父元素宽度-间隔-图片宽度
		
		int avgWidth = parentWidth - gap - imageBox.width;
		if (avgWidth > 0 && this.text != null && this.text.length() > 0) {
			// 获取绘图信息
			Painter painter = GaeaMain.getDrawer();
			// 使用painter根据宽度设置文本并获取段落高度.
			textBox.height = painter.measureText(font, text, avgWidth, -1,
					paintInfo);
			// This single-line width can exceed avgWidth; the check below clamps it.
			textBox.width = painter.measureText(font, text);
		} else {
			textBox.width = 0;
			textBox.height = 0;
		}
		// 自身左偏移量 = 图片宽度
		this.leftOffset = imageBox.width;
		// Continuing the example: a 400-pixel label is cut to 260, so leftOffset becomes 32 + 8 +
		// 260 = 300. That equals parentWidth, so the final clamp leaves it there.
		if (textBox.width > avgWidth) { // 如果绘制文本宽度大于可用宽度?
			textBox.width = avgWidth; // 重置文本宽度为最大可用宽度
		}
		if (this.text != null && this.text.length() > 0) {
			// 自身左偏移量 = 文本宽度+左偏移量(图片宽度)
			this.leftOffset += gap + textBox.width;
		}
		// 自身左偏移量大于父元素的宽度
		if (this.leftOffset > parentWidth) {
			// 自身宽偏移量=父元素的宽度
			this.leftOffset = parentWidth;
		}
		// Adds half the height difference so the label box grows to match the centered icon. For
		// example, a 32-pixel icon with 20-pixel font metrics adds 6.
		if (imageBox.height >= AppUtils.getTextHeight(this.font)) {
			// 文本高度=文本高度+(图片高度-默认高度)/2
			textBox.height += Math.max((imageBox.height - AppUtils
					.getTextHeight(this.font)) / 2, 0);
		}
		// 自身高度 = 图片宽度 或 文本高度中的较大者
		this.fixedHeight = Math.max(preferredWidth, textBox.height);
	}

	// 将元素绘制到指定的画布上.
	@Override
	public void onDraw(Painter painter, Rect2 parentRect, Context context, SettingsHolder settingsHolder) {
	    // focusable works as a one-time flag: only the first draw calls refreshImages, and later
	    // draws reuse the loaded drawables.
	    if (!focusable) {
	        this.refreshImages();
	        focusable = true;
	    }
	    // The last drawn rect is kept here; onCanvasUpdate copies its width and height into
	    // emptyPoint.
	    menuOffset.copyFrom(parentRect);
		this.layoutText(parentRect, painter);
		
		Rect2 symbolRect = new Rect2(imageBox);
		new Rect2(imageBox).inflate(-defaultFontSize);

		int borderColor = this.boxBorderColor;
		int bgColor = this.boxBackgroundColor;
		// When scrolling is set, a disabled or hidden box keeps its normal colors.
		if (!scrolling && (disabled || hidden)) {
		    borderColor = this.disabledBorderColor;
		    bgColor = ThemeManager.colorPaleGray;
		}
		// With a border width of 2, the frame padding is 3. It stays 0 when there is no border.
		int padd = 0;
		if (defaultFontSize != 0) {
			padd = defaultFontSize+1;
		}
		painter.drawFrame(imageBox, borderColor, bgColor, marginTop,
				padd, false, -1.0);
		symbolRect.inflate(-AppUtils.getBorderInset(padd));
		// When dirty, checked is overwritten on every draw from the list item found under the
		// string form of defaultWidth.
		if (dirty) {
			ListItemInfo info = listData.findByJsonHash("" + defaultWidth);
			this.checked = info.enabled;
		}
		
		//有隐藏或禁用属性时
		if (!scrolling && (disabled || hidden)) {
			if (checked) {
				if (selectedDisabledImage.drawable != null)
					painter.drawDrawable(selectedDisabledImage.drawable, painter.getCanvas(),
							symbolRect, this);
			} else {
				if (disabledImage.drawable != null)
					painter.drawDrawable(disabledImage.drawable, painter.getCanvas(),
							symbolRect, this);
			}
		} else {
			if (checked) {
				if (selectedImage.drawable != null) {
					painter.drawDrawable(selectedImage.drawable, painter.getCanvas(),
							symbolRect, this);
				}
			} else {
				if (normalImage.drawable != null)
					painter.drawDrawable(normalImage.drawable, painter.getCanvas(),
							symbolRect, this); 
			}
		}

		if (this.textBox.width > 0 && this.text != null
				&& this.text.length() > 0) {
			// Uses the same disabled-or-hidden test as the frame and icon, so label color follows
			// them.
			int lineColor = this.labelColor;
			if(!scrolling && (disabled || hidden)){ 
				lineColor = ThemeManager.colorSilver;
			}
			painter.drawText(this.text, lineColor, textBox, 0, 50,
					this.font, -1, paintInfo);
		}
	}
    
    @Override
    public void attachToParent(ViewElement node, Context context) {
    	super.attachToParent(node, context);
        this.applyMenuTargets();
    }
    
    /**
     * When dirty, the argument replaces the label text instead of the value. Otherwise it is
     * stored under key 201, which acceptHeaders sends, and the page is notified only if the view
     * is visible.
     */
    public void setValue(String val) {
        if (this.dirty) {
            this.text = val;
        } else {
            this.value = val;
            this.getAttrs().put(Integer.valueOf(201), value);
            if (this.visible) {
                this.notifyPageChange();
            }
        }
    }
    
    /**
     * Ignored while disabled or hidden. onText, by contrast, sets the state with no such check.
     */
    public void setChecked(boolean check) {
        if (this.disabled || hidden) {
            return;
        }
        this.checked = check;
        this.updateState();
        if (this.visible) {
            this.notifyPageChange();
        }
    }
    
    /**
     * A disabled box adds no header. Three cases follow. "ispush" writes "true" or "false".
     * "push_channel" writes the value under its own name when checked, or under "unpush_channel"
     * when not. Any other non-blank name is written only when checked. Every path returns true.
     */
    @Override
    public boolean acceptHeaders(HeaderMap header_) {
    	AttributeMap attrs = this.getAttrs();
    	if (attrs.getBoolean(222, false)) {
    		return true;
    	}
    	
    	String name_ = attrs.getString(200, "");
		if (name_.equalsIgnoreCase("ispush")) {
    		header_.put(name_, String.valueOf(getBooleanAttr(attrs, 221, true, false)));
		} else if (name_.equalsIgnoreCase("push_channel")) {
    		String value_ = attrs.getString(201, "");
			if (getBooleanAttr(attrs, 221, true, false)) {
				header_.put(name_, value_);
			} else {
				header_.put("unpush_channel", value_);
			}
		} else {
			boolean checkedNow = getBooleanAttr(attrs, 221, true, false);
			if (checkedNow) {
				name_ = attrs.getString(200, "");
				String val_ = attrs.getString(201, "");
				if (name_.trim().length() > 0) {
					header_.put(name_, val_);
				}
			}
		}

        return true;
    }
    
    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage event_) {
    	// Returning true consumes the event without acting. This runs only after onCanvas set
    	// focusFlag.
    	if (disabled || hidden || !focusFlag) {
			return true;
		}
		
	    // A release point outside the box is consumed without recording a click.
	    if (isOutOfBounds(event_.x, event_.y)) {
			return true;
		}
		
		// Returns false with targetView and clickState untouched.
		if (this.isInTopLevelNavigation()) {
		    return false;
		}
		event_.canvas.targetView = this;
		// In list mode, LISTDATAONCLICK is set only when attributeMap holds a non-empty URL for
		// layoutIndex that resolveUrl accepts. Otherwise clickState is left unchanged.
		if(this.dirty && listData != null){
			ListItemInfo item = listData.findByJsonHash("" + layoutIndex);
			if(item != null){
				if (this.attributeMap != null) {
					String url = (String) this.attributeMap
							.get(("" + layoutIndex));
					// The empty branch keeps a non-empty URL; an empty string becomes null.
					if (url != null && url.length() > 0) {

					} else {
						url = null;
					}
					if (url != null && this.resolveUrl(url) != null) {
						clickState = ClickMode.LISTDATAONCLICK;
					} 
				} 
				// Records the touch origin together with the size of the last drawn rect.
				this.emptyPoint.x = event_.left;
				this.emptyPoint.y = event_.top;

				this.emptyPoint.width = this.menuOffset.width;
				this.emptyPoint.height = this.menuOffset.height;
			}else{
				// A missing list item returns false without recording a click.
				return false;
			}
		}else{
			this.emptyPoint.x = event_.left;
			this.emptyPoint.y = event_.top;
			this.emptyPoint.width = this.menuOffset.width;
			this.emptyPoint.height = this.menuOffset.height;
			clickState = ClickMode.ONCLICK;
		}
		return true;
    }

    @Override
    public boolean onCanvas(CanvasMessage event_) {
        if (this.disabled || hidden) {
            return true;
        }
        
        event_.shape.touchedView = this;
        this.focusFlag = true;
		this.markTouchTime();

        return true;
    }

    /**
     * 获取name
     *
     * @return the name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * 设置disabled
     *
     * @param disabled
     *            the disabled to set
     */
    @Override
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        this.getAttrs().put(Integer.valueOf(222), String.valueOf(disabled));
        if (this.visible) {
            this.notifyPageChange();
        }
    }

	@Override
	public boolean onKeyEvent(int key_, Context context) {
		this.openLink();
		return true;
    }

    @Override
    public void onAttach() {
        this.checked = defaultChecked;
        updateState();
    }

    /**
     * 设置text
     *
     * @param text
     *            the text to set
     */
    public void setText(String text) {
        this.text = text;
        this.getAttrs().put(Integer.valueOf(233), this.text);
        if (this.visible) {
            ViewState eventInfo = new ViewState();
			eventInfo.visible = true;
			eventInfo.focused = true;
            this.handleViewState(eventInfo);
        }
    }
    
    @Override
    public String getTagName() {
        return "checkbox";
    }

    /**
     * Finishes a click started by onCanvasUpdate and always returns false. clickState is reset
     * afterwards, so each click fires once.
     */
    @Override
    public boolean onClickReleased() {
		// Clearing focusFlag makes later onCanvasUpdate calls return early until the next
		// onCanvas.
		focusFlag = false;
		this.handleTouchEnd();
		if (clickState == ClickMode.LISTDATAONCLICK) {
			// Flips the list item state; item is assumed to exist because onCanvasUpdate checked
			// it.
			ListItemInfo item = listData.findByJsonHash("" + layoutIndex);
			item.enabled = !item.enabled;
			this.notifyPageChange();

			if (this.attributeMap != null) {
				String url = (String) attributeMap.get("" + layoutIndex);
				if (url != null && url.length() > 0) {

				} else {
					url = null;
				}
				if (url != null) {
					HtmlPage dom = this.getDocument();
					// No link opens when resolveUrl returns null, though the item has already been
					// flipped.
					String url2 = this.resolveUrl(url);
					if (url2 != null)
						dom.openLink(this.buildUrlItem(url2, "",
								"",
								AppUtils.parseTarget(target)), this, false, dom.hostContext);
				}
			}
		}else if(clickState == ClickMode.ONCLICK){
			// Toggles, mirrors the state into key 221, then opens the link from key 219 and
			// refreshes the page.
			checked = !checked;
			this.updateState();
			this.openLink();
			this.notifyPageChange();
		}
		clickState = ClickMode.NOCLICK;

		return false;
	}
    
    /**
     * Checked is stored as "true" under 221, and unchecked removes the key so acceptHeaders reads
     * its default false.
     */
    public void updateState() {
    	if (this.checked) {
    		this.getAttrs().put(Integer.valueOf(221), "true");
    	} else {
    		this.getAttrs().remove(221);
    	}
	}
    
    @Override
    public void onText(String text) {
        if (text.equalsIgnoreCase("true")) {
            this.checked = true;
        } else {
            this.checked = false;
        }
        this.updateState();
    }
    
    @Override
    public String getGroupName() {
        return group;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }
    
    public void performClick() {
        toggle();
    }
    /**
     * Re-reads url and target from keys 219 and 234 on every call; the target defaults to "" here,
     * not "_blank". The link opens only when it is non-empty and handlePopMenuLink returns false.
     */
    public void openLink() {
    	if (disabled) {
            return ;
        }
        HtmlPage dom = this.getDocument();
        AttributeMap attrs = this.getAttrs();
        String aUrl = attrs.getString(219, 
                "");
        if (aUrl.length() > 0) {
            aUrl = this.buildLinkUrl(aUrl, "");
            if (!this.handlePopMenuLink(aUrl)) {
                dom.openLink(this.buildUrlItem(aUrl,
                		"",
                		"",
                        AppUtils.parseTarget(attrs.getString(234, ""))),
                        this, false, GaeaMain.getAppContext());
            }
        }
	}

    @Override
    public String getDisplayText() {
        return type;
    }
    
    @Override
    public String getDescription() {
        return checked ? "true" : "false";
    }

	@Override
	public void onCleanup() {
		super.onCleanup();
	}
	
    @Override
    public void release() {
        super.release();
        if (selectedImage != null) {
            selectedImage.release();
            selectedImage = null;
        }
        
        if (normalImage != null) {
            normalImage.release();
            normalImage = null;
        }
        
        if (disabledImage != null) {
            disabledImage.release();
            disabledImage = null;
        }
        
        if (selectedDisabledImage != null) {
            selectedDisabledImage.release();
            selectedDisabledImage = null;
        }
        if(listData != null){
			listData = null;
		}
    }

	@Override
	public boolean isDisabled() {
		return disabled;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
