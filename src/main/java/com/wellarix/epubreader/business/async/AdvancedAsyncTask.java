package com.wellarix.epubreader.business.async;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Base for work run on the AsyncWorker executor. Every callback except onPreExecute is posted to
 * the AsyncWorker handler. A task holds one future, and calling execute() again replaces it.
 */
public abstract class AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> {

    private OnProgressListener<PROGRESS> onProgressListener = null;
    private OnCancelledListener onCancelledListener = null;
    /**
     * This is only a request. Nothing stops doInBackground, which has to poll isCancelled() and
     * return early itself.
     */
    private volatile boolean cancelled = false;
    private Future<OUTPUT> outputFuture;

    /**
     * Executes the task whithout parameter.
     *
     * @return the context to chain methods
     */
    @SuppressWarnings("UnusedReturnValue")
    public AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> execute() {
        return execute(null);
    }

    /**
     * Executes the task with the provided parameter.
     *
     * @param param the input param
     * @return the context to chain methods
     */
    public AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> execute(final INPUT param) {
        // Runs synchronously on the calling thread, before the work is submitted.
        onPreExecute();
        outputFuture = AsyncWorker.getInstance().getExecutorService().submit(() -> {
            try {
                final OUTPUT result = doInBackground(param);
                // Posted before the future completes, so onPostExecute may run before or after a
                // blocked get() returns.
                AsyncWorker.getInstance().getHandler().post(() -> onPostExecute(result));
                return result;
            } catch (final Exception e) {
                AsyncWorker.getInstance().getHandler().post(() -> onBackgroundError(e));
                // Rethrown so get() fails with an ExecutionException wrapping this exception,
                // besides the onBackgroundError callback.
                throw e;
            }
        });
        return this;
    }

    /**
     * Get the result of the asynchronous work, this will block the current
     * thread
     *
     * @return the result of the async task
     * @throws Exception the exception thrown during doInBackground, wrapped
     *                   by the underlying future, or a
     *                   TaskNotExecutedException if the task was not executed
     */
    public OUTPUT get() throws Exception {
        // Guards calls made before execute(), when no future exists yet.
        if (outputFuture == null) {
            throw new TaskNotExecutedException();
        }
        return outputFuture.get();
    }

    /**
     * See {@link #get()}
     *
     * @param timeout  timeout
     * @param timeUnit time unit
     * @return the result from do in background
     * @throws Exception exception from do in background
     */
    @SuppressWarnings("UnusedReturnValue")
    public OUTPUT get(final long timeout, final TimeUnit timeUnit)
            throws Exception {
        if (outputFuture == null) {
            throw new TaskNotExecutedException();
        }
        // Throws TimeoutException if the work has not finished in time; the work itself keeps
        // running.
        return outputFuture.get(timeout, timeUnit);
    }

    /**
     * Performs the work in an asynchronous thread
     *
     * @param param the param
     * @return the output of the operation
     * @throws Exception an exception, will be passed through get()
     */
    protected abstract OUTPUT doInBackground(INPUT param) throws Exception;

    /**
     * Called just before the beginning of the operation
     */
    protected void onPreExecute() {
    }

    /**
     * Publish a progression, must be called in the context of doInBackground
     *
     * @param progress the progress
     */
    @SuppressWarnings("WeakerAccess")
    protected void publishProgress(final PROGRESS progress) {
        // onProgress always runs before the listener, both on the handler thread.
        AsyncWorker.getInstance().getHandler().post(() -> {
            onProgress(progress);
            if (onProgressListener != null) {
                onProgressListener.onProgress(progress);
            }
        });
    }

    /**
     * Called when a new progress is published during the operation, called
     * during the UI Thread
     *
     * @param progress the progress
     */
    protected void onProgress(final PROGRESS progress) {
    }

    /**
     * Cancel the task, a call to isCancelled() will return true after this
     * method is called <b>Note that this will not make onCancelled()
     * automatically called</b>
     */
    @SuppressWarnings("WeakerAccess")
    public void cancel() {
        cancelled = true;
    }

    /**
     * Checks if the operation was cancelled, call this function to stop the
     * work and call onCancelled(), <b>only with in the context of
     * doInBackground()</b>
     *
     * @return true if the method was cancelled
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean isCancelled() {
        return cancelled;
    }

    /**
     * Notifies only the listener. Nothing calls this automatically, so doInBackground must call it
     * after seeing isCancelled().
     */
    protected void onCancelled() {
        AsyncWorker.getInstance().getHandler().post(() -> {
            if (onCancelledListener != null) {
                onCancelledListener.onCancelled();
            }
        });
    }

    protected abstract void onBackgroundError(Exception e);

    /**
     * Called after the successful execution of doInBackGround, called in the
     * UI AsyncWorker
     *
     * @param result the output
     */
    protected void onPostExecute(final OUTPUT result) {
    }

    @SuppressWarnings("unused")
    public void setOnProgressListener(final OnProgressListener<PROGRESS> onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void setOnCancelledListener(final OnCancelledListener onCancelledListener) {
        this.onCancelledListener = onCancelledListener;
    }

    public interface OnProgressListener<PROGRESS> {

        void onProgress(PROGRESS progress);
    }

    public interface OnCancelledListener {

        void onCancelled();
    }

}
