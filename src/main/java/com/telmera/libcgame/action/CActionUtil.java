/*
 * Builds CMoveBy actions that slide an object across one edge of a view's screen rectangle.
 */
package com.telmera.libcgame.action;

import com.telmera.libcgame.action.finite.CMoveBy;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.view.CView;

public class CActionUtil {
    /**
     * Moves the object at once to sit just outside the chosen edge and returns a move back by the
     * same amount. Example: with screenLeft 0 and the object's right at 100, the object shifts by
     * -100 and the action moves it +100. Other Pos values return null.
     */
    public static final CAction createMoveIn(CView view, CObject.Pos adge, CObject object, float duration) {
        float x = 0f, y = 0f;
        switch (adge) {
            case LEFT:
                x = view.screenLeft - object.getRight();
                break;
            case RIGHT:
                x = view.getScreenRight() - object.getLeft();
                break;
            case TOP:
                y = view.screenTop - object.getBottom();
                break;
            case BOTTOM:
                y = view.getScreenBottom() - object.getTop();
                break;
            default:
                return null;
        }
        object.moveBy(x, y);
        return new CMoveBy(duration, -x, -y);
    }

    /**
     * Leaves the object in place and returns, spread over duration, the same offset that
     * createMoveIn applies at once, carrying it just past the edge.
     */
    public static final CAction createMoveOut(CView view, CObject.Pos adge, CObject object, float duration) {
        float x = 0f, y = 0f;
        switch (adge) {
            case LEFT:
                x = view.screenLeft - object.getRight();
                break;
            case RIGHT:
                x = view.getScreenRight() - object.getLeft();
                break;
            case TOP:
                y = view.screenTop - object.getBottom();
                break;
            case BOTTOM:
                y = view.getScreenBottom() - object.getTop();
                break;
            default:
                return null;
        }
        return new CMoveBy(duration, x, y);
    }
}
