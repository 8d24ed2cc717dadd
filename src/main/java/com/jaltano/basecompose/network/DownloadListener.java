package com.jaltano.basecompose.network;

/**
 * Download progress. start gets the total size in bytes, loading the bytes so far in MB (from
 * DownloadResponseBody), complete the saved file path; fail is for a failed request, loadfail for
 * a failure while reading or writing the stream.
 */
public interface DownloadListener {
    /**
     * max may be -1 when the server sends no length, so do not divide by it unchecked.
     */
    void start(long max);

    /**
     * progress is whole megabytes, not a percentage, and never a byte count.
     */
    void loading(int progress);

    void complete(String path);

    void fail(int code, String message);

    void loadfail(String message);
}
