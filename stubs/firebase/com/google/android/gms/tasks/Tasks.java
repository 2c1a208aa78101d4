/*
 * Stand-in for Google Play services' Tasks (not served here). The stand-in's tasks are finished
 * when they are made, so waiting is reading the result.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> T await(Task<T> task) {
        return task.getResult();
    }
}
