/*
 * Shares loaded resources: one typeface held strongly, plus bitmaps and bitmap fonts keyed by path
 * and held through WeakReference. The garbage collector can therefore drop a cached bitmap or font
 * once nothing else uses it, after which the get methods return null and the caller must load and
 * put it again.
 */
package com.telmera.libcgame.resource;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.telmera.libcgame.CDirector;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CCache {

    private Typeface typeface = null;
    private HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
    private HashMap<String, WeakReference<CBMFont>> bmFontCache = new HashMap<String, WeakReference<CBMFont>>();

    public final void loadTypeFace(String path) {
        // Reads the font file from the activity's assets, replacing any previous typeface.
        typeface = Typeface.createFromAsset(CDirector.activity.getAssets(), path);
    }

    public final void setTypeFace(Typeface typeFace) {
        typeface = typeFace;
    }

    public final Typeface getTypeface() {
        return typeface;
    }

    public final void releaseTypeface() {
        typeface = null;
    }

    public final void putBitmap(String path, Bitmap bitmap) {
        // Putting the same path again replaces the earlier entry.
        bitmapCache.put(path, new WeakReference<Bitmap>(bitmap));
    }

    public final Bitmap getBitmap(String path) {
        WeakReference<Bitmap> wr = bitmapCache.get(path);
        if (wr != null) {
            Bitmap ret = wr.get();
            if (ret != null) {
                return ret;
            }
        }
        // Null covers both a path never put and an entry whose object was collected; the dead
        // entry stays in the map.
        return null;
    }

    @Deprecated
    public final void clearRecycledBitmap() {
        for (Iterator<Map.Entry<String, WeakReference<Bitmap>>> ite = bitmapCache.entrySet().iterator(); ite.hasNext();) {
            Map.Entry<String, WeakReference<Bitmap>> entry = ite.next();
            WeakReference<Bitmap> wr = entry.getValue();
            // Only entries whose object was collected are removed; live ones stay.
            if (wr == null || wr.get() == null) {
                ite.remove();
            }
        }
    }

    public final void clearAllBitmap() {
        // Only the map is emptied; bitmaps still referenced elsewhere stay alive.
        bitmapCache.clear();
    }

    public final void putBMFont(String path, CBMFont bmFont) {
        bmFontCache.put(path, new WeakReference<CBMFont>(bmFont));
    }

    public final CBMFont getBMFont(String path) {
        WeakReference<CBMFont> wr = bmFontCache.get(path);
        if (wr != null) {
            CBMFont ret = wr.get();
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    public final void clearAllBMFont() {
        bmFontCache.clear();
    }

}
