/*
 * Builds the package selection screen: a horizontally docking list of package cards with a row of
 * position dots, a Start button, an unlock-prop counter, and a new-content button that appears
 * only when some packages are not yet on the device. The dock's centre callback sets
 * selectedPackage, and the Start button, the card taps and the unlock animation all act on that
 * field. Downloads are started as PkgDownloader instances registered in Game.downloadMap under
 * their URL. Cards read that map to decide whether to show a progress bar, and a finished or
 * failed download looks up the first SelectPkgView on the view stack to refresh its card.
 */
package com.telmera.Guess_Du.game.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.media.MediaPackage;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.gameview.SingleGameView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CCallBack;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.action.finite.CMoveTo;
import com.telmera.libcgame.action.finite.CRotateBy;
import com.telmera.libcgame.action.group.CSequence;
import com.telmera.libcgame.action.infinite.CRepeatForever;
import com.telmera.libcgame.download.CFileDownloader;
import com.telmera.libcgame.resource.ZipUtils;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.ui.animation.CAnimate;
import com.telmera.libcgame.ui.animation.CAnimation;
import com.telmera.libcgame.ui.layer.CList;
import com.telmera.libcgame.ui.util.CDock;
import com.telmera.libcgame.ui.util.CDock.IOnDockCenter;
import com.telmera.libcgame.ui.util.CScroller.ScrollDirection;
import com.telmera.libcgame.ui.view.CMsgDialog.IDialogBtnClick;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CBMFontLabel;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.telmera.libcgame.ui.widget.CProcess;
import com.telmera.libcgame.ui.widget.CWidget;
import com.umeng.analytics.game.UMGameAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 主题选择界面
 *
 */
public class SelectPkgView extends CView
{
	/**
	 * Tags used to find children again later through getChildByTag, so they must match between
	 * creation and lookup.
	 */
	protected static final String TAG_LIST_PACKAGE = "tagListPackage";
	protected static final String TAG_DIALOG_FRAME = "tagDialogFrame";
	protected static final String TAG_BTN_UNLOCK_AMOUNT = "tagBtnUnlockAmount";
	protected static final String TAG_BTN_START = "tagBtnStart";
	
	/**
	 * Package whose card the dock last centred or that was last tapped; null until the first
	 * centring.
	 */
	protected MediaPackage selectedPackage = null;
	/**
	 * Formats sizes and percentages with two decimals, e.g. 3.456 becomes "3.46".
	 */
	protected DecimalFormat decimalFormat = new DecimalFormat("0.00");
	
