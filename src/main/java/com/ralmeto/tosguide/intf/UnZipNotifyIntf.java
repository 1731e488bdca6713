/*
 * Callback telling a caller whether an unzip finished or failed.
 */
package com.ralmeto.tosguide.intf;

public interface UnZipNotifyIntf {

    public void unzipSuccess();

    public void unzipFail();
}
