// Stand-in for RapidFloatingActionButton's label item: one menu entry (label, icon, colour); the pressed colour and the caller's tag are not used here.
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

public class RFACLabelItem
{
    private String label;
    private int resId;
    private int iconNormalColor;

    public RFACLabelItem setLabel(String label)
    {
        this.label = label;
        return this;
    }

    public RFACLabelItem setResId(int resId)
    {
        this.resId = resId;
        return this;
    }

    public RFACLabelItem setIconNormalColor(int iconNormalColor)
    {
        this.iconNormalColor = iconNormalColor;
        return this;
    }

    public RFACLabelItem setIconPressedColor(int iconPressedColor)
    {
        return this;
    }

    public RFACLabelItem setWrapper(Object wrapper)
    {
        return this;
    }

    String getLabel()
    {
        return label;
    }

    int getResId()
    {
        return resId;
    }

    int getIconNormalColor()
    {
        return iconNormalColor;
    }
}
