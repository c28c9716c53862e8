/*
 * Modal view for choosing a PK nickname, opened by MenuView when none is stored. onCreate builds a
 * dimmed layer and a DialogFrame holding a nickname label, a random-name button, a warning, and
 * OK, Input and Close buttons. The frame and label are tagged so the handlers can find them again
 * through rootLayer. The edit and random handlers only change the label; OK saves it, pops this
 * view and calls enterPk on the owner, which must be a MenuView. onEnter fetches a random name
 * when the label starts empty.
 */
package com.telmera.Guess_Du.game.view;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.media.MediaPackage;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.util.CMessageBox;

public class NickNameDialog extends CView {

	protected static final String TAG_DIALOG_FRAME = "tagDialogFrame";
	protected static final String TAG_LBL_NICKNAME = "tagLblNickname";

	public NickNameDialog(CView owner) {
		super(owner);
	}

	@Override
	protected void onCreate() {
		CLayer layer = new CLayer(this);
		// ARGB black at alpha 0xAF (175 of 255), dimming the view beneath.
		layer.setColor(0xAF000000);
		rootLayer.addChild(layer);
		
		DialogFrame frame = new DialogFrame(this, CDirector.assets.loadBitmap( 
				"png/View/Dialog/Content.png"), 
				CDirector.assets.loadBitmap( "png/View/Dialog/Top.png"),
				CDirector.assets.loadBitmap( "png/View/Dialog/Bottom.png")
		);
		frame.addTitle("请选择昵称").setTextSize(26);
		rootLayer.addChild(frame, 0, TAG_DIALOG_FRAME);
		
		//输入框
		CLabel lblNickname = new CLabel(CDirector.assets.loadBitmap("png/View/Nickname/TextField.png")){
			@Override
			public void onClick() {
				onBtnEditClick();
			}
		};
		lblNickname.setProcessAction(true);
		lblNickname.setTextColor(0xFF000000);
		// Text size follows the field image at 60% of its height, e.g. 30 for a 50-high field.
		lblNickname.setTextSize(lblNickname.getHeight() * 0.6f);
		//随机昵称按钮
		CButton btnRandom = new CButton(CDirector.assets.loadBitmap("png/View/Nickname/BtnRandomNormal.png"), 
				CDirector.assets.loadBitmap("png/View/Nickname/BtnRandomSelected.png")){
			@Override
			public void onClick() {
				onBtnRandomClick();
			}
		};
		float margin = 20;
		// Row width is field plus gap plus random button, and the frame gets 30 more with its
		// content height kept. E.g. 300 + 20 + 80 = 400, giving a frame 430 wide.
		float width = lblNickname.getWidth() + btnRandom.getWidth() + margin;
		frame.setContentSize(width + 30, frame.getContentBg().getHeight());
		
		frame.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
		// 设置位置
		lblNickname.setPosition(frame.getContentBg().getCenterX() - width / 2.0f, frame.getContentBg().getCenterY() - lblNickname.getHeight() / 2.0f);
		btnRandom.setPosition(lblNickname, CObject.Pos.RIGHT_OUT, CObject.Pos.CENTER);
		// The button starts just outside the field's right edge, and this move opens the 20 gap
		// counted in width.
		btnRandom.moveBy(margin, 0);
		
		frame.getContentBg().addChild(lblNickname, 0, TAG_LBL_NICKNAME);
		frame.getContentBg().addChild(btnRandom);
		
		
		
		CLabel lblHint = new CLabel("注意：昵称设置好了就不能更改了哦", 375, 20);
		lblHint.setTextSize(20);
		lblHint.setTextColor(0xFFFF0000);
		// Centred horizontally in the content, 10 below the field.
		lblHint.setPosition(frame.getContentBg().getCenterX() - lblHint.getWidth() / 2.0f, lblNickname.getBottom() + 10);
		frame.getContentBg().addChild(lblHint);

		// Prefills any stored nickname; onEnter treats an empty label here as the cue to fetch a
		// random one.
		lblNickname.setText(Game.getNickName());
		
		//右下角YES
		CButton btnOK = new CButton(CDirector.assets.loadBitmap("png/View/Dialog/BtnYesNormal.png"), CDirector.assets.loadBitmap("png/View/Dialog/BtnYesSelected.png")){
			@Override
			public void onClick() {
				//保存
				DialogFrame frame = (DialogFrame) NickNameDialog.this.rootLayer.getChildByTag(TAG_DIALOG_FRAME);
				CLabel lblNickname = (CLabel) frame.getContentBg().getChildByTag(TAG_LBL_NICKNAME);
				// Saves the label text as it stands, then pops this view before calling the owner,
				// so the cast relies on the constructor having been given a MenuView.
				Game.setNickName(lblNickname.getText());
				//退出对话框
				CDirector.popView();
				//设置昵称，直接进入游戏
				((MenuView) NickNameDialog.this.owner).enterPk(MediaPackage.PackageType.MUSIC);
			}
		};
		btnOK.setPosition(frame.getBottomBg(), CObject.Pos.CENTER, CObject.Pos.CENTER);
		// OK and Input sit on either side of the bottom bar's centre, each shifted by half its
		// width plus 20: OK to the right, Input to the left.
		btnOK.moveBy(btnOK.getWidth() / 2.0f + 20, 0);
		frame.getBottomBg().addChild(btnOK);
		
		
		//左下角输入
		CButton btnInput = new CButton(CDirector.assets.loadBitmap("png/View/Nickname/BtnInputNormal.png"), 
				CDirector.assets.loadBitmap("png/View/Nickname/BtnInputSelected.png")){
			@Override
			public void onClick() {
				onBtnEditClick();
			}
		};
		btnInput.setPosition(frame.getBottomBg(), CObject.Pos.CENTER, CObject.Pos.CENTER);
		btnInput.moveBy(-(btnInput.getWidth() / 2.0f + 20), 0);
		frame.getBottomBg().addChild(btnInput);
		
		//右上角X
		CButton btnClose = new CButton(CDirector.assets.loadBitmap("png/View/Dialog/BtnCloseNormal.png"), CDirector.assets.loadBitmap("png/View/Dialog/BtnCloseSelected.png")){
			@Override
			public void onClick() {
				//退出对话框
				CDirector.popView();
			}
		};
		btnClose.setPosition(frame.getTopBg(), CObject.Pos.RIGHT, CObject.Pos.CENTER);
		// Close pops the view without saving or starting PK.
		btnClose.moveBy(-5, 0);
		frame.getTopBg().addChild(btnClose);
	}
	//------------------------按钮响应-----------------------//

