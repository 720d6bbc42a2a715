/*
 * Declares device-search operations: creation takes a key and limit, later calls take a search id.
 */
package com.dallalix.platform2mc.utils;

/**
 * 搜索设备的接口
 * 
 */
public interface ISearchDevice
{
    boolean createSearch(String key, int limit);

    void endSearch();

    void destorySearch(int searchId);

    void startGetResult(int searchId);
    
}
