/*
 * Binder-side IServiceDownload that forwards every call to DownloadController. enqueue goes
 * through the controller that AppDownloadService.onCreate published, and the other calls go
 * through static methods.
 */
package com.veltalia.client.download;

final class DownloadServiceImpl extends ServiceDownloadStub {
    DownloadServiceImpl(AppDownloadService service) {
        super();
    }

    @Override
    public final long enqueue(String url, String title, String fileName) {
        return AppDownloadService.controller.enqueueDownload(url, title, fileName);
    }

    /**
     * taskId is not used; the call goes to pauseAll, which affects all downloads.
     */
    @Override
    public final void pause(String taskId) {
        DownloadController.pauseAll();
    }

    @Override
    public final void resume(String taskId) {
        DownloadController.resumeAll();
    }

    @Override
    public final long queryState(String taskId) {
        return DownloadController.getStateCode(taskId);
    }

    @Override
    public final long queryProgress(String taskId) {
        return DownloadController.getProgressCode(taskId);
    }
}
