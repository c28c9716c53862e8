/*
 * Shows a confirmation dialog for a text-message payment and lays out, in one non-scrolling row,
 * the items the payment would grant. Both constructors reduce their input to a flat int array of
 * (prop id, amount) pairs plus a short description. onCreate then builds the message from that
 * description and the price at payIndex, and adds one tile per pair. When built from a Prop, the
 * first tile gets a highlighted background and every later tile gets a "present" badge.
 */
package com.telmera.Guess_Du.game.view.store;

import android.graphics.Bitmap;

import com.telmera.Guess_Du.R;
import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.ui.layer.CList;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;

public class PayConfirmDialog extends MsgDialog {
    private Prop prop = null;
    private int payIndex = 0;
    /**
     * Flat list of pairs: even slots hold prop ids and odd slots hold amounts, so tile i reads
     * slots 2i and 2i+1.
     */
    private int[] propList = null;
    private String payInfo = "";

    /**
     * The bought prop and its quantity at payIndex come first, followed by the gift entries. For
     * example, with an amount of 10 and four gift entries, propList has six slots and shows three
     * tiles.
     */
    public PayConfirmDialog(Prop prop, int payIndex) {
        this.prop = prop;
        this.payIndex = payIndex;

        // The two extra slots hold the bought prop's id and amount ahead of the gift entries.
        propList = new int[prop.getSellGift(payIndex).length + 2];
        propList[0] = prop.getId();
        propList[1] = prop.getSellTotalAmount(payIndex);
        for (int i = 2; i < propList.length; i++)
            propList[i] = prop.getSellGift(payIndex)[i - 2];

        // Quantity followed by "个" and the prop's display name, which onCreate appends after
        // "您将购买".
        payInfo = prop.getSellTotalAmount(payIndex) + "个"
                + prop.getDisplayName();
        addYesButton();
    }

    /**
     * Caller-built pairs with no Prop, so onCreate adds neither the extra-reward line nor the
     * highlight or badges.
     */
    public PayConfirmDialog(int propList[], int payIndex, String payInfo) {
        this.prop = null;
        this.payIndex = payIndex;
        this.propList = propList;
        this.payInfo = payInfo;
        addYesButton();
    }

