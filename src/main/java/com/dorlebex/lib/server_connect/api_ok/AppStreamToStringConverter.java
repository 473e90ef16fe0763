package com.dorlebex.lib.server_connect.api_ok;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body stream into a string (UTF-8), the app's twin of the SDK's
 * StreamToStringConverter.
 */
public class AppStreamToStringConverter {

    protected static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Reads the whole stream. Returns null on IOException, or when a cancelable read's task is
     * missing or cancelled. The stream is closed in every case.
     */
    public static String readStream(InputStream in, AsyncTask<?, ?, ?> asyncClient, boolean isCancelable) {
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[IO_BUFFER_SIZE];
            int read = in.read(b);
            while (read > 0) {
                if (isCancelable && (asyncClient == null || asyncClient.isCancelled())) {
                    return null;
                }
                dataStream.write(b, 0, read);
                read = in.read(b);
            }
            return dataStream.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
