/*
 * Unpacks a zip archive into a target directory on an AsyncTask background thread, and reports
 * progress and the final outcome to an optional listener on the UI thread. doInBackground first
 * reads the archive's entry count through ZipFile, then streams the entries through ZipInputStream
 * and publishes a running count of files written. onProgressUpdate turns each count into a
 * percentage and passes on only changed values. onPostExecute reports COMPLETE or EXTRACT_FAILED
 * and then deletes the archive. The listener must be set before execute for any update to arrive,
 * and location is joined to entry names directly, so it needs a trailing separator.
 */
package com.wellarix.epubreader.business;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileExtract extends AsyncTask<Void, Integer, DownloadError> {
    /**
     * Starts at -1 so the first percentage, even 0, differs and is reported.
     */
    int currentProgress = -1;
    int bookId;
    private String zipFile;
    private String location;
    private FileExtractListener listener;

    public FileExtract(String zipFile, String location, int bookId) {
        this.zipFile = zipFile;
        this.location = location;
        this.bookId = bookId;
        // An empty suffix creates the target directory itself before extraction starts.
        dirChecker("");
        if (listener != null) {
            listener.onChange(ExtractState.EXTRACTING, 0, DownloadError.NONE);
        }
    }

    public void setFileExtractListener(FileExtractListener listener) {
        this.listener = listener;
    }

    @Override
    protected DownloadError doInBackground(Void... voids) {
        try {
            ZipFile zipReader = new ZipFile(zipFile);
            // The count covers every entry, including directories and skipped ones, but only
            // written files advance progress: 10 entries with 2 folders top out at 8/10, so 80
            // percent.
            Integer zipSize = zipReader.size();
            zipReader.close();
            FileInputStream fin = new FileInputStream(zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            // The trailing separator stops a sibling such as "/books/12" from passing the prefix
            // test for "/books/1".
            String canonicalLocation = new File(location).getCanonicalPath() + File.separator;
            ZipEntry ze = null;
            int progress = 0;
            while ((ze = zin.getNextEntry()) != null) {
                // Any entry whose name contains this marker is dropped and not counted toward
                // progress.
                if (ze.getName().contains("__MACOSX")) {
                    continue;
                }
                // skip entries that would end up outside the target directory
                if (!new File(location + ze.getName()).getCanonicalPath().startsWith(canonicalLocation)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {
                    // Counts written files only, matching the first value read in
                    // onProgressUpdate.
                    progress++;
                    this.publishProgress(progress, zipSize);
                    // an archive may list a file without listing its folders first
                    new File(location + ze.getName()).getParentFile().mkdirs();
                    // An existing file at this path is overwritten.
                    FileOutputStream fout = new FileOutputStream(location + ze.getName());
                    byte[] buffer = new byte[1024];
                    int count;
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // each file gets only its own bytes.
                    while ((count = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    zin.closeEntry();
                    fout.close();
                }

            }
            zin.close();


        } catch (Exception e) {
            // Every failure, including a missing or corrupt archive, is reported as NO_DISK_SPACE.
            Log.d("French Today", String.valueOf(e.getMessage()));
            return DownloadError.NO_DISK_SPACE;
        }

        return DownloadError.NONE;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener == null) {
            return;
        }
        // Dividing by a double avoids integer division, which would give 0 until the end; 3 of 8
        // gives 37.5, truncated to 37.
        double progressDouble = ((values[0] / (double)values[1]) * 100);
        int progressPercent = (int) progressDouble;
        // Repeated percentages are dropped, so the listener sees each value once.
        if (currentProgress == progressPercent) {
            return;
        }
        currentProgress = progressPercent;
        listener.onChange(ExtractState.EXTRACTING, progressPercent, DownloadError.NONE);

    }

    @Override
    protected void onPostExecute(DownloadError result) {
        if (listener != null) {
            if (result == DownloadError.NONE) {
                listener.onChange(ExtractState.COMPLETE, 0, result);
                return;
            }
            listener.onChange(ExtractState.EXTRACT_FAILED, 0, result);
        }
        // The archive is removed after success and after failure alike, even when no listener is
        // set.
        File file = new File(zipFile);
        file.delete();

    }

    private void dirChecker(String dir) {
        // dir is appended to location with no separator added.
        File f = new File(location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public interface FileExtractListener {
        void onChange(ExtractState state, int progress, DownloadError error);
    }

    public enum ExtractState {
        EXTRACTING,
        COMPLETE,
        EXTRACT_FAILED;
    }
}
