package com.mitero.leetterphotocollageapp.extra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a zip asset into the app's files directory and extracts it there, showing a blocking
 * dialog meanwhile.
 */
public class AssetUnzipTask extends AsyncTask<Void, Void, Void> {

    private OnCompleteListener listener;
    Context context;
    private String assetPath;
    private String password;
    private ProgressDialog progressDialog;
    private boolean extracted;

    public AssetUnzipTask(Context context, String assetPath, String password, OnCompleteListener listener) {
        this.context = context;
        this.assetPath = assetPath;
        this.password = password;
        this.listener = listener;
    }

    /**
     * Writes into getFilesDir() under filename. If the name points into a subdirectory that does
     * not exist, FileOutputStream throws and the method returns null.
     */
    private File writeStreamToFile(InputStream inputStream, String filename) {
        int bufferSize;
        File file = new File(context.getFilesDir() + "/" + filename);
        // Both streams are closed on leaving, a failed read or write included
        try (InputStream input = inputStream; OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            while ((bufferSize = input.read(buffer)) > 0) {
                output.write(buffer, 0, bufferSize);
            }
        } catch (IOException e) {
            file = null;
            e.printStackTrace();
        }
        return file;
    }

    /**
     * The archive is opened from a File, so the asset stream is copied out first. Entries are
     * extracted into getFilesDir(), and key is passed only when the zipFile.isEncrypted() check is
     * true. Returns false on either exception type.
     */
    private boolean extractAsset(String assetPath, String key, String filename) {
        AssetManager assetManager = context.getAssets();
        File file;
        try {
            InputStream inputStream = assetManager.open(assetPath);
            file = writeStreamToFile(inputStream, filename);
            try {
                ZipFile zipFile = new ZipFile(file);
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(key);
                }
                zipFile.extractAll(context.getFilesDir()+"/");
                return true;
            } catch (ZipException e) {
                e.printStackTrace();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The asset path doubles as the name of the copied file. onComplete runs only when
        // extraction succeeded, so a failed one is tried again on the next start.
        extracted = extractAsset(assetPath, password, assetPath);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        if (extracted) {
            listener.onComplete();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread, and ProgressDialog needs an Activity context to show. It is not
        // cancelable, so the user waits until the task ends.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait preparing page");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public interface OnCompleteListener {
        void onComplete();
    }

}
