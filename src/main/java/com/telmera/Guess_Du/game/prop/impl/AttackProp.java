/*
 * PK-mode item that, when fired by one player, marks every other player still in the game as
 * attacked and masks option text on the targets' screens. Local use only disables the attack
 * button and sends a request; onUse, given the firing slot as its first argument, applies the
 * effect and re-enables the button. The shooter's client takes one from the count and logs
 * analytics, and targets get the "?" mask. A scheduled callback then watches each user's attack
 * timestamp and, once ATTACK_TIME has passed, clears it and restores the local options through
 * ShieldProp.restore.
 */
package com.telmera.Guess_Du.game.prop.impl;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.gameview.GameView;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.schedule.ISchedule;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.umeng.analytics.game.UMGameAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 道具：迷幻炸弹
 * PK模式中，可用来阻碍其他玩家答题，持续10秒
 */
public class AttackProp extends Prop implements ISchedule
{
	/**
	 * 1 * 10 * 1000 = 10000 ms, compared against differences of System.currentTimeMillis().
	 */
	public static final int ATTACK_TIME = 1 * 10 * 1000;
	/**
	 * Held weakly so the running schedule does not keep the view alive; once it is cleared the
	 * schedule unregisters itself.
	 */
	protected WeakReference<PkGameView> wrPkGameView = null;

	public AttackProp()
	{
		super( Game.PROP_ATTACK, Game.PROP_ATTACK_INIT_AMOUNT );
		this.setName( "Attack", "迷幻炸弹", "炸弹" );
		this.setDescription("PK模式中，可用来阻碍其他玩家答题，持续10秒");
		this.usedOnline = true;
	}

	@Override
	public int getSellBaseAmount( int cell )
	{
		return Game.PROP_ATTACK_CELL_BASE_AMOUNT[cell];
	}

	@Override
	public int getSellPromotion( int cell )
	{
		return Game.PROP_ATTACK_CELL_PROMOTION[cell];
	}

	@Override
	public int[] getSellGift( int cell )
	{
		return Game.PROP_ATTACK_CELL_GIFT[cell];
	}

	@Override
	public void use( CView parent, Object... arguments )
	{
		// Only acts while the local user is BUSY; otherwise nothing is sent and the button stays
		// enabled.
		if( Game.client.getLocalUser().getState() == User.UserState.BUSY )
		{
			JSONObject jo = new JSONObject();
			try
			{
				((CButton)parent.rootLayer.getChildByTag(PkGameView.TAG_BTN_ATTACK)).setEnabled(false);
				//攻击不扣除道具，道具在onUse扣除
				jo.put( "propId", this.getId() );
				Game.client.useProp(jo);
			}
			catch (JSONException e){}
			// The talk item is triggered after the request, and still runs if building the JSON
			// threw.
			Game.propManager.getProp(Game.PROP_TALK).use( parent, 9, false );
		}
	}

	@Override
	public void onUse( CView parent, Object... arguments )
	{
		if( Game.client.getLocalUser().getState() == User.UserState.BUSY )
		{
			// arguments[0] must be an Integer slot id and parent a PkGameView, or the casts throw.
			int useBySlot = (Integer)arguments[0];
			this.onUseAttack( (PkGameView)parent, useBySlot );
			((CButton)parent.rootLayer.getChildByTag(PkGameView.TAG_BTN_ATTACK)).setEnabled(true);
		}
	}

	protected void onUseAttack( PkGameView parent, int slot )
	{
		for( User user : Game.client.getUsers() )
		{
			// Every user except the shooter and those who escaped is stamped with the current
			// time, which starts their 10 s window.
			if( user.getSlotID() != slot && !user.isEscape() )
			{
				user.setBeAttackedTime(System.currentTimeMillis());
				parent.refreshUserInfo( user.getSlotID() );
			}
		}
		// Only the shooter's own client spends the item; on every other client the options are
		// masked instead.
		if( slot == Game.client.getLocalUser().getSlotID() )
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
		}
		else
		{
			AttackProp.beAttack( parent );
		}
		// Each firing overwrites the view reference and registers this single shared instance for
		// ticks again.
		wrPkGameView = new WeakReference<PkGameView>( parent );
		CDirector.schedule.registSchedule( parent, this );
	}

	public static void beAttack( PkGameView parent )
	{
		// Every child of the option layer is cast to CButton and shows "?", and the shield button
		// is enabled so the player can clear the attack.
		CLayer layerOption = (CLayer)parent.rootLayer.getChildByTag(GameView.TAG_LAYER_OPTION);
		for( CObject obj : layerOption.getChildList() )
		{
			CButton btnOption = (CButton)obj;
			btnOption.setText("?");
		}
		((CButton)parent.rootLayer.getChildByTag(PkGameView.TAG_BTN_SHIELD)).setEnabled(true);
	}

	@Override
	public void schedule( float dt )
	{
		// A user attacked at 1000 ms is cleared at 11000 ms or later, since 11000 - 1000 >= 10000;
		// at 10999 ms they still count as active.
		PkGameView parent = wrPkGameView.get();
		if( parent != null )
		{
			int count = 0;
			for( User user : Game.client.getUsers() )
			{
				if( user != null && !user.isEscape() )
				{
					long beAttackedTime = user.getBeAttackedTime();
					// Zero means not attacked, so such users are neither cleared nor counted.
					if( beAttackedTime != 0 )
					{
						if( System.currentTimeMillis() - beAttackedTime >= AttackProp.ATTACK_TIME )
						{
							user.setBeAttackedTime(0);
							parent.refreshUserInfo( user.getSlotID() );
							if( user.getSlotID() == Game.client.getLocalUser().getSlotID() )
							{
								ShieldProp.restore(parent);
							}
						}
						else
						{
							count ++;
						}
					}
				}
			}
			// With no attack still running, the schedule removes itself until the next firing
			// registers it again.
			if( count == 0 )
			{
				CDirector.schedule.removeSchedule(this);
			}
		}
		else
		{
			// The view is gone, so the reference is dropped and ticking stops.
			wrPkGameView = null;
			CDirector.schedule.removeSchedule(this);
		}
	}
}
