/*
 * Shows a label that stays briefly and then goes away: on entering it posts a tagged sequence that
 * waits half the duration, fades alpha to zero over the other half, then removes itself;
 * resetDuration cancels that sequence, restores full alpha and posts a new one.
 */
package com.telmera.libcgame.ui.widget;

import android.graphics.Bitmap;

import com.telmera.libcgame.action.finite.CDelay;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.action.finite.CRemoveSelf;
import com.telmera.libcgame.action.group.CSequence;

/**
 * Widget that display a short text and then disappear.
 */
public class CToast extends CLabel {
    private static final String TAG_ACT_REMOVE = "tagActRemove";

    /*--MEMBERS--*/
    //Duration of how long to stay
    protected float duration;

    /*--METHODS--*/
    public CToast(float duration, Bitmap bitmap) {
        super(bitmap);

        setProcessAction(false);
        this.duration = duration;
    }

    public CToast(float duration, String text, float width, float height) {
        super(text, width, height);

        setProcessAction(false);
        this.duration = duration;
    }

    @Override
    protected void onEnter() {
        setAction();
    }

    public void resetDuration(float duration) {
        // Without this the earlier sequence would still fade and remove the toast on its old
        // schedule.
        removeActionByTag(TAG_ACT_REMOVE);

        this.duration = duration;
        setAlpha(255f);

        setAction();
    }

    protected void setAction() {
        // For a duration of 2, the delay is 1 and the fade is 1.
        postAction(new CSequence(
                new CDelay(duration / 2),
                new CFadeTo(duration / 2, 0f),
                new CRemoveSelf()
        ).setTag(TAG_ACT_REMOVE));
    }
}
