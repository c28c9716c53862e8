/*
 * Serves as the framework's application entry and as a shared static hub for the rest of the game.
 * The framework's IGameApp callbacks forward to static handlers. onInit runs the one-time startup:
 * it checks the app key, installs error reporting, checks the device ID and wipes config on a
 * mismatch, loads sounds and builds the client. It then restores reputation, event count, nickname
 * and the playing package from config before creating the managers and the share SDKs. Other code
 * reads the static managers, the current package and the tables of prop, reward and config-key
 * constants, and calls the web_ helpers, which build HTTP GET URLs on web_host.
 */
package com.telmera.Guess_Du.game;

import android.content.Context;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;

import com.telmera.Guess_Du.game.client.Client;
import com.telmera.Guess_Du.game.media.MediaInfo;
import com.telmera.Guess_Du.game.media.MediaPackage;
import com.telmera.Guess_Du.game.media.PackageManager;
import com.telmera.Guess_Du.game.prop.PropManager;
import com.telmera.Guess_Du.game.view.LogoView;
import com.telmera.Guess_Du.game.view.ShareView;
import com.telmera.Guess_Du.weibo.Weibo;
import com.telmera.Guess_Du.weibo.WeiboResponse;
import com.telmera.Guess_Du.wxapi.Weixin;
import com.telmera.Guess_Du.wxapi.WeixinResponse;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.IGameApp;
import com.telmera.libcgame.IGameException;
import com.telmera.libcgame.download.CFileDownloader;
import com.telmera.libcgame.protection.CDataInt;
import com.telmera.libcgame.util.CMath;
import com.telmera.libcgame.util.HttpUtil;
import com.qdq.SDKFace;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static, so all instances the framework creates share one set of state; only the
 * created flag stops a second full initialisation.
 */
public final class Game implements IGameApp 
{
	//本APP在友盟平台上的appKey，不符合将无法通过检查，无法运行
	public static final String UM_APPKEY_TO_CHECK = "YOUR_UMENG_APPKEY";
	
	//PropID
	public static final int PROP_TALK = 0;
	/**
	 * Prop IDs run from 0 to 6, and the reward tables below store them as the first value of each
	 * prop/count pair.
	 */
	public static final int PROP_HINT = 1;
	public static final int PROP_EXCLUDE = 2;
	public static final int PROP_SKIP = 3;
	public static final int PROP_UNLOCK = 4;
	public static final int PROP_ATTACK = 5;
	public static final int PROP_SHIELD = 6;
	
	//Prop Init Amount
	public static final int PROP_HINT_INIT_AMOUNT = 1;
	public static final int PROP_EXCLUDE_INIT_AMOUNT = 1;
	public static final int PROP_SKIP_INIT_AMOUNT = 5;
	public static final int PROP_UNLOCK_INIT_AMOUNT = 0;
	public static final int PROP_ATTACK_INIT_AMOUNT = 3;
	public static final int PROP_SHIELD_INIT_AMOUNT = 3;
	
	//道具分级价格
	/**
	 * 道具分级价格<br>
	 * 将每一级的价格对应型号数量分级表示
	 */
	public static final int[] PROP_HINT_CELL_BASE_AMOUNT = new int[] {12, 8, 4};
	/**
	 * Each per-prop table has three entries, one per tier; the third tier always has zero
	 * promotion and an empty gift array, and only the first two tiers carry gift values (four and
	 * two numbers).
	 */
	public static final int[] PROP_HINT_CELL_PROMOTION = new int[] {6, 2, 0};
	public static final int[][] PROP_HINT_CELL_GIFT = new int[][] {{5,6,6,6}, {5,4}, new int[] {}};
	
	public static final int[] PROP_EXCLUDE_CELL_BASE_AMOUNT = new int[] {6, 4, 2};
	public static final int[] PROP_EXCLUDE_CELL_PROMOTION = new int[] {3, 1, 0};
	public static final int[][] PROP_EXCLUDE_CELL_GIFT = new int[][] {{1,1,6,8}, {5,6}, new int[] {}};
	
	public static final int[] PROP_SKIP_CELL_BASE_AMOUNT = new int[] {24, 16, 8};
	public static final int[] PROP_SKIP_CELL_PROMOTION = new int[] {12, 4, 0};
	public static final int[][] PROP_SKIP_CELL_GIFT = new int[][] {{5,8,6,8}, {5,6}, new int[] {}};
	