	@Override
	protected void onCreate()
	{
		//背景
		CPic back = new CPic(CDirector.assets.loadBitmap("png/View/Common/Background.jpg"));
		back.setPosition(screenLeft, screenTop);
		rootLayer.addChild(back);
		
		//背景2
		CPic back2 = new CPic(CDirector.assets.loadBitmap("png/View/Common/Background2.png"));
		back2.setPosition(this, Pos.CENTER, Pos.BOTTOM);
		rootLayer.addChild(back2);
	
		//解锁数量
		CButton btnUnlockAmount = new CButton(
				CDirector.assets.loadBitmap("png/View/PkgSelect/BtnUnlockAmountNormal.png"),
				CDirector.assets.loadBitmap("png/View/PkgSelect/BtnUnlockAmountSelected.png"))
		{
			//++点击：显示解锁道具界面
			@Override
			public void onClick()
			{
				Prop prop = Game.propManager.getProp(Game.PROP_UNLOCK);
				prop.showBuyDialog(SelectPkgView.this, false);
			}
			//--点击
		};
		btnUnlockAmount.setPosition(this, Pos.LEFT, Pos.TOP);
		btnUnlockAmount.moveBy(30, 40);
		rootLayer.addChild(btnUnlockAmount, 0, TAG_BTN_UNLOCK_AMOUNT);
		
		//解锁道具数量标签
		CBMFontLabel label = new CBMFontLabel("", 65, 30)
		{
			@Override
			protected void onRefreshData()
			{
				// The label's user data is the unlock prop set below; with auto refresh on, the
				// count is rewritten from the prop, e.g. an amount of 3 shows "×3".
				setText("×" + ((Prop)getUserData()).getAmount().getValue());
			}
		};
		label.setBMFont(CDirector.assets.loadBMFont("png/BMFont/Numbers3"));
		label.setTextSize(25);
		label.setPosition(btnUnlockAmount, Pos.LEFT, Pos.CENTER);
		label.moveBy(39, 0);
		label.setUserData(Game.propManager.getProp(Game.PROP_UNLOCK));
		label.setAutoRefreshData(true);
		btnUnlockAmount.addChild(label);
		
		//检测是否有新包
		if(Game.packageManager.getNotExsitPackageCount() > 0)
		{
			//++新包更新按钮：显示可更新包
			CButton btnNewContent = new CButton(
					CDirector.assets.loadBitmap("png/View/PkgSelect/BtnNewContentNormal.png"),
					CDirector.assets.loadBitmap("png/View/PkgSelect/BtnNewContentSelected.png"))
			{
				//++单击：更新包下载询问
				@Override
				public void onClick()
				{
					onBtnNewContentClick();
				}
				//--单击
			};
			btnNewContent.setPosition(this, Pos.RIGHT, Pos.TOP);
			// Keeps the right-aligned x but centres the button vertically on the unlock button's
			// centre line.
			btnNewContent.setPosition(btnNewContent.getLeft(), btnUnlockAmount.getCenterY() - btnNewContent.getHeight() / 2f);
			btnNewContent.moveBy(-30, -5);
			rootLayer.addChild(btnNewContent);
			
			//光晕
			CPic picNewContentFlare = new CPic(CDirector.assets.loadBitmap("png/View/PkgSelect/BtnNewContentFlare.png"));
			picNewContentFlare.setPosition(btnNewContent, Pos.CENTER, Pos.CENTER);
			btnNewContent.addChild(picNewContentFlare, 1);
			// Loops forever: the flare fades out over 0.8 s and back to full opacity over 0.2 s.
			picNewContentFlare.postAction(new CRepeatForever(new CSequence(
					new CFadeTo(0.8f, 0), new CFadeTo(0.2f, 255))));
			
			//数字
			CLabel lblCount = new CLabel(CDirector.assets.loadBitmap("png/View/Menu/EventNumber.png"))
			{	
				@Override
				protected void onRefreshData()
				{
					int count = Game.packageManager.getNotExsitPackageCount();
					setText(Integer.toString(count));
					// Hiding the parent hides the whole new-content button once every package is
					// present, e.g. after downloads finish.
					parent.setVisible(count > 0);
				}
			};
			lblCount.setScale(0.8f);
			lblCount.setPosition(btnNewContent, Pos.LEFT, Pos.TOP);
			lblCount.moveBy(-5, 5);
			lblCount.setTextSize(25f * lblCount.getScale());
			lblCount.setTextColor(Color.WHITE);
			lblCount.setAutoRefreshData(true);
			btnNewContent.addChild(lblCount, 2);
			//--新包更新按钮
		}
		
		//加载主题选项背景图标
		Bitmap bmpPkgBg = CDirector.assets.loadBitmap("png/View/PkgSelect/PkgBgNormal.png");
		
		//对话框背景
		DialogFrame frame = new DialogFrame(this);
		// The content area is 40 px taller than a card so a card fits with space around it.
		frame.setContentHeight(bmpPkgBg.getHeight() + 40);
		frame.addTitle(CDirector.assets.loadBitmap("png/View/PkgSelect/TxtTitle.png"));
		frame.addBackButton();
		frame.setPosition(getScreenCenterX() - frame.getWidth() / 2, btnUnlockAmount.getBottom() + 30);
		rootLayer.addChild(frame, 0, TAG_DIALOG_FRAME);
		
		//++主题选择列表
		CList list = new CList(this, frame.getContentBg().getWidth() * 0.99f, frame.getContentBg().getHeight());
		list.setPosition(frame.getContentBg(), Pos.CENTER, Pos.CENTER);
		list.setScrollMode(CDock.class, ScrollDirection.SCROLL_X);
		list.setColumeItems(1);
		list.setItemSize(bmpPkgBg.getWidth(), bmpPkgBg.getHeight());
		// Vertical margin centres a card in the list, e.g. a list 400 high and a card 300 high
		// give 50 above and below.
		list.setItemMargin(30, (list.getHeight() - bmpPkgBg.getHeight()) / 2);
		((CDock)list.getScroller()).setOnDockCenterListener(new IOnDockCenter()
		{
			@Override
			public void onDockCenter(int nowDock, int lastDock)
			{
				// The dock index is a position in the list's child order, which matches the loop
				// index i stored as user data below.
				PkgOption button = (PkgOption)getPackageList().getChildList().get(nowDock);
				onPkgOptionCenter(button);
			}
		});
		frame.getContentBg().addChild(list, 0, TAG_LIST_PACKAGE);
		//--主题选择列表
		
		//开始按钮
		CButton btnStart = new CButton(
				CDirector.assets.loadBitmap("png/View/PkgSelect/BtnStartNormal.png"),
				CDirector.assets.loadBitmap("png/View/PkgSelect/BtnStartSelected.png"))
		{
			//++单击：包开始
			@Override
			public void onClick()
			{
				onBtnStartClick();
			}
			//--单击
		};
		btnStart.setDisableBmp(CDirector.assets.loadBitmap("png/View/PkgSelect/BtnStartDisabled.png"));
		btnStart.setPosition(frame, Pos.CENTER, Pos.BOTTOM);
		btnStart.moveBy(0, btnStart.getHeight() + 60);
		rootLayer.addChild(btnStart, 0, TAG_BTN_START);

		// Packages already on the device come first, so list positions differ from package IDs.
		MediaPackage[] packageList = Game.packageManager.getPackageListExsitFirst();	//包列表
		for(int i = 0; i < packageList.length; i ++)
		{
			PkgOption button = new PkgOption(packageList[i]);
			// Index holds the package ID for getChildByIndex lookups, while user data holds the
			// list position used by dockTo; both are needed.
			button.setIndex(packageList[i].getID());
			button.setUserData(i);	//暂时存储index值
			list.addChild(button);
			
			// A separator goes after each card but the last, centred in the horizontal gap to the
			// next card.
			if(i < packageList.length - 1)
			{
				//分割线
				CPic line = new CPic(CDirector.assets.loadBitmap("png/View/PkgSelect/Line.png"));
				line.setPosition(button, Pos.RIGHT_OUT, Pos.CENTER);
				line.moveBy(list.getItemMarginX() / 2 - line.getWidth() / 2, 0);
				button.addChild(line);
			}
			
			//添加索引按钮
			CPic picDot = new CPic(CDirector.assets.loadBitmap("png/View/PkgSelect/DotNormal.png"));
			float dotMargin = 5;
			// Dots are laid out as one row; e.g. width 10, margin 5 and 3 packages give totalWidth
			// 50 and x offsets of -20, -5 and 10 from the centred position.
			float totalWidth = (picDot.getWidth() + dotMargin) * packageList.length + dotMargin;
			picDot.setPosition(frame.getBottomBg(), Pos.CENTER, Pos.CENTER);
			picDot.moveBy(-totalWidth / 2 + dotMargin + i * (picDot.getWidth() + dotMargin), 0);
			// The dot's index is the list position, compared against the centred option's user
			// data in onPkgOptionCenter.
			picDot.setIndex(i);
			frame.getBottomBg().addChild(picDot);
		}
	}
	
