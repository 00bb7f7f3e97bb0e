/*
 * Downloads one URL with OkHttp on an AsyncTask background thread into targetDir, naming the file
 * after the URL's last path segment. doInBackground publishes byte counts, which onProgressUpdate
 * turns into percentages for the listener. The outcome reaches the listener as COMPLETED or FAILED
 * from onPostExecute, or as CANCELLED from the cancel callbacks. targetDir must be set, ending
 * with a separator, before execute; without it a 200 reply yields DOWNLOAD_TARGET_UNAVAILABLE.
 */
package com.wellarix.epubreader.business;

import android.os.AsyncTask;
import android.util.Log;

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

public class MagazineFileDownloader extends AsyncTask<String, Long, DownloadError> {

    public OkHttpClient httpClient;
    String targetDir = null;
    /**
     * Starts at -1 so the first percentage is always passed on.
     */
    int currentProgress = -1;
    private MagazineFileDownloaderListener listener;

    public MagazineFileDownloader() {
        this.httpClient = new OkHttpClient();
    }


    public void setListener(MagazineFileDownloaderListener listener) {
        this.listener = listener;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    @Override
    protected DownloadError doInBackground(String... strings) {
        // Try to download the file. 

        String magazineURL = strings[0];
        int count;

        final Request request = new Request.Builder()
                .url(magazineURL)
                .tag(magazineURL)
                .get()
                .build();

        Call call = httpClient.newCall(request);


        String filename = FilenameUtils.getName(magazineURL);
        Response response = null;
        try {
            // Runs synchronously, which is allowed here because doInBackground is off the UI
            // thread.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            // No network, a refused connection or a timeout all end here.
            return DownloadError.CONNECTION_ERROR;
        }

        long fileLength = 0;
        int responseCode = response.code();
        // Only an exact 200 is treated as success; every other code becomes SERVER_ERROR.
        if (responseCode == 200) {

            if (targetDir == null) {
                response.close();
                return DownloadError.DOWNLOAD_TARGET_UNAVAILABLE;
            }

            dirChecker(this.targetDir);

            String currentPath = this.targetDir + filename;
            OutputStream output = null;
            InputStream inputStream = null;

            try {
                File file = new File(currentPath);
                // Any earlier copy is replaced, not resumed.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                output = new FileOutputStream(currentPath);

                inputStream = Objects.requireNonNull(response.body()).byteStream();

                byte data[] = new byte[4096];
                long total = 0;
                // OkHttp reports -1 when the length is unknown (a chunked reply, which throws if cut
                // short). total then never matches, so a body read to its end counts as success below.
                long contentLength = Objects.requireNonNull(response.body()).contentLength();

                // An empty body counts as success and leaves an empty file.
                if (Objects.requireNonNull(response.body()).contentLength() == 0) {
                    return DownloadError.NONE;
                }

                String subtype = response.body().contentType() == null ? "" : response.body().contentType().subtype();
                // Text assets get a looser length check below.
                boolean isText = (subtype.equalsIgnoreCase("css") || subtype.equalsIgnoreCase("javascript"));



                // Sends 0 at the start so the listener shows progress before the first chunk
                // arrives.
                publishProgress(0L, contentLength);

                while ((count = inputStream.read(data)) != -1) {

                    output.write(data, 0, count);
                    total += count;
                    publishProgress(total, contentLength);
                    // Cancellation is checked after each chunk, leaving a partial file on disk;
                    // AsyncTask then calls onCancelled instead of onPostExecute.
                    if (isCancelled() == true) {
                        break;
                    }
                }


                output.flush();
                output.close();

                // With a Content-Length of 1000 and 600 bytes read, a css or javascript file still
                // returns NONE, while an image returns CONNECTION_ERROR.
                if (total != contentLength && contentLength != -1) {
                    if (total > 0 && isText == true) {
                        // maybe it is ok for css / js
                        return DownloadError.NONE;
                    } else {
                        return DownloadError.CONNECTION_ERROR;
                    }
                } else {
                    return DownloadError.NONE;
                }

            } catch (IOException ignored) {

                return DownloadError.CONNECTION_ERROR;

            } finally {
                // A return in finally replaces the try block's result, so a failed close yields
                // NO_DISK_SPACE.
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (output != null)
                        output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return DownloadError.NO_DISK_SPACE;
                }

            }
        } else {
            System.out.println("Server returned " + 200);
            response.close();
            return DownloadError.SERVER_ERROR;
        }


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isCancelled() == true) {
            if (this.listener == null) {
                return;
            }
            this.listener.updateState(DownloadState.CANCELLED, 0, DownloadError.NONE);
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        if (this.listener == null) {
            return;
        }
        // Byte counts become a percentage: 2048 of 8192 gives 25.
        double progressDouble = (progress[0] / progress[1].doubleValue()) * 100;
        int progressPercent = (int) progressDouble;
        if (this.currentProgress == progressPercent) {
            return;
        }
        this.currentProgress = progressPercent;
        this.listener.updateState(DownloadState.DOWNLOADING, progressPercent, DownloadError.NONE);
    }

    @Override
    protected void onPostExecute(DownloadError result) {
        if (this.listener == null) {
            return;
        }
        if (result == DownloadError.NONE) {
            this.listener.updateState(DownloadState.COMPLETED, 0, result);
        } else {
            this.listener.updateState(DownloadState.FAILED, 0, result);
        }
    }

    void handleOnCancelled() {
        if (this.listener == null) {
            return;
        }
        this.listener.updateState(DownloadState.CANCELLED, 0, DownloadError.NONE);
    }

    @Override
    protected void onCancelled() {
        this.handleOnCancelled();
    }

    /**
     * Overridden without calling super, so a cancelled task reports CANCELLED once rather than
     * through both callbacks.
     */
    @Override
    protected void onCancelled(DownloadError result) {
        this.handleOnCancelled();
    }

    private void dirChecker(String dir) {
        // The path is used as given; targetDir already holds the full folder.
        File f = new File(dir);

        if (!f.isDirectory()) {
            boolean dirMade = f.mkdirs();
            if (dirMade) {
                Log.d("French Today", "Created new dir");
            }
        }
    }
}
