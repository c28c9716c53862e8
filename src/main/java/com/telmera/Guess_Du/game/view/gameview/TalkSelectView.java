/*
 * Presents a modal list of the talk prop's canned messages for the PK game. onCreate sizes a
 * DialogFrame from the option bitmap and fills a one-column CList with one TalkOption per message,
 * with separator lines between them. Clicking an option uses the talk prop with the owner view and
 * that option's index, then closes this view.
 */
package com.telmera.Guess_Du.game.view.gameview;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.prop.impl.TalkPorp;
import com.telmera.Guess_Du.game.view.store.StoreView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.layer.CList;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CPic;

import java.util.ArrayList;

public class TalkSelectView extends CView
{
	/**
	 * Fetched from the prop manager and cast when the view is constructed.
	 */
	private TalkPorp talkProp = (TalkPorp)Game.propManager.getProp(Game.PROP_TALK);



	public TalkSelectView(PkGameView owner)
	{
		super(owner);
	}



	@Override
	protected void onCreate()
	{
		Bitmap box = CDirector.assets.loadBitmap("png/View/Game/Pk/Talk/OptionSelected.png");
		float horMargin = 10;
		float verMargin = 10;

		/*背景遮罩*/
		if( !(owner instanceof StoreView) )
		{
			CLayer bg = new CLayer(this);
			// A semi-transparent black layer dims the view underneath.
			bg.setColor(0xaf000000);
			rootLayer.addChild(bg);
		}

		/*窗口View*/
		DialogFrame frame = new DialogFrame(this);
		/*返回按钮*/
		frame.addBackButton();
		/*标题文本*/
		frame.addTitle("选择对话内容").setTextSize(26);
		/*尺寸*/
		float height = (box.getHeight()+verMargin)*11 + verMargin;
		// The frame is capped at 550 px: with 40-px options, (40+10)*11+10 = 560 becomes 550,
		// while shorter totals are kept.
		if( height < 550 )
			;
		else
			height = 550;
		// The width fits one option plus a margin on each side.
		frame.setContentSize(box.getWidth() + horMargin*2, height);
		/*布局*/
		frame.setPosition(this, Pos.CENTER, Pos.CENTER);
		rootLayer.addChild(frame);

		/*选择框列表*/
		CList list = new CList(this, frame.getContentBg().getWidth(), frame.getContentBg().getHeight());
		list.setPosition(frame.getContentBg(), Pos.CENTER, Pos.CENTER);
		// One option per row.
		list.setColumeItems(1);
		list.setItemSize(box.getWidth(), box.getHeight());
		list.setItemMargin(horMargin, verMargin);
		frame.getContentBg().addChild(list);

		ArrayList<String> messageList = talkProp.getMessageList();

		for(int i=0; i<messageList.size(); i++)
		{
			String message = messageList.get(i);
			TalkOption option = new TalkOption(message);
			// The index matches the message's position in the list and is what use() receives on
			// click.
			option.setIndex(i);

			list.addChild(option);

			// The last option gets no separator line.
			if( i < messageList.size()-1 )
			{
				/*分割线，位于一个选项下方，本身不是一个list的成员*/
				CPic line = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/Talk/Line.png"));
				line.setPosition(option, Pos.CENTER, Pos.BOTTOM_OUT);
				// The line's centre lands 5 px below the option, half of the 10-px gap between
				// rows.
				line.moveBy(0, horMargin/2-line.getHeight()/2);
				option.addChild(line);
			}
		}
	}


	
	@Override
	protected void onBackKeyPressed()
	{
		CDirector.popView();
	}



	/**
	 * A list row that shows one message as text over the option bitmap.
	 */
	private class TalkOption extends CButton
	{
		public TalkOption(String message)
		{
			// The button starts with no text and zero size, then is resized to the selected bitmap
			// below.
			super("", 0, 0);
			this.setSelectedBmp(CDirector.assets.loadBitmap("png/View/Game/Pk/Talk/OptionSelected.png"));
			this.setSize(getSelectBmp().getWidth(), getSelectBmp().getHeight());
			// A transparent normal state means only the pressed bitmap is ever drawn.
			this.colorNormal = Color.TRANSPARENT;
			this.setTextSize(25);
			this.setTextColor(Color.WHITE);
			this.setText(message);
		}



		@Override
		public void onClick()
		{
			// The prop is used on the PK game that owns this view, and then the selector closes.
			talkProp.use(TalkSelectView.this.owner, this.getIndex());

			CDirector.popView();
		}
	}
}
