/*
 * Callbacks through which CDirector drives game init, pause, resume, save, destroy and exit.
 */
package com.telmera.libcgame;

public interface IGameApp {
    void gameInit();

    void gameResume();

    void gamePause();

    void gameSave();

    void gameDestroy();

    void gameExit();
}
