/*
 * PK-mode item that ends a bomb attack early. use acts only while the local user is BUSY and their
 * attack timestamp is nonzero. It then spends one, reports analytics, and restores the option
 * text. It clears its own timestamp, sends a request and triggers the talk item. onUse clears the
 * timestamp of the slot given as its first argument. restore is shared with the attack item's
 * timer and puts each option's real character back.
 */
package com.telmera.Guess_Du.game.prop.impl;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.gameview.GameView;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 道具：无敌星星
 */
public class ShieldProp extends Prop
{
	public ShieldProp()
	{
		super(Game.PROP_SHIELD, Game.PROP_SHIELD_INIT_AMOUNT);
		this.setName("Shield", "无敌星星", "防护");
		this.setDescription("PK模式中，可用来立刻解除被炸弹攻击状态");
		this.usedOnline = true;
	}

	@Override
	public int getSellBaseAmount( int cell )
	{
		return Game.PROP_SHIELD_CELL_BASE_AMOUNT[cell];
	}

	@Override
	public int getSellPromotion( int cell )
	{
		return Game.PROP_SHIELD_CELL_PROMOTION[cell];
	}

	@Override
	public int[] getSellGift( int cell )
	{
		return Game.PROP_SHIELD_CELL_GIFT[cell];
	}

	@Override
	public void use( CView parent, Object... arguments )
	{
		if( Game.client.getLocalUser().getState() == User.UserState.BUSY )
		{
			int slot = Game.client.getLocalUser().getSlotID();
			// The users array is indexed by slot id, so the local slot selects the local user's
			// entry.
			if( Game.client.getUsers()[slot].getBeAttackedTime() != 0 )
			{
				this.amount.changeValue(-1);
				//友盟统计，道具使用代码
				{
					UMGameAgent.use( this.internalName, 1, 0.0d );
		    		HashMap<String,String> keyVal = new HashMap<String, String>();
		    		keyVal.put( "Prop", this.displayName );
		    		keyVal.put( "Way", "PK模式" );
		    		keyVal.put( "Amount", Integer.toString(1) );
		    		keyVal.put( "__ct__", Integer.toString(1) );
					UMGameAgent.onEvent( CDirector.activity, Game.UM_EVENT_USE_PROP, keyVal );
				}
		    	// Option text is restored before the timestamp is cleared and the user info
		    	// redrawn.
		    	ShieldProp.restore((PkGameView)parent);
		    	this.onUseShield((PkGameView)parent, slot);
		    	JSONObject jo = new JSONObject();
				try
				{
					jo.put( "propId", this.getId() );
					// Unlike the attack item, the count is spent here before the request is sent.
					Game.client.useProp(jo);
				}
				catch (JSONException e){}
				// The talk item runs only when a shield was actually used, even if building the
				// JSON threw.
				Game.propManager.getProp(Game.PROP_TALK).use( parent, 10, false );
			}
		}
	}

	@Override
	public void onUse( CView parent, Object... arguments )
	{
		if( Game.client.getLocalUser().getState() == User.UserState.BUSY )
		{
			// arguments[0] must be an Integer slot id and parent a PkGameView.
			int useBySlot = (Integer)arguments[0];
			this.onUseShield( (PkGameView)parent, useBySlot );
		}
	}

	protected void onUseShield( PkGameView parent, int slot )
	{
		User user = Game.client.getUsers()[slot];
		// Zero marks the user as not attacked, so the attack timer stops counting them.
		user.setBeAttackedTime(0);
		parent.refreshUserInfo( slot );
	}

	public static void restore( PkGameView parent )
	{
		CLayer layerOption = (CLayer)parent.rootLayer.getChildByTag(GameView.TAG_LAYER_OPTION);
		// The option layer may be absent, in which case only the shield button is changed.
		if( layerOption != null )
		{
			for( CObject obj : layerOption.getChildList() )
			{
				CButton btnOption = (CButton)obj;
				// The user data holds the option's real character, which the attack had replaced
				// with "?".
				btnOption.setText((String)btnOption.getUserData());
			}
		}
		((CButton)parent.rootLayer.getChildByTag(PkGameView.TAG_BTN_SHIELD)).setEnabled(false);
	}
}
