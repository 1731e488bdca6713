/*
 * Callback pair for download success or failure, each passing an untyped payload.
 */
package com.ralmeto.tosguide.intf;

public interface DownloadListener {
    void success(Object obj);
    void fail(Object obj);
}
