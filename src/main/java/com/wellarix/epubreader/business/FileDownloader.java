/*
 * Downloads one URL into targetDir on a background thread with OkHttp, resuming a partial file by
 * skipping as many bytes of the reply as are already on disk. Progress reaches the listener on the
 * UI thread as whole percentages, followed by COMPLETED, FAILED or CANCELLED. setBook and
 * setTargetDir must be called before execution; setTargetDir also creates the directory. The
 * returned DownloadError is NONE on success.
 */
package com.wellarix.epubreader.business;

import android.os.AsyncTask;
import android.util.Log;

import com.wellarix.epubreader.model.Book;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FilenameUtils;

public class FileDownloader extends AsyncTask<String, Long, DownloadError> {
    private FileDownloaderListener listener;
    Book book = null;
    String targetDir = null;
    /**
     * Starts at -1 so the first 0% report passes the duplicate check in onProgressUpdate.
     */
    int currentProgress = -1;

    /**
     * Public so DownloadRequest can reach the dispatcher and cancel queued calls by tag.
     */
    public OkHttpClient httpClient = new OkHttpClient();

    public void setListener(FileDownloaderListener listener) {
        this.listener = listener;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setTargetDir(String dir) {
        this.targetDir = dir;
        dirChecker(dir);
    }

    @Override
    protected DownloadError doInBackground(String... urls) {
        // The URL doubles as the request tag that DownloadRequest.cancel matches.
        var request = new Request.Builder().url(urls[0]).tag(urls[0]).get().build();
        Call call = this.httpClient.newCall(request);
        String outputFile = FilenameUtils.getName(urls[0]);

        try {
            Response response = call.execute();

            // The request sends no range, so a full 200 reply is expected and resuming is done
            // locally below.
            if (response.code() == 200) {

                // Only the book's full or text URL is accepted.
                if (!Objects.equals(urls[0], this.book.textDownloadUrl) && !Objects.equals(urls[0], this.book.downloadUrl)) {
                    response.close();
                    return DownloadError.WRONG_DOWNLOAD_URL;
                }

                if (this.targetDir == null) {
                    response.close();
                    return DownloadError.DOWNLOAD_TARGET_UNAVAILABLE;
                }

                InputStream input = null;
                OutputStream output = null;

                var filePath = this.targetDir + outputFile;

                try {
                    var downloadedBytes = 0L;
                    File file = new File(filePath);

                    if (file.exists()) {
                        downloadedBytes = file.length();
                        // With 3000 bytes already on disk and a 10000-byte body, the first 3000
                        // are skipped and the remaining 7000 are appended.
                        Objects.requireNonNull(response.body()).source().skip(downloadedBytes);
                        output = new FileOutputStream(filePath, true);

                    } else {
                        file.createNewFile();
                        output = new FileOutputStream(filePath);
                    }

                    input = Objects.requireNonNull(response.body()).byteStream();

                    var buffer = new byte[4096];
                    var bytesRead = 0;
                    var totalBytes = Objects.requireNonNull(response.body()).contentLength();

                    // A file already at full length counts as done without writing or reporting
                    // progress.
                    if (Objects.requireNonNull(response.body()).contentLength() == downloadedBytes) {
                        return DownloadError.NONE;
                    }

                    publishProgress(0L, totalBytes);

                    try {
                        while ((bytesRead = input.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                            // The count includes the bytes already on disk, so a resumed download
                            // reports 30% after 3000 of 10000 bytes.
                            downloadedBytes += bytesRead;
                            publishProgress(downloadedBytes, totalBytes);

                            // Cancellation is checked after each 4096-byte write; a cancelled task
                            // reaches onCancelled rather than onPostExecute, and the partial file
                            // stays for a later resume.
                            if (isCancelled()) {
                                break;
                            }
                        }
                        output.flush();
                        output.close();

                        // -1: the server sent no length (a chunked reply); a cut chunked reply throws above
                        if (downloadedBytes == totalBytes || totalBytes == -1) {

                            return DownloadError.NONE;
                        } else {
                            return DownloadError.CONNECTION_ERROR;
                        }
                    } catch (IOException e) {
                        return DownloadError.CONNECTION_ERROR;
                    }
                } catch (IOException e) {
                    return DownloadError.CONNECTION_ERROR;
                } finally {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            } else {
                System.out.println("Server returned 200");
                // Any status other than 200 is reported as SERVER_ERROR.
                response.close();
                return DownloadError.SERVER_ERROR;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed or cancelled call is reported as CONNECTION_ERROR.
            return DownloadError.CONNECTION_ERROR;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A task cancelled before it starts reports CANCELLED at once.
        if (isCancelled()) {
            if (listener == null) {
                return;
            }
            this.listener.updateState(this.book, DownloadState.CANCELLED, 0, DownloadError.NONE);
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        if (listener == null) {
            return;
        }
        // 2500 of 10000 bytes gives 25; an unknown length (-1) always gives 0, which the duplicate
        // check lets through only once.
        int prg = progress[1] > 0 ? (int) (((double) progress[0] / (double) progress[1]) * 100) : 0;
        if (this.currentProgress == prg) {
            return;
        }
        this.currentProgress = prg;
        this.listener.updateState(this.book, DownloadState.DOWNLOADING, prg, DownloadError.NONE);
    }

    @Override
    protected void onPostExecute(DownloadError error) {
        if (listener == null) {
            return;
        }
        if (error == DownloadError.NONE) {
            // Progress is reset to 0 because the manager starts extraction on COMPLETED.
            this.listener.updateState(this.book, DownloadState.COMPLETED, 0, error);
        } else {
            this.listener.updateState(this.book, DownloadState.FAILED, 0, error);
        }
    }

    /**
     * Both onCancelled overloads route here; the overridden onCancelled(DownloadError) does not
     * call super, so CANCELLED is reported once.
     */
    void handleOnCancelled() {
        if (listener == null) {
            return;
        }
        this.listener.updateState(this.book, DownloadState.CANCELLED, 0, DownloadError.NONE);
    }

    @Override
    protected void onCancelled() {
        handleOnCancelled();
    }

    @Override
    protected void onCancelled(DownloadError error) {
        handleOnCancelled();
    }

    private void dirChecker(String dir) {
        File f = new File(dir);

        // Creates missing parent directories as well; if creation fails, writing the file later
        // throws and the download ends with CONNECTION_ERROR.
        if (!f.isDirectory()) {
            if (f.mkdirs()) {
                // directory is created
                Log.d("French Today", "Created new dir");
            }
        }
    }

    public void destroy() {
        // After this, no further state reports are delivered.
        this.listener = null;
        this.httpClient = null;
    }
}
