/*
 * Base for device searches that holds the context, a Handler for results and the list of device
 * and channel pairs to search. findPosInTempList tests whether a given device channel is in that
 * list.
 */
package com.dallalix.platform2mc.utils;

import android.content.ContextWrapper;
import android.os.Handler;

import com.dallalix.platform2mc.struct.VideoSourceInfoStatus;

import java.util.ArrayList;

/**
 * 搜索设备的结构
 * 
 */
public abstract class ASearchDevice implements ISearchDevice
{
    protected ContextWrapper mContext = null;
    protected Handler mResHandler = null;
    // 需要搜索该数组中那些设备的哪些通道的信息
    protected ArrayList<VideoSourceInfoStatus> mTempSelectVSInfo = null;
    public static final String TAG = "[IPhoenix]SearchDevice";

    public ASearchDevice(ContextWrapper context, Handler resHandler, ArrayList<VideoSourceInfoStatus> tempSelectVSInfo)
    {
        mContext = context;
        mResHandler = resHandler;
        mTempSelectVSInfo = tempSelectVSInfo;
    }

    /**
     * 判断设备的该通道是否在临时选择列表中
     * 
     * @param deviceId
     * @param channel
     * @return
     */
    protected boolean findPosInTempList(String deviceId, int channel)
    {
        boolean isfind = false;
        // Scans the whole list without stopping at the first hit; deviceId matches ignoring case,
        // channel must match exactly, and an empty list gives false.
        for (int i = 0; i < mTempSelectVSInfo.size(); i++)
        {
            VideoSourceInfoStatus vsInfo = mTempSelectVSInfo.get(i);
            if (vsInfo.deviceId.equalsIgnoreCase(deviceId)&&(vsInfo.mChannel == channel))
            {
                isfind = true;
            }
        }
        return isfind;
    }

}