	public static final int[] PROP_UNLOCK_CELL_BASE_AMOUNT = new int[] {3, 2, 1};
	public static final int[] PROP_UNLOCK_CELL_PROMOTION = new int[] {3, 1, 0};
	public static final int[][] PROP_UNLOCK_CELL_GIFT = new int[][] {{5,10,2,1}, {5,8}, new int[] {}};
	
	public static final int[] PROP_ATTACK_CELL_BASE_AMOUNT = new int[] {24, 16, 8};
	public static final int[] PROP_ATTACK_CELL_PROMOTION = new int[] {12, 4, 0};
	public static final int[][] PROP_ATTACK_CELL_GIFT = new int[][] {{1,2,3,6}, {3,6}, new int[] {}};
	
	public static final int[] PROP_SHIELD_CELL_BASE_AMOUNT = new int[] {24, 16, 8};
	public static final int[] PROP_SHIELD_CELL_PROMOTION = new int[] {12, 4, 0};
	public static final int[][] PROP_SHIELD_CELL_GIFT = new int[][] {{1,2,3,6}, {3,6}, new int[] {}};
	
	//首充赠品
	public static final int[] FIRST_PAY_GIFT = new int[] {2,5,3,25,1,10};
	public static final int FIRST_PAY_IAP_INDEX = 0;
	public static final int FIRST_PAY_NOTIFY_COUNT = 5;
	
	public static final int PACKAGE_UNLOCK_KEY = 3;
	
	//个人称号等级
	/**
	 * 每前进一级所需要的声望
	 */
	public static int[] levelLine = new int[] {
		0,	50,	100,200,500,
		800,1200,1500,2000,3000,
		5000,10000,20000,30000,60000,
		100000,150000,200000
	};
	
	//用户偏好所使用的userConfig
	public static final String KEY_DEVICE_ID = "DeviceID";
	/**
	 * Keys for CDirector.config; all of them are erased together by the device-ID wipe in onInit,
	 * after which only KEY_DEVICE_ID is written back. Keys containing %d or %d:%d are format
	 * patterns that need their numbers filled in before use.
	 */
	public static final String KEY_APP_VERSION = "AppVersion";
	public static final String KEY_PLAYING_PACKAGE = "PlayingPackage";
	public static final String KEY_EVENT_PROGRESS = "Event_%d_Progress";		//在本地保存事件当前的进度
	public static final String KEY_LOGIN_DAY = "LoginDay";
	public static final String KEY_LOGIN_WEEK = "LoginWeek";
	public static final String KEY_LOGIN_YEAR = "LoginYear";
	public static final String KEY_LOGIN_COUNT = "LoginCount";
	public static final String KEY_REPUTATION = "Reputation";
	public static final String KEY_EVENT_COUNT = "EventCount";
	public static final String KEY_NICK_NAME = "NickName";
	public static final String KEY_IS_FIRST_RUN = "IsFirstRun";
	public static final String KEY_REFUSE_FIRST_PAY = "RefuseFirstPay";
	public static final String KEY_FIRST_PAY_GIFT = "FirstPayGift";
	public static final String KEY_MUSIC_PASSED = "Music_%d:%d_Passed";
	public static final String KEY_PACKAGE_PLAYING = "Package_%d_Playing";
	public static final String KEY_PACKAGE_UNLOCKED = "Package_%d_Unlocked";	
	public static final String KEY_PACKAGE_PASSED = "Package_%d_Passed";
	public static final String KEY_PROP_AMOUNT = "Prop_%d_Amount";
	
