/*
 * Download task states, stored by name in the status column.
 */
package com.veltalia.client.constant;

public enum DownloadStatus {
    DOWNLOADING,
    SUCCESS,
    INSTALLED
}
