/*
 * Relays download callbacks to the adapter's MessageHandler, so the progress bar is changed on the
 * handler's thread and not the download thread. The total size becomes a MSG_PROGRESS_MAX message,
 * and each update becomes a MSG_PROGRESS_UPDATE message. Both carry the download thread's progress
 * bar as obj.
 */
package unnamed;

import android.os.Message;

public class DownloadListener implements DownloadProgressListener {

    public final DownloadThread downloadThread;

    public DownloadListener(DownloadThread downloadThread) {
        super();
        this.downloadThread = downloadThread;
    }

    @Override
    public void onTotalSize(String localFilePath, int totalSize) {
        Message msg = new Message();
        // localFilePath is not used here; the handler reads the new maximum from arg1.
        msg.what = RecommendAppAdapter.MSG_PROGRESS_MAX;
        msg.arg1 = totalSize;
        msg.obj = downloadThread.progressBar;
        RecommendAppAdapter.getMessageHandler(this.downloadThread.adapter).sendMessage(msg);
    }

    @Override
    public void onProgress(String localFilePath, int completeSize, int notiType) {
        Message msg = new Message();
        msg.what = RecommendAppAdapter.MSG_PROGRESS_UPDATE;
        msg.arg1 = notiType;// 进度类型：0 为增量，1 为当前值
        msg.arg2 = completeSize;
        msg.obj = downloadThread.progressBar;
        RecommendAppAdapter.getMessageHandler(this.downloadThread.adapter).sendMessage(msg);
    }
}
