/*
 * Drives the PK match screen from client state changes and server events. Each StateMachine
 * transition hook, named _from_to, first runs its super version and then updates one PkGameView.
 * _offline_online creates and pushes that view, _any_offline unwinds the stack and drops it, and
 * the hooks in between set its buttons, room ID, time and four user slots. ClientCallback events
 * refresh slots, the clock and online props, and fatal errors end the session. Most members
 * dereference pkGameView, so they only work after _offline_online and before _any_offline.
 */
package com.telmera.Guess_Du.game;

import com.telmera.Guess_Du.game.client.ClientCallback;
import com.telmera.Guess_Du.game.client.ClientError;
import com.telmera.Guess_Du.game.client.StateMachine;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.media.MediaInfo;
import com.telmera.Guess_Du.game.media.MediaPackage;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.WaitingView;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.Guess_Du.game.view.gameview.PkResultView;
import com.telmera.libcgame.CDirector;
import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientImpl extends StateMachine implements ClientCallback {
    private PkGameView pkGameView = null;

    @Override
    public void _offline_online() {
        super._offline_online();
        // A WaitingView on top is popped first, so the PK view replaces it instead of stacking
        // above it.
        if (CDirector.getTopView() instanceof WaitingView) {
            CDirector.popView();
        }
        pkGameView = new PkGameView();
        CDirector.pushView(pkGameView);
    }

    @Override
    public void _online_idle(int roomId) {
        super._online_idle(roomId);
        Game.reputation.setValue(Game.client.getLocalUser().getReputation());
        // The room has four slots, 0 to 3, and each one is refreshed.
        for (int i = 0; i < 4; i++) {
            pkGameView.refreshUserInfo(i);
        }
        pkGameView.setRoomID(Integer.toString(roomId));

        // Every state hook sets the same four buttons and differs only in the flags, so a new
        // button must be set in each hook.
        PkGameView.CtrlBtnLayer layer = (PkGameView.CtrlBtnLayer) pkGameView.rootLayer.getChildByTag(PkGameView.TAG_LAYER_BUTTONS);
        layer.setBtnState(PkGameView.TAG_BTN_READY, false, false);
        layer.setBtnState(PkGameView.TAG_BTN_IDLE, true, true);
        layer.setBtnState(PkGameView.TAG_BTN_CHANGE, false);
        layer.setBtnState(PkGameView.TAG_BTN_EXIT, false);

        // The client is told to ready right after the room is joined, without waiting for the
        // player to press the button.
        Game.client.ready();
        UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_PK_GAME_ENTER);
    }

    @Override
    public void _idle_ready() {
        super._idle_ready();
        PkGameView.CtrlBtnLayer layer = (PkGameView.CtrlBtnLayer) pkGameView.rootLayer.getChildByTag(PkGameView.TAG_LAYER_BUTTONS);
        layer.setBtnState(PkGameView.TAG_BTN_READY, false, false);
        layer.setBtnState(PkGameView.TAG_BTN_IDLE, true, true);
        layer.setBtnState(PkGameView.TAG_BTN_CHANGE, false);
        layer.setBtnState(PkGameView.TAG_BTN_EXIT, false);
    }

    @Override
    public void _ready_busy(int startTime, int[][] packageInfo) {
        super._ready_busy(startTime, packageInfo);

        // 设定MediaList
        MediaInfo[] mediaInfos = new MediaInfo[packageInfo.length];
        // Each row of packageInfo is {package ID, media ID}, so the row {2, 5} picks media 5 of
        // package 2. The array keeps the order of the rows.
        for (int i = 0; i < mediaInfos.length; i++) {
            int pkgid = packageInfo[i][0];
            int mid = packageInfo[i][1];
            MediaPackage pkg = Game.packageManager.getPackage(pkgid);
            mediaInfos[i] = pkg.getMediaInfo(mid);
        }

        // 开始游戏
        pkGameView.setTotalTime((startTime - 3) * 1000);
        // The total time set above is startTime minus 3, in milliseconds, so a startTime of 10
        // gives 7000.
        pkGameView.setMediaList(mediaInfos);
        for (int i = 0; i < 4; i++)
            pkGameView.refreshUserInfo(i);
        pkGameView.prepareStart();
        UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_PK_GAME_BEGIN);
    }

    @Override
    public void _busy_win(User[] highScores) {
        super._busy_win(highScores);
        // Win and lose push the same result view over pkGameView and differ only in the last flag.
        CDirector.pushView(new PkResultView(pkGameView, highScores, true));
    }

    @Override
    public void _busy_lose(User[] highScores) {
        super._busy_lose(highScores);
        CDirector.pushView(new PkResultView(pkGameView, highScores, false));
    }

    @Override
    public void _any_offline() {
        super._any_offline();
        // Unwinding to one view also removes any result view. Once pkGameView is null, another
        // _offline_online has to run before the room hooks work again.
        CDirector.popViewToCount(1);
        pkGameView = null;
    }

    @Override
    public void _idle_online() {
        super._idle_online();

        PkGameView.CtrlBtnLayer layer = (PkGameView.CtrlBtnLayer) pkGameView.rootLayer.getChildByTag(PkGameView.TAG_LAYER_BUTTONS);
        layer.setBtnState(PkGameView.TAG_BTN_READY, true, false);
        layer.setBtnState(PkGameView.TAG_BTN_IDLE, false, false);
        layer.setBtnState(PkGameView.TAG_BTN_CHANGE, false);
        layer.setBtnState(PkGameView.TAG_BTN_EXIT, false);
        // Returning from the room to the online state clears the room ID shown.
        pkGameView.setRoomID("");
    }

    @Override
    public void _ready_idle() {
        super._ready_idle();

        PkGameView.CtrlBtnLayer layer = (PkGameView.CtrlBtnLayer) pkGameView.rootLayer.getChildByTag(PkGameView.TAG_LAYER_BUTTONS);
        layer.setBtnState(PkGameView.TAG_BTN_READY, true, true);
        layer.setBtnState(PkGameView.TAG_BTN_IDLE, false, false);
        layer.setBtnState(PkGameView.TAG_BTN_CHANGE, true);
        layer.setBtnState(PkGameView.TAG_BTN_EXIT, true);
    }

    @Override
    public void _win_online() {
        super._win_online();
        // Win and lose both return to the online state through over_online, which also ends the
        // game shown.
        over_online();
    }

    @Override
    public void _lose_online() {
        super._lose_online();
        over_online();
    }

    @Override
    public void onUserEnter(User[] users) {
        for (User user : users) {
            pkGameView.refreshUserInfo(user.getSlotID());
            // Only the local user's entry updates the stored reputation.
            if (user != null && user.getSlotID() == Game.client.getLocalUser().getSlotID())
                Game.reputation.setValue(user.getReputation());
        }
    }

    @Override
    public void onUserLeave(int slotID) {
        pkGameView.refreshUserInfo(slotID);
    }

    @Override
    public void onUserReady(int slotID) {
        pkGameView.refreshUserInfo(slotID);
    }

    @Override
    public void onUserIdle(int slotID) {
        pkGameView.refreshUserInfo(slotID);
    }

    @Override
    public void onRequireLeave() {

    }

    @Override
    public void onReceiveProgress(int winSlotID) {
        // The winner's slot is refreshed first, then the other three.
        pkGameView.refreshUserInfo(winSlotID);
        for (int i = 0; i < 4; i++) {
            if (i == winSlotID)
                continue;
            pkGameView.refreshUserInfo(i);
        }
    }

    @Override
    public void onReceiveTime(int time) {
        pkGameView.setRemainingTime(time);
    }

    @Override
    public void onUseProp(int slotID, JSONObject prop) {
        try {
            // The prop is named by "propId", and a missing or malformed value becomes a JSON_ERR
            // passed to onError. Props that are not used online are ignored.
            int propID = prop.getInt("propId");
            Prop pobj = Game.propManager.getProp(propID);
            if (pobj.isUsedOnline()) {
                pobj.onUse(pkGameView, slotID, prop);
            }
        } catch (JSONException e) {
            onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
        }
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onError(ClientError ce) {
        // Non-fatal errors are dropped. Fatal ones unwind the views to one and exit the client,
        // then show the code and message in a dialog and report the exception.
        if (ce.isFatal()) {
            CDirector.popViewToCount(1);
            Game.client.exit();
            ce.getException().printStackTrace();
            new MsgDialog()
                    .setTitle("发生错误(" + ce.getErrorCode() + ")")
                    .setMessage(ce.getMsg())
                    .addYesButton().show();
            UMGameAgent.reportError(CDirector.activity, ce.getException());
        }
    }

    private void over_online() {
        // Gives the same button and room-ID reset as _idle_online, and then ends the game view.
        PkGameView.CtrlBtnLayer layer = (PkGameView.CtrlBtnLayer) pkGameView.rootLayer.getChildByTag(PkGameView.TAG_LAYER_BUTTONS);
        layer.setBtnState(PkGameView.TAG_BTN_READY, true, false);
        layer.setBtnState(PkGameView.TAG_BTN_IDLE, false, false);
        layer.setBtnState(PkGameView.TAG_BTN_CHANGE, false);
        layer.setBtnState(PkGameView.TAG_BTN_EXIT, false);
        pkGameView.setRoomID("");
        pkGameView.endGame();
    }
}
