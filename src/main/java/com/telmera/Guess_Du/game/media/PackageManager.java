/*
 * Holds every content package listed in json/PackageIndex.json, keyed by package ID. load() reads
 * that index from the SD resource store when it is present and otherwise from bundled assets. It
 * then builds a MediaPackage for each entry, and each one loads its own content. Afterwards it
 * points Game.nowPackage at the fresh object with the same ID. A parse error on the SD copy
 * triggers one reload from the asset copy. The other methods are queries over the map: totals,
 * existence checks, random picks, and ID or package lists split by whether a package still needs
 * download.
 */
package com.telmera.Guess_Du.game.media;

import android.util.SparseArray;

import com.telmera.Guess_Du.game.Game;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.util.CMath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageManager {
    public enum Existence {
        /**
         * NO_PACKAGE covers both an unknown package ID and a package that is not yet downloaded.
         */
        EXIST, NO_PACKAGE, NO_MUSIC
    }

    private int indexVersion = 0;
    /**
     * Keyed by package ID, so valueAt(i) walks the packages in ascending ID order, not index-file
     * order.
     */
    private SparseArray<MediaPackage> packageMap = new SparseArray<MediaPackage>();
    private String downloadBaseUrl = null;

    /**
     * <pre><code>
     * {
     *   "Version": 1,
     *   "DownloadBaseUrl": "http://packages.example/",
     *   "PackageInfo": [
     *       {
     *          "ID": 0,
     *          "PackageType": "Internal",
     *          "Size": 8302
     *          "Description": "周杰伦专辑包括ROCK，乐作人龙卷风，何门，八度空间，范特西，叶惠美，七里香 ，11月的肖邦 ，十一月的萧邦 ，依然范特西 ，魔杰座 ，跨时代，魔术表演 ，最伟大的作品",
     *          "Count": 12
     *       },
     *       {
     *          "ID": 1,
     *          "PackageType": "External",
     *          "Size": 2268,
     *          "Description": "包内包含周杰伦五彩缤纷生活写真，非常养眼哦~",
     *          "Count": 0
     *       },
     *       ...
     *   ]
     * }
     * </code></pre>
     */
    public final boolean load() {
        return load(false);
    }

    public final boolean load(boolean internal) {
        try {
            // Captured before the clear below so the current package can be swapped for its
            // reloaded instance afterwards.
            int nowPackageId = -1;
            if (Game.nowPackage != null)
                nowPackageId = Game.nowPackage.getID();

            packageMap.clear();

            String jsonStr;
            String pkgIndexPath = "json/PackageIndex.json";

            // Passing internal as true forces the bundled copy even when an SD copy exists.
            if (!internal && CDirector.sdResource.isFileExist(pkgIndexPath)) {
                jsonStr = CDirector.sdResource.loadText(pkgIndexPath);
            } else {
                jsonStr = CDirector.assets.loadText(pkgIndexPath);
            }

            JSONObject jsonIndex = new JSONObject(jsonStr);

            // Version
            indexVersion = jsonIndex.getInt("Version");
            downloadBaseUrl = jsonIndex.getString("DownloadBaseUrl");

            // PackageInfo存储包信息
            JSONArray pkgInfoArray = jsonIndex.optJSONArray("PackageInfo");
            if (pkgInfoArray != null) {
                for (int i = 0; i < pkgInfoArray.length(); i++) {
                    JSONObject jsonPkgIndex = pkgInfoArray.getJSONObject(i);

                    // i is the position in the index array, which MediaPackage uses for locking; a
                    // repeated ID replaces the earlier package in the map.
                    MediaPackage musicPkg = new MediaPackage(i, jsonPkgIndex);
                    packageMap.put(musicPkg.getID(), musicPkg);
                }
            }

            // Game.nowPackage becomes null if the reloaded index no longer lists that ID.
            if (nowPackageId != -1)
                Game.nowPackage = getPackage(nowPackageId);

            return true;
        } catch (JSONException e) {
            // Retries from the bundled asset, unless that was the one that failed; this call
            // still returns false.
            handleErr(e, internal);
            return false;
        }
    }

    public final int getVersion() {
        return indexVersion;
    }

    public final MediaPackage getPackage(int ID) {
        return packageMap.get(ID);
    }

    public final MediaPackage getPackageAtIndex(int index) {
    	// index is a position in ID order, which need not match the index-file position given to
    	// MediaPackage.
    	return packageMap.valueAt(index);
    }

    public final int getPackageCount() {
        return packageMap.size();
    }

    public final int getTotalPassCount() {
        int count = 0;
        for (int i=0; i<packageMap.size(); i++) {
            // A passed package counts in full, while the others add their live pass counter; for
            // example, a passed package of 12 plus an unpassed one with 3 passes gives 15.
            if (packageMap.valueAt(i).hasPassed())
                count += packageMap.valueAt(i).getMediaCount();
            else
                count += packageMap.valueAt(i).getMediaPassCount();
        }
        return count;
    }

    public final int getTotalCount() {
        int count = 0;
        for (int i=0; i<packageMap.size(); i++) {
	        count += packageMap.valueAt(i).getMediaCount();
        }
        return count;
    }

    public final Existence checkExistence(int packageID, int musicID) {
        MediaPackage mp;

        mp = getPackage(packageID);

        // A package that needs download has an empty media map, so it is reported as missing
        // rather than as NO_MUSIC.
        if (mp == null || mp.isNeedDownload()) {
            return Existence.NO_PACKAGE;
        }

        MediaInfo musicInfo = mp.getMediaInfo(musicID);
        if (musicInfo == null) {
            return Existence.NO_MUSIC;
        }

        return Existence.EXIST;
    }

    public final MediaPackage getRandomPackage() {
        MediaPackage mp = null;

        if (packageMap.size() == 0)
            return null;

        // 不需要考虑没下载
        int index = CMath.GetRandomI(0, packageMap.size() - 1);
        mp = packageMap.valueAt(index);

        return mp;
    }

    public final MediaPackage[] getPackageList() {
        MediaPackage[] list = new MediaPackage[packageMap.size()];

        for (int i = 0; i < list.length; i++) {
            list[i] = packageMap.valueAt(i);
        }

        return list;
    }

    public final MediaPackage[] getPackageListExsitFirst() {
        MediaPackage[] list = new MediaPackage[packageMap.size()];

        int count = 0;
        // Two passes fill one array, downloaded packages first and then those needing download,
        // each group in ascending ID order; count carries over, so the second pass continues where
        // the first stopped.
        for (int i = 0; i < list.length; i++) {
            if (!packageMap.valueAt(i).isNeedDownload()) {
                list[count++] = packageMap.valueAt(i);
            }
        }

        for (int i = 0; i < list.length; i++) {
            if (packageMap.valueAt(i).isNeedDownload()) {
                list[count++] = packageMap.valueAt(i);
            }
        }

        return list;
    }

    public final MediaPackage[] getPackageListNotExsit() {
        // The array is sized from the same isNeedDownload test the loop uses, so the number of
        // matches equals its length.
        MediaPackage[] list = new MediaPackage[getNotExsitPackageCount()];

        int count = 0;
        for (int i = 0; i < packageMap.size(); i++) {
            if (packageMap.valueAt(i).isNeedDownload())
                list[count++] = packageMap.valueAt(i);
        }

        return list;
    }

    public final int[] getPackageIDList() {
        MediaPackage[] musicPackages = getPackageList();
        int[] list = new int[musicPackages.length];

        for (int i = 0; i < list.length; i++)
            list[i] = musicPackages[i].getID();

        return list;
    }

    public final int[] getExistPackageIDList() {
        int[] list = new int[getExsitPackageCount()];

        int count = 0;

        for (int i = 0; i < packageMap.size(); i++) {
            if (!packageMap.valueAt(i).isNeedDownload())
                list[count++] = packageMap.valueAt(i).getID();
        }

        return list;
    }

    public final int[] getExistPackageIDList(MediaPackage.PackageType type) {
        // UNKNOWN yields null rather than an empty array, and MIXED returns every downloaded
        // package whatever its actual type.
        if (type == MediaPackage.PackageType.UNKNOWN) {
            return null;
        } else if (type == MediaPackage.PackageType.MIXED) {
        	return getExistPackageIDList();
        }

        ArrayList<Integer> tempList = new ArrayList<Integer>(packageMap.size());

        for (int i = 0; i < packageMap.size(); i++) {
            MediaPackage mediaPackage = packageMap.valueAt(i);

            // getPackageType judges each package by its lowest-ID media, so a package whose first
            // item is MUSIC matches MUSIC even if it also holds images.
            if (!mediaPackage.isNeedDownload() &&
            		mediaPackage.getPackageType() == type) {
            	tempList.add(mediaPackage.getID());
            }
        }

        int[] list = new int [tempList.size()];
        for (int i = 0; i < list.length; i++) {
        	list[i] = tempList.get(i);
        }

        return list;
    }

    /** @return Count */
    public final int getExsitPackageCount() {
        int count = 0;

        for (int i = 0; i < packageMap.size(); i++) {
            if (!packageMap.valueAt(i).isNeedDownload())
                count++;
        }

        return count;
    }

    /** @return Count */
    public final int getNotExsitPackageCount() {
        // Total minus downloaded, which is exactly the number of packages that need download.
        return getPackageCount() - getExsitPackageCount();
    }

    public final String getDownloadBaseUrl() {
        return downloadBaseUrl;
    }

    private final void handleErr(Exception e, boolean internal) {
        e.printStackTrace();
        // If that retry fails, it calls back here with internal true, so each load() retries at
        // most once.
        if (!internal) this.load(true);
    }
}