	//友盟统计所使用的事件名称
	public static final String UM_EVENT_LOGIN_REWARD = "LoginReward";
	public static final String UM_EVENT_VERSION_UPGRADE = "VersionUpgrade";
	public static final String UM_EVENT_USE_TALK = "UseTalk";
	public static final String UM_EVENT_USE_PROP = "UseProp";
	public static final String UM_EVENT_SHARE_HELP = "ShareHelp";
	public static final String UM_EVENT_SHARE_WIN = "ShareWin";
	public static final String UM_EVENT_UNLOCK_PACKAGE = "UnlockPackage";
	public static final String UM_EVENT_CLEAR_PACKAGE = "ClearPackage";
	public static final String UM_EVENT_DOWNLOAD_PACKAGE = "DownloadPackage";
	public static final String UM_EVENT_DOWNLOAD_FAIL = "DownloadFail";
	public static final String UM_EVENT_IAP_BUY_PROP = "IapBuyProp"; 
	public static final String UM_EVENT_IAP_FAIL = "IapFail";
	public static final String UM_EVENT_SINGLE_GAME_BEGIN = "SingleGameBegin";
	public static final String UM_EVENT_SINGLE_GAME_PASS = "SingleGamePass";
	public static final String UM_EVENT_SINGLE_GAME_REWARD = "SingleGameReward";
	public static final String UM_EVENT_PK_GAME_BEGIN = "PkGameBegin";
	public static final String UM_EVENT_PK_GAME_ENTER = "PkGameEnter";
	public static final String UM_EVENT_PK_GAME_GIVE_UP = "PkGameGiveUp"; 
	public static final String UM_EVENT_PK_GAME_RESULT = "PkGameResult"; 
	public static final String UM_EVENT_PK_GAME_REWARD = "PkGameReward"; 
	public static final String UM_EVENT_REACH_LEVEL = "ReachLevel";
	public static final String UM_EVENT_EVENT_CONNECT_FAIL = "EventConnectFail";
	public static final String UM_EVENT_EVENT_GET_REWARD = "EventGetReward";
	public static final String UM_EVENT_EVENT_GAME_BEGIN = "EventGameBegin";
	public static final String UM_EVENT_EVENT_GAME_WIN = "EventGameWin";
	public static final String UM_EVENT_EVENT_GAME_PASS = "EventGamePass";

	public static final int[] IAP_YUAN = new int[]{6,4,2};
	public static final int[] IAP_ID = new int[]{90386,90385,90384};
	public static final boolean IAP_DEBUG = false;
	
	//Media Package数据显示图片规格
	public static final float EVENT_ICON_WIDTH = 100;
	public static final float EVENT_ICON_HEIGHT = 100;
	public static final float GAME_IMAGE_WIDTH = 235;
	public static final float GAME_IMAGE_HEIGHT = 170;
	public static final float PACKAGE_IMAGE_WIDTH = 174;
	public static final float PACKAGE_IMAGE_HEIGHT = 214;
	
	/**
	 * Assigned in onInit from KEY_REPUTATION; it stays null until onInit has run.
	 */
	public static CDataInt reputation;
	
	//礼包奖励数值
	//成就类
	public static final int[][] REWARD_PROP_SINGLE = new int[][] {
		{PROP_HINT,1},
		{PROP_EXCLUDE,1},
		{PROP_ATTACK,2},
		{PROP_ATTACK,3},
		{PROP_SHIELD,1},
		{PROP_SKIP,2},	
		{PROP_SKIP,3},
	};
	public static final int SINGLE_REWARD_INTERVAL = 5;
	/**
	 * The first index picks one of four groups, and each group holds prop/count pairs; the last
	 * group is empty, so it offers nothing.
	 */
	public static final int[][][] REWARD_PROP_PK = new int[][][] {
		{{PROP_ATTACK,3},{PROP_ATTACK,4},{PROP_ATTACK,5},
			{PROP_SKIP,3},{PROP_SKIP,4},{PROP_SKIP,5},
			{PROP_SHIELD,3},{PROP_SHIELD,4},{PROP_SHIELD,5},
			{PROP_HINT,1},{PROP_EXCLUDE,1}},
		{{PROP_ATTACK,2},{PROP_ATTACK,3},
			{PROP_SKIP,2},{PROP_SKIP,3},
			{PROP_SHIELD,2},{PROP_SHIELD,3}},
		{{PROP_ATTACK,1},{PROP_ATTACK,2},
			{PROP_SKIP,1},{PROP_SKIP,2},
			{PROP_SHIELD,1},{PROP_SHIELD,2}},
		new int[][] {},
	};
	//游戏关卡类
	public static final int[][] REWARD_PROP_LEVEL = new int[][] {
		new int[] {},	
		new int[] {},
		new int[] {PROP_ATTACK,5,	PROP_SHIELD,2},
		new int[] {},
		new int[] {PROP_ATTACK,10,PROP_SHIELD,4},
		new int[] {},
		new int[] {PROP_HINT,1,	PROP_ATTACK,12},
		new int[] {},
		new int[] {PROP_EXCLUDE,1,PROP_SHIELD,10},
		new int[] {},
		new int[] {PROP_ATTACK,20,PROP_SHIELD,15},
		new int[] {},
		new int[] {PROP_HINT,5,	PROP_ATTACK,25},
		new int[] {},
		new int[] {PROP_HINT,10,PROP_SHIELD,20},
		new int[] {},
		new int[] {PROP_HINT,20,PROP_EXCLUDE,10},
		new int[] {},
		new int[] {PROP_HINT,100,PROP_EXCLUDE,50},
	};
	//登陆奖励类
	public static final int[][] REWARD_PROP_LOGIN = new int[][] {
		new int[] {PROP_ATTACK,5},
		new int[] {PROP_SKIP,8},
		new int[] {PROP_SHIELD,8},
		new int[] {PROP_HINT,2},
		new int[] {PROP_ATTACK,10},
		new int[] {PROP_UNLOCK,2},
		new int[] {PROP_EXCLUDE,3},
		
	};
	
