/*
 * Represents one content package: the constructor takes the package's entry from the global index,
 * then load() reads the package's own Index.json from bundled assets or from the SD resource store
 * and fills a map of MediaInfo objects keyed by media ID. When neither store has the index, the
 * package is marked as needing download and stays empty. Parse errors, or a missing cover image on
 * an external package, reset it to that same empty state through handleErr. Pass, unlock and
 * current-media state live in persistent config under keys formatted with the package ID.
 * passCount is an in-memory counter that load() zeroes and callers adjust through
 * increasePassCount and decreasePassCount.
 */
package com.telmera.Guess_Du.game.media;

import android.util.SparseArray;

import com.telmera.Guess_Du.game.Game;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.util.CMath;

import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPackage {
    /**
     * The numeric codes are given in the constant declarations and toInt exposes them; nothing
     * here maps an int back to a constant.
     */
    public enum PackageType {
        UNKNOWN(-1), MIXED(0), MUSIC(1), IMAGE(2);

        private int type = 0;

        PackageType(int type) {
            this.type = type;
        }

        public int toInt() {
            return type;
        }
    }

	// PkgInfo
	private int index;
    /**
     * Stays -1 if the index entry lacks "ID"; packageRoot and every config key are built from it.
     */
    private int id = -1;
    private int size = 0;
    /**
     * Starts as the count advertised in the global index; load() replaces it with the ContentInfo
     * length, or 0 when that array is absent.
     */
    private int count = 0;
    private String description = "";
    private String detail = "";

    // PkgContent
    private int version = -1;
    /**
     * Relative to packageRoot; an empty value means no cover, which is what hasImage checks.
     */
    private String imgPath = "";

    // Media
    private String packageRoot = null; // 压缩包所在的父目录
    /**
     * True only when the index entry says "Internal" and the bundled assets hold the package's
     * Index.json; otherwise load() sets it to false.
     */
    private boolean internal = false;
    private boolean needDownload = false;

    private MediaInfo playingMedia = null; // 播放中的媒体
    private int passCount = 0;
    private boolean hasPassed = false;

    /**
     * Keyed by media ID; SparseArray keeps its keys sorted, so valueAt order is ascending ID, not
     * ContentInfo order.
     */
    private SparseArray<MediaInfo> mediaMap = new SparseArray<MediaInfo>();

    public MediaPackage(int index, JSONObject jsPkgIndex) {
    	this.index = index;
        String sType = jsPkgIndex.optString("PackageType", "External");
        id = jsPkgIndex.optInt("ID", -1);
        // For example, ID 115 gives "Package115/", the relative root used for both asset and SD
        // lookups.
        packageRoot = "Package" + (this.id) + "/";

        // Any other PackageType string leaves internal false, the same as "External".
        if (sType.equals("Internal"))
            internal = true;
        else if (sType.equals("External"))
            internal = false;

        size = jsPkgIndex.optInt("Size");
        description = jsPkgIndex.optString("Description");
        count = jsPkgIndex.optInt("Count");

        // The values set above are only fallbacks; a successful load() overwrites description and
        // count from the package's own index.
        load();
    }

    /**
     * (JSON)
     * <pre><code>
     * {
     *  "ID":115,
     *  "Size":2529,
     *  "Name":"我和你",
     *  "Description":"本音乐包收集了周杰伦销量前十的专辑主打歌,包括不能说的秘密、七里香、稻香、本草纲目等",
     *  "ContentInfo":[
     *      {
     *          "ID":115001,
     *          "ContentType":"Music",
     *          "Name":"我和你MV",
     *          "Answer":"我和你"
     *      },
     *      ...
     *  ],
     *  "Version":1,
     *  "Details":"周杰伦最新MV，用青春填满时光的画面记录周杰伦甜蜜而又多彩的爱情，字里行间道尽了自己对爱情独特的理解，更为粉丝们打开了一道心灵之门。",
     *  "Image":"Package115.jpg"
     * }
     * </code></pre>
     */
    public final boolean load() {
        try {
            mediaMap.clear();
            // Each new MediaInfo below counts its stored pass again.
            passCount = 0;

            // 解析JSON文件
            String indexPath = packageRoot + "Index.json";
            String indexJson = null;

            if (internal) {// 必须同时判断是否需要下载
                // An internal package whose index is missing from assets falls through to the SD
                // check below instead of failing.
                if (CDirector.assets.isFileExist(indexPath)) {
                    indexJson = CDirector.assets.loadText(indexPath);
                    needDownload = false;
                } else {
                    internal = false;
                }
            }

            if (!internal) {
                if (CDirector.sdResource.isFileExist(indexPath)) {
                    indexJson = CDirector.sdResource.loadText(indexPath);
                    needDownload = false;
                } else {
                    // Returning true here leaves the package empty (map cleared, passCount 0)
                    // while version, image path and description keep their earlier values; callers
                    // detect this case with isNeedDownload().
                    needDownload = true;
                    return true;
                }
            }

            JSONObject jsonIndex = new JSONObject(indexJson);

            // 各个属性
            if (!needDownload)
                id = jsonIndex.getInt("ID");
            version = jsonIndex.getInt("Version");
            description = jsonIndex.getString("Description");
            detail = jsonIndex.getString("Details");
            imgPath = jsonIndex.getString("Image");

            // 检查图片存在与否
            if (!internal) {
                // Only external packages are checked; a missing cover throws, and the handler
                // below turns the whole package back into one that needs download.
                if (!CDirector.sdResource.isFileExist(getImagePath()))
                    throw new FileNotFoundException(getImagePath());
            }

            JSONArray musicArray = jsonIndex.optJSONArray("ContentInfo"); // 防止有些包没有音乐
            if (musicArray != null) {
                count = musicArray.length();

                // The loop index becomes each MediaInfo's position; a repeated media ID replaces
                // the earlier entry in the map, while count still includes both.
                for (int i = 0; i < count; i++) {
                    JSONObject jsMusic = musicArray.getJSONObject(i);
                    MediaInfo music = new MediaInfo(i, jsMusic, this);
                    mediaMap.put(music.getID(), music);
                }
            } else {
                count = 0;
            }

            // These keys are read after the map is filled, so a stored playing ID can be resolved;
            // an ID that is no longer in the package gives null.
            hasPassed =  CDirector.config.getBoolean(String.format(Game.KEY_PACKAGE_PASSED, id), false);

            int playingId = CDirector.config.getInt(String.format(Game.KEY_PACKAGE_PLAYING, id), -1);
            if (playingId != -1) {
                playingMedia = getMediaInfo(playingId);
            }

            return true;
        } catch (JSONException e) {
            handleErr(e);
        } catch (FileNotFoundException e) {
            handleErr(e);
        }
        return false;
    }

    public final int getIndex() {
    	return index;
    }

    public final boolean isNeedDownload() {
        return needDownload;
    }

    public final boolean isLocked() {// 不是第一个包就要检测是否解锁
        // Unlock state is a per-ID config flag written by unlock(); the package at position 0 of
        // the global index is never locked.
        return index != 0 && !CDirector.config.getBoolean(String.format(Game.KEY_PACKAGE_UNLOCKED, getID()), false);
    }

    public final void unlock() {
        CDirector.config.putBoolean(String.format(Game.KEY_PACKAGE_UNLOCKED, getID()), true);
    }

    public final boolean isInternal() {
        return internal;
    }

    public final PackageType getPackageType() {
        // The type comes from the media with the lowest ID only; for example, if ID 115001 is
        // MUSIC, the whole package counts as MUSIC whatever its later items are.
        if (needDownload || mediaMap.size() <= 0)
            return PackageType.UNKNOWN;

        PackageType type;

        MediaInfo mediaInfo = mediaMap.valueAt(0);

        switch (mediaInfo.getMediaType()) {
            case MUSIC:
                type = PackageType.MUSIC;
                break;
            // GIF media count as an image package; any other media type makes the package MIXED.
            case IMAGE: case GIF:
                type = PackageType.IMAGE;
                break;
            default:
                type = PackageType.MIXED;
        }

        return type;
    }

    public final String getPackageRoot() {
        return packageRoot;
    }

    public final String getDownloadUrl() {
        // Needs Game.packageManager to be loaded; with base "B/" and ID 115 the result is
        // "B/115.zip".
        return Game.packageManager.getDownloadBaseUrl() + id + ".zip";
    }

    public final int getSize() {
        return this.size;
    }

    public final int getID() {
        return id;
    }

    public final int getVersion() {
        return version;
    }

    public final String getDescription() {
    	return description;
    }

    public final String getDetails() {
    	return detail;
    }

    public final boolean hasImage() {
        return imgPath.length() != 0;
    }

    public final String getImagePath() {
        return this.packageRoot + imgPath;
    }

    public final String getDefaultImagePath() {
        return "png/View/PkgSelect/DefaultPkgCover.jpg";
    }

    public final int getMediaCount() {
        return count;
    }

    public final int getUnlockRequirement() {
        return 3;
    }

    public final MediaInfo getMediaInfo(int ID) {
        return mediaMap.get(ID);
    }

    public final MediaInfo getPlayingMedia() {
        return playingMedia;
    }

    /**
     * Also persists the choice so load() can restore it; null is stored as -1, which load() treats
     * as no playing media.
     */
    public final void setPlayingMedia(MediaInfo mediaInfo) {
        playingMedia = mediaInfo;

        if (mediaInfo != null) {
            CDirector.config.putInt(String.format(Game.KEY_PACKAGE_PLAYING, id), mediaInfo.getID());
        } else {
            CDirector.config.putInt(String.format(Game.KEY_PACKAGE_PLAYING, id), -1);
        }
    }

    public final int getMediaPassCount() {
        return passCount;
    }

    public final boolean hasPassed() {
        return hasPassed;
    }

    public final void setHasPassed() {
        // Written to config at once; this class only ever sets the flag to true.
        hasPassed = true;
        CDirector.config.putBoolean(String.format(Game.KEY_PACKAGE_PASSED, id), hasPassed);
    }

    public final boolean isAllPass() {
        // The count check keeps an empty package from counting as all passed; for example, count
        // 12 with passCount 12 gives true.
        return count > 0 && passCount == count;
    }

    /**
     * The counter has no bounds, so callers must keep increments and decrements matched with real
     * pass changes; load() zeroes it.
     */
    public final void increasePassCount() {
        passCount++;
    }

    public final void decreasePassCount() {
        passCount--;
    }

    public final void playAgain() {
        // Clears each media's pass flag only when the package has been passed; hasPassed itself
        // stays true.
        if (hasPassed) {
            for (int i = 0; i < mediaMap.size(); i++) {
                mediaMap.valueAt(i).setPass(false);
            }
        } else return;
    }

    public final MediaInfo[] getMusicList() {
        // The array is in ascending media ID order.
        MediaInfo[] list = new MediaInfo[mediaMap.size()];

        for (int i = 0; i < list.length; i++) {
            list[i] = mediaMap.valueAt(i);
        }

        return list;
    }

    public final int[] getMusicIDList() {
        MediaInfo[] musicInfos = getMusicList();
        int[] list = new int[musicInfos.length];

        for (int i = 0; i < list.length; i++)
            list[i] = musicInfos[i].getID();

        return list;
    }

    public final MediaInfo getRandomMedia() {
        if (needDownload || mediaMap.size() == 0)
            return null;

        // The bounds passed are the first and last valid indices of the map.
        int index = CMath.GetRandomI(0, mediaMap.size() -1);
        return mediaMap.valueAt(index);
    }

    public final String getRandomAnswerCH() {
        MediaInfo mediaInfo = getRandomMedia();
        return mediaInfo != null ? mediaInfo.getAnswer().replaceAll("[^\u4e00-\u9fa5]", "") : null;
    }

    /**
     * Returns the package to the same empty, needing-download state as a missing index; id,
     * description, count and hasPassed keep their last values.
     */
    private final void handleErr(Exception e) {
        e.printStackTrace();
        this.needDownload = true;
        this.version = -1;
        this.imgPath = "";

        this.playingMedia = null;
        this.passCount = 0;

        this.mediaMap.clear();
    }
}
