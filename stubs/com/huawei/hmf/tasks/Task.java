/*
 * Stand-in for the HMS task library (a phone vendor's device-side service, not rebuilt): a task that
 * has finished, with the exception it failed with, if any. A listener added to it runs at once.
 */
package com.huawei.hmf.tasks;

public class Task<TResult> {

    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