	/**
	 * 重载：回到最后所在
	 */
	@Override
	protected void onEnter()
	{
		// Re-docks the list to the package last played, looked up by package ID and docked by its
		// list position; nothing happens if no package is current or its card is not found.
		if(Game.nowPackage != null)
		{
			CList list = getPackageList();
			PkgOption object = (PkgOption)list.getChildByIndex(Game.nowPackage.getID());
			if(object != null)
				((CDock)list.getScroller()).dockTo((Integer)object.getUserData(), true);
		}
	}
	
	/**
	 * 重载：显示新章节
	 */
	@Override
	protected void onResume()
	{
		// Refreshes every card's progress, lock and download state, then re-runs the centre logic
		// so dots and Start match the card the dock currently holds.
		CList list = getPackageList();
		for (CObject child: list.getChildList())
		{
			PkgOption option = (PkgOption)child;
			option.refreshPkg();
		}
		CDock dock = ((CDock)list.getScroller());
		onPkgOptionCenter(getCentredOption());
		
		//判断是否是全通
		if(selectedPackage.isAllPass())
			dock.dockNext();
	}
	
	/**
	 * 重载：回退键按下
	 */
	@Override
	protected void onBackKeyPressed()
	{
		// The root layer is disabled while the unlock animation runs, so the back key is ignored
		// until it ends.
		if(rootLayer.isEnabled())
			CDirector.popView();
	}
	
	/**
	 * 解锁包：播放钥匙飞向包并解锁的动画
	 */
	public void onUnlockPackage(MediaPackage mediaPackage)
	{
		// Input stays off until the final callback re-enables it. The key starts on the
		// unlock-amount button and the card is found by package ID.
		rootLayer.setEnabled(false);
		final CButton button = (CButton)rootLayer.getChildByTag(TAG_BTN_UNLOCK_AMOUNT);
		final PkgOption option = (PkgOption)getPackageList().getChildByIndex(mediaPackage.getID());
		
		CPic unlockKey = new CPic(CDirector.assets.loadBitmap("png/Prop/Unlock.png"));
		unlockKey.setScale(0.8f);
		unlockKey.setPosition(button, Pos.CENTER, Pos.CENTER);
		rootLayer.addChild(unlockKey, 10);
		
		//解锁动画
		CAnimation animation = new CAnimation(10);
		for(int i = 1; i <= 10; i ++)
			animation.addFrame(CDirector.assets.loadBitmap("png/View/PkgSelect/Unlock/" + i + ".png"));
		animation.setFrameInterval(0.08f);
		
		final CPic optionImage = option.getImage();
		final CPic animPic = new CPic(animation.getFrame(0));
		animPic.setScale(4f);
		animPic.setPosition(optionImage, Pos.CENTER, Pos.CENTER);
		// The picture copies the card image's offset so it lines up with the card inside the
		// scrolled list; it stays hidden until the key arrives.
		animPic.setOffset(optionImage.getOffsetX(), optionImage.getOffsetY());
		animPic.setVisible(false);
		// The animation rides in the picture's user data so the callback can fetch it, and it is
		// cleared once it has been used.
		animPic.setUserData(animation);
		rootLayer.addChild(animPic, 10);
		
		//前往目标
		unlockKey.postAction(new CMoveTo(0.8f, 
				optionImage.getCenterX() - unlockKey.getWidth() / 2 + option.getOffsetX(),
				optionImage.getCenterY() - unlockKey.getHeight() / 2 + option.getOffsetY()));
		unlockKey.postAction(new CRotateBy(0.5f, 360));
		//动画：隐藏钥匙并播放解锁动画，结束后移除动画与钥匙
		unlockKey.postAction(new CCallBack(animPic){
			// Hides the key, shows the frame picture and plays the animation; a second callback,
			// posted after the animation, re-enables input, reruns onResume so the card shows its
			// new lock state, and detaches both the picture and the key.
			@Override
			protected void onCallBack(Object obj)
			{
				object.setVisible(false);
				CPic animPic = (CPic)obj;
				animPic.setVisible(true);
				CAnimation animation = (CAnimation)animPic.getUserData();
				animPic.setUserData(null);
				animPic.postAction(new CAnimate(animation));
				animPic.postAction(new CCallBack(object)
				{
					@Override
					protected void onCallBack(Object obj)
					{
						rootLayer.setEnabled(true);
						SelectPkgView.this.onResume();
						object.removeFromParent();
						((CObject)obj).removeFromParent();
					}
				});
			}
		});
	}