	//重要系统变量
	private static String web_host;
	/**
	 * Set only by initPhoneInfo during onInit; getUID, getIMSI and getCarrier dereference it, so
	 * they must not be called before onInit.
	 */
	public static TelephonyManager phoneManager = null;
	/**
	 * Read from config at startup and never cleared in memory: onSave stores false for the next
	 * start, but isFirstRun() keeps returning true for the rest of this run.
	 */
	private static boolean isFirstRun = false;
	/**
	 * Set only as the last step of onInit, so if onInit throws partway through, the next gameInit
	 * call runs the whole initialisation again.
	 */
	private static boolean created = false;
	public static BgmManager bgmManager;
	public static GiftManager giftManager;
	public static PackageManager packageManager;
	public static PropManager propManager;
	public static Client client;
	public static UpdateManager updateManager;
	
	/**
	 * Also the value web_GetNickName returns when the server request fails.
	 */
	public static final String DEFAULT_NICK_NAME = "游客";
	
	@Override
	public void gameInit() 
	{
		// Stops repeated framework init calls from reloading sounds, rebuilding managers and
		// reinitialising the SDKs.
		if (!created)
		{
			onInit();
		}
	}
	@Override
	public void gamePause() 
	{
		onPause();
	}
	@Override
	public void gameResume() 
	{
		onResume();
	}
	@Override
	public void gameSave() 
	{
		onSave();
	}
	@Override
	public void gameExit() 
	{
		onExit();
	}
	@Override
	public void gameDestroy() 
	{
		onDestroy();
	}

