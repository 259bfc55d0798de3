/*
 * Mutable model of a tracked download, as DownloadController and DownloadCompleteReceiver use it.
 * filePath is set when the download is queued, and apkPath is filled in from it when the download
 * succeeds. Every field is a string and starts null.
 */
package com.veltalia.client.model;

public final class DownloadTask {
    /**
     * 下载任务唯一标识。
     */
    private String taskId;
    public final String getTaskId() {
        return this.taskId;
    }
    /**
     * enqueueDownload sets this to Long.toString of the DownloadManager id.
     */
    public final void setTaskId(final String value) {
        this.taskId = value;
    }
    /**
     * 下载文件URL。
     */
    private String url;
    public final String getUrl() {
        return this.url;
    }
    public final void setUrl(final String value) {
        this.url = value;
    }
    /**
     * 下载文件名。
     */
    private String fileName;
    public final String getFileName() {
        return this.fileName;
    }
    public final void setFileName(final String value) {
        this.fileName = value;
    }
    /**
     * 应用程序标题。
     */
    private String title;
    public final String getTitle() {
        return this.title;
    }
    public final void setTitle(final String value) {
        this.title = value;
    }
    /**
     * APK文件路径。
     */
    private String filePath;
    public final String getFilePath() {
        return this.filePath;
    }
    public final void setFilePath(final String value) {
        this.filePath = value;
    }
    /**
     * APK状态。
     */
    private String status;
    public final String getStatus() {
        return this.status;
    }
    /**
     * Holds DownloadStatus.toString(): DOWNLOADING on enqueue, SUCCESS on completion, INSTALLED
     * once detected.
     */
    public final void setStatus(final String value) {
        this.status = value;
    }
    /**
     * APK真实路径。
     */
    private String apkPath;
    public final String getApkPath() {
        return this.apkPath;
    }
    public final void setApkPath(final String value) {
        this.apkPath = value;
    }
    /**
     * 应用程序名称。
     */
    private String appName;
    public final String getAppName() {
        return this.appName;
    }
    public final void setAppName(final String value) {
        this.appName = value;
    }
    /**
     * Returns the same field as getAppName; there is no separate label.
     */
    public final String getAppLabel() {
        return this.appName;
    }
    /**
     * 应用程序包名。
     */
    private String packageName;
    public final void setPackageName(final String value) {
        this.packageName = value;
    }
    public final String getPackageName() {
        return this.packageName;
    }
}
