/*
 * Callback pair a task uses to report either its parsed response object or a CError.
 */
package com.welvonor.funclassroom.net.base;

public interface ITaskFinishListener {
    public void onSuccess(String taskName, Object object);

    public void onFail(String taskName, CError error);
}
