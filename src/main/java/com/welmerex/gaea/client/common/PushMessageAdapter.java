/*
 * Backs a list of push messages with an in-memory ArrayList, which callers can also reach through
 * the public items field. Each mutator changes the list and then calls notifyDataSetChanged so
 * attached lists redraw. The index-based mutators ignore positions outside the list, and
 * remove(item) notifies only when something was actually removed. getView inflates a row by
 * resource name, caches its views in a ListItemHolder tag, and fills in the icon, arrow, title and
 * received date.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xpush.model.PushMessage;

import java.util.ArrayList;

/**
 * 消息适配器
 * 
 * 
 */
public class PushMessageAdapter extends BaseAdapter
{
    /**
     * Raw list of PushMessage objects; changing it directly skips the redraw notification that the
     * adapter's own methods send.
     */
    public ArrayList items;

    private Context context;

    public PushMessageAdapter(Context cx)
    {
        context = cx;
        items = new ArrayList();
    }

    public void clear()
    {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeAt(int index)
    {
        if (index >= 0 && index < items.size())
        {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    public void remove(PushMessage item)
    {
        // ArrayList.remove(Object) matches with equals and drops only the first match, returning
        // false when nothing matches.
        if (items.remove(item))
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the message at this position as read; out-of-range positions are ignored.
     */
    public void markRead(int index)
    {
        if (index >= 0 && index < items.size())
        {
            ((PushMessage) items.get(index)).readState = "true";
            notifyDataSetChanged();
        }
    }

    public void add(PushMessage item)
    {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addFirst(PushMessage item)
    {
        // Inserts at position 0 so the newest message shows at the top, shifting every other
        // message down by one.
        items.add(0, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        // The position is used as the id, so ids change when messages are inserted or removed.
        return arg0;
    }

    @Override
    public View getView(int arg0, View view, ViewGroup viewgroup)
    {
        final PushMessage item = (PushMessage) items.get(arg0);
        ListItemHolder holder = null;

        // A null view means there is no recycled row; only then is the layout inflated and the
        // holder built and stored as the tag.
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resId = AppUtils.getResourceId(context, "R.layout.exmobi_push_list_item");
            view = inflater.inflate(resId, null);
            resId = AppUtils.getResourceId(context, "R.id.exmobi_push_list_item_icon");
            holder = new ListItemHolder();
            holder.iconView = (ImageView) view.findViewById(resId);
            resId = AppUtils.getResourceId(context, "R.id.exmobi_push_list_tip");
            holder.tipView = (ImageView) view.findViewById(resId);
            resId = AppUtils.getResourceId(context, "R.id.exmobi_push_list_item_text_title");
            holder.titleView = (TextView) view.findViewById(resId);
            resId = AppUtils.getResourceId(context, "R.id.exmobi_push_list_item_text_revdate");
            holder.dateView = (TextView) view.findViewById(resId);
            view.setTag(holder);
        }
        else
        {
            holder = (ListItemHolder) view.getTag();
        }

        // The attachment flag is a string: "true" in any letter case selects the attachment icon,
        // and anything else selects the plain message icon.
        if (item.hasAttach.equalsIgnoreCase("true"))
        {
            int resId = AppUtils.getResourceId(context, "R.drawable.exmobi_syspage_pushmsg_attach");
            holder.iconView.setBackgroundResource(resId);
        }
        else
        {
            int resId = AppUtils.getResourceId(context, "R.drawable.exmobi_syspage_pushmsg");
            holder.iconView.setBackgroundResource(resId);
        }

        int resId = AppUtils.getResourceId(context, "R.drawable.exmobi_icon_arrow");
        holder.tipView.setBackgroundResource(resId);
        holder.titleView.setText(item.title);
        holder.dateView.setText(item.updated);
        return view;
    }
}