	public static void onInit()
	{
		CDirector.showFPS = false;
		//应用程序有效性认证
		if (!UM_APPKEY_TO_CHECK.equals(CDirector.config.getAppMetaData("UMENG_APPKEY")))
		{
			// The process exits when the manifest's UMENG_APPKEY meta-data is missing or differs
			// from the constant, before any other startup step runs.
			System.exit(0);
		}
		
		// Analytics is initialised before the exception handler below is installed, so the handler
		// can report errors as soon as it exists.
		initUmeng();		
		// Every reported exception is sent to analytics; only those flagged isErr also trigger the
		// agent's process-kill handling.
		CDirector.setIGameException(new IGameException() 
		{
			@Override
			public void onGameExceptipon(Throwable ex, boolean isErr) 
			{
				UMGameAgent.reportError(CDirector.activity, ex);
				if (isErr)
				{
					UMGameAgent.onKillProcess(CDirector.activity);
				}
			}
		});
		
		CDirector.pushView(new LogoView());
		
		//正式初始化游戏
		initPhoneInfo();
		// This read needs phoneManager, so initPhoneInfo must run first.
		String storedDeviceID = CDirector.config.getString(KEY_DEVICE_ID, "");
		String deviceID = phoneManager.getDeviceId();				
		// A phone without telephony has no device ID. It counts as the empty ID, which matches
		// the nothing stored on such a phone, so its progress is kept from one start to the next.
		if (deviceID == null) deviceID = "";
		// A stored device ID that differs from the current one wipes every stored preference,
		// including reputation, props and progress. The wipe happens before any other config
		// value is read below, so those reads then fall back to their defaults.
		if (!storedDeviceID.equals(deviceID))
		{
			CDirector.config.clear();
			// The current ID is written back right after the wipe, so the next start matches and
			// keeps its progress.
			CDirector.config.putString(KEY_DEVICE_ID, deviceID);
		}
		CDirector.cache.setTypeFace(Typeface.MONOSPACE);
		CDirector.sound.loadSfx("UI_Click", "sfx/UI_Click.mp3");
		CDirector.sound.loadSfx("UI_BtnOptionClick", "sfx/UI_BtnOptionClick.mp3");
		CDirector.sound.loadSfx("UI_BtnBlankClick", "sfx/UI_BtnBlankClick.mp3");
		CDirector.sound.loadSfx("Correct", "sfx/Correct.mp3");
		CDirector.sound.loadSfx("CountDown", "sfx/CountDown.mp3");
		CDirector.sound.loadSfx("Start", "sfx/Start.mp3");
		// The web_ helpers append paths such as "packet/queryVersion.php" directly to this value,
		// so it needs a trailing slash to form valid URLs.
		web_host = CDirector.config.getAppMetaData("web_host");
		initClient();
		
		// Defaults to true whenever the key is absent, which includes every start right after a
		// device-ID wipe.
		isFirstRun = CDirector.config.getBoolean(KEY_IS_FIRST_RUN, true);
		reputation = new CDataInt(KEY_REPUTATION);
		eventCount = CDirector.config.getInt(KEY_EVENT_COUNT, 0);
		nickName = CDirector.config.getString(KEY_NICK_NAME, "");
		packageManager = new PackageManager();
		// Packages must be loaded before the stored playing-package ID is resolved just below.
		packageManager.load();
		
		// -1 is the "none stored" sentinel; in that case nowPackage keeps its initial null.
		int playingPackageId = CDirector.config.getInt(KEY_PLAYING_PACKAGE, -1);
		if (playingPackageId != -1)
		{
			nowPackage = packageManager.getPackage(playingPackageId);
		}
		
		giftManager = new GiftManager();
		updateManager = new UpdateManager();
		updateManager.startCheck();
		propManager = new PropManager();
		propManager.initAllProp();
		bgmManager = new BgmManager();
		
		//初始化第三方信息
		SDKFace.initSDK(CDirector.activity);
		initSNS();
		
		//标记为已创建
		created = true;
	}
	protected static void initClient()
	{
		// Gate host and port come from manifest meta-data; parseInt throws NumberFormatException
		// if game_port is missing or not a plain integer, which aborts onInit before created is
		// set.
		Client.setGateHost(CDirector.config.getAppMetaData("game_gate"));
		Client.setGatePort(Integer.parseInt(CDirector.config.getAppMetaData("game_port")));
		
		client = new Client();
		// One ClientImpl instance serves as both the state machine and the callback, so both roles
		// share its state.
		ClientImpl impl = new ClientImpl();
		client.setStateMachine(impl);
		client.setClientCallback(impl);
	}
	protected static void initPhoneInfo()
	{
		phoneManager = (TelephonyManager)(CDirector.activity.getSystemService(Context.TELEPHONY_SERVICE));
	}
	protected static void initSNS()
	{
		// Both share channels route success to ShareView.onShareSuccess; a cancel is silent, and
		// failures or client problems only show a toast.
		Weibo.init(CDirector.activity, CDirector.config.getAppMetaData("weibo_appid"), new WeiboResponse() 
		{
			@Override
			public void onSuccess() { ShareView.onShareSuccess(); }
			@Override
			public void onFail() { CDirector.makeToast("发送失败！"); }
			@Override
			public void onCancel() { }
			@Override
			public void onNeedInstall() { CDirector.makeToast("需要安装微博客户端！"); }
			@Override
			public void onNeedUpdate() { CDirector.makeToast("需要更新微博客户端！"); }
		});
		Weixin.init(CDirector.activity, CDirector.config.getAppMetaData("weixin_appid"), new WeixinResponse() 
		{
			@Override
			public void onSuccess() {ShareView.onShareSuccess();}
			@Override
			public void onFail() {CDirector.makeToast("发送失败！");}
			@Override
			public void onCancel() {}
			@Override
			public void onAuthDenied() {}
			@Override
			public void onNeedInstall() { CDirector.makeToast("需要安装微信客户端！"); }
			@Override
			public void onNeedUpdate() { CDirector.makeToast("需要更新微信客户端！"); }
		});
	}
	protected static void initUmeng()
	{
		UMGameAgent.init(CDirector.activity);
		UMGameAgent.setDebugMode(false);
		UMGameAgent.updateOnlineConfig(CDirector.activity);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(CDirector.activity);
	}
	
