package com.dallalix.platform2mc.utils;

/**
 * 搜索设备的接口
 * 
 */
public interface ISearchDevice
{
    boolean createSearch(String deviceId, int channel);

    void endSearch();

    void destorySearch(int searchId);

    void startGetResult(int searchId);
    
}
