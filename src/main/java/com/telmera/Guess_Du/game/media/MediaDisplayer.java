/*
 * A layer that shows a question label above a media area and swaps that area between music, a
 * still image and a GIF. setMedia first calls releaseMedia, which clears whatever the stored
 * mediaType says is loaded. It then loads the new file from assets or the SD card and shows a
 * piano with a play button for music, or a framed thumbnail for pictures. Clicking the frame opens
 * ImageDetailView for the current picture. play, stop and onCompletion keep the play button and
 * the playing animation in step with the MediaPlayer, and close releases the player.
 */
package com.telmera.Guess_Du.game.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;

import com.telmera.Guess_Du.game.Game;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.resource.GifHelper;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.animation.CAnimate;
import com.telmera.libcgame.ui.animation.CAnimation;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CGif;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;

/**
 * 媒体播放器。
 *
 */
public class MediaDisplayer extends CLayer implements MediaPlayer.OnCompletionListener {

	private static final String TAG_LBL_QUESTION = "tagLblQuestion";
	private static final String TAG_PIC_PIANO = "tagPicPiano";
	private static final String TAG_BTN_PLAY = "tagBtnPlay";
	private static final String TAG_PIC_FRAME = "tagPicFrame";
	private static final String TAG_PIC_IMAGE = "tagPicImage";
	private static final String TAG_ANI_MUSIC = "tagAniMusic";
	private static final String TAG_ACT_ANIMATE = "tagActAnimate";
	private static final int ANIMATION_FRAME_COUNT = 8;

	/**
	 * Frames for the playing indicator, built once and reused by every play() call.
	 */
	private CAnimation animation = null; // 动画

	private MediaInfo mediaInfo = null;

	/**
	 * The type that is currently loaded. releaseMedia dispatches on it, so it must always match
	 * what is on screen.
	 */
	private MediaInfo.MediaType mediaType = MediaInfo.MediaType.NONE;
	private MediaPlayer music = null; // 音乐

	/**
	 * 构造函数。
	 *
	 * @param view 对应的视图。
	 */
	public MediaDisplayer(CView view) {
		super(view);

		Bitmap bmpQuestion = CDirector.assets.loadBitmap("png/View/Game/Media/Question.png");
		Bitmap bmpPiano = CDirector.assets.loadBitmap("png/View/Game/Media/Piano.png");

		// The width is the piano's width. The height stacks the question, the piano and a 25-pixel
		// gap.
		setSize(bmpPiano.getWidth(), bmpQuestion.getHeight() + bmpPiano.getHeight() + 25);

		CLabel lblQuestion = new CLabel(bmpQuestion);
		lblQuestion.setPosition(this, CObject.Pos.CENTER, CObject.Pos.TOP);
		lblQuestion.setTextColor(Color.WHITE);
		lblQuestion.setTextSize(25);
		addChild(lblQuestion, 0, TAG_LBL_QUESTION);

		CPic picPiano = new CPic(bmpPiano);
		picPiano.setPosition(this, CObject.Pos.CENTER, CObject.Pos.BOTTOM);
		picPiano.setVisible(false);
		addChild(picPiano, 0, TAG_PIC_PIANO);

		// Loads frames 0.png to 7.png in order. One cycle therefore spans eight 0.1 intervals.
		animation = new CAnimation(ANIMATION_FRAME_COUNT);
		for (int i = 0; i < ANIMATION_FRAME_COUNT; i++) {
			animation.addFrame(CDirector.assets.loadBitmap("png/View/Game/Media/" + i + ".png"));
		}
		animation.setFrameInterval(0.1f);
		animation.setLoop(-1);

		// Starts on the first frame and stays hidden until play() runs. It sits at the piano's top
		// right as a child of the piano.
		CPic picAni = new CPic(animation.getFrame(0));
		picAni.setPosition(picPiano, CObject.Pos.RIGHT, CObject.Pos.TOP);
		picAni.setVisible(false);
		picPiano.addChild(picAni, 0, TAG_ANI_MUSIC);

		// Added to the piano at order 1, above its order-0 animation. It stays hidden until
		// setMusic gets a player.
		CButton btnPlay = new CButton(
				CDirector.assets.loadBitmap("png/View/Game/Media/BtnPlayNormal.png"),
				CDirector.assets.loadBitmap("png/View/Game/Media/BtnPlaySelected.png")
		) {
			@Override
			public void onClick() {
				play();
			}
		};
		btnPlay.setPosition(picPiano, CObject.Pos.CENTER, CObject.Pos.CENTER);
		btnPlay.setVisible(false);
		picPiano.addChild(btnPlay, 1, TAG_BTN_PLAY);

		CPic picFrame = new CPic(CDirector.assets.loadBitmap("png/View/Game/Media/ImageFrame.png")) {
			@Override
			public void onClick() {
				// Clicks while music or nothing is loaded are ignored, because the detail view
				// only handles pictures.
				if (mediaType == MediaInfo.MediaType.IMAGE || mediaType == MediaInfo.MediaType.GIF)
					CDirector.pushViewWithoutPause(new ImageDetailView(mediaInfo));
			}
		};
		picFrame.setProcessAction(true);
		picFrame.setPosition(picPiano, CObject.Pos.CENTER, CObject.Pos.CENTER);
		picFrame.setVisible(false);
		// The frame is added to this layer at order 1. Thumbnails are added at order 0.
		addChild(picFrame, 1, TAG_PIC_FRAME);

		// With the initial NONE type, this hides the piano and then shows it again, so an empty
		// displayer shows the bare piano.
		setMedia(null);
	}

