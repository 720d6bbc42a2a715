/*
 * Serializable list entry that stores a name and returns it through getGroupName.
 */
package com.dallalix.platform2mc.utils;

import java.io.Serializable;

public class ListItem implements Serializable
{
    private String mName;
    private int mType;

    public ListItem(String name)
    {
        mName = name;
    }

    public String getGroupName()
    {
        return mName;
    }
}