	/**
	 * “新包更新”键被点击：弹出包下载询问并下载
	 */
	public void onBtnNewContentClick()
	{
		// Builds one confirmation message listing every missing package, with total question count
		// and size.
		MediaPackage[] needDownloadList = Game.packageManager.getPackageListNotExsit();
		String msg = "有" + needDownloadList.length + "个新的扩展主题包需要下载：\n";
		float totalSize = 0;
		int mediaCount = 0;
		for(MediaPackage mediaPackage: needDownloadList)
		{
			msg += "【" + mediaPackage.getDescription() + "】\n";
			totalSize += mediaPackage.getSize();
			mediaCount += mediaPackage.getMediaCount();
		}
		// Bytes become megabytes, e.g. 5,242,880 bytes gives 5.00 shown as "5.00Mb".
		totalSize /= 1024 * 1024;
		msg += "共" + mediaCount + "道题，总计：" + decimalFormat.format(totalSize) + "Mb\n是否确认下载？";
		new MsgDialog().
		setMessage(msg).
		addYesButton().
		addNoButton().
		setOnYesClick(new IDialogBtnClick()
		{	
			@Override
			public void onClick()
			{
				// The missing list is fetched again when Yes is pressed. Packages whose URL is
				// already in downloadMap are skipped, so a second confirmation does not start
				// duplicate downloads.
				MediaPackage[] needDownloadList = Game.packageManager.getPackageListNotExsit();
				PkgOption dockToOption = null;
				
				//选取所有没下载的包
				for(MediaPackage mediaPackage: needDownloadList)
				{
					//判断是否已经在下载
					if(Game.downloadMap.get(mediaPackage.getDownloadUrl()) == null)
					{
						//开始下载
						PkgOption option = (PkgOption)getPackageList().getChildByIndex(mediaPackage.getID());
						if(dockToOption == null)
							dockToOption = option;
						
						PkgDownloader downloader = new PkgDownloader(mediaPackage);
						// Registered before refreshPkg so the card finds the downloader, shows its
						// progress bar and disables its download button.
						Game.downloadMap.put(downloader.getUrl(), downloader);
						option.refreshPkg();
						downloader.start();			
					}
				}
				
				//跳转到首个下载的包
				CList list = getPackageList();
				// Docks to the first package started by this click; if all were already
				// downloading, the list does not move.
				if(dockToOption != null)
					((CDock)list.getScroller()).dockTo((Integer)dockToOption.getUserData(), false);
			}
		}).show();
	}