	/**
	 * 设置问题。
	 *
	 * @param question 问题内容。
	 */
	public void setQuestion(String question) {
		((CLabel) getChildByTag(TAG_LBL_QUESTION)).setText(question);
	}

	/**
	 * 设置媒体文件内容。
	 *
	 * @param media 媒体信息。
	 */
	public void setMedia(MediaInfo media) {
		// 是否是内置包
		boolean isInternal = media == null || media.getPackage().isInternal();

		// 释放先前的媒体
		releaseMedia();

		// 获取类型并加载
		MediaInfo.MediaType mediaType = media == null ? MediaInfo.MediaType.NONE : media.getMediaType();
		// NONE shows only the piano picture. The play button stays hidden because no music is set.
		switch (mediaType) {
			case NONE:
			default:
				getChildByTag(TAG_PIC_PIANO).setVisible(true);
				break;
			case MUSIC:
				MediaPlayer mediaPlayer;
				if (isInternal)
					mediaPlayer = CDirector.assets.loadMusic(media.getFilePath());
				else
					mediaPlayer = CDirector.sdResource.loadMusic(media.getFilePath());
				setMusic(mediaPlayer);
				break;
			case IMAGE:
				Bitmap image;
				if (isInternal)
					image = CDirector.assets.loadBitmap(media.getFilePath());
				else
					image = CDirector.sdResource.loadBitmap(media.getFilePath());
				setImage(image);
				break;
			case GIF:
				GifHelper.GifFrame[] gif;
				if (isInternal)
					gif = CDirector.assets.loadGif(media.getFilePath());
				else
					gif = CDirector.sdResource.loadGif(media.getFilePath());
				setGif(gif);
				break;
		}
		// These are stored only after loading. The releaseMedia call above needed the previous
		// type.
		mediaInfo = media;
		this.mediaType = mediaType;
	}

	/**
	 * 释放所有媒体内容。
	 */
	public void releaseMedia() {
		// Each case undoes only what the matching setMedia case turned on.
		switch (mediaType) {
			case NONE:
			default:
				getChildByTag(TAG_PIC_PIANO).setVisible(false);
				break;
			case MUSIC:
				setMusic(null);
				break;
			case IMAGE:
				setImage(null);
				break;
			case GIF:
				setGif(null);
				break;
		}
	}

	protected void setMusic(MediaPlayer music) {
		// 移除先前的音频
		if (this.music != null) {
			stop();
			close();
		}

		this.music = music;

		// 如果有新音频则显示出来
		if (music != null) {
			getChildByTag(TAG_PIC_PIANO).setVisible(true);
			getChildByTag(TAG_PIC_PIANO).getChildByTag(TAG_BTN_PLAY).setVisible(true);

			// This way a finished track calls onCompletion, which resets the button and the
			// animation.
			this.music.setOnCompletionListener(this);
		} else {
			getChildByTag(TAG_PIC_PIANO).setVisible(false);
			getChildByTag(TAG_PIC_PIANO).getChildByTag(TAG_BTN_PLAY).setVisible(false);
		}
	}

