/*
 * Lays out the children of a div element, either against the size it is given or against the
 * page's stored size. When tapped, and when its style asks for photo upload, it opens the camera
 * preview activity. onLayout may write the laid-out size back into the page's pageOffset, which
 * resolveIntValue and later layouts then read. A flag set by onRange, and cleared by
 * onCanvasUpdate and by onCanvas, suppresses the camera launch on the next canvas update.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.dom.HtmlElement;

public class CameraUploadView extends DivView {

    public boolean uploadEnabled;

    /** Position and size of the page slot a SlidePageView gives this item. */
    public int posX;
    public int posY;
    public int width;
    public int height;

    /**
     * Set by onRange and cleared by onCanvas and at the end of every onCanvasUpdate; while it is
     * set, onCanvasUpdate skips the camera launch.
     */
    boolean ignoreNextClick = false;

    /**
     * Stays -1 until setPickMode is called; initFromStyle returns it unchanged.
     */
    private int pickMode = -1;

    public CameraUploadView(HtmlElement element) {
        super(element);
        flags |= 1;
        getCloseTag();
    }

    private void getCloseTag() {
        loadAttributes();
    }

    @Override
    public int resolveIntValue(int policy, Context context) {
        HtmlPage unitState = getDocument();
        if (unitState.maxSize.x > 0 && unitState.maxSize.y > 0) {
            return (policy == 0) ? unitState.maxSize.x : unitState.maxSize.y;
        }

        return (policy == 0) ? unitState.pageOffset.x : unitState.pageOffset.y;
    }

    @Override
    public void onLayout(int width, int height, int x, int y, Context context) {
        // Clears the left, right and bottom insets but keeps top, so the subtractions below take
        // nothing off the width and only the top inset off the height.
        this.elementBox.bottom = this.elementBox.right = this.elementBox.left = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewElement child = getChild(i);
            // With no usable size (either side zero or negative), each child is measured against
            // the page's pageOffset instead; e.g. width 0, pageOffset (480, 800) and top inset 10
            // measure at (480, 790).
            if (width <= 0 || height <= 0) {
                HtmlPage unitState = getDocument();
                child.onMeasure(new Point3(unitState.pageOffset.x - (this.elementBox.left + this.elementBox.right),
                        unitState.pageOffset.y - (this.elementBox.top + this.elementBox.bottom)), context);
            } else {
                // The width passes through whole because the horizontal insets were just zeroed;
                // the height loses top plus bottom.
                child.onMeasure(new Point3(width, height - (this.elementBox.top + this.elementBox.bottom)), context);
            }
        }
        contentSize2.x = width;
        // Clamped at 0 so layoutChildren never receives a negative width.
        int effectiveWidth = Math.max(width - (this.elementBox.left + this.elementBox.right), 0);
        // Cleared before layoutChildren so that each layout starts with an empty segment list.
        this.segments.clear();

        layoutChildren(effectiveWidth, context);
        // scrollContent runs only for a positive height, which is again clamped at zero after the
        // vertical insets are taken off.
        if (height > 0) {
            scrollContent(Math.max(height - (this.elementBox.top + this.elementBox.bottom), 0));
        }
        this.leftOffset = contentSize2.x;
        this.fixedHeight = contentSize2.y;
        // With no children the page size is left untouched.
        if (getChildCount() == 0) {
            return;
        }
        int type = getElementType();
        // For element type 3 the laid-out content size becomes the page's pageOffset, which the
        // fallback branches above and resolveIntValue read on later calls.
        if (type == 3) {
            HtmlPage unitState2 = getDocument();
            unitState2.pageOffset.x = contentSize2.x;
            unitState2.pageOffset.y = contentSize2.y;
        }
    }

    @Override
    public void onDraw(Painter painter, Rect2 clipRect, Context context, SettingsHolder settings) {
        super.onDraw(painter, clipRect, context, settings);
    }

    @Override
    public boolean onCanvasUpdate(CanvasUpdateMessage evt) {
        // The default handling runs first, and its result decides whether the upload launch is
        // considered at all.
        boolean foundDialog = super.onCanvasUpdate(evt);

        // Launches only when a style is cached, the default handling returned false and no range
        // message came just before.
        if ((this.cachedStyle != null) && !foundDialog && !ignoreNextClick) {
            // Style key 219 holds the click script; only the exact value script:photouploadonclick
            // starts the camera.
            String uploadScript = this.cachedStyle.getString(219, "");
            if ((uploadScript != null) && (uploadScript.length() > 0)
                    && (uploadScript.equals("script:photouploadonclick"))) {
                // Style key 317 supplies the value sent to the preview activity as the path extra,
                // or an empty string when the key is absent.
                String result = this.cachedStyle.getString(317, "");

                Intent intent = new Intent(GaeaMain.getTopActivity(), CameraPreviewActivity.class);// 弹出相机预览界面
                intent.putExtra("path", result);
                // the folder comes back to the photo upload view holding this item, which reloads it
                GaeaMain.getTopActivity().startActivityForResult(intent, getParentView().requestCode);

            }
        }
        // Cleared on every update, whether or not a launch happened, so one range message
        // suppresses just one launch.
        this.ignoreNextClick = false;
        // Always reports the update as handled, whatever the default handling returned.
        return true;
    }

    @Override
    public boolean onRange(RangeMessage evt) {
        // Returns false, leaving the range message unhandled here, while arming the suppression of
        // the next launch.
        this.ignoreNextClick = true;
        return false;
    }

    @Override
    public boolean onCanvas(CanvasMessage evt) {
        super.onCanvas(evt);
        // A canvas message also disarms the suppression.
        this.ignoreNextClick = false;
        return true;
    }

    @Override
    public boolean onIndex(IndexMessage2 evt, Context context) {
        return super.onIndex(evt, context);
    }

    @Override
    public boolean isVisible() {
        // Always visible, whatever the style says.
        return true;
    }

    public void setPickMode(int pickMode) {
        this.pickMode = pickMode;
    }

    @Override
    public boolean setTouchable(boolean touchable) {
        return super.setTouchable(touchable);
    }

    /**
     * Returns the pick mode set through setPickMode, which is -1 by default.
     */
    public int initFromStyle() {
        return this.pickMode;
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
    }

    @Override
    public void release() {
        super.release();
    }

}
