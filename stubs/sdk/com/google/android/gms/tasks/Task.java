// Stand-in of Google Play services' Task (not served here): a task that is already complete,
// with a result on success and none on failure.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /**
     * Calls the listener synchronously, unlike Google's main-thread callback.
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (result != null) {
            listener.onSuccess(result);
        }
        return this;
    }
}