	/**
	 * 开始按钮被点击
	 */
	private void onBtnStartClick()
	{
		// A package that still needs downloading does nothing here; onPkgOptionCenter also
		// disables Start for it. Unlocked packages start play and locked ones ask to spend unlock
		// props.
		if(selectedPackage != null)
		{
			//判断是否需要下载
			if(!selectedPackage.isNeedDownload())
			{
				//判断是否需要解锁
				if(!selectedPackage.isLocked())
				{
					if(selectedPackage.isAllPass())
					{
						new MsgDialog().
						setMessage("该主题包已经通关\n是否重新开始？\n再次过关不会重复获得奖励").
						addYesButton().
						addNoButton().
						setOnYesClick(new IDialogBtnClick()
						{
							@Override
							public void onClick()
							{
								// playAgain runs before selectPackage; the game view is pushed
								// only if the package then has a media item to play.
								selectedPackage.playAgain();
								Game.selectPackage(selectedPackage);
								if(selectedPackage.getPlayingMedia() != null)
									CDirector.pushView(new SingleGameView());
							}
						}).show();
					}
					else
					{
						//启动游戏界面
						Game.selectPackage(selectedPackage);
						if(selectedPackage.getPlayingMedia() != null)
							CDirector.pushView(new SingleGameView());
					}
				}
				else
				{
					Prop prop = Game.propManager.getProp(Game.PROP_UNLOCK);
					//显示解锁提示
					new MsgDialog().
					setMessage("该主题包还未解锁" + "\n使用" + selectedPackage.getUnlockRequirement() +
							"个【" + prop.getDisplayName() + "】解锁？").
					addYesButton().
					addNoButton().
					setOnYesClick(new IDialogBtnClick()
					{
						@Override
						public void onClick()
						{
							Prop prop = Game.propManager.getProp(Game.PROP_UNLOCK);
							//判断解锁道具是否需要购买
							if(prop.canUse(selectedPackage))
							{
								prop.use(SelectPkgView.this, selectedPackage);
							}
							else
							{
								prop.showBuyConfirmDialog(SelectPkgView.this, 1, true, selectedPackage);
							}
						}
					}).show();
				}
				
			}
		}
	}
	
	/**
	 * 选项卡居中回调
	 */
	private void onPkgOptionCenter(PkgOption option)
	{
		// Called from the dock's centre listener and after refreshes. It stores the selection,
		// highlights the one dot whose index equals the card's list position, and enables Start
		// only for packages already on the device.
		selectedPackage = option.mediaPackage;
		int nowIndex = (Integer)option.getUserData();
		
		//刷新DOT
		DialogFrame frame = (DialogFrame)rootLayer.getChildByTag(TAG_DIALOG_FRAME);
		for (CObject child: frame.getBottomBg().getChildList())
		{
			CPic picDot = (CPic)child;
			if(picDot.getIndex() == nowIndex)
				picDot.setBitmap(CDirector.assets.loadBitmap("png/View/PkgSelect/DotSelected.png")); 
			else
				picDot.setBitmap(CDirector.assets.loadBitmap("png/View/PkgSelect/DotNormal.png"));
		}
		
		//根据包是否需要下载设置按钮
		CButton btnStart = (CButton)rootLayer.getChildByTag(TAG_BTN_START);
		if(selectedPackage.isNeedDownload())
			btnStart.setEnabled(false);
		else
			btnStart.setEnabled(true);
	}
	
	/**
	 * Shows the selected package's question count and size, e.g. 10,485,760 bytes as "10.00Mb",
	 * and starts its download on Yes.
	 */
	private void queryDownload()
	{
		new MsgDialog().
		setMessage("该主题包共有" + selectedPackage.getMediaCount() + "道题目" + 
		"\n总计：" + decimalFormat.format(selectedPackage.getSize() / 1024f / 1024f) + "Mb，快来挑战吧！").
		addYesButton().
		addNoButton().
		setOnYesClick(new IDialogBtnClick()
		{
			@Override
			public void onClick()
			{
				startDownload();
			}
		}
		).show();
	}
	
	/**
	 * One card in the list. It shows title, pass progress, cover with lock frame, and either a
	 * description or a download button with an optional progress bar, depending on whether the
	 * package is on the device.
	 */
	protected class PkgOption extends CButton
	{
		protected static final String TAG_PIC_IMAGE = "tagPicImage";
		protected static final String TAG_PIC_FRAME = "tagPicFrame";
		protected static final String TAG_LBL_TITLE = "tagLblTitle";
		protected static final String TAG_LBL_PROGRESS = "tagLblProgress";
		protected static final String TAG_LBL_DESC = "tagLblDesc";
		protected static final String TAG_BTN_DOWNLOAD = "tagBtnDownload";
		protected static final String TAG_PROCESS = "tagProcess";
		protected static final String TAG_PIC_PASSED = "tagPicPassed";
				
		/**
		 * Mirrors the frame bitmap last set by setLocked.
		 */
		protected boolean locked = false;
		protected Bitmap bmpLocked;
		protected Bitmap bmpUnlocked;
		public MediaPackage mediaPackage;
		
