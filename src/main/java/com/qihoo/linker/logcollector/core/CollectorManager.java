/*
 * Turns every uncaught error into an upload before the app goes down. init records the default
 * handler that was set before and installs this one. uncaughtException turns the trace into text
 * and posts it together with LogCollector's extra parameters, waiting a bounded time for the
 * upload. It then hands the crash to the recorded handler, so the platform's normal crash handling
 * still happens.
 */
package com.qihoo.linker.logcollector.core;

import android.content.Context;

import com.qihoo.linker.logcollector.LogCollector;
import com.qihoo.linker.logcollector.model.ParamStore;
import com.qihoo.linker.logcollector.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Catches the app's uncaught errors. Each one is posted as a form ("error" = the stack trace, plus
 * the extra key/value pairs) to the upload URL given to LogCollector.initialize; then the handler
 * that was installed before runs as usual.
 */
public class CollectorManager implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CollectorManager.class.getName();

    private static CollectorManager instance;

    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Lazily creates the single shared instance; the context argument is not read.
     */
    public static synchronized CollectorManager getInstance(Context context) {
        if (instance == null) {
            instance = new CollectorManager();
        }
        return instance;
    }

    public void init() {
        // Records the earlier handler before replacing it, so uncaughtException can pass the crash
        // on.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        // Renders the full stack trace, including causes, into a string for the form.
        ex.printStackTrace(new PrintWriter(writer));
        final String error = writer.toString();
        Logger.e(TAG, error);
        // The crashing thread may be the main thread, where network calls are not allowed, so the
        // upload runs on its own thread, waited for a few seconds.
        Thread upload = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(error);
            }
        });
        upload.start();
        try {
            // Waits at most 5 s for the upload; if it takes longer the crash goes on unreported
            // rather than hanging.
            upload.join(5000);
        } catch (InterruptedException e) {
            Logger.e(TAG, e.toString());
        }
        if (previousHandler != null) {
            // Passing the crash on lets the earlier handler end the process as it would have
            // without this class.
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void upload(String error) {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("error", error));
        ParamStore extra = LogCollector.getExtraParams();
        if (extra != null) {
            for (int i = 0; i < extra.getKeys().size(); i++) {
                // Keys and values are paired by position, so the two lists must be kept the same
                // length.
                form.add(new BasicNameValuePair(extra.getKeys().get(i), extra.getValues().get(i)));
            }
        }
        try {
            HttpPost post = new HttpPost(LogCollector.getUploadUrl());
            // The form is URL-encoded as UTF-8, so Chinese text in the trace or parameters
            // survives.
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(post);
            Logger.d(TAG, "upload: " + response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            Logger.e(TAG, "upload failed: " + e);
        }
    }
}
