/*
 * Downloads and installs sample database updates in two chained runs. A first run fetches a
 * version text file to the path in params[1]; onPostExecute parses it as a number and, when it
 * exceeds database.getVersion(), starts a second task that downloads the data archive. That second
 * run unzips it under DatabaseManager.buildPath for versionTag, moves the database file into place
 * for a non-empty tag, reopens databases and refreshes MainActivity. Callers must set source,
 * versionTag and database before execute, since onPostExecute reads them, and every failure goes
 * through onPostExecute(null).
 */
package app.update;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import app.billing.AppHelper;
import app.billing.SampleLanguage;
import app.database.SampleDatabase;
import app.database.DatabaseManager;

import util.UnZipper;
import app.util.KeyValueStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.ixmelin.obraztsov_develop.codesamples.MainActivity;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

public class UpdateTask extends AsyncTask<String, Integer, String> {

    public UpdateSource source;
    public String versionTag;
    public ProgressDialog progressDialog;
    /**
     * Set true just before the chained archive download starts; while it is false, a failed
     * download with notifyUser shows the connection-problem dialog.
     */
    public boolean updateFound;
    public SampleDatabase database;
    public final boolean notifyUser;
    public final boolean showProgress;
    /**
     * True only once show() has succeeded; it gates both dismiss and progress updates.
     */
    public boolean progressShown = false;

    public UpdateTask(boolean showProgress, boolean notifyUser) {
        this.showProgress = showProgress;
        this.notifyUser = notifyUser;
        progressDialog = new ProgressDialog(AppHelper.context);
        progressDialog.setMessage(AppHelper.context.getString(R.string.db_download));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        // cancel(true) sets the flag that doInBackground checks after each read, which then stops
        // the download and returns null.
        progressDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        UpdateTask.this.cancel(true);
                    }
                }
        );
    }

    /**
     * Built from "data", versionTag and ".zip"; onPostExecute matches the downloaded path's ending
     * against it to recognise the archive stage.
     */
    public final String getArchiveName() {
        return KeyValueStore.concat("data", this.versionTag, ".zip");
    }

    // params[0] is the download URL, params[1] the local target path
    @Override
    public String doInBackground(String... params) {
        int count;
        String result = null;
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            result = params[1];
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // Any non-200 status gives null, and the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            File file = new File(result);
            // A path with no parent makes new File(null) throw a NullPointerException, which the
            // catch turns into a null result.
            new File(file.getParent()).mkdirs();
            output = new FileOutputStream(file);
            byte[] data = new byte[4096];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // getContentLength returns -1 when the length is unknown, so no progress is
                // published and the dialog stays indeterminate. total is a long so total * 100
                // cannot overflow; 2048 of 8192 bytes gives 25.
                if (fileLength > 0) {
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            Log.e("ErrDownload", e.getMessage());
            result = null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The target path on success, null on error or cancellation.
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        if (progressShown) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        progressShown = false;
        if (result == null) {
            resetState();
            if (notifyUser && !updateFound) {
                AppHelper.showOkDialog(AppHelper.context.getString(R.string.db_download), AppHelper.context.getString(R.string.internet_problem));
            }
            return;
        }
        // The downloaded path's suffix picks the stage: the version file, or else the archive.
        if (result.endsWith("version.txt")) {
            String content;
            StringBuilder buffer = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(result))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Double.valueOf trims surrounding whitespace, so a file holding "2.5" read
                    // back as "2.5\n" parses to 2.5, while a second non-empty line makes parsing
                    // fail.
                    buffer.append(line).append('\n');
                }
                content = buffer.toString();
            } catch (IOException e) {
                content = null;
            }
            Double newestVersion;
            try {
                newestVersion = Double.valueOf(content);
            } catch (NumberFormatException | NullPointerException e) {
                // An unreadable or non-numeric version file counts as a failed download.
                onPostExecute(null);
                return;
            }
            double curVersion = database.getVersion();
            // For example, 2.5 against 2.0 starts the archive download; an equal version counts as
            // no update.
            if (newestVersion > curVersion) {
                updateFound = true;
                String path = DatabaseManager.buildPath("", versionTag);
                String destination = KeyValueStore.concatPair(path, "update");
                File destinationFile = new File(destination, getArchiveName());
                // The follow-up task always shows progress and inherits notifyUser, versionTag,
                // source and database; this run returns without resetState, so source stays busy
                // until that task ends.
                UpdateTask task = new UpdateTask(true, notifyUser);
                task.versionTag = versionTag;
                task.source = source;
                task.database = database;
                // Variants without a dataUrls entry download the Universal archive.
                String dataUrl = UpdateSource.dataUrls.get(source.variant);
                task.execute(
                        dataUrl == null ? UpdateSource.dataUrls.get(SampleLanguage.Universal) : dataUrl,
                        destinationFile.getAbsolutePath()
                );
                return;
            } else {
                if (notifyUser) {
                    AppHelper.showOkDialog("", AppHelper.context.getString(R.string.no_update));
                }
            }
        } else {
            // Any other path returns here without resetState.
            if (!result.endsWith(getArchiveName())) {
                return;
            }
            File file = new File(result);
            // A missing archive skips extraction, but databases are still reopened.
            if (file.exists()) {
                String path = DatabaseManager.buildPath("", versionTag);
                try {
                    UnZipper.extract(path, new FileInputStream(result), "update_");
                } catch (IOException e) {
                    e.printStackTrace();
                    onPostExecute(null);
                    return;
                }
                // With tag "en", the extracted dbFileName("") file under buildPath("", "en") is
                // copied to buildPath("", "") plus dbFileName("en") and the original is deleted;
                // an empty tag leaves the extracted file where it is.
                if (versionTag.length() != 0) {
                    File oldFile = new File(
                            DatabaseManager.buildPath("", versionTag) +
                            UpdateSource.dbFileName(""));
                    File newFile = new File(
                            DatabaseManager.buildPath("", "") +
                            UpdateSource.dbFileName(versionTag));
                    try {
                        AppHelper.copyFile(oldFile, newFile);
                        oldFile.delete();
                    } catch (IOException e) {
                        onPostExecute(null);
                        return;
                    }
                }
            }
            // Reopens databases through DatabaseManager, then refreshes content if the shared
            // context is a MainActivity.
            DatabaseManager.openDatabases();
            if (AppHelper.context instanceof MainActivity) {
                ((MainActivity) AppHelper.context).refreshContent();
            }
        }
        resetState();
    }

    /**
     * Runs on every failure path and after a finished stage, but not when an archive download is
     * chained from the version check.
     */
    public final void resetState() {
        if (source != null) {
            source.busy = false;
        }
        updateFound = false;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The first update switches the dialog from indeterminate to a 0 to 100 bar.
        if (showProgress && progressShown) {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // If show() throws, the error is swallowed and progressShown stays false, so progress
        // updates and dismiss are skipped.
        if (showProgress) {
            try {
                progressDialog.show();
                progressShown = true;
            } catch (Exception e) {
            }
        }
    }

}