	/**
	 * Images and GIFs share TAG_PIC_IMAGE, so this also removes a previous GIF thumbnail.
	 */
	protected void setImage(Bitmap image) {
		// 移除先前的图片
		CObject picImageOld = getChildByTag(TAG_PIC_IMAGE);
		if (picImageOld != null) {
			picImageOld.removeFromParent();
		}
		// 如果有新图片则显示出来
		if (image != null) {
			CPic picFrame = (CPic) getChildByTag(TAG_PIC_FRAME);
			picFrame.setVisible(true);

			CPic picImage = new CPic(image);
			// The thumbnail is forced to the game's fixed picture size and centred on the frame,
			// whatever its source size.
			picImage.setSize(Game.GAME_IMAGE_WIDTH, Game.GAME_IMAGE_HEIGHT);
			picImage.setPosition(picFrame, CObject.Pos.CENTER, CObject.Pos.CENTER);
			addChild(picImage, 0, TAG_PIC_IMAGE);
		} else {
			getChildByTag(TAG_PIC_FRAME).setVisible(false);
		}
	}

	/**
	 * Same as setImage, but it wraps the frames in a CGif under the same tag.
	 */
	protected void setGif(GifHelper.GifFrame[] gif) {
		// 移除先前的图片
		CObject picImageOld = getChildByTag(TAG_PIC_IMAGE);
		if (picImageOld != null) {
			picImageOld.removeFromParent();
		}
		// 如果有新图片则显示出来
		if (gif != null) {
			CPic picFrame = (CPic) getChildByTag(TAG_PIC_FRAME);
			picFrame.setVisible(true);

			CPic picImage = new CGif(gif);
			picImage.setSize(Game.GAME_IMAGE_WIDTH, Game.GAME_IMAGE_HEIGHT);
			picImage.setPosition(picFrame, CObject.Pos.CENTER, CObject.Pos.CENTER);
			addChild(picImage, 0, TAG_PIC_IMAGE);
		} else {
			getChildByTag(TAG_PIC_FRAME).setVisible(false);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	/**
	 * 播放音频。
	 */
	public void play() {
		// Does nothing while playing or with no music loaded.
		if (music != null && !music.isPlaying()) {
			// 隐藏播放按钮
			CButton btnPlay = (CButton) getChildByTag(TAG_PIC_PIANO).getChildByTag(TAG_BTN_PLAY);
			btnPlay.setVisible(false);
			// 播放动画
			CPic picAni = (CPic) getChildByTag(TAG_PIC_PIANO).getChildByTag(TAG_ANI_MUSIC);
			picAni.setVisible(true);
			// Tagged so that stop() can remove exactly this animation. replaceAction keeps
			// repeated plays from stacking animations.
			picAni.replaceAction(new CAnimate(animation).setTag(TAG_ACT_ANIMATE));
			// Playback always restarts from the start, because stop() only pauses.
			music.seekTo(0);
			music.start();
		}
	}

	/**
	 * 停止音频播放。
	 */
	public void stop() {
		if (music != null) {
			// Pauses rather than stops, so the player stays usable for the next play().
			music.pause();
			// 播放按钮可用
			CButton btnPlay = (CButton) getChildByTag(TAG_PIC_PIANO).getChildByTag(TAG_BTN_PLAY);
			btnPlay.setVisible(true);
			// 停止播放动画
			CPic picAni = (CPic) getChildByTag(TAG_PIC_PIANO).getChildByTag(TAG_ANI_MUSIC);
			picAni.setVisible(false);
			picAni.removeActionByTag(TAG_ACT_ANIMATE);
		}
	}

	/**
	 * 完全关闭所有播放。
	 */
	public void close() {
		// Leaves the buttons as they are. setMusic calls stop() first to reset them.
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}
}
