/*
 * Receives errors reported through CDirector.onGameException and whether the process will exit.
 */
package com.telmera.libcgame;

public interface IGameException {
    void onGameExceptipon(Throwable e ,boolean needQuit);
}