    /**
     * Left empty, so the back key does not dismiss this dialog; only the close button and the
     * dialog's own buttons do.
     */
    @Override
    protected void onBackKeyPressed() {
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        DialogFrame dialog = (DialogFrame) rootLayer
                .getChildByTag(TAG_DIALOG_FRAME);
        dialog.setContentHeight(300);
        dialog.setPosition(this, Pos.CENTER, Pos.CENTER);

        // 右上角关闭按钮
        CButton btnClose = new CButton(
                CDirector.assets.loadBitmap("png/View/Dialog/BtnCloseNormal.png"),
                CDirector.assets.loadBitmap("png/View/Dialog/BtnCloseSelected.png")) {
            @Override
            public void onClick() {
                // The top-right close button follows the same path as the No button.
                onBtnNoClick();
            }
        };
        btnClose.setPosition(dialog.getTopBg(), Pos.RIGHT, Pos.CENTER);
        btnClose.moveBy(-5, 0);
        dialog.getTopBg().addChild(btnClose);

        // One column per pair, so all tiles fit in a single row. An odd-length array drops its
        // last slot.
        int itemColume = propList.length / 2;
        String msg = "您将购买" + payInfo;
        // A Prop-built array always has at least two slots, so this line appears whenever the
        // dialog was built from a Prop.
        if (prop != null && propList.length > 0)
            msg += "\n购买成功后将获得额外奖励！";

        // payIndex selects the price from Game.IAP_YUAN, so it must be a valid index there.
        msg += ("\n将发送一条短信，信息费" + Game.IAP_YUAN[payIndex] + "元\n（不含通信费）");
        CLabel lblInfo = new CLabel(msg, 370, 100);
        lblInfo.setPosition(dialog.getContentBg(), Pos.CENTER, Pos.TOP);
        lblInfo.setTextColor(0xff527231);
        lblInfo.setTextSize(20);
        lblInfo.moveBy(0, 10);
        dialog.getContentBg().addChild(lblInfo);

        // 列表
        Bitmap bmpItem = CDirector.assets.loadBitmap("png/View/Gift/ItemNormal.png");
        float horizontalSpace = 10;
        float verticalSpace = 10;
        // The width covers itemColume tiles plus a 10px gap before, between and after them. For
        // example, three 80px tiles give 40 + 240 = 280.
        float listWidth = horizontalSpace * (itemColume + 1)
                + bmpItem.getWidth() * itemColume;
        float listHeight = bmpItem.getHeight() + verticalSpace * 2;
        CList list = new CList(this, listWidth, listHeight);
        list.setPosition(lblInfo, Pos.CENTER, Pos.BOTTOM_OUT);
        // All tiles fit inside the computed size, so scrolling and clipping are turned off.
        list.setScrollEnabled(false);
        list.setClipRect(false);
        list.setItemSize(bmpItem.getWidth(), bmpItem.getHeight());
        list.setItemMargin(horizontalSpace, verticalSpace);
        list.setColumeItems(itemColume);
        dialog.getContentBg().addChild(list);

        CLabel lblTip = new CLabel("", 300, 30);
        lblTip.setText(CDirector.activity.getString(R.string.pay_tip));
        lblTip.setTextColor(0xff527231);
        lblTip.setTextSize(22);
        lblTip.setPosition(dialog.getContentBg(), Pos.CENTER, Pos.BOTTOM);
        dialog.getContentBg().addChild(lblTip);

        // 添加礼品道具
        for (int i = 0; i < propList.length / 2; i++) {
            CPic picItem = new CPic(
                    CDirector.assets.loadBitmap("png/View/Gift/ItemNormal.png"));
            list.addChild(picItem);

            // This local shadows the field; the check below uses this.prop to tell the two
            // constructors apart.
            Prop prop = Game.propManager.getProp(propList[i * 2]);
            int amount = propList[i * 2 + 1];

            // 如果为赠送道具，显示相应文字
            if (this.prop != null) {
                // Slot pair 0 is the purchased prop, and every later pair is a gift.
                if (i == 0) // 第一个为购买道具，使用特殊背景
                    picItem.setBitmap(CDirector.assets
                            .loadBitmap("png/View/Gift/ItemSelected.png"));
                else {
                    CPic picPresent = new CPic(
                            CDirector.assets.loadBitmap("png/View/Store/TxtPresent.png"));
                    picPresent.setPosition(picItem, Pos.RIGHT, Pos.BOTTOM);
                    picPresent.moveBy(10, 0);
                    picItem.addChild(picPresent, 1);
                }
            }

            CLabel lblName = new CLabel(prop.getDisplayName(), 78, 25);
            lblName.setTextSize(18);
            lblName.setTextColor(0xffffffff);
            lblName.setPosition(picItem, Pos.CENTER, Pos.TOP);
            picItem.addChild(lblName);

            CPic shadow = new CPic(CDirector.assets.loadBitmap("png/View/Store/Shadow.png"));
            shadow.setScale(3);
            shadow.setPosition(picItem, Pos.CENTER, Pos.TOP);
            shadow.moveBy(0, 85);
            picItem.addChild(shadow);

            CPic icon = new CPic(CDirector.assets.loadBitmap(prop.getIconPath()));
            // Centres the icon horizontally and places its centre 65px below the tile's top edge.
            icon.setPosition(picItem.getCenterX() - icon.getWidth() / 2, picItem.getTop()
                    + 65 - icon.getHeight() / 2);
            picItem.addChild(icon);

            CLabel lblAmount = new CLabel("×" + amount, 75, 23);
            lblAmount.setPosition(picItem, CObject.Pos.CENTER, CObject.Pos.TOP);
            lblAmount.moveBy(0, 105);
            lblAmount.setTextColor(0xffffffff);
            lblAmount.setTextSize(20);
            // The amount label is attached to the icon, but its position is computed from the
            // tile, 105px below the tile's top.
            icon.addChild(lblAmount);
        }
    }
}
