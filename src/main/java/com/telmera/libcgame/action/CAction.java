/*
 * Base for a step-by-step change bound to one CObject. CActionManager queues actions per object,
 * calls step with the elapsed time on the head only, and drops the action once isStop is true.
 * Subclasses move status from READY through STARTED to STOPED, and reset puts it back to READY.
 */
package com.telmera.libcgame.action;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;

public abstract class CAction {

    private String tag = "";

    protected static final int READY = 0;
    protected static final int STARTED = 1;
    protected static final int STOPED = 2;

    protected int status;

    protected boolean needSynchronize;

    protected CObject object;

    protected CAction() {
        status = READY;
        needSynchronize = false;
    }

    public abstract void start();

    public abstract void step(float etime);

    public abstract void stop();

    /**
     * Removes this action from its object's queue in the global manager.
     */
    protected void removeAction() {
        CDirector.action.removeAction(this);
    }

    /**
     * Binding happens once: a second call throws, so the same instance cannot be posted again.
     */
    public void setObject(CObject obj) {
        if (this.object != null) {
            throw new RuntimeException("Action::setObject() error! object already exsit!");
        }
        this.object = obj;
    }

    public String getTag() {
        return tag;
    }

    public CAction setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public final boolean isStarted() {
        return status == STARTED;
    }

    public final boolean isStop() {
        return status == STOPED;
    }

    public final void reset() {
        status = READY;
    }

    public final void setSynchronize(boolean value) {
        needSynchronize = value;
    }

}
