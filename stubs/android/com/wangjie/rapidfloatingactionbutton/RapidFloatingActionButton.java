// Stand-in for RapidFloatingActionButton's button: a plain image button; the helper makes its click expand the menu.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class RapidFloatingActionButton extends ImageButton
{
    public RapidFloatingActionButton(Context context)
    {
        super(context);
    }

    public RapidFloatingActionButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
