/*
 * Wraps an OkHttp response body so that reading it reports download progress in whole megabytes.
 * contentType and contentLength come straight from the original body. source() wraps the original
 * source once in a counting ForwardingSource, buffers it and caches it. Progress includes the
 * resume offset, so a download resumed at 5 MB reports from 5 onward.
 */
package com.jaltano.basecompose.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a download body and reports progress to the listener (which may be null) as
 * loading(MB), counted from the resume offset startsPoint, each time the whole-MB value changes.
 */
public class DownloadResponseBody extends ResponseBody {

    private final Response originalResponse;
    private final long startsPoint;
    private final DownloadListener downloadListener;
    private BufferedSource bufferedSource;

    public DownloadResponseBody(Response originalResponse, long startsPoint, DownloadListener downloadListener) {
        this.originalResponse = originalResponse;
        this.startsPoint = startsPoint;
        this.downloadListener = downloadListener;
    }

    @Override
    public MediaType contentType() {
        return originalResponse.body().contentType();
    }

    @Override
    public long contentLength() {
        return originalResponse.body().contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is built lazily and cached, so every caller shares one stream and one running
        // count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(progressSource(originalResponse.body().source()));
        }
        return bufferedSource;
    }

    private Source progressSource(Source source) {
        return new ForwardingSource(source) {
            private long totalRead = 0;
            private int lastMb = -1;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                if (read != -1) {
                    totalRead += read;
                    // startsPoint is added so that a resumed download reports its position in the
                    // whole file: with startsPoint 3,145,728 (3 MB) and 1,048,576 bytes read, mb
                    // is 4.
                    int mb = (int) ((startsPoint + totalRead) / 1024 / 1024);
                    // lastMb starts at -1, so the first chunk read reports even when it is MB 0.
                    // Later reads report only when the whole-MB value changes. An end-of-stream -1
                    // is never counted.
                    if (downloadListener != null && mb != lastMb) {
                        lastMb = mb;
                        downloadListener.loading(mb);
                    }
                }
                return read;
            }
        };
    }
}
