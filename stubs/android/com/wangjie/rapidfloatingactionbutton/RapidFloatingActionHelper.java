// Stand-in for RapidFloatingActionButton's helper: joins layout, button and content; a click on the button expands or collapses the content.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.view.View;

import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

public class RapidFloatingActionHelper
{
    private final RapidFloatingActionLayout layout;
    private final RapidFloatingActionButton button;
    private final RapidFloatingActionContentLabelList content;

    public RapidFloatingActionHelper(Context context, RapidFloatingActionLayout layout, RapidFloatingActionButton button,
            RapidFloatingActionContentLabelList content)
    {
        this.layout = layout;
        this.button = button;
        this.content = content;
    }

    public RapidFloatingActionHelper build()
    {
        layout.setContent(content, button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click only flips the content between shown and gone, with no animation,
                // where the library's helper animates the expand and collapse.
                layout.toggleContent();
            }
        });
        return this;
    }
}
