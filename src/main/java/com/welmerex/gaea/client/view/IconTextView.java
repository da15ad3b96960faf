/*
 * Row view that inflates a layout found by name, holding an icon and a single-line marquee text
 * whose color and typeface style come from an IconItem: the item's tag is the color and its group
 * and position choose the style.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.image.AppUtils;

public class IconTextView extends LinearLayout {
    private ImageView icon;
    private TextView text;

    public IconTextView(Context paramContext, IconItem iconItem) {
        super(paramContext);
        LayoutInflater localLayoutInflater = (LayoutInflater) paramContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        localLayoutInflater.inflate(AppUtils.getResourceId(paramContext, "R.layout.exmobi_filelist_item_high"), this, true);
        this.icon = ((ImageView) findViewById(AppUtils.getResourceId(paramContext, "R.id.exmobi_icon_high")));
        this.text = ((TextView) findViewById(AppUtils.getResourceId(paramContext, "R.id.exmobi_text_high")));
        this.text.setSingleLine();
        this.text.setPadding(5, 0, 0, 0);
        this.text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.text.setTextColor(iconItem.getTag());
        // Typeface styles 3, 1 and 2 are bold italic, bold and italic: group 32 with position 16
        // gives bold italic, position 16 alone bold, group 32 alone italic, and any other item
        // keeps the layout's typeface.
        if ((iconItem.getGroup() == 32) && (iconItem.getPosition() == 16)) {
            this.text.setTypeface(Typeface.MONOSPACE, 3);
        } else if ((iconItem.getPosition() == 16) && (iconItem.getGroup() != 32)) {
            this.text.setTypeface(Typeface.MONOSPACE, 1);
        } else if ((iconItem.getPosition() != 16) && (iconItem.getGroup() == 32)) {
            this.text.setTypeface(Typeface.MONOSPACE, 2);
        }
    }

    public void setIcon(Drawable drawable) {
        this.icon.setImageDrawable(drawable);
    }

    public void setText(String paramString) {
        if (this.text != null) {
            this.text.setText(paramString);
        }
    }

    public void setTextColor(int paramInt) {
        this.text.setTextColor(paramInt);
    }
}
