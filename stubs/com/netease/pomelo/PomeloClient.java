/*
 * Stand-in for the Pomelo client library, which can't be had here. A small client over one
 * TCP connection to the game-server stand-in, one JSON object a line: a request is
 * {"id":n,"route":r,"body":{...}} and is answered by {"id":n,"body":{...}}; a push is
 * {"route":r,"body":{...}}. Answers go to the request's callback and pushes to the listeners of
 * their route, on the connection's reader thread. The game's ClientCallback is told
 * onDisconnect() when the link drops or can't be made, not when disconnect() is called.
 */
package com.netease.pomelo;

import android.util.Log;

import com.telmera.Guess_Du.game.client.ClientCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PomeloClient {
	private static final String TAG = "PomeloClient";
	private final String host;
	private final int port;
	private final ClientCallback callback;
	private final Socket socket = new Socket();
	private final Map<Integer, DataCallBack> pending = new ConcurrentHashMap<Integer, DataCallBack>();
	private final Map<String, List<DataListener>> listeners = new ConcurrentHashMap<String, List<DataListener>>();
	private int nextId = 1;
	private volatile boolean closing = false;

	public PomeloClient(String host, int port, ClientCallback callback) {
		this.host = host;
		this.port = port;
		this.callback = callback;
	}

	public void init() {
		try {
			socket.connect(new InetSocketAddress(host, port), 5000);
		} catch (IOException e) {
			Log.e(TAG, "connect " + host + ":" + port + " failed: " + e);
			dropped();
			return;
		}
		Thread reader = new Thread(this::read, "PomeloClient " + host + ":" + port);
		reader.setDaemon(true);
		reader.start();
	}

	public void request(String route, JSONObject msg, DataCallBack cb) {
		JSONObject packet = new JSONObject();
		try {
			synchronized (this) {
				int id = nextId++;
				packet.put("id", id).put("route", route).put("body", msg == null ? new JSONObject() : msg);
				pending.put(id, cb);
				OutputStream out = socket.getOutputStream();
				out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (JSONException | IOException e) {
			Log.e(TAG, "request " + route + " failed: " + e);
			dropped();
		}
	}

	public void on(String route, DataListener listener) {
		listeners.computeIfAbsent(route, r -> new CopyOnWriteArrayList<DataListener>()).add(listener);
	}

	public void disconnect() {
		closing = true;
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close: " + e);
		}
	}

	private void read() {
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				JSONObject packet = new JSONObject(line);
				if (packet.has("id")) {
					DataCallBack cb = pending.remove(packet.getInt("id"));
					if (cb != null) cb.responseData(packet.getJSONObject("body"));
				} else {
					List<DataListener> route = listeners.get(packet.getString("route"));
					if (route == null) continue;
					for (DataListener listener : route) {
						listener.receiveData(new DataEvent(this, packet));
					}
				}
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, "link: " + e);
		}
		dropped();
	}

	private void dropped() {
		if (!closing) {
			closing = true;
			callback.onDisconnect();
		}
	}
}