	public static void onSave()
	{
		// The event count is written to config only here, so changes made since the last save are
		// lost if the process dies first.
		CDirector.config.putInt(KEY_EVENT_COUNT, eventCount);
		// Only a first run writes the flag, which turns it false for later starts.
		if (isFirstRun) CDirector.config.putBoolean(KEY_IS_FIRST_RUN, false);
	}
	public static void onPause()
	{
		UMGameAgent.onPause(CDirector.activity);
	}
	public static void onResume()
	{
		UMGameAgent.onResume(CDirector.activity);
	}
	public static void onExit()
	{
		
	}
	public static void onDestroy()
	{
		// Runs the analytics shutdown step before the payment SDK is destroyed.
		UMGameAgent.onKillProcess(CDirector.activity);
		SDKFace.destroySDK();
	}
	
	//===============================程序接口逻辑===============================
	public static final boolean isCreated() { return created; }
	public static final boolean isFirstRun() { return isFirstRun; }	
	//===============================游戏逻辑===============================
	//成就相关
	public static int eventCount = 0;
	//===============================多媒体逻辑===============================
	public static MediaPackage nowPackage = null;
	//===============================变量相关逻辑===============================
	public static HashMap<String,CFileDownloader> downloadMap = new HashMap<String, CFileDownloader>();
	/**
	 * Throws NullPointerException for a null package. The package ID is stored at once so that
	 * onInit can restore it on the next start. nowPackage must be assigned before getNextMedia
	 * runs, because that method reads it.
	 */
	public static void selectPackage(MediaPackage mediaPackage)
	{
		nowPackage = mediaPackage;
		CDirector.config.putInt(Game.KEY_PLAYING_PACKAGE, nowPackage.getID());		
		// A package that is already in play keeps its current media; otherwise a random unpassed
		// one is picked, and the playing media ends up null if every item has passed.
		if (nowPackage.getPlayingMedia() == null)
		{
			MediaInfo media = getNextMedia();
			mediaPackage.setPlayingMedia(media);
		}
	}
	/** 
	 * 返回nowPackage的可玩媒体<br>
	 * 必须对当前所有关卡都通过了，才返回null
	 */
	public static MediaInfo getNextMedia()
	{
		// Requires nowPackage to be non-null. The method collects the unpassed items and picks a
		// random index between 0 and size-1 with CMath.GetRandomI; if isAllPass is true, or no
		// item is unpassed, it returns null.
		MediaInfo nextMedia = null;
		if (!nowPackage.isAllPass())
		{
			ArrayList<MediaInfo> musicList = new ArrayList<MediaInfo>();
			for (MediaInfo media : nowPackage.getMusicList())
			{
				if (media.isPass() == false) musicList.add(media);
			}
			
			if (musicList.size() != 0)
			{
				nextMedia = musicList.get(CMath.GetRandomI(0, musicList.size() - 1));
			}
		}
		return nextMedia;
	}
	/** 获得用户当前的称号Bitmap图片路径<br>  */
	public static String getTitlePath(final int reputation)
	{
		// Example: reputation 120 gives level 3, so the method returns
		// "png/UserTitle/Level_3.png".
		int level = getTitleLevel(reputation);
		return getTitlePathByLevel(level);
	}
	/** 获得对应level的头衔图片路径<br> */
	public static String getTitlePathByLevel(int level)
	{
		return "png/UserTitle/Level_"+level+".png";
	}
	/** 获得某声望的称号等级 */
	public static int getTitleLevel(int reputation)
	{
		// Reputation 0 short-cuts to level 0 without scanning. Any other value gets the first
		// index whose threshold is above it. Example: 120 is not below 50 or 100 but is below 200,
		// so the level is 3. A negative value stops at index 0 and gives level 0. A value of
		// 200000 or more reaches i == levelLine.length and gives the top level, 18, which is why
		// the loop runs to <= length. REWARD_PROP_LEVEL has 19 rows, matching levels 0 to 18.
		int level = 0;
		if (reputation != 0)
		{
			for (int i = 0;i <= levelLine.length;i++)
			{
				if (i == levelLine.length || reputation < levelLine[i])
				{
					level = i;
					break;
				}
			}
		}
		
		return level;
	}
	//===============================特殊业务逻辑===============================
	/** 获取用户唯一识别码，无SIM时以设备ID替代 */
	public static String getUID()
	{
		// The subscriber ID is used when present; an empty or null one falls back to the device
		// ID, and the result is null only if both are null.
		String out = phoneManager.getSubscriberId();
		if (out == null || out.length() == 0) out = phoneManager.getDeviceId();
		return out;
	}
	public static String getIMSI()
	{
		// Unlike getUID, this method never returns null: a missing subscriber ID becomes "".
		String imsi = phoneManager.getSubscriberId();
		if(imsi == null) imsi = "";
		return imsi;
	}
	public static Carrier getCarrier()
	{
		// The carrier is chosen by the subscriber ID's prefix: 46000 or 46002 gives CMCC, 46001
		// gives CUCC and 46003 gives CT. Any other prefix, or a null ID, gives Unknown.
		String imsi = phoneManager.getSubscriberId();
		if(imsi != null)
		{
			if(imsi.startsWith("46000") || imsi.startsWith("46002"))
			{
				return Carrier.CMCC;
			}
			if(imsi.startsWith("46001"))
			{
				return Carrier.CUCC;
			}
			if(imsi.startsWith("46003"))
			{
				return Carrier.CT;
			}
		}
		return Carrier.Unknown;
	}
	/**
	 * Starts as "" and is reloaded from KEY_NICK_NAME in onInit; setNickName updates memory and
	 * config together, so the two stay in step.
	 */
	private static String nickName = "";
	public static String getNickName() { return nickName; }
	public static void setNickName(String name) 
	{ 
		nickName = name;
		CDirector.config.putString(KEY_NICK_NAME, name);
	}
	//===============================特殊业务逻辑===============================
	/**	 获得服务器主机根目录  */
	public static String web_GetWebHost()
	{
		return web_host;
	}
	/**	 获得服务器版本号 */
	public static int web_FetchIndexVersion() throws IOException, NumberFormatException
	{
		// The response body must be a bare integer; Integer.parseInt does not trim, so even a
		// trailing newline throws NumberFormatException to the caller.
		return Integer.parseInt
		(
			HttpUtil.sentGet(web_host + "packet/queryVersion.php")
		);
	}
	
