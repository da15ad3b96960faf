/*
 * Holds an image's source and the rectangles used to show it, and layoutImage must run before
 * draw. layoutImage centres an image area of the font text-box size within the given bounds and
 * reserves a caption area below it when options.enabled is false. It also fits the cached drawable
 * into the image area while keeping its proportions. draw then paints that scaled image, or else a
 * fallback image or a placeholder in the image area, plus the caption text when disabled.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * @desc 图片盒子模型
 */
public class ImageBox {
	/** Image display text */
	public String text = "";
	public String url = "";
	/** View src attribute */
	public String src = "";
	
	public String altText = "";
	public String title = "";
	public String href = "";
	
	public int align = -1;
	public boolean isNetworkImage = false;
	
	public boolean isVisible=false;
	
	public boolean isFixed = false;
	
	public boolean isClickable=false;

	/**
	 * Copy of the bounds last passed to layoutImage.
	 */
	public Rect2 containerRect = new Rect2();

	public Rect2 imageRect = new Rect2();

	/**
	 * The drawable's fitted box inside imageRect. It is zero-sized when layoutImage found no
	 * drawable, which sends draw to the fallback.
	 */
	public Rect2 scaledRect = new Rect2();

	public Rect2 captionRect = new Rect2();
	
	public ImageBox()
	{
	}
	
	/**
	 * @desc 绘制图片及图片说明文本
	 * @param painter 画笔
	 * @param options 绘画参数
	 * @return void
	 */
	public void draw(Painter painter,ScreenOptions options, SettingsHolder activity){
		// A missing image, or a missing or empty scaledRect, falls back to the image named by
		// options.title, then to a placeholder. The placeholder is the remote kind only for http
		// or https network sources.
		Drawable dr = SystemImageCache.getInstance().getCustomImage2(this.src, HtmlPage.getGlobalCounter());
		
		if (dr != null && scaledRect != null && scaledRect.width > 0 && scaledRect.height > 0) {
			dr.setBounds(scaledRect.x, scaledRect.y, scaledRect.getRight(), scaledRect
					.getBottom());
			dr.draw(painter.canvas);
		} else {
			Drawable brokenImage = SystemImageCache.getInstance().getCustomImage2(
					options.title, HtmlPage.getGlobalCounter());
			if (brokenImage != null) {
				brokenImage.setBounds(imageRect.x, imageRect.y, imageRect.getRight(), imageRect
						.getBottom());
				brokenImage.draw(painter.canvas);
			} else {
				if(this.isNetworkImage && this.src != null && (this.src.startsWith("http://")||this.src.startsWith("https://"))){
					painter.drawRemotePlaceholder(imageRect);
				}else{
					painter.drawPlaceholder(imageRect);
				}
			}
		}

		// captionRect only has a size when options.enabled is false, so text is drawn in exactly
		// the case where layoutImage reserved room for it.
		if (!options.enabled) {//禁用时，输出文本
			painter.drawText(this.text, options.displayMode, captionRect,  //文字换行
					50, 50, options.theme, -1);
		}
	}

	/**
	 * 根据配置输出类型（无效、正常渲染），确定图像和输出文本矩形区域
	 */
	public void layoutImage(Rect2 bounds,ScreenOptions options){
		containerRect.copyFrom(bounds);
		if (options.enabled) 
		{
			// Centred in the container: a 200-wide container and a 60-wide text box put the image
			// 70 from the left.
			imageRect.width = options.font.textBox.width;
			imageRect.height =  options.font.textBox.height;
			imageRect.y = containerRect.y
					+ (containerRect.height - imageRect.height) / 2;
			imageRect.x = containerRect.x
					+ (containerRect.width - imageRect.width) / 2;

			captionRect.x = 0;
			captionRect.y = 0;
			captionRect.width = 0;
			captionRect.height = 0;
		} else {
			imageRect.width = options.font.textBox.width; 
			imageRect.height = options.font.textBox.height;
			// Image and caption are centred together, so the caption height is taken out of the
			// free space before halving.
			imageRect.y = containerRect.y
					+ (containerRect.height - options.font.spacing.height - imageRect.height)
					/ 2;
			imageRect.x = containerRect.x + (containerRect.width - imageRect.width)
					/ 2;
			captionRect.x = containerRect.x
					+ (containerRect.width - options.font.spacing.width) / 2;
			captionRect.y = imageRect.y + imageRect.height;
			captionRect.width = options.font.spacing.width;
			captionRect.height = options.font.spacing.height;
		}

		// Reset on every call, so an old fit never survives a missing drawable.
		scaledRect.x = 0;
		scaledRect.y = 0;
		scaledRect.width = 0;
		scaledRect.height = 0;
		Drawable dr = SystemImageCache.getInstance().getCustomImage2(this.src, HtmlPage.getGlobalCounter());
		if (dr != null) {
			int w = dr.getIntrinsicWidth();
			int h = dr.getIntrinsicHeight();

			// Landscape or square images fill the width first and portrait ones the height.
			// AppUtils derives the other side, and if that side overflows, the fit is redone from
			// it.
			if (w >= h) {
				
				scaledRect.width = imageRect.width;
				scaledRect.height = AppUtils.scaleHeight(w, h, scaledRect.width);

				if (scaledRect.height > imageRect.height) {
					scaledRect.height = imageRect.height;
					scaledRect.width = AppUtils.widthForHeight(w, h, scaledRect.height);
				}
			} else {
				
				scaledRect.height = imageRect.height;
				scaledRect.width = AppUtils.widthForHeight(w, h, scaledRect.height);

				if (scaledRect.width > imageRect.width) {
					scaledRect.width = imageRect.width;
					scaledRect.height = AppUtils.scaleHeight(w, h, scaledRect.width);
				}
			}
			// Centred inside imageRect: a 50-high fit in an 80-high area starts 15 below its top.
			scaledRect.x = imageRect.x + (imageRect.width - scaledRect.width)
					/ 2;
			scaledRect.y = imageRect.y
					+ (imageRect.height - scaledRect.height) / 2;
		}
	}

}
