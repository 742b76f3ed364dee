/*
 * Callbacks reporting a command's start, progress messages, and final success or failure message.
 */
package com.mivolix.processor.interfaces;

/**
 * 处理过程中的状态回调，包括开始、执行进度、执行结果等
 */
public interface IProcessListener {
    void onExecStart();

    void onExecSuccess(String message);

    void onExecFail(String errorMsg);

    void onExecProgress(String message);
}
