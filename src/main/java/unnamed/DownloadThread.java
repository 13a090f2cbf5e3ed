/*
 * Runs one download off the calling thread. If external storage is mounted, it points the shared
 * download directory at the storage directory and hands the adapter's pending URL to the adapter's
 * download task, with a DownloadListener reporting progress. If the download throws, or if storage
 * is not mounted, it posts a failure message to the adapter's handler.
 */
package unnamed;

import android.os.Environment;
import android.os.Message;
import android.widget.ProgressBar;

import java.io.File;

/**
 * 文件下载类
 *
 */
public class DownloadThread extends Thread {

    public final RecommendAppAdapter adapter;
    public final ProgressBar progressBar;

    public DownloadThread(RecommendAppAdapter adapter, ProgressBar progressBar) {

        super();

        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        // 首先判断sdcard是否存在
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            // The directory is static on the adapter, so the handler later builds the finished
            // file's path from this same value.
            RecommendAppAdapter.setDownloadDir(new File(StorageUtils.getStorageDir()));
            try {
                RecommendAppAdapter.getDownloadTaskOf(this.adapter).download(RecommendAppAdapter.getPendingUrl(),
                        RecommendAppAdapter.getDownloadDir(), new DownloadListener(this));
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = RecommendAppAdapter.MSG_DOWNLOAD_FAILED;
                RecommendAppAdapter.getMessageHandler(this.adapter).sendMessage(msg);
            }

        } else {
            Message msg = new Message();
            msg.what = RecommendAppAdapter.MSG_SDCARD_MISSING;
            RecommendAppAdapter.getMessageHandler(this.adapter).sendMessage(msg);
        }

    }
}
