/*
 * Item that hides every wrong character in the option grid. use goes ahead only when the view has
 * a blank layer, spends one, reports analytics tagged with the game mode, and then calls onUse.
 * exclude first clicks every enabled blank that holds a character. It then hides each visible
 * option whose character does not occur in the answer, and finally marks the view as excluded.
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
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

/**
 * 道具：魔幻橡皮
 * 可去除选项中所有错误的字
 */
public class ExcludeProp extends Prop
{
	public ExcludeProp()
	{
		super( Game.PROP_EXCLUDE, Game.PROP_EXCLUDE_INIT_AMOUNT );
		this.setName( "Exclude", "魔幻橡皮", "除错" );
		this.setDescription("可去除选项中所有错误的字");
	}

	@Override
	public int getSellBaseAmount( int cell )
	{
		return Game.PROP_EXCLUDE_CELL_BASE_AMOUNT[cell];
	}

	@Override
	public int getSellPromotion( int cell )
	{
		return Game.PROP_EXCLUDE_CELL_PROMOTION[cell];
	}

	@Override
	public int[] getSellGift( int cell )
	{
		return Game.PROP_EXCLUDE_CELL_GIFT[cell];
	}

	@Override
	public void use( CView parent, Object... arguments )
	{
		// With no blank layer on the view nothing happens and the count is kept.
		if( parent.rootLayer.getChildByTag(GameView.TAG_LAYER_BLANK) != null )
		{
			this.amount.changeValue(-1);
			//友盟统计，道具使用代码
			{
				UMGameAgent.use( this.internalName, 1, 0.0d );
	    		HashMap<String,String> keyVal = new HashMap<String, String>();
	    		keyVal.put( "Prop", this.displayName );
	    		// The mode tag follows the view's class; a view of none of these three classes
	    		// sends no Way entry.
	    		if( parent instanceof PkGameView )keyVal.put( "Way", "PK模式" );
	    		else if( parent instanceof EventGameView )keyVal.put( "Way", "活动模式" );
	    		else if( parent instanceof SingleGameView )keyVal.put( "Way", "单机模式" );
	    		keyVal.put( "Amount", Integer.toString(1) );
	    		keyVal.put( "__ct__", Integer.toString(1) );
				UMGameAgent.onEvent( CDirector.activity, Game.UM_EVENT_USE_PROP, keyVal );
			}
			// The count is taken before the effect is applied.
			this.onUse( parent, arguments );
		}
	}

	@Override
	public void onUse( CView parent, Object... arguments )
	{
		this.exclude( (GameView)parent );
	}

	private void exclude( GameView parent )
	{
		for( int i=0; i<parent.getAnswerCount(); ++i )
		{
			CButton btnBlank = (CButton)(((CLayer)parent.rootLayer.getChildByTag(GameView.TAG_LAYER_BLANK)).getChildByIndex(i));
			// Blanks disabled by the hint item are skipped, so characters it placed stay put.
			if( btnBlank.isEnabled() && btnBlank.getText().length() > 0 )
			{
				btnBlank.onClick();
			}
		}
		// Options are addressed as 3 rows of 8 with child index i * 100 + j, e.g. row 2, column 5
		// is index 205.
		for( int i=0; i<3; ++i )
		{
			for( int j=0; j<8; ++j )
			{
				CButton btnOption = (CButton)(((CLayer)parent.rootLayer.getChildByTag(GameView.TAG_LAYER_OPTION)).getChildByIndex( i * 100 + j ));
				// The option's user data holds its character; indexOf returning -1 means it is
				// absent from the answer, and buttons already hidden are left alone.
				if( btnOption.isVisible() && parent.getAnswer().indexOf((String)btnOption.getUserData()) == -1 )
				{
					btnOption.setVisible(false);
				}
			}
		}
		parent.setExcluded(true);
	}
}
