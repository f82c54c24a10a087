// Stand-in for RapidFloatingActionButton's layout: a RelativeLayout that holds the menu content above the button, hidden until expanded.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RapidFloatingActionLayout extends RelativeLayout
{
    private View content;

    public RapidFloatingActionLayout(Context context)
    {
        super(context);
    }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Adds the content, hidden, above the button and aligned to its right edge.
     */
    void setContent(View content, View button)
    {
        if (this.content != null)
        {
            removeView(this.content);
        }
        this.content = content;
        if (button.getId() == View.NO_ID)
        {
            button.setId(View.generateViewId());
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ABOVE, button.getId());
        params.addRule(ALIGN_RIGHT, button.getId());
        content.setVisibility(View.GONE);
        addView(content, params);
    }

    void toggleContent()
    {
        if (content != null)
        {
            content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public void collapseContent()
    {
        if (content != null)
        {
            content.setVisibility(View.GONE);
        }
    }
}
