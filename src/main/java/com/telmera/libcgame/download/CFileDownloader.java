package com.telmera.libcgame.download;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载线程，支持多线程下载
 */
public class CFileDownloader extends Thread {

    private String urlStr; // 下载路径
    private String fileName; // 保存的本地路径
    private int threadNum; // 下载线程数量

    private int fileSize; // 文件总大小
    private int downloadedSize; // 已下载大小
    private float percent; // 下载百分比

    private boolean isError = false; // 是否发生错误

    /**
     * @param urlStr 下载路径
     * @param fileSavePath 保存路径
     */
    public CFileDownloader(String urlStr, String fileSavePath) {
        this(urlStr, fileSavePath, 1);
    }

    /**
     * @param urlStr 下载路径
     * @param fileSavePath 保存路径
     * @param threadNum 使用的线程数量
     */
    public CFileDownloader(String urlStr, String fileSavePath, int threadNum) {
        this(urlStr, fileSavePath, threadNum, urlStr.substring(urlStr.lastIndexOf("/") + 1));
    }

    /**
     * @param urlStr 下载路径
     * @param fileSavePath 保存路径
     * @param threadNum 使用的线程数量
     * @param fileName 文件名字
     */
    public CFileDownloader(String urlStr, String fileSavePath, int threadNum, String fileName) {
        this.urlStr = urlStr;
        // Adding a trailing "/" lets the save path and file name join into one path whether or not
        // the caller ended the path with one.
        if (!fileSavePath.endsWith("/")) {
            fileSavePath += "/";
        }
        this.fileName = fileSavePath + fileName;
        this.threadNum = threadNum;
    }

    public final String getUrl() {
        return urlStr;
    }

    public final String getFileName() {
        return fileName;
    }

    public final float getPercent() {
        return percent;
    }

    public final int getFileSize() {
        return fileSize;
    }

    public final int getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * 下载文件
     */
    public void run() {
        // Runs on this thread: it starts the workers, polls them every 100 ms to update
        // downloadedSize and percent, then calls onFinish only if neither this method nor any
        // worker reported an error. onError is called for exceptions thrown here and for the
        // first worker that failed.
        CDownloadFileThread fds[] = new CDownloadFileThread[threadNum];
        try {

            URL url = new URL(urlStr);

            // 连接网络文件
            URLConnection conn = url.openConnection();
            // This is the server's Content-Length, which is -1 when the length is not reported.
            fileSize = conn.getContentLength();
            // This connection only told the length; the workers open their own.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }

            // 分配每条线程的下载数量
            int blockSize = fileSize / threadNum;
            // Example: fileSize 10 and threadNum 3 give blockSize 3 and a remainder of 1, which the
            // last worker fetches too.
            int downloadSizeMore = (fileSize % threadNum);

            File file = new File(fileName);
            // Only the parent directories are created here; writing the file is left to the
            // workers.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }

            // Worker i gets the inclusive byte range blockSize*i to blockSize*(i+1)-1, the last one
            // up to the end of the file, so the example gives 0-2, 3-5 and 6-9.
            for (int i = 0; i < threadNum; i++) {
                // 启动线程，分别下载每个线程需要下载的部分
                int end = blockSize * (i + 1) - 1 + (i == threadNum - 1 ? downloadSizeMore : 0);
                CDownloadFileThread fdt = new CDownloadFileThread(url, file, blockSize * i, end, this);
                fdt.setName("DownloadThread:" + i);
                fdt.start();
                fds[i] = fdt;
            }

            boolean finished = false;
            onStart();
            // downloadedSize is rebuilt on every pass from the workers' current counts. It is not
            // accumulated across passes.
            while (!finished) {

                // 循环判断所有线程是否完成下载
                downloadedSize = 0;
                finished = true;
                for (int i = 0; i < fds.length; i++) {
                    downloadedSize += fds[i].getDownloadSize();
                    if (!fds[i].isFinished()) {
                        finished = false;
                    }
                }
                // Multiplying by 1.0 forces floating division; integer division would stay 0 until
                // the download completes.
                percent = Double.valueOf(downloadedSize * 1.0 / fileSize * 100).floatValue();
                sleep(100);
            }
            // Worker errors are only read after every worker has finished.
            for (int i = 0; i < fds.length; i++) {
                if (fds[i].isError()) {
                    isError = true;
                    onError(fds[i].getName() + " failed");
                    break;
                }
            }
        } catch (Exception e) {
            isError = true;
            onError(e.toString());
        }
        if (!isError) {
            onFinish();
        }
    }

    /**
     * These hooks do nothing by default. onStart runs after all workers have been started, on this
     * downloader thread.
     */
    protected void onStart() {}

    protected void onFinish() {}

    protected void onError(String errMsg) {}

}
