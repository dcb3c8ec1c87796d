// Stand-in for Google Play services' Task: an already completed result or failure.
package com.google.android.gms.tasks;

/** A completed task holding either a result or an exception. */
public class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** Throws the failure as type when it is one, else wrapped in an IllegalStateException. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null) {
            return result;
        }
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        // Play services throws RuntimeExecutionException here instead.
        throw new IllegalStateException(exception);
    }

    /** The task is complete, so the listener is called at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
