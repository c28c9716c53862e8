package com.telmera.Guess_Du.game.client;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Runs events strictly in msgIndex order, starting at 0. An event waits in the queue until every
 * lower index has run. A second event with an already-run index is dropped when it reaches the
 * head of the queue.
 */
public class GameEventHandler {
	
	//用于保证 msg 按照 msgIndex 的顺序执行
	private int index = 0;
	private PriorityQueue<GameEvent> eventQuene;
	private Client client;
	
	public GameEventHandler(Client client){
		this.client = client;
		eventQuene = new PriorityQueue<>(20, new Comparator<GameEvent>() {
			@Override
			public int compare(GameEvent lhs, GameEvent rhs) {
				// Ascending index order, so peek gives the lowest pending event.
				return lhs.getIndex() - rhs.getIndex();
			}
		});
	}
	
	
	public void offer(GameEvent event){
		if(event.getIndex() == -1){
			client.getClientCallback().onError(new ClientError(ClientError.ErrorCode.OFFER_EVENT_ERR,new Exception("event index is -1")));
			return;
		}
		// Lower indices were already handled, so the event is dropped with an error.
		if(event.getIndex() < index){
			//event.getIndex() < index, event 是过期的，不需要再处理
			client.getClientCallback().onError(new ClientError(ClientError.ErrorCode.OFFER_EVENT_ERR,new Exception("event index: "+event.getIndex()+" is small than quene index: "+index)));
			return;
		}
		synchronized (this) {
			eventQuene.offer(event);
		}
		handleMsg();
	}
	
	/**
	 * Returns the head only when it is the expected index. For example, expecting 2 with {3,4}
	 * queued returns null until 2 arrives.
	 */
	protected synchronized GameEvent poll(int expactIndex){
		// A stale duplicate at the head would otherwise hide every later event.
		while (eventQuene.size() != 0 && eventQuene.peek().getIndex() < expactIndex) {
			eventQuene.poll();
		}
		if (eventQuene.size() == 0) {
			return null;
		}
		if (eventQuene.peek().getIndex() == expactIndex) {
			return eventQuene.poll();
		}
		return null;
	}
	
	/**
	 * 处理网络事件
	 */
	public void handleMsg(){
		while(true){
			GameEvent event = poll(index);
			if(event == null){
				break;
			}
			// The index advances before doEvent, so an event that throws still counts as done and
			// the next one can run.
			index++;
			try{
				event.doEvent();
			}catch(Exception e){
				e.printStackTrace();
				client.getClientCallback().onError(new ClientError(ClientError.ErrorCode.DO_EVENT_ERR,e));
			}
		}
	}
	
}
