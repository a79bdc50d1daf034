/*
 * Sends ad monitor URLs. report() copies the list and queues one task on a single background
 * thread, and that task sends each URL in order as an HTTP GET with the given headers.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends ad monitor URLs: each one is an HTTP GET with the given headers, made off the main
 * thread.
 */
public class MonitorSender {
    /**
     * The holder class is initialised on first access, so the sender and its thread pool are
     * created only when INSTANCE is first read.
     */
    public static final class MonitorSenderHolder {
        public static final MonitorSender INSTANCE = new MonitorSender();
    }

    /**
     * A single thread runs the tasks of all calls one after another; as a daemon thread, it does
     * not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TapAD-monitor");
        thread.setDaemon(true);
        return thread;
    });

    /** extraHeaders is null at every call and goes unused. */
    public void report(List<String> urls, Map<String, String> extraHeaders, List<DynamicHeader> headers) {
        // A null list sends nothing; an empty list queues a task that does nothing.
        if (urls == null) {
            return;
        }
        // Copied so that later changes to the caller's list do not change what is sent.
        final List<String> targets = new ArrayList<>(urls);
        executor.execute(() -> {
            for (String url : targets) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (headers != null) {
                        for (DynamicHeader header : headers) {
                            // setRequestProperty replaces an earlier value of the same header
                            // name, so the last duplicate wins.
                            connection.setRequestProperty(header.name, header.value);
                        }
                    }
                    // getResponseCode makes the request and waits for the answer, up to the
                    // 10-second timeouts.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    TapADLogger.d("monitor " + url + " answered " + code);
                } catch (Exception e) {
                    // A failing URL is logged and the loop goes on to the next one.
                    TapADLogger.e("monitor " + url + " failed", e);
                }
            }
        });
    }
}
