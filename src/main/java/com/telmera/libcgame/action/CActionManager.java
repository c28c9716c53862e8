/*
 * Keeps one queue of actions per CObject and advances only the head of each queue on the action
 * thread, so the actions of one object run one after another. Nodes live in a
 * CopyOnWriteArrayList, so they can be removed while it is being iterated. postAction,
 * replaceAction, removeAction and clearObjectAction change queues under the nodeList lock, which
 * update also holds. A stopped head is polled on the next update, and the node of an empty queue
 * is removed.
 */
package com.telmera.libcgame.action;

import com.telmera.libcgame.action.finite.CFiniteAction;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.view.CView;

import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CActionManager {

    /**
     * The view is recorded when the node is made; later posts for the same object with another
     * view keep the first one.
     */
    private static final class ActionNode {
        public final CObject object;
        public final CView view;
        public LinkedList<CAction> actions;

        public ActionNode(CObject object, CView view) {
            actions = new LinkedList<CAction>();
            this.object = object;
            this.view = view;
        }
    }

    private CopyOnWriteArrayList<ActionNode> nodeList;

    public CActionManager() {
        nodeList = new CopyOnWriteArrayList<ActionNode>();
    }

    public boolean hasAction(CObject object) {
        return findNode(object) != null;
    }

    /**
     * Appends to the object's queue, so the action starts only after the earlier ones finish.
     * setObject runs before the lock and throws for an action that is already bound.
     */
    public void postAction(CAction action, CObject object, CView view) {
        if (action == null) {
            throw new RuntimeException("postAction() error : action == null");
        }

        action.setObject(object);

        synchronized (nodeList) {
            ActionNode node = getNode(object, view);
            node.actions.add(action);
        }
    }

    /**
     * Example: queue [A, B, C] becomes [A stopped, new, C], and B is dropped without a stop call;
     * [A] becomes [A stopped, new]; an empty or missing queue becomes [new].
     */
    public void replaceAction(CAction action, CObject object, CView view) {
        if (action == null) {
            throw new RuntimeException("replaceAction() error : action == null");
        }

        synchronized (nodeList) {
            action.setObject(object);

            ActionNode node = findNode(object);
            if (node == null) {
                node = getNode(object, view);

                node.actions.add(action);
            } else {
                if (node.actions.size() == 0) {
                    node.actions.add(action);
                } else {
                    node.actions.peek().stop();
                    // the stopped head is polled on the next update, the new action follows it
                    if (node.actions.size() > 1) {
                        node.actions.set(1, action);
                    } else {
                        node.actions.add(action);
                    }
                }
            }
        }
    }

    /**
     * Returns the first match in node order, or null. Taken under the nodeList lock, as the action
     * queues change under it.
     */
    public CAction getActionByTag(String tag) {
        synchronized (nodeList) {
            for (ActionNode node : nodeList) {
                for (CAction ac : node.actions) {
                    if (ac.getTag().equals(tag)) {
                        return ac;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Taken under the nodeList lock, as update() walks the queues under it.
     */
    public boolean removeAction(CAction action) {
        if (action != null) {
            synchronized (nodeList) {
                ActionNode node = findNode(action.object);
                if (node != null) {
                    return node.actions.remove(action);
                }
            }
        }
        return false;
    }

    public boolean removeActionByTag(String tag) {
        return removeAction(getActionByTag(tag));
    }

    public void clearObjectAction(CObject object) {
        synchronized (nodeList) {
            ActionNode node = findNode(object);
            if (node != null) {
                node.actions.clear();
            }
        }
    }

    /**
     * Drops whole nodes for the view, so their queued actions never step again; removal inside the
     * loop works because the iterator walks a snapshot.
     */
    public void clearViewAction(CView view) {
        for (ActionNode node : nodeList) {
            if (node.view == view) {
                nodeList.remove(node);
            }
        }
    }

    /**
     * Handles at most one action per node per call. A stopped head is only removed, so its
     * successor starts stepping on the next call. Otherwise the head steps when its view is not
     * paused.
     */
    public void update(float etime) {
        synchronized (nodeList) {
            for (ActionNode node : nodeList) {
                if (node.actions.isEmpty()) {
                    // Allowed during the for-each because a CopyOnWriteArrayList iterator walks a
                    // snapshot.
                    nodeList.remove(node);
                } else {
                    CAction action = node.actions.peek();
                    if (action != null) {
                        if (action.isStop()) {
                            node.actions.poll();
                        } else if (!node.view.isPaused() || (node.view.isCreated() && action instanceof CFiniteAction && ((CFiniteAction) action).getDuration() == 0f)) {// if duration
                                                                                                                                                                             // is 0 , can still
                                                                                                                                                                             // be updated
                            action.step(etime);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan matching by identity; returns null when the object has no node.
     */
    private ActionNode findNode(CObject object) {
        for (ActionNode node : nodeList) {
            if (node.object == object) {
                return node;
            }
        }
        return null;
    }

    /**
     * Creates the node when missing; both callers hold the nodeList lock, so two posts cannot
     * create two nodes for one object.
     */
    private ActionNode getNode(CObject object, CView view) {
        ActionNode node = findNode(object);

        if (node == null) {
            node = new ActionNode(object, view);

            nodeList.add(node);
        }

        return node;
    }

}