		/**
		 * Children are stacked top to bottom: title, progress, cover and frame, then description
		 * or download button at the same spot below the frame. The constructor ends with loadImg
		 * and refreshPkg so a new card shows current data.
		 */
		public PkgOption(MediaPackage mediaPackage)
		{
			super(CDirector.assets.loadBitmap("png/View/PkgSelect/PkgBgNormal.png"),
				  CDirector.assets.loadBitmap("png/View/PkgSelect/PkgBgSelected.png"));
			this.mediaPackage = mediaPackage;
			
			bmpLocked = CDirector.assets.loadBitmap("png/View/PkgSelect/PkgLocked.png");
			bmpUnlocked = CDirector.assets.loadBitmap("png/View/PkgSelect/PkgUnlocked.png");
			
			//包名称
			CLabel lblTitle = new CLabel(CDirector.assets.loadBitmap("png/View/PkgSelect/Title.png"));
			// Titles are numbered from 1, e.g. index 0 and description "Animals" give "1:Animals".
			lblTitle.setText((mediaPackage.getIndex() + 1) + ":" + mediaPackage.getDescription());
			lblTitle.setTextSize(18f);
			lblTitle.setTextColor(Color.WHITE);
			lblTitle.setPosition(this, Pos.CENTER, Pos.TOP);
			lblTitle.moveBy(0, 15f);
			addChild(lblTitle, 2, TAG_LBL_TITLE);
			
			//进度
			CLabel lblProgress = new CLabel("", 100, 20);
			lblProgress.setTextColor(0xFFEC5657);
			lblProgress.setTextSize(20f);
			lblProgress.setPosition(lblTitle, Pos.CENTER, Pos.BOTTOM_OUT);
			lblProgress.moveBy(0, 5f);
			addChild(lblProgress, 0, TAG_LBL_PROGRESS);
			
			//图标/视频
			CPic picImage = new CPic(Game.PACKAGE_IMAGE_WIDTH, Game.PACKAGE_IMAGE_HEIGHT);
			picImage.setPosition(lblProgress, Pos.CENTER, Pos.BOTTOM_OUT);
			picImage.moveBy(0, 5f);
			addChild(picImage, 0, TAG_PIC_IMAGE);
			
			//图标/视频 框
			CPic picFrame = new CPic(bmpLocked);
			picFrame.setPosition(picImage, Pos.CENTER, Pos.CENTER);
			addChild(picFrame, 1, TAG_PIC_FRAME);
			
			//描述
			CLabel lblDesc = new CLabel("", 215, 80);
			lblDesc.setPosition(picFrame, Pos.CENTER, Pos.BOTTOM_OUT);
			lblDesc.setTextSize(22f);
			lblDesc.setTextColor(0xFFCA5527);
			lblDesc.moveBy(0, 3f);
			addChild(lblDesc, 0, TAG_LBL_DESC);
			
			//下载按钮
			CButton btnDownload = new CButton(CDirector.assets.loadBitmap("png/View/PkgSelect/BtnDownloadNormal.png"),
					CDirector.assets.loadBitmap("png/View/PkgSelect/BtnDownloadSelected.png"))
			{
				@Override
				public void onClick()
				{
					queryDownload();
				}
			};
			btnDownload.setDisableBmp(CDirector.assets.loadBitmap("png/View/PkgSelect/BtnDownloadDisabled.png"));
			btnDownload.setPosition(picFrame, Pos.CENTER, Pos.BOTTOM_OUT);
			btnDownload.moveBy(0, 20f);
			addChild(btnDownload, 1, TAG_BTN_DOWNLOAD);
			
			loadImg();
			refreshPkg();
		}
		
		/**
		 * Only swaps the frame bitmap; the package's own lock state is not changed here.
		 */
		public void setLocked(boolean locked)
		{
			this.locked = locked;
			CPic picFrame = (CPic)getChildByTag(TAG_PIC_FRAME);
			
			if(locked)
				picFrame.setBitmap(bmpLocked);
			else
				picFrame.setBitmap(bmpUnlocked);
		}
		
		/**
		 * 刷新包信息
		 */
		public void refreshPkg()
		{		
			// Redraws the card from the package's state, and is called again after downloads,
			// unlocks and resumes.
			CButton btnDownload = (CButton)getChildByTag(TAG_BTN_DOWNLOAD);
			
			CLabel lblProgress = (CLabel)getChildByTag(TAG_LBL_PROGRESS);
			lblProgress.setText(mediaPackage.getMediaPassCount() + "/" + mediaPackage.getMediaCount());
			
			CLabel lblDesc = (CLabel)getChildByTag(TAG_LBL_DESC);
			if(!mediaPackage.isNeedDownload())
			{
				lblDesc.setVisible(true);
				lblDesc.setText(mediaPackage.getDetails());
				btnDownload.setVisible(false);
				hideProcess();
				// The cover is reloaded because a freshly downloaded package may now have its own
				// image.
				loadImg();
				setLocked(mediaPackage.isLocked());
			}
			else
			{
				// Packages not yet downloaded always show the unlocked frame, whatever their lock
				// state.
				setLocked(false);
				lblDesc.setVisible(false);
				btnDownload.setVisible(true);
				
				CFileDownloader downloader = Game.downloadMap.get(mediaPackage.getDownloadUrl());
				// A registered downloader means a download is running, so the progress bar is
				// shown and the button is disabled to block a second start.
				if(downloader != null)
				{
					showProcess(downloader.getUrl());
					btnDownload.setEnabled(false);
				}
				else
				{
					hideProcess();
					btnDownload.setEnabled(true);
				}
			}
			
			//显示已经通关样式
			if(mediaPackage.hasPassed())
			{
				CObject picHasPassed = getChildByTag(TAG_PIC_PASSED);
				if(picHasPassed == null)
				{
					picHasPassed = new CPic(CDirector.assets.loadBitmap("png/View/PkgSelect/HasPassed.png"));
					picHasPassed.setPosition(this, Pos.LEFT, Pos.BOTTOM);
					picHasPassed.moveBy(-1, 6.5f);
					addChild(picHasPassed, 5, TAG_PIC_PASSED);
				}
			}
		}
		
