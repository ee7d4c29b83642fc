/*
 * Downloads the bytes at the URL passed as the first execute parameter and hands them to the
 * subclass's parseBytes. The parsed value, or any thrown error, is wrapped in a Result for ApiTask
 * to deliver.
 */
package com.braleno.sdk.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class BinaryRequestTask<T> extends ApiTask<T> {

    public BinaryRequestTask(Class<T> resultClass) {
        super(resultClass);
    }

    @Override
    protected final Result<T> doInBackground(String... params) {
        InputStream is = null;
        ByteArrayOutputStream stream = null;
        try {
            if (params == null || params.length < 1) {
                throw new Exception("No download url");
            }
            URL url = new URL(params[0]);

            URLConnection connection = url.openConnection();

            is = (InputStream) connection.getContent();
            stream = new ByteArrayOutputStream();

            byte[] buff = new byte[4096];
            int read;
            // Reads in 4096-byte chunks and stops early once the task is cancelled, so a cancelled
            // download is never parsed.
            while ((read = is.read(buff)) != -1) {
                if (isCancelled()) {
                    break;
                }
                stream.write(buff, 0, read);
            }
            if (isCancelled()) {
                // A null result goes to onCancelled, which reports only the offline flag.
                return null;
            }
            return new Result<>(parseBytes(stream.toByteArray()));
        } catch (Throwable e) {
            // Catching Throwable also turns the missing-URL exception and parse failures into
            // error results.
            return new Result<>(e);
        } finally {
            try {
                is.close();
                stream.close();
            } catch (Throwable ignore) {
            }
        }
    }

    public abstract T parseBytes(byte[] bytes);
}
