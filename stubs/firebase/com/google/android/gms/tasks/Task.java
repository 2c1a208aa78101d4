/*
 * Stand-in for Google Play services' Task (not served here): the finished result of an
 * asynchronous call.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