		/**
		 * Cover source: the default image when the package has none, app assets for internal
		 * packages, and the SD resource store otherwise.
		 */
		public void loadImg()
		{	
			Bitmap bmpCover;	//封面
			if(!mediaPackage.hasImage())
				bmpCover = CDirector.assets.loadBitmap(mediaPackage.getDefaultImagePath());
			else
			{
				if(mediaPackage.isInternal())
					bmpCover = CDirector.assets.loadBitmap(mediaPackage.getImagePath());
				else
					bmpCover = CDirector.sdResource.loadBitmap(mediaPackage.getImagePath());
			}
			
			CPic picImage = (CPic)getChildByTag(TAG_PIC_IMAGE);
			picImage.setBitmap(bmpCover);
		}
		
		public CPic getImage()
		{
			return (CPic)getChildByTag(TAG_PIC_IMAGE);
		}
		
		/**
		 * The first tap on a non-selected card docks it to the centre; a tap on the selected card
		 * starts a download if the download button is visible and enabled, or else follows the
		 * Start button path.
		 */
		@Override
		public void onClick()
		{
			if(selectedPackage != mediaPackage)
			{
				selectedPackage = mediaPackage;
				DialogFrame frame = (DialogFrame)rootLayer.getChildByTag(TAG_DIALOG_FRAME);
				CList list = (CList)frame.getContentBg().getChildByTag(TAG_LIST_PACKAGE);
				((CDock)list.getScroller()).dockTo((Integer)getUserData());
			}
			else
			{
				//启动按钮或下载按钮
				CButton btnDownload = (CButton)getChildByTag(TAG_BTN_DOWNLOAD);
				if(btnDownload.isVisible())
				{
					if(btnDownload.isEnabled())
						btnDownload.onClick();
				}
				else
				{
					//打开
					onBtnStartClick();
				}
			}
			
		}
		
		/**
		 * Creates the bar only if absent, so repeated refreshes keep one bar. Its user data holds
		 * the URL used to find the downloader on every draw.
		 */
		public void showProcess(String url)
		{
			CObject process = getChildByTag(TAG_PROCESS);
			if(process == null)
			{
				process = new CProcess(
						CDirector.assets.loadBitmap("png/View/PkgSelect/ProcessDownloadBack.png"),
						CDirector.assets.loadBitmap("png/View/PkgSelect/ProcessDownloadFront.png"))
				{
					@Override
					protected void drawSelf(Canvas canvas)
					{
						// The bar polls its downloader at draw time. During unzipping it shows a
						// full bar and a text label, and if the downloader is gone it keeps its
						// last values.
						PkgDownloader downloader = (PkgDownloader)Game.downloadMap.get(getUserData());
						if(downloader != null)
						{
							if(!downloader.isUnziping)
							{
								setText(decimalFormat.format(downloader.getPercent()) + "%");
								setValue(downloader.getPercent());
							}
							else
							{
								setText("解压中...");
								setValue(100);
							}							
						}
						
						super.drawSelf(canvas);
					}
				};
				process.setPosition(getChildByTag(TAG_PIC_FRAME), Pos.CENTER, Pos.BOTTOM_OUT);
				process.moveBy(0, 4);
				process.setOffset(getOffsetX(), getOffsetY());
				((CProcess)process).setTextColor(Color.WHITE);
				((CProcess)process).setTextSize(13);
				((CWidget)process).setUserData(url);
				((CProcess)process).setMaxValue(100);
				addChild(process, 0, TAG_PROCESS);
			}
		}
		
		public void hideProcess()
		{
			removeChildByTag(TAG_PROCESS);
		}
	}
	
	
	/**
	 * Same registration order as the batch download: into the map first, then refreshPkg, then
	 * start.
	 */
	private void startDownload()
	{
		CFileDownloader downloader = new PkgDownloader(selectedPackage);
		PkgOption option = (PkgOption)getPackageList().getChildByIndex(selectedPackage.getID());
		
		Game.downloadMap.put(downloader.getUrl(), downloader);
		option.refreshPkg();
		downloader.start();
	}
	
	/**
	 * 刷新指定ID的包
	 * @param pkgID
	 */
	private void refreshPkg(int pkgID)
	{
		// Called by PkgDownloader on finish or error; a card that is not in the list is skipped.
		PkgOption option = (PkgOption)getPackageList().getChildByIndex(pkgID);
		if(option != null)
			option.refreshPkg();
		
		// The centred option is shown again, which need not be the package that was refreshed.
		onPkgOptionCenter(getCentredOption());
	}
	
