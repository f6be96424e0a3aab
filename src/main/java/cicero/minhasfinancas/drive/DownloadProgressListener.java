/*
 * Forwards Drive media download progress to an optional OnDownloadListener: fractions while the
 * download runs and a single completion call at the end.
 */
package cicero.minhasfinancas.drive;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;

import java.io.IOException;

public class DownloadProgressListener implements MediaHttpDownloaderProgressListener {

    private OnDownloadListener downloadListener;

    @Override
    public void progressChanged(MediaHttpDownloader downloader) throws IOException {
        // Without a listener every callback is ignored; download states other than in-progress and
        // complete are never forwarded.
        if (downloadListener == null) {
            return;
        }
        switch (downloader.getDownloadState()) {
            case MEDIA_IN_PROGRESS:
                downloadListener.onProgress(downloader.getProgress());
                break;
            case MEDIA_COMPLETE:
                downloadListener.onComplete();
                break;
        }
    }

    public interface OnDownloadListener {
        public void onProgress(double progress);
        public void onComplete();
    }
}
