/*
 * Holds one question entry of a media package, read from a JSON object's ID, File, Question and
 * Answer keys. The file path is the package root plus "Content/" plus the File value. For a
 * non-bundled package, a missing file throws FileNotFoundException before any pass state is read.
 * The passed flag lives in the config under a key built from the package ID and entry ID. Both the
 * constructor and setPass adjust the package's pass count so it matches. The media type comes from
 * the file extension.
 */
package com.telmera.Guess_Du.game.media;

import com.telmera.Guess_Du.game.Game;
import com.telmera.libcgame.CDirector;

import java.io.FileNotFoundException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体信息。
 *
 */
public class MediaInfo {

	public enum MediaType {
		NONE,
		MUSIC("mp3"),
		IMAGE("png", "jpg"),
		GIF("gif");

		private String[] extList;

		/**
		 * NONE passes no extensions, so analyze can never match it and returns it only as the
		 * fallback.
		 */
		MediaType(String... exts) {
			extList = exts;
		}

		/**
		 * Matches case-insensitively. For example, "JPG" becomes "jpg", matches IMAGE's list and
		 * returns IMAGE. Unknown extensions return NONE.
		 */
		public static MediaType analyze(String ext) {
			ext = ext.toLowerCase(Locale.US);
			for (MediaType type : values()) {
				for (String extension : type.extList) {
					if (extension.equals(ext)) {
						return type;
					}
				}
			}
			return NONE;
		}
	}

	private int index;
	private MediaPackage mediaPackage = null;
	private int id = -1;
	private String filePath = null;
	private String question = null;
	private String answer = null;
	private boolean isPass = false;

	/**
	 * 从JSON的音频信息中获取一个音频信息实例。
	 *
	 * @param index 在音频包中的索引号。
	 * @param jsonMusic audio的JSONObject。
	 * @param mediaPackage 媒体包。
	 * @throws JSONException
	 * @throws FileNotFoundException
	 */
	public MediaInfo(int index, JSONObject jsonMusic, MediaPackage mediaPackage) throws JSONException, FileNotFoundException {
		this.index = index;

		this.mediaPackage = mediaPackage;
		id = jsonMusic.getInt("ID");
		filePath = mediaPackage.getPackageRoot() + "Content/" + jsonMusic.getString("File");
		question = jsonMusic.getString("Question");

		if (!mediaPackage.isInternal()) {
			// 资源文件是否存在
			if (!CDirector.sdResource.isFileExist(getFilePath())) {
				throw new FileNotFoundException(getFilePath());
			}
		}

		// Upper-cased with the device's default locale, unlike extensions, which use Locale.US.
		answer = jsonMusic.getString("Answer").toUpperCase(Locale.getDefault());

		// Runs after the existence check, so a rejected entry never increments the package's pass
		// count.
		isPass = CDirector.config.getBoolean(String.format(Game.KEY_MUSIC_PASSED, mediaPackage.getID(), id), false);
		if (isPass) {
			mediaPackage.increasePassCount();
		}
	}

	public final int getIndex() {
		return index;
	}

	public final boolean isValid() {
		// Fails only when the ID equals -1, the field's initial value.
		return id != -1;
	}

	public final MediaPackage getPackage() {return mediaPackage;}

	public final int getID() {
		return id;
	}

	public final String getFilePath() {
		return filePath;
	}

	public final String getQuestion() {
		return question;
	}

	public final String getAnswer() {
		return answer;
	}

	public final String getFileExt() {
		// Takes the text after the last dot. For example, ".../Content/a.MP3" gives "mp3". A path
		// with no dot returns the whole path, since -1 + 1 is 0.
		return filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase(Locale.US);
	}

	public final MediaType getMediaType() {
		MediaType type = MediaType.NONE;
		String filePath = getFilePath();
		if (filePath != null && filePath.length() > 0) {
			String ext = getFileExt();
			type = MediaType.analyze(ext);
		}
		return type;
	}

	public final void setPass(boolean isPass) {
		// Only acts on a change, so repeated calls neither count twice nor rewrite the config.
		if (this.isPass != isPass) {
			if (isPass) {
				mediaPackage.increasePassCount();
			} else {
				mediaPackage.decreasePassCount();
			}

			this.isPass = isPass;
			CDirector.config.putBoolean(String.format(Game.KEY_MUSIC_PASSED, mediaPackage.getID(), id), this.isPass);
		}
	}

	public final boolean isPass() {
		return isPass;
	}
}