	public static String web_FetchEventList() throws IOException
	{
		// The user is identified by getUID, the subscriber ID or the device-ID fallback, the same
		// as in the other event calls.
		return HttpUtil.sentGet(web_host + "event/public.php?userid=" + Game.getUID());
	}
	public static String web_GetEventDetail(int eventID) throws IOException
	{
		return HttpUtil.sentGet(web_host + "event/public_details.php?eventid=" + eventID);
	}
	/** 根据evId的获得情况，evState的完成情况来辨别事件，并提交结果到服务器 */
	public static String web_UpdateEvnet(int evId, int evState) throws IOException
	{
		// addscore is always sent as 0; only the event ID and state vary.
		return HttpUtil.sentGet
				(
					web_host + "event/public_update.php?" + 
					"userid=" + Game.getUID() + 
					"&eventid=" + evId + 
					"&eventstate=" + evState + 
					"&addscore=" + 0
				);
	}
	public static int web_QueryEventCount() throws IOException, NumberFormatException
	{
		return Integer.parseInt
		(
			HttpUtil.sentGet(web_host + "event/queryLeft.php?userid=" + Game.getUID())
		);
	}
	/** 从服务器获取昵称 */
	public static String web_GetNickName()
	{
		// Only an IOException falls back to the default name; any body the server returns,
		// including an empty one, is used as the nickname unchanged.
		String out = Game.DEFAULT_NICK_NAME;
		try 
		{
			out = HttpUtil.sentGet(web_host + "get_nickname.php");
		} catch (IOException e) 
		{
			//失败时使用默认昵称
		}
		return out;	
	}
	
	//===============================类定义===============================
	public static enum Carrier
	{
		/**
		 * Each carrier holds a Chinese display name, which getName returns.
		 */
		Unknown("未知"),
		CMCC("中国移动"),
		CUCC("中国联通"),
		CT("中国电信");
		
		private String name;
		Carrier(String name)
		{
			this.name = name;
		}
		public final String getName(){return this.name;}
	}
}
