/*
 * Reads files from the app's Android assets and turns them into bitmaps, text, music players, GIF
 * frames and bitmap fonts through ResourceDecoder and CBMFont. Bitmaps and fonts go through
 * CDirector.cache keyed by path, so a repeated load returns the cached object while the cache
 * still holds it. A failed open is shown in a message box, passed to CDirector.onGameException and
 * answered with null.
 */
package com.telmera.libcgame.resource;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.util.CMessageBox;

import java.io.IOException;
import java.io.InputStream;

public final class AssetsResource implements IResource {

    private AssetManager assetManager;

    public AssetsResource(Context context) {
        assetManager = context.getAssets();
    }

    /**
     * AssetManager.openFd throws for assets stored compressed, which then takes the error path
     * below.
     */
    public final AssetFileDescriptor getAssetFD(String path) {
        try {
            return assetManager.openFd(path);
        } catch (Exception e) {
            e.printStackTrace();
            CMessageBox.show("无法打开文件：\"" + path + "\"", "错误");
            CDirector.onGameException(e, true);
            return null;
        }
    }

    public final InputStream getIS(String path) {
        try {
            return assetManager.open(path);
        } catch (Exception e) {
            e.printStackTrace();
            CMessageBox.show("无法打开文件：\"" + path + "\"", "错误");
            CDirector.onGameException(e, true);
            return null;
        }
    }

    public boolean isFileExist(String path) {
        boolean res = false;
        try {
            // Opening and closing a stream is the existence test; any exception, a missing file
            // included, yields false.
            assetManager.open(path).close();
            res = true;
        } catch (Exception e) {}

        return res;
    }

    public String[] list(String path) {
        String files[] = null;
        try {
            // On IOException files stays null, so callers must handle a null array.
            files = assetManager.list(path);
        } catch (IOException e) {}
        return files;
    }

    public Bitmap loadBitmap(String file) {
        Bitmap ret = CDirector.cache.getBitmap(file);
        if (ret == null) {
            // On a miss the decoded bitmap is cached under the same path that was looked up.
            ret = ResourceDecoder.DecodeBitmap(getIS(file));
            CDirector.cache.putBitmap(file, ret);
        }
        return ret;
    }

    public String loadText(String file) {
        return ResourceDecoder.DecodeText(getIS(file));
    }

    public MediaPlayer loadMusic(String file) {
        return ResourceDecoder.DecodeMusic(getAssetFD(file));
    }

    public GifHelper.GifFrame[] loadGif(String file) {
        return ResourceDecoder.DecodeGif(getIS(file));
    }

    public CBMFont loadBMFont(String path) {
        CBMFont ret = CDirector.cache.getBMFont(path);
        if (ret == null) {
            // The new CBMFont loads its Index file and glyphs through this resource, so its glyph
            // bitmaps also land in the bitmap cache.
            ret = new CBMFont(path, this);
            CDirector.cache.putBMFont(path, ret);
        }
        return ret;
    }

}
