/*
 * PK-mode item that moves past the current media to another one. use spends one only when the view
 * reports a next index other than -1, logs analytics and calls onUse. skip asks the view for the
 * next index again and moves there. Calling onUse directly with no next index does nothing.
 */
package com.telmera.Guess_Du.game.prop.impl;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.view.CView;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

/**
 * 道具：跳越翅膀
 * 在PK模式中，可暂时跳过当前的题目，优先答其他的题目
 */
public class SkipProp extends Prop
{
	public SkipProp()
	{
		super( Game.PROP_SKIP, Game.PROP_SKIP_INIT_AMOUNT );
		this.setName( "Skip", "跳越翅膀", "跳过" );
		this.setDescription("在PK模式中，可暂时跳过当前的题目，优先答其他的题目");
	}

	@Override
	public int getSellBaseAmount( int cell )
	{
		return Game.PROP_SKIP_CELL_BASE_AMOUNT[cell];
	}

	@Override
	public int getSellPromotion( int cell )
	{
		return Game.PROP_SKIP_CELL_PROMOTION[cell];
	}

	@Override
	public int[] getSellGift( int cell )
	{
		return Game.PROP_SKIP_CELL_GIFT[cell];
	}

	//只能在pk模式中使用
	@Override
	public void use( CView parent, Object... arguments )
	{
		// The count is deducted only while the local user is BUSY and skip finds a next item.
		if( Game.client.getLocalUser().getState() == User.UserState.BUSY
				&& ((PkGameView)parent).getNextMediaIndex() != -1 )
		{
			this.amount.changeValue(-1);
			//友盟统计，道具使用代码
			{
	    		HashMap<String,String> keyVal = new HashMap<String, String>();
	    		keyVal.put( "Prop", this.displayName );
	    		keyVal.put( "Way", "PK模式" );
	    		keyVal.put( "Amount", Integer.toString(1) );
	    		keyVal.put( "__ct__", Integer.toString(1) );
				UMGameAgent.onEvent( CDirector.activity, Game.UM_EVENT_USE_PROP, keyVal );
				UMGameAgent.use( this.internalName, 1, 0.0d );
			}
			this.onUse( parent, arguments );
		}
	}

	@Override
	public void onUse( CView parent, Object... arguments )
	{
		// parent must be a PkGameView or the cast throws.
		this.skip( (PkGameView)parent );
	}

	private void skip( PkGameView parent )
	{
		int nextIndex = parent.getNextMediaIndex();
		// -1 means there is no other media to move to.
		if( nextIndex != -1 )parent.nextMedia( nextIndex );
	}
}