	/**
	 * The list lives inside the dialog frame's content background, so it is reached in two tag
	 * lookups.
	 */
	private CList getPackageList()
	{
		DialogFrame frame = (DialogFrame)rootLayer.getChildByTag(TAG_DIALOG_FRAME);
		return (CList)frame.getContentBg().getChildByTag(TAG_LIST_PACKAGE);
	}
	
	/** The option that the dock holds at the centre of the list. */
	private PkgOption getCentredOption()
	{
		// Assumes the list has children; the dock's current index is used directly as a child
		// position.
		CList list = getPackageList();
		return (PkgOption)list.getChildList().get(((CDock)list.getScroller()).getNowDock());
	}
	
	/**
	 * Downloads one package archive into the Download folder under the data path, unzips it into a
	 * folder named Package plus the ID, then asks the package manager to load it. Analytics events
	 * are sent on failure and on success.
	 */
	protected static class PkgDownloader extends CFileDownloader
	{
		protected int pkgID;
		/**
		 * Read by the progress bar while drawing; true only while upZipFile runs.
		 */
		protected boolean isUnziping = false;
		
		public PkgDownloader(MediaPackage mediaPackage)
		{
			super(mediaPackage.getDownloadUrl(), CDirector.sdResource.getDataPath() + "Download/");
			this.pkgID = mediaPackage.getID();
		}
		
		public final int getPkgID()
		{
			return pkgID;
		}
		
		public final boolean isUnziping()
		{
			return isUnziping;
		}
		
		/**
		 * On an unzip exception the flag is cleared, a failure event with the error text and
		 * device model is sent, and load is never tried. A load that returns false sends a
		 * separate verification-failure event.
		 */
		protected void unzip()
		{
			isUnziping = true;
			
			try
			{
				ZipUtils.upZipFile(getFileName(),  CDirector.sdResource.getDataPath() + "Package" + pkgID);
				isUnziping = false;
			}
			catch(Exception e)
			{
				CDirector.makeToast("解压文件失败！");
				//++统计解压失败
				MediaPackage mediaPackage = Game.packageManager.getPackage(pkgID);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Package", mediaPackage.getIndex() + "." + mediaPackage.getDescription());
				map.put("Step", "解压失败");
				map.put("Msg", "解压失败：" + e.toString());
				map.put("Model", Build.MODEL);
				UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_DOWNLOAD_FAIL, map);
				//--统计解压失败
				isUnziping = false;
				return;
			}
			
			if(Game.packageManager.getPackage(pkgID).load())
			{
				//++统计下载包数
				MediaPackage mediaPackage = Game.packageManager.getPackage(pkgID);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Package", mediaPackage.getIndex() + "." + mediaPackage.getDescription());
				UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_DOWNLOAD_PACKAGE, map);
				//--统计下载包数
				CDirector.makeToast("解压文件成功！");
			}
			else
			{
				//++统计验证失败
				MediaPackage mediaPackage = Game.packageManager.getPackage(pkgID);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Package", mediaPackage.getIndex() + "." + mediaPackage.getDescription());
				map.put("Step", "验证失败");
				UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_DOWNLOAD_FAIL, map);
				//--统计验证失败
				CDirector.makeToast("验证失败！");
			}
		}
		
		@Override
		protected void onStart()
		{
			CDirector.makeToast("下载开始！");
		}
		
		/**
		 * The URL is removed so the card falls back to an enabled download button and the package
		 * can be retried.
		 */
		@Override
		protected void onError(String msg)
		{
			Game.downloadMap.remove(getUrl());
			CDirector.makeToast("下载出错！");
			
			// Only the first SelectPkgView found on the view stack is refreshed.
			for (CView view: CDirector.getViewStack())
			{
				if(view instanceof SelectPkgView)
				{
					((SelectPkgView)view).refreshPkg(pkgID);
					break;
				}
			}
			
			//++统计下载失败
			if(CDirector.isNetworkConnected())
			{
				MediaPackage mediaPackage = Game.packageManager.getPackage(pkgID);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Package", mediaPackage.getIndex() + "." + mediaPackage.getDescription());
				map.put("Step", "下载出错");
				map.put("Msg", "下载出错：" + msg);
				map.put("Model", Build.MODEL);
				UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_DOWNLOAD_FAIL, map);
			}
			//--统计下载失败
		}
		
		/**
		 * unzip runs before the URL is removed from the map, so the progress bar can still show
		 * unzipping. The archive is deleted after the unzip whether it succeeded or not.
		 */
		@Override
		protected void onFinish()
		{
			CDirector.makeToast("解压文件中...");
			//开始解压文件
			unzip();
			CDirector.sdResource.deleteFile(getFileName());
			Game.downloadMap.remove(getUrl());
			
			for (CView view: CDirector.getViewStack())
			{
				if(view instanceof SelectPkgView)
				{
					((SelectPkgView)view).refreshPkg(pkgID);
					break;
				}
			}
		}
	}
}
