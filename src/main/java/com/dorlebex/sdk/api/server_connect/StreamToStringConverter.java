/*
 * Reads a buffered stream to its end and returns the bytes as a string, closing the stream
 * afterwards; an IOException or a cancellation gives null.
 */
package com.dorlebex.sdk.api.server_connect;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StreamToStringConverter {

    protected static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * With isCancelable false, the task is ignored. Otherwise the task is checked before each
     * chunk is kept, so a cancel stops the read and the partial data is discarded.
     */
    public static String readStream(BufferedInputStream in,
                                    BaseAPIManager.RequestAsyncTask asyncClient, boolean isCancelable) {
        ByteArrayOutputStream dataStream = null;
        try {
            byte[] b = new byte[IO_BUFFER_SIZE];

            int read;
            // available() only sizes the buffer at the start; the output grows as needed.
            dataStream = new ByteArrayOutputStream(in.available());
            boolean stopped = false;
            read = in.read(b);
            while (read > 0 && !stopped) {
                if (isCancelable) {
                    // a cancelable read without a task to check is treated as cancelled
                    if (asyncClient == null || asyncClient.isCancelled()) {
                        stopped = true;
                    } else {
                        dataStream.write(b, 0, read);
                        read = in.read(b);
                    }
                } else {
                    dataStream.write(b, 0, read);
                    read = in.read(b);

                }
            }
            if (stopped) {
                return null;
            }
            // Bytes are decoded with the platform default charset.
            return dataStream.toString();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (dataStream != null)
                    dataStream.close();
            } catch (IOException e) {
            }

        }
    }
}
