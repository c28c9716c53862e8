/*
 * Lays children out as a scrolling grid of fixed-size cells with margins, colItems cells across
 * the scroll direction, and re-runs refresh after every change to size, margin, column count,
 * scroller or children. refresh places each child, rebuilds the dock stops from those positions,
 * then passes the scroller the content extent and the layer size. With a CDock scroller the first
 * row or column starts at the layer centre instead of after a margin.
 */
package com.telmera.libcgame.ui.layer;

import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.util.CDock;
import com.telmera.libcgame.ui.util.CScroller;
import com.telmera.libcgame.ui.view.CView;

public class CList extends CScrollLayer{
	public static final float DEF_ITEM_SIZE = 40.0f;
	public static final float DEF_SIDE_MARGIN = 10.0f;
	public static final float DEF_ITEM_MAIGIN = 10.0f;
	public static final int DEF_COL_ITEMS = 4;
	
	protected int colItems = DEF_COL_ITEMS;
	protected float itemWidth = DEF_ITEM_SIZE;
	protected float itemHeight = DEF_ITEM_SIZE;
	protected float itemMarginX = DEF_SIDE_MARGIN;
	protected float itemMarginY = DEF_ITEM_MAIGIN;
	
	public CList(CView view, float width, float height) {
		super(view, width, height);
		setScrollMode(CScroller.class, CScroller.ScrollDirection.SCROLL_Y);
		this.setProcessAction(false);
		this.setClipRect(true);
	}
	public CList(CView view) {
		this(view, view.screenWidth, view.screenHeight);
	}
	
	@Override
	public void clearChild() {
		super.clearChild();
		refresh();
		// Done after refresh so the emptied list starts again from position 0.
		scroller.setPos(0);
	}
	
	/**
	 * Only CScroller and CDock are recognised; any other class keeps the current scroller but
	 * still refreshes.
	 */
	public void setScrollMode(Class<?> type, CScroller.ScrollDirection dir) {
		if( type == CScroller.class){
			setScroller(new CScroller(dir, getHeight(), getHeight()));
		}else if(type == CDock.class) {
			setScroller(new CDock(dir, getHeight(), getHeight()));
		}
		refresh();
	}
	
	public final void setItemSize(float w, float h) {
		itemWidth = w;
		itemHeight = h;
		refresh();
	}
	
	public final void setItemMargin(float marginX, float marginY) {
		itemMarginX = marginX;
		itemMarginY = marginY;
		refresh();
	}
	
	public final void setColumeItems(int items) {
		colItems = items;
		refresh();
	}
	
	public final float getItemSizeW() { return itemWidth; }
	public final float getItemSizeH() { return itemHeight; }
	public final float getItemMarginX() { return itemMarginX; }
	public final float getItemMarginY() { return itemMarginY; }
	public final float getColumeItems() { return colItems; }

	@Override
	protected void refresh() {
		if(scroller == null)
			return;
		int i = 0;
		// Children must be placed before setItemDockPos, which reads their centres.
		for(CObject obj : childList){
			setItemPos(obj, i); i++;
		}
		
		setItemDockPos();
		
		float xScrl = 0.0f, yScrl = 0.0f;
		
		if(childList.size() >= 0){
			switch(scroller.getDirection()){
			case SCROLL_X:
				yScrl = getWidth();
				// Extent is the offset of the last row or column plus one cell: in SCROLL_Y with
				// 10 children, 4 per row, item 40 and margin 10, that is (9/4) * 50 = 100, plus 40
				// + 20 for a CScroller, giving 160. A CDock adds the visible size instead. With no
				// children, (-1)/4 is 0, so only the added term remains.
				xScrl = ( (childList.size() - 1) / colItems ) * (itemWidth + itemMarginX);
				if(scroller.getClass() == CScroller.class)
					xScrl += itemWidth + itemMarginX * 2;
				else if(scroller.getClass() == CDock.class)
					xScrl += yScrl;
				break;
			case SCROLL_Y:
				yScrl = getHeight();
				xScrl = ( (childList.size() - 1) / colItems ) * (itemHeight + itemMarginY);
				if(scroller.getClass() == CScroller.class)
					xScrl += itemHeight + itemMarginY * 2;
				else if(scroller.getClass() == CDock.class)
					xScrl += yScrl;
				break;
			}
		}
		scroller.setHeight(xScrl, yScrl);
	}
	
	private void setItemPos(CObject obj, int i) {
		float maxPos = 0.f;
		switch(scroller.getDirection()){
		case SCROLL_X:
			if(scroller.getClass() == CScroller.class)
				maxPos = getLeft() + itemMarginX;
			else if(scroller.getClass() == CDock.class)
				maxPos = getCenterX() - obj.getWidth() / 2;
			
			obj.setPosition(i / colItems * (itemWidth + itemMarginX) + maxPos + (itemWidth - obj.getWidth()) / 2
					, getTop() + itemMarginY + i % colItems * (itemHeight + itemMarginY) + (itemHeight - obj.getHeight()) / 2);
			break;
		case SCROLL_Y:
			if(scroller.getClass() == CScroller.class)
				maxPos = getTop() + itemMarginY;
			else if(scroller.getClass() == CDock.class)
				maxPos = getCenterY() - obj.getHeight() / 2;
			
			// Row is i / colItems along the scroll, column i % colItems across it, and each item
			// is centred in its cell: i = 5 with left and top 0, a CScroller, 40-unit cells,
			// margin 10 and a 40x40 item gives (60, 60).
			obj.setPosition(getLeft() + itemMarginX + i % colItems * (itemWidth + itemMarginX) + (itemWidth - obj.getWidth()) / 2
					, i / colItems * (itemHeight + itemMarginY) + maxPos + (itemHeight - obj.getHeight()) / 2);
			break;
		}
	}
}
