/*
 * Callback told whether a load succeeded, or why it failed.
 */
package com.mivolix.processor.interfaces;

/**
 * 加载完成接口
 */
public interface ILoadListener {
    void onLoadSuccess();

    void onLoadFail(String errorMsg);
}
