// Stand-in for RapidFloatingActionButton's label item: one menu entry (label, icon, colours, a caller's tag).
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

public class RFACLabelItem
{
    private String label;
    private int resId;
    private int iconNormalColor;
    private int iconPressedColor;
    private Object wrapper;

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
        this.iconPressedColor = iconPressedColor;
        return this;
    }

    public RFACLabelItem setWrapper(Object wrapper)
    {
        this.wrapper = wrapper;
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
