/*
 * Base node of a tree of objects drawn on an Android Canvas, where every position is kept in
 * absolute canvas coordinates and moving, offsetting, scaling, fading or tinting a parent is
 * pushed down to each child. Children stay sorted by ascending zOrder, so drawing walks the list
 * forward and later children paint on top, while touch walks it backward so the topmost child sees
 * the event first. Static paint, rect and matrix tools are shared by every instance, so initDraw
 * refills them just before a subclass draws. Actions, schedules and onEnter only work once the
 * object hangs below a CLayer that has an owner view.
 */
package com.telmera.libcgame.ui;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.CAction;
import com.telmera.libcgame.schedule.ISchedule;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;

import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CObject 
{
	/**
	 * The first five values are for setPosition's x argument and the last four for y, with CENTER
	 * valid for both; any other value there throws.
	 */
	public static enum Pos
	{
		//Horizontal 
		CENTER, LEFT_OUT, LEFT, RIGHT, RIGHT_OUT,
		//Vertical
		TOP_OUT, TOP, BOTTOM, BOTTOM_OUT,
	}

	// Tools
	protected static Paint paint = new Paint();
	/**
	 * Shared by all instances and overwritten by each initDraw, so drawSelf should read them right
	 * after initDraw.
	 */
	protected static RectF rectF = new RectF();
	protected static ColorMatrix colorMatrix = new ColorMatrix();

	// Properties
	private boolean isVisible = true;
	/**
	 * Absolute canvas coordinates, not relative to the parent; setPosition shifts children by the
	 * same delta instead.
	 */
	private float left = 0;
	private float top = 0;
	private float width = 0;
	private float height = 0;
	/**
	 * Added only when drawing and hit-testing, never folded into left and top.
	 */
	private float offsetX = 0;
	private float offsetY = 0;

	private boolean flipX = false;
	private boolean flipY = false;
	/**
	 * Kept as a float but cast to int for Paint, so 0 to 255 is the useful range.
	 */
	private float alpha = 255;
	/**
	 * Per-channel multipliers for a colour matrix; 1 leaves the channel unchanged.
	 */
	private float colorR = 1;
	private float colorG = 1;
	private float colorB = 1;
	private boolean gray = false;
	/**
	 * Current factor against the unscaled size; width and height already hold the scaled size.
	 */
	private float scale = 1;
	private float rotateDegree = 0;
	/**
	 * Rotation pivot as a fraction of width and height, measured from left and top.
	 */
	private float rotateCenterX = .0f;
	private float rotateCenterY = .0f;

	
	// about view
	protected boolean alwaysReceiveAction = false;
	/**
	 * Children are kept ascending by this value, and a new child goes after existing children with
	 * an equal value.
	 */
	protected int zOrder = 0;
	protected String tag = "";
	protected CObject parent = null;
	protected boolean childTouchEnabled = true;
	/**
	 * Copy-on-write lets children be added or removed from inside touch or draw loops, which
	 * iterate a snapshot.
	 */
	protected CopyOnWriteArrayList<CObject> childList = new CopyOnWriteArrayList<CObject>();
	
	public CObject(float width, float height) 
	{
		this.width = width;
		this.height = height;
	}
	
	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}
	
	public final boolean isVisible()
	{
		return isVisible;
	}
	
	public final void moveBy(float dx, float dy)
	{
		setPosition(left + dx, top + dy);
	}
	
	public final void setPosition(CView view, Pos enumPosX, Pos enumPosY)
	{
		setPosition(view.rootLayer, enumPosX, enumPosY);
	}
	
	/**
	 * Example: obj left 100, width 200 and this width 50; CENTER gives 200 - 25 = 175, RIGHT gives
	 * 250, RIGHT_OUT puts this left edge at obj's right, 300.
	 */
	public final void setPosition(CObject obj, Pos enumPosX, Pos enumPosY)
	{
		float x = left;
		switch (enumPosX) {
			case CENTER:
				x = obj.getCenterX() - width/2;
				break;
				
			case LEFT_OUT:
				x = obj.getLeft() - width;
				break;
				
			case LEFT:
				x = obj.getLeft();
				break;
				
			case RIGHT:
				x = obj.getRight() - width;
				break;
				
			case RIGHT_OUT:
				x = obj.getRight();
				break;
				
			default:
				throw new RuntimeException("Pos not illegal for x : " + enumPosX);
		}
		
		float y = top;
		switch (enumPosY) {
			case CENTER:
				y = obj.getCenterY() - height/2;
				break;
				
			case TOP_OUT:
				y = obj.getTop() - height;
				break;
				
			case TOP:
				y = obj.getTop();
				break;
				
			case BOTTOM:
				y = obj.getBottom() - height;
				break;
				
			case BOTTOM_OUT:
				y = obj.getBottom();
				break;
				
			default:
				throw new RuntimeException("Pos not illegal for y : " + enumPosY);
		}
		
		setPosition(x, y);
	}
	
	/**
	 * Children move by the delta through moveBy, which calls their setPosition, so the shift
	 * recurses down the tree; moving from (10,10) to (30,5) moves every child by (20,-5).
	 */
	public void setPosition(float left, float top)
	{
		float dx = left - this.left;
		float dy = top - this.top;
		this.left = left;
		this.top = top;
		
		// Move it's children, so parent's origin is left top on canvas.
		for (CObject obj : childList) obj.moveBy(dx, dy);
		
		refresh();
	}
	
	public final float getLeft()
	{
		return left;
	}
	
	public final float getTop()
	{
		return top;
	}
	
	public final float getCenterX()
	{
		return left + width / 2;
	}
	
	public final float getCenterY()
	{
		return top + height / 2;
	}
	
	public final float getRight()
	{
		return left + width;
	}
	
	public final float getBottom()
	{
		return top + height;
	}
	
	/**
	 * Resetting scale makes the new size the unscaled base; children are not resized.
	 */
	public void setSize(float width, float height)
	{
		this.width = width;
		this.height = height;
		this.scale = 1;
		
		refresh();
	}
	
	/**
	 * Unlike setSize, this keeps scale and skips refresh.
	 */
	protected final void setWidth(float width)
	{
		this.width = width;
	}
	
	protected final void setHeight(float height)
	{
		this.height = height;
	}
	
	public final float getWidth()
	{
		return width;
	}
	
	public final float getHeight()
	{
		return height;
	}
	
	/**
	 * Children get the same offset, replacing theirs rather than adding to it.
	 */
	public void setOffset(float offsetX, float offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		for (CObject obj : childList) obj.setOffset(offsetX, offsetY);
		
		refresh();
	}
	
	public final float getOffsetX()
	{
		return offsetX;
	}
	
	public final float getOffsetY()
	{
		return offsetY;
	}
	
	
	public final boolean isFlipX()
	{
		return flipX;
	}
	
	/**
	 * Flip mirrors only drawSelf, since onDraw restores the canvas before drawing children.
	 */
	public final void setFlipX(boolean flipX)
	{
		this.flipX = flipX;
	}
	
	public final boolean isFlipY()
	{
		return flipY;
	}
	
	public final void setFlipY(boolean flipY)
	{
		this.flipY = flipY;
	}
	
	/**
	 * Children keep their ratio to this alpha: parent 200 to 100 turns a child at 100 into 50, and
	 * the child's own setAlpha scales grandchildren the same way.
	 */
	public void setAlpha(float alpha)
	{
		for (CObject obj : childList)
		{
			float childAlpha = obj.getAlpha();
			// A fully transparent parent has no ratio to keep, so children take the new alpha
			if (this.alpha != 0) childAlpha *= alpha / this.alpha;
			else childAlpha = alpha;
			obj.setAlpha(childAlpha);
		}
		this.alpha = alpha;
	}
	
	public final float getAlpha()
	{
		return alpha;
	}
	
	/**
	 * Children's scales are overwritten with the same values, not multiplied.
	 */
	public void setColorScale(float r, float g, float b)
	{
		this.colorR = r;
		this.colorG = g;
		this.colorB = b;
		
		for (CObject obj : childList) obj.setColorScale(r, g, b);
	}
	
	public final float getColorScaleR()
	{
		return colorR;
	}
	
	public final float getColorScaleG()
	{
		return colorG;
	}
	
	public final float getColorScaleB()
	{
		return colorB;
	}
	
	public final boolean isGray()
	{
		return gray;
	}
	
	/**
	 * In initDraw gray wins over any colour scale; not passed to children.
	 */
	public final void setGray(boolean gray)
	{
		this.gray = gray;
	}
	
	/**
	 * Resizes by the view's scaleToStd, then restores this object's scale field, so the resized
	 * geometry is treated as its base size.
	 */
	public final void setScaleByView(CView view)
	{
		float tScale = scale;
		setScale(view.scaleToStd);
		scale = tScale;
	}
	
	public final void setScale(float scale)
	{
		setScale(scale, 0.5f, 0.5f);
	}
	
	/**
	 * scale is absolute: geometry is divided by the old factor and multiplied by the new, about a
	 * pivot given as fractions. Example: left 0, width 100, scale 1 to 2 at 0.5 gives cx 50, left
	 * (0-50)*2+50 = -50, width 200. The current scale must stay nonzero because the next call
	 * divides by it.
	 */
	public void setScale(float scale, float centerX, float centerY)
	{
		float cx = left + width * centerX;
		float cy = top + height * centerY;
		
		left = (left - cx) / this.scale * scale + cx;
		top = (top - cy) / this.scale * scale + cy;
		width = width/this.scale*scale;
		height = height/this.scale*scale;
		
		// Scale it's children, Don't set for it's children's scale. Each child's pivot then moves
		// as this object's points do, so the children keep their places in it.
		for (CObject obj : childList)
		{
			// The child's pivot is read before its own setScale changes its left and top.
			float px = obj.getLeft() + obj.getWidth() * centerX;
			float py = obj.getTop() + obj.getHeight() * centerY;
			// The relative factor is compounded onto the child's scale, so nested scales multiply.
			obj.setScale(
				scale/this.scale*obj.getScale(),
				centerX, centerY
			);
			// The child's own scaling keeps its pivot fixed, so this shift moves that pivot to
			// where scaling about this object's pivot puts it.
			obj.moveBy((px - cx) / this.scale * scale + cx - px, (py - cy) / this.scale * scale + cy - py);
		}
		
		// Updated only after the loop, which still needs the old factor.
		this.scale = scale;

		refresh();
	}
	
	public final float getScale()
	{
		return scale;
	}

	public final void setRotate(float degree)
	{
		setRotate(degree, 0.5f, 0.5f);
	}
	
	/**
	 * Only stored; rotateCanvas applies it at draw time, and because the restore follows
	 * drawChild, children rotate with this object.
	 */
	public void setRotate(float degreee, float centerX, float centerY)
	{
		this.rotateDegree = degreee;
		this.rotateCenterX = centerX;
		this.rotateCenterY = centerY;
	}
	
	public final float getRotateDegree()
	{
		return rotateDegree;
	}
	
	public final float getRotateCenterX()
	{
		return rotateCenterX;
	}
	
	public final float getRotateCenterY()
	{
		return rotateCenterY;
	}
	
	/*
	 * Lets this object receive touch events even after a sibling has already handled them.
	 */
	public final void setAlwaysReceiveAction(boolean alwaysReceiveAction)
	{
		this.alwaysReceiveAction = alwaysReceiveAction;
	}
	
	public final void addChild(CObject object)
	{
		addChild(object, 0);
	}
	
	public final void addChild(CObject object, int zOrder)
	{
		addChild(object, zOrder, "");
	}
	
	/**
	 * Adding an object to itself is ignored. setParent throws if the object already has a parent,
	 * an empty tag keeps its old tag, and it is inserted after every child with zOrder <= its own:
	 * into [0,1,1,3] a new 1 goes to index 3. onEnter runs only when a view is reachable.
	 */
	public void addChild(CObject object, int zOrder, String tag)
	{
		if (object != this)
		{
			// Setting
			object.setParent(this);
			object.zOrder = zOrder;
			if (tag.length()>0) object.tag = tag;
			
			// Sort
			int index = 0;
			for (CObject obj : childList)
			{
				if (obj.zOrder > zOrder) break;
				index++;
			}
			childList.add(index, object);
			
			// enter
			if (getView() != null) object.enter();
		}
	}
	
	public void setParent(CObject parent)
	{
		// A parent may only be set from null or cleared to null; moving between parents needs a
		// removal first.
		if (this.parent == null || parent == null)
		{
			this.parent = parent; 
		}
		else throw new RuntimeException("owner != null");
	}
	
	public final CObject getParent()
	{
		return parent; 
	}
	
	public final int getzOrder()
	{
		return zOrder;
	}
	
	public final String getTag()
	{
		return tag;
	}
	
	/**
	 * Walks up from this object to the first CLayer; with none on the chain it returns null.
	 */
	public final CView getView()
	{
		CObject obj = this;
		while (!(obj instanceof CLayer))
		{
			obj = obj.getParent();
			if (obj == null) break;
		}
		return obj == null ? null : ((CLayer)obj).getOwnerView();
	}
	
	public final CopyOnWriteArrayList<CObject> getChildList()
	{
		return childList;
	}
	
	public final CObject getChildByTag(String tag)
	{
		// Returns the first match in zOrder order.
		for (CObject obj : childList)
			if (obj.tag.compareTo(tag) == 0) return obj;
		return null;
	}
	
	/**
	 * The parent is cleared and actions dropped even if the object was not in this list; the
	 * result reports only the list removal.
	 */
	public boolean removeChild(CObject object)
	{
		if (object == null) return false;
		boolean ret = childList.remove(object);
		object.setParent(null);
		CDirector.action.clearObjectAction(object);
		return ret;
	}
	
	public boolean removeChildByTag(String tag)
	{
		return removeChild(getChildByTag(tag));
	}
	
	/**
	 * Each child goes through removeChild, which releases it, so it can be added to a parent again.
	 */
	public void clearChild()
	{
		// Iteration runs over a snapshot, so removing inside the loop is allowed.
		for (CObject obj : childList) removeChild(obj);
		childList.clear();
	}
	
	public void removeFromParent()
	{
		// Needs a parent; a detached object fails here when parent is dereferenced.
		parent.removeChild(this);
	}
	
	public final void enter()
	{
		// Pre-order: a parent's onEnter runs before its children's.
		onEnter();
		for (CObject obj : childList) obj.enter();
	}
	
	protected void onEnter() {}
	
	public final void postAction(CAction action)
	{
		CView view = getView();
		// Throws for a null action as well as for a detached object.
		if (action == null || view == null)
		{
			throw new RuntimeException("postAction : view is null !");
		}
		CDirector.action.postAction(action, this, view);
	}
	
	public final void replaceAction(CAction action)
	{
		CView view = getView();
		if (action == null || view == null)
		{
			throw new RuntimeException("postAction : view is null !");
		}
		CDirector.action.replaceAction(action, this, view);
	}
	
	public final CAction getActionByTag(String tag)
	{
		// Only the tag is passed, not this object.
		return CDirector.action.getActionByTag(tag);
	}
	
	public final void removeActionByTag(String tag)
	{
		CDirector.action.removeActionByTag(tag);
	}
    
    public final void removeAllAction()
    {
        CDirector.action.clearObjectAction(this);
    }
	
	public final void registSelfSchedule()
	{
		registSelfSchedule(0);
	}
	
	/**
	 * Only a subclass implementing ISchedule may call this; getView is passed as is, so it may be
	 * null when detached.
	 */
	public final void registSelfSchedule(float delay)
	{
		if (!(this instanceof ISchedule))
		{
			throw new RuntimeException("This CObject is not a schedule!");
		}
		CDirector.schedule.registSchedule(getView(), (ISchedule)this, delay);
	}
	
	public final void removeSelfSchedule()
	{
		if (!(this instanceof ISchedule))
		{
			throw new RuntimeException("This CObject is not a schedule!");
		}
		CDirector.schedule.removeSchedule((ISchedule)this);
	}
	
	public final void setChildTouchEnabled(boolean enabled)
	{
		childTouchEnabled = enabled;
	}
	
	public final boolean isChildTouchEnabled() 
	{
		return childTouchEnabled;
	}
	
	/**
	 * Children get the event first; this object's touchSelf runs only if no child handled it.
	 */
	public boolean onTouch(MotionEvent event, boolean swallowed)
	{
		boolean ret = false;
		// Ignore touch events if invisible
		if (isVisible)
		{
			ret |= touchChild(event);
			if (ret == false) ret |= touchSelf(event);
		}
		return ret;
	}

	protected boolean touchSelf(MotionEvent event)
	{
		return false;
	}
	
	/**
	 * Walks backward so the topmost child gets the event first. Once one returns true, later
	 * children receive it only with alwaysReceiveAction, and then with swallowed true.
	 */
	protected boolean touchChild(MotionEvent event)
	{
		if (!childTouchEnabled) return false;
		boolean ret = false;
		if (childList.size()>0)
		{
			ListIterator<CObject> ite = childList.listIterator(childList.size());
			while (ite.hasPrevious())
			{
				CObject obj = ite.previous();
				if (ret == false || obj.alwaysReceiveAction)
					ret |= obj.onTouch(event, ret);
			}
		}
		return ret;
	}
	
	public synchronized void onDraw(Canvas canvas)
	{
		// Each save in this method has a matching restore: rotation covers self and children, flip
		// only self.
		boolean saved = rotateCanvas(canvas);
		
		// Do not optimization for synchronized !!!
		if (flipX || flipY)
		{
			canvas.save();
			canvas.scale(
					flipX ? -1 : 1, flipY ? -1 : 1,
					left + offsetX + width/2,
					top + offsetY + height/2
			);
		}
		
		// Self draw
		if (preDrawSelf(canvas)) drawSelf(canvas);
		
		if (flipX || flipY) canvas.restore();
		
		// Children draw
		drawChild(canvas);
		
		if (saved) canvas.restore();
	}
	
	/**
	 * Returning false skips drawSelf, but children are still drawn.
	 */
	protected boolean preDrawSelf(Canvas cancas)
	{
		return true;
	}
	
	protected void drawChild(Canvas canvas)
	{
		for (CObject obj : childList)
			obj.onDraw(canvas);
	}

	protected abstract void drawSelf(Canvas canvas);

	/**
	 * Fills the shared paint and rectF for drawSelf; the destination rect includes the offset.
	 * resetPaint clears the filter first, so a filter is only set when gray or a colour scale
	 * needs one.
	 */
	protected void initDraw()
	{
		resetPaint();
		
		// Set dest
		rectF.set(
			left+offsetX,
			top+offsetY,
			left+offsetX+width,
			top+offsetY+height
		);

		// Set alpha
		paint.setAlpha((int)alpha);
		
		// Set color
		if (gray)
		{
			colorMatrix.reset();
			colorMatrix.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		}
		else if (colorR!=1 || colorG!=1 || colorB!=1)
		{
			scaleColor(paint, colorR, colorG, colorB);
		}
	}

	/**
	 * The returned flag tells onDraw whether a save happened that it must restore.
	 */
	protected boolean rotateCanvas(Canvas canvas)
	{
		boolean ret = false;
		if (rotateDegree != 0)
		{
			canvas.save();
			canvas.rotate(
					rotateDegree,
					left + offsetX + width*rotateCenterX,
					top + offsetY+ height*rotateCenterY
			);
			ret = true;
		}
		return ret;
	}
	
	protected void refresh() {}
	
	/**
	 * Inclusive edges, in the same offset coordinates as drawing; rotation and flip are not
	 * applied.
	 */
	protected boolean inside(float x, float y)
	{
		return x >= left + offsetX
				&& x <= left + offsetX + width
				&& y >= top + offsetY
				&& y <= top + offsetY + height;
	}

	/**
	 * Scales red, green and blue and leaves alpha at 1, using the shared colorMatrix.
	 */
	protected static final void scaleColor(Paint paint, float r, float g, float b)
	{
		colorMatrix.reset();
		colorMatrix.setScale(r, g, b, 1);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}
	
	protected static final void resetPaint()
	{
	    // Reset also drops the colour filter left by the last object drawn.
	    paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setSubpixelText(true);
	}
	
}
