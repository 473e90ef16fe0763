/*
 * Two helpers that read an input stream to the end and return its content as a String, closing the
 * stream in every case and returning null on an I/O error. readStreamF1 goes line by line, while
 * readStreamF2 copies byte by byte and can stop early when a given AsyncTask is cancelled.
 */
package com.dorlebex.lib.server_connect.api;

import android.os.AsyncTask;

import com.dorlebex.lib.util.AppLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamReaders {

    // ************ FUNCTIONS **************/
    protected static String readStreamF1(InputStream is) {

        StringBuilder sb = new StringBuilder();
        String line;

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // readLine strips line terminators and nothing is appended in their place, so input of
            // a, newline, b comes back as ab.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            AppLogger.printErrorLog("STREAM TO STRING ERROR => " + e.getMessage());
            return null;

        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }


        return sb.toString();
    }

    public static String readStreamF2(InputStream is, AsyncTask asyncTask) {

        String resString = null;
        boolean isCanceled = false;
        int readByte;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            // Read from stream as bytes
            byteArrayOutputStream = new ByteArrayOutputStream();

            readByte = is.read();

            while (-1 != readByte) {

                if (asyncTask != null) {
                    // Cancellation is checked before each byte is stored, so a cancelled task
                    // stops the read at the next byte and the method returns null rather than
                    // partial data.
                    if (asyncTask.isCancelled()) {
                        isCanceled = true;
                        break;
                    }

                }

                byteArrayOutputStream.write(readByte);
                readByte = is.read();
            }

            if (isCanceled) {
                return null;
            }

            // The collected bytes are decoded with the platform default charset.
            resString = byteArrayOutputStream.toString();

        } catch (IOException e) {
            AppLogger.printErrorLog("STREAM TO STRING ERROR => " + e.getMessage());
            return null;

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }

            } catch (IOException e) {
            }
        }

        return resString;
    }
}
