/*
 * Stand-in for the HMS task library (a phone vendor's device-side service, not rebuilt): what a
 * finished task calls.
 */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