	private void onBtnEditClick(){
		DialogFrame frame = (DialogFrame) rootLayer.getChildByTag(TAG_DIALOG_FRAME);
		CLabel lblNickname = (CLabel) frame.getContentBg().getChildByTag(TAG_LBL_NICKNAME);
		// Opens a text edit prefilled with the current label; a null result leaves the label
		// unchanged.
		String inputNickname = CMessageBox.showEdit("请输入昵称", lblNickname.getText());
		if (inputNickname != null){
			// The character class strips ASCII spaces, full-width spaces, newlines and also
			// literal '|' characters.
			inputNickname = inputNickname.replaceAll("[ |　|\n]", "");
			if (inputNickname.length() == 0){
				CDirector.makeToast("无效输入！");
			}else{
				//限制8个字符
				if (inputNickname.length() > 8){
					inputNickname = inputNickname.substring(0, 8);
					CDirector.makeToast("昵称超过8个字符！");
				}
				
				lblNickname.setText(inputNickname);
			}
		}
	}
	private void onBtnRandomClick(){
		// The name is fetched by a direct call while the waiting view is shown, and the view is
		// popped afterwards.
		CDirector.pushView(new WaitingView(this, "获取昵称...", false));
		DialogFrame frame = (DialogFrame) rootLayer.getChildByTag(TAG_DIALOG_FRAME);
		CLabel lblNickname = (CLabel) frame.getContentBg().getChildByTag(TAG_LBL_NICKNAME);
		String randomNickName = Game.web_GetNickName();
		// A fetched name replaces the label unless it equals DEFAULT_NICK_NAME; the default is
		// used only when the label is empty, so it never overwrites an existing name.
		if (!Game.DEFAULT_NICK_NAME.equals(randomNickName)
				|| lblNickname.getText().length() == 0)
		{
			lblNickname.setText(randomNickName);
		}
		
		CDirector.popView();
	}

	@Override
	protected void onEnter() {
		DialogFrame frame = (DialogFrame) rootLayer.getChildByTag(TAG_DIALOG_FRAME);
		CLabel lblNickname = (CLabel) frame.getContentBg().getChildByTag(TAG_LBL_NICKNAME);
		// Fetches a random name only when onCreate found no stored nickname.
		if (lblNickname.getText().length() == 0)
			onBtnRandomClick();
	}

}
