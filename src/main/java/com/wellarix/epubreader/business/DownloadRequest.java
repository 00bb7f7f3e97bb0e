/*
 * Pairs a book and target directory with one FileDownloader task. createDownloader must run first;
 * before it, execute, cancel and destroy return without doing anything. isTextUpdate picks the
 * text-only URL instead of the full download URL, both here and when matching calls to cancel.
 */
package com.wellarix.epubreader.business;

import android.os.AsyncTask;

import com.wellarix.epubreader.model.Book;

import okhttp3.Call;

public class DownloadRequest {
    Book book;
    String targetDir;
    FileDownloader downloader;
    boolean isTextUpdate;

    public DownloadRequest(Book book, String targetDir, boolean isTextUpdate) {
        this.book = book;
        this.targetDir = targetDir;
        this.isTextUpdate = isTextUpdate;
    }

    private String getUrl() {
        return isTextUpdate ? this.book.textDownloadUrl : this.book.downloadUrl;
    }

    public void createDownloader() {

        // A second call keeps the existing downloader and its settings.
        if (downloader == null) {
            downloader = new FileDownloader();
        } else {
            return;
        }
        downloader.setBook(this.book);
        downloader.setTargetDir(this.targetDir);
    }

    public void execute() {
        if (downloader == null) {
            return;
        }

        // The thread pool lets the download run alongside other AsyncTasks instead of queueing
        // behind them on the serial executor.
        downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUrl());
    }

    public void cancel() {
        if (downloader == null) {
            return;
        }
        // FileDownloader tags each OkHttp request with its URL, so this drops only this book's
        // calls still waiting in the queue before the task itself is cancelled and interrupted.
        for (Call call : downloader.httpClient.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(getUrl())) {
                call.cancel();
            }
        }
        downloader.cancel(true);
    }

    public void destroy() {
        if (downloader == null) {
            return;
        }
        // Only stops further state reports; the running task is not stopped.
        downloader.setListener(null);
    }
}
