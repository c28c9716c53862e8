/*
 * Item that reveals one correct character of the answer. use has the same gate, count change and
 * analytics as the exclude item, then runs hint. hint gathers the enabled blanks, picks one at
 * random, and takes the answer character at that blank's index. It finds the first option button
 * carrying that character and frees it from any other blank holding it. It then writes the
 * character into the chosen blank, locks that blank, hides the option, and asks the view to count
 * and check the selection.
 */
package com.telmera.Guess_Du.game.prop.impl;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.gameview.EventGameView;
import com.telmera.Guess_Du.game.view.gameview.GameView;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.Guess_Du.game.view.gameview.SingleGameView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.util.CMath;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 道具：灵光一闪
 * 可提示答案中一个正确的字
 */
public class HintProp extends Prop
{
	public HintProp()
	{
		super( Game.PROP_HINT, Game.PROP_HINT_INIT_AMOUNT );
		this.setName( "Hint", "灵光一闪", "提示" );
		this.setDescription("可提示答案中一个正确的字");
	}

	@Override
	public int getSellBaseAmount( int cell )
	{
		return Game.PROP_HINT_CELL_BASE_AMOUNT[cell];
	}

	@Override
	public int getSellPromotion( int cell )
	{
		return Game.PROP_HINT_CELL_PROMOTION[cell];
	}

	@Override
	public int[] getSellGift( int cell )
	{
		return Game.PROP_HINT_CELL_GIFT[cell];
	}

	@Override
	public void use( CView parent, Object... arguments )
	{
		if( parent.rootLayer.getChildByTag(GameView.TAG_LAYER_BLANK) != null )
		{
			this.amount.changeValue(-1);
			//友盟统计，道具使用代码
			{
				UMGameAgent.use( this.internalName, 1, 0.0d );
	    		HashMap<String,String> keyVal = new HashMap<String, String>();
	    		keyVal.put( "Prop", this.displayName );
	    		if( parent instanceof PkGameView )keyVal.put( "Way", "PK模式" );
	    		else if( parent instanceof EventGameView )keyVal.put( "Way", "活动模式" );
	    		else if( parent instanceof SingleGameView )keyVal.put( "Way", "单机模式" );
	    		keyVal.put( "Amount", Integer.toString(1) );
	    		keyVal.put( "__ct__", Integer.toString(1) );
				UMGameAgent.onEvent( CDirector.activity, Game.UM_EVENT_USE_PROP, keyVal );
			}
			this.onUse( parent, arguments );
		}
	}

	@Override
	public void onUse( CView parent, Object... arguments )
	{
		this.hint( (GameView)parent );
	}

	private void hint( GameView parent )
	{
		ArrayList<CButton> btnList = new ArrayList<CButton>();
		{
			for( int i=0; i<parent.getAnswerCount(); ++i )
			{
				CButton btnBlank = (CButton)(((CLayer)parent.rootLayer.getChildByTag(GameView.TAG_LAYER_BLANK)).getChildByIndex(i));
				if( btnBlank.isEnabled() )
				{
					btnList.add(btnBlank);
				}
			}
			// With every blank already locked there is nothing to reveal, so the view is left
			// unchanged; the count was already taken in use.
			if( btnList.size() == 0 )return;
		}
		int index = 0;
		String t = "";
		CButton btnBlankToFill = null;
		{
			// The random pick is a position in the list of enabled blanks, with bounds 0 and size
			// - 1.
			index = CMath.GetRandomI( 0, btnList.size() - 1 );
			btnBlankToFill = btnList.get(index);
			// The list position is swapped for the blank's own index, which is its place in the
			// answer: if blanks 0 and 2 are enabled and entry 1 is picked, index becomes 2 and the
			// character at answer position 2 is used.
			index = btnBlankToFill.getIndex();
			t = parent.getAnswer().substring( index, index+1 );
		}
		CButton btnOption = null;
		{
			// The scan stops at the first option whose user data equals the character; break
			// leaves the row and the btnOption test ends the outer loop.
			for( int i=0; i<3 && btnOption == null; ++i )
			{
				for( int j=0; j<8; ++j )
				{
					CButton btn = (CButton)(((CLayer)parent.rootLayer.getChildByTag(GameView.TAG_LAYER_OPTION)).getChildByIndex( i *100 + j ));
					if( t.equals(btn.getUserData()) )
					{
						btnOption = btn;
						break;
					}
				}
			}
		}
		//如果这个字不显示，那么配对到另一个输入区域中
		if( !btnOption.isVisible() )
		{
			// A hidden option is already in some blank, found by comparing that blank's user data
			// with the option button itself, and clicking that blank releases it.
			for( int i=0; i<parent.getAnswerCount(); ++i )
			{
				CButton btnBlank = (CButton)(((CLayer)parent.rootLayer.getChildByTag(GameView.TAG_LAYER_BLANK)).getChildByIndex(i));
				if( btnBlank.getUserData() == btnOption )
				{
					btnBlank.onClick();
					break;
				}
			}
		}
		{
			// A character already in the chosen blank is cleared by clicking it before the correct
			// one is written.
			if( btnBlankToFill.getText().length() > 0 )
			{
				btnBlankToFill.onClick();
			}
			{
				// The blank is disabled and loses its normal bitmap, so later clicks and the
				// exclude item leave it alone.
				btnOption.setVisible(false);
				btnBlankToFill.setText(t);
				btnBlankToFill.setEnabled(false);
				btnBlankToFill.setNormalBmp(null);
			}
		}
		// The revealed character is counted as one more selection before the view checks the
		// answer.
		parent.setSelectCount(parent.getSelectCount()+1);
		parent.check();
	}
}
