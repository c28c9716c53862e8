/*
 * Receives room, game and error notifications from Client; slot-based methods take the server slot
 * id, and errors arrive as ClientError.
 */
package com.telmera.Guess_Du.game.client;

import org.json.JSONObject;

public interface ClientCallback {
    void onUserEnter(User[] userArray);

    void onUserLeave(int slotId);

    void onUserReady(int slotId);

    void onUserIdle(int slotId);

    void onReceiveProgress(int slotId);

    void onUseProp(int slotId, JSONObject propInfo);

    void onReceiveTime(int timeRemain);

    void onDisconnect();

    void onError(ClientError error);

    void onRequireLeave();
}
