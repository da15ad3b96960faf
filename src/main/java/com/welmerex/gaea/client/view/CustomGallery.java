/*
 * Gallery with fling turned off that clicks the item under a tap directly when the selection is
 * near either end, and whose setSelection(index, distance) pads its right edge and keeps move
 * events from Gallery while that padding is nonzero.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class CustomGallery extends Gallery {
    private int numberOfLine = 1;
    private int paddingRight = 0;

    public CustomGallery(Context paramContext) {
        super(paramContext);
    }

    public CustomGallery(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public CustomGallery(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
        return false;
    }

    public boolean onSingleTapUp(MotionEvent ev) {
        int count = getCount();
        int index = this.getSelectedItemPosition();
        // The default tap runs only when count exceeds numberOfLine and the selected index lies
        // from numberOfLine/2 to count - numberOfLine/2. With numberOfLine 4 and count 10, indexes
        // 2 to 8 use it and 0, 1 and 9 are clicked directly, as is every tap when count is at most
        // numberOfLine.
        if ((this.numberOfLine < count) && ((count <= this.numberOfLine)
                || ((index >= this.numberOfLine / 2) && (index <= count - this.numberOfLine / 2)))) {
            super.onSingleTapUp(ev);
        } else {
            // click the item under the tap directly
            View childView = null;
            int firstVisible = this.getFirstVisiblePosition();
            // pointToPosition gives a negative value when no item is under the tap, and the child
            // index is the adapter position minus the first visible position.
            int position = this.pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position >= 0) {
                childView = this.getChildAt(position - firstVisible);
                childView.setPressed(true);
            }
            if (childView != null) {
                this.performItemClick(childView, position, this.getAdapter().getItemId(position));
            }
        }
        return true;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int index = this.getSelectedItemPosition();
        int selected = this.getSelectedItemPosition();
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (selected > index + 1) {
                this.setSelection(index + 1);
            }
            if (selected < index - 1) {
                this.setSelection(index - 1);
            }
        }
        // Action 2 is ACTION_MOVE; it is withheld from Gallery only while setSelection has left a
        // nonzero right padding.
        if ((ev.getAction() != 2) || (this.paddingRight == 0)) {
            super.onTouchEvent(ev);
        }
        return true;
    }

    public void setNumberOfLine(int numberOfLine) {
        this.numberOfLine = numberOfLine;
    }

    public void setSelection(int index, int distance) {
        this.paddingRight = distance;
        this.setPadding(0, 0, distance, 0);
        super.setSelection(index);
    }
}
