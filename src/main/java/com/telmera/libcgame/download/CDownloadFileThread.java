/*
 * Downloads one byte range of a URL over HTTP on its own thread and writes it at the same offsets
 * in a local file, so separate threads can each fill their own part of one file. A caller polls
 * getDownloadSize, isFinished and isError. These fields are volatile, so progress written by this
 * thread is seen without locking. The owner is used only for its name in the error log.
 */
package com.telmera.libcgame.download;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件中的一段，写入文件的对应位置
 */
public class CDownloadFileThread extends Thread {

    private final URL url;
    private final File file;
    private final int startPos; // 起始字节
    private final int endPos; // 结束字节（包含），小于起始字节时下载至文件末尾
    private final CFileDownloader owner;

    private volatile int downloadSize = 0;
    private volatile boolean finished = false;
    private volatile boolean error = false;

    public CDownloadFileThread(URL url, File file, int startPos, int endPos, CFileDownloader owner) {
        this.url = url;
        this.file = file;
        this.startPos = startPos;
        this.endPos = endPos;
        this.owner = owner;
    }

    public final int getDownloadSize() {
        return downloadSize;
    }

    /** 已结束，出错时也为true */
    public final boolean isFinished() {
        return finished;
    }

    public final boolean isError() {
        return error;
    }

    @Override
    public void run() {
        // With endPos below startPos the Range header is open-ended: start 1000 and end -1 send
        // "bytes=1000-", and the copy loop runs until the stream ends.
        boolean toEnd = endPos < startPos;
        HttpURLConnection conn = null;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Range", "bytes=" + startPos + "-" + (toEnd ? "" : endPos));
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " : " + url);
            }
            InputStream in = conn.getInputStream();
            // 服务器忽略Range时，跳过本段之前的内容
            if (code == HttpURLConnection.HTTP_OK) {
                in.skipNBytes(startPos);
            }
            out.seek(startPos);
            // The +1 is needed because endPos is inclusive: start 0 and end 99 give 100 bytes to
            // copy.
            long left = toEnd ? Long.MAX_VALUE : endPos - startPos + 1L;
            byte[] buffer = new byte[8192];
            int n;
            // Each read is capped at what is left, so a server that sends more than the range
            // asked for cannot write past endPos.
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, n);
                left -= n;
                downloadSize += n;
            }
        } catch (IOException e) {
            Log.e("LibCGame", "[" + owner.getName() + "] " + getName() + " failed : " + e);
            error = true;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Set in finally, so it becomes true on success and on failure alike; a poller checks
            // isError to tell the two apart.
            finished = true;
        }
    }
}
