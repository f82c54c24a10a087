// Stand-in for RapidFloatingActionButton's label list content: a vertical list of item rows (optional label, then icon) that report clicks.
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class RapidFloatingActionContentLabelList extends LinearLayout
{
    public interface OnRapidFloatingActionContentLabelListListener
    {
        void onRFACItemLabelClick(int position, RFACLabelItem item);

        void onRFACItemIconClick(int position, RFACLabelItem item);
    }

    private OnRapidFloatingActionContentLabelListListener listener;

    public RapidFloatingActionContentLabelList(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
    }

    public void setOnRapidFloatingActionContentLabelListListener(OnRapidFloatingActionContentLabelListListener listener)
    {
        this.listener = listener;
    }

    /**
     * Replaces the rows with one row per item.
     */
    public RapidFloatingActionContentLabelList setItems(List<RFACLabelItem> items)
    {
        removeAllViews();
        for (int i = 0; i < items.size(); i++)
        {
            addView(createRow(i, items.get(i)));
        }
        return this;
    }

    /**
     * These three shadow setters ignore their value here, so the icons get no shadow, where the
     * library uses them to draw one.
     */
    public RapidFloatingActionContentLabelList setIconShadowRadius(int iconShadowRadius)
    {
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowColor(int iconShadowColor)
    {
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowDy(int iconShadowDy)
    {
        return this;
    }

    private View createRow(final int position, final RFACLabelItem item)
    {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);

        if (!TextUtils.isEmpty(item.getLabel()))
        {
            TextView label = new TextView(getContext());
            label.setText(item.getLabel());
            label.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onRFACItemLabelClick(position, item);
                    }
                }
            });
            row.addView(label);
        }

        ImageView icon = new ImageView(getContext());
        if (item.getResId() != 0)
        {
            icon.setImageResource(item.getResId());
        }
        // The icon gets a plain rectangle of the normal colour here, where the library draws a
        // round icon background that changes to the pressed colour.
        icon.setBackgroundColor(item.getIconNormalColor());
        icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onRFACItemIconClick(position, item);
                }
            }
        });
        row.addView(icon);
        return row;
    }
}
