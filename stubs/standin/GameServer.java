/*
 * Stand-in for the game's PK server (the manifest's game_gate and game_port), which can't be
 * had here. One JSON object a line over TCP, as the Pomelo stand-in speaks it. The gate answers
 * queryEntry with its connector; the connector keeps each player (nickname, packages,
 * reputation, coins, win rate) and puts them in rooms of 4 seats. Robots fill the empty seats,
 * are ready at once, answer at a steady pace, and one of them attacks once a round. A round
 * starts when all 4 are ready, with songs drawn from the music packages that every human in
 * the room has (their Index.json is read from the package folders given), and ends when a
 * player has every song or the time runs out. Responses to the room requests and every push
 * carry msgIndex, counted per connection.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GameServer {
	static final int OK = 200, GATE_UID_NULL = 2000, CONNECTOR_UID_NULL = 3000, NO_USER_INFO = 5000,
			ENTER_ROOM_FAIL = 5002, USER_IS_NOT_IN_ROOM = 5004;
	static final int IDLE = 2, READY = 3, BUSY = 4;
	/**
	 * Songs a round, seconds a round (after the 3 s countdown), seconds a room waits once all
	 * are ready, seconds before the robot's attack, seconds a robot takes a song.
	 */
	static final int SONGS = 5, ROUND_SECONDS = 90, START_DELAY = 5, ATTACK_AFTER = 8;
	static final int[] ROBOT_PACE = {9, 11, 13};

	private final File[] packageRoots;
	private final ServerSocket gate;
	private final ServerSocket connector;
	private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
	private final Map<String, int[]> records = new ConcurrentHashMap<>(); // uid -> reputation, coins, games, wins
	private final List<Room> rooms = new ArrayList<>();
	private final Random random = new Random();
	private int nextRoomId = 1;

	public GameServer(int gatePort, File... packageRoots) throws IOException {
		this.packageRoots = packageRoots;
		gate = new ServerSocket(gatePort, 16, InetAddress.getLoopbackAddress());
		connector = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
	}

	public GameServer start() {
		accept(gate, true);
		accept(connector, false);
		return this;
	}

	public void stop() {
		clock.shutdownNow();
		try {
			gate.close();
			connector.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void accept(ServerSocket server, boolean isGate) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Player p = new Player(s, isGate);
					Thread reader = new Thread(p::read, "GameServer player");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					return;
				}
			}
		}, isGate ? "GameServer gate" : "GameServer connector");
		t.setDaemon(true);
		t.start();
	}

	/** A seat's occupant: a connected player, or a robot when socket is null. */
	class Player {
		final Socket socket;
		final boolean isGate;
		String uid = "";
		String nickname;
		List<Integer> packages = new ArrayList<>();
		int msgIndex = 0;
		Room room;
		int slot;
		int state = IDLE;
		int finishCount;
		int reputation;
		double winRate;

		Player(Socket socket, boolean isGate) {
			this.socket = socket;
			this.isGate = isGate;
		}

		boolean isRobot() {
			return socket == null;
		}

		void read() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					JSONObject packet = new JSONObject(line);
					synchronized (GameServer.this) {
						handle(packet.getInt("id"), packet.getString("route"), packet.optJSONObject("body"));
					}
				}
			} catch (IOException | JSONException e) {
				// the link dropped
			}
			synchronized (GameServer.this) {
				if (room != null) leave();
			}
		}

		void handle(int id, String route, JSONObject body) throws JSONException {
			JSONObject r = new JSONObject().put("code", OK);
			switch (route) {
			case "gate.gateHandler.queryEntry":
				if (body.optString("uid").isEmpty()) r.put("code", GATE_UID_NULL);
				else r.put("host", "127.0.0.1").put("port", connector.getLocalPort());
				break;
			case "connector.entryHandler.entry":
				uid = body.optString("uid");
				if (uid.isEmpty() || isGate) r.put("code", CONNECTOR_UID_NULL);
				break;
			case "login.loginHandler.login":
				nickname = body.optString("nickname");
				packages.clear();
				for (String p : body.optString("packageInfo").split("\\.")) {
					if (!p.isEmpty()) packages.add(Integer.parseInt(p));
				}
				record()[1] = body.optInt("coins");
				break;
			case "login.loginHandler.getMyInfo":
				if (nickname == null) {
					r.put("code", NO_USER_INFO);
				} else {
					int[] rec = record();
					r.put("reputation", rec[0]).put("coins", rec[1]).put("winRate", rec[2] == 0 ? 0 : (double) rec[3] / rec[2]);
				}
				break;
			case "game.gameHandler.enterRoom":
				enterRoom(id, r);
				return;
			case "game.gameHandler.ready":
			case "game.gameHandler.idle":
				if (room == null || room.started) {
					r.put("code", USER_IS_NOT_IN_ROOM);
					answerInOrder(id, r);
					return;
				}
				state = route.endsWith("ready") ? READY : IDLE;
				answerInOrder(id, r);
				room.pushAll(state == READY ? "onUserReady" : "onUserIdle", new JSONObject().put("slotId", slot));
				room.startWhenReady();
				return;
			case "game.gameHandler.leaveRoom":
				if (room == null) r.put("code", USER_IS_NOT_IN_ROOM);
				answerInOrder(id, r);
				if (room != null) leave();
				return;
			case "game.gameHandler.reportProgress":
				if (room == null || !room.started) {
					r.put("code", USER_IS_NOT_IN_ROOM);
					answerInOrder(id, r);
					return;
				}
				answerInOrder(id, r);
				room.progress(this, body.optInt("finishCount"));
				return;
			case "game.gameHandler.useProp":
				if (room == null) {
					r.put("code", USER_IS_NOT_IN_ROOM);
					answerInOrder(id, r);
					return;
				}
				answerInOrder(id, r);
				room.pushAll("onUseProp", new JSONObject().put("slotId", slot).put("propInfo", body.getJSONObject("propInfo")));
				return;
			default:
				r.put("code", 500);
			}
			send(new JSONObject().put("id", id).put("body", r));
		}

		int[] record() {
			return records.computeIfAbsent(uid, u -> new int[4]);
		}

		void enterRoom(int id, JSONObject r) throws JSONException {
			List<int[]> songs = songsOf(packages);
			if (room != null || songs.isEmpty()) {
				answerInOrder(id, r.put("code", ENTER_ROOM_FAIL));
				return;
			}
			Room joined = null;
			for (Room candidate : rooms) {
				if (!candidate.started && candidate.free() >= 0) joined = candidate;
			}
			if (joined == null) {
				joined = new Room(nextRoomId++);
				rooms.add(joined);
			}
			reputation = record()[0];
			winRate = record()[2] == 0 ? 0 : (double) record()[3] / record()[2];
			state = IDLE;
			finishCount = 0;
			joined.seat(this);
			answerInOrder(id, r.put("roomId", joined.id).put("slotId", slot));
			joined.fillWithRobots();
			JSONArray everyone = new JSONArray();
			for (Player p : joined.seats) {
				if (p != null) everyone.put(p.describe());
			}
			push("onUserEnter", new JSONObject().put("users", everyone));
			for (Player p : joined.seats) {
				if (p != null && p != this && !p.isRobot()) {
					p.push("onUserEnter", new JSONObject().put("users", new JSONArray().put(describe())));
				}
			}
		}

		JSONObject describe() throws JSONException {
			return new JSONObject().put("slotId", slot).put("nickname", nickname).put("reputation", reputation)
					.put("winRate", winRate).put("state", state == READY ? READY : IDLE);
		}

		void leave() {
			Room left = room;
			left.seats[slot] = null;
			room = null;
			try {
				left.pushAll("onUserLeave", new JSONObject().put("slotId", slot));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			left.closeIfNoHumans();
		}

		void answerInOrder(int id, JSONObject r) throws JSONException {
			r.put("msgIndex", msgIndex++);
			send(new JSONObject().put("id", id).put("body", r));
		}

		void push(String route, JSONObject body) throws JSONException {
			if (isRobot()) return;
			body.put("msgIndex", msgIndex++);
			send(new JSONObject().put("route", route).put("body", body));
		}

		void send(JSONObject packet) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				// the reader sees the drop
			}
		}
	}

	class Room {
		final int id;
		final Player[] seats = new Player[4];
		final List<ScheduledFuture<?>> timers = new ArrayList<>();
		ScheduledFuture<?> pendingStart;
		boolean started = false;
		List<int[]> songs;
		long endsAt;

		Room(int id) {
			this.id = id;
		}

		int free() {
			for (int i = 0; i < 4; i++) {
				if (seats[i] == null || seats[i].isRobot()) return i;
			}
			return -1;
		}

		void seat(Player p) {
			p.slot = free();
			p.room = this;
			seats[p.slot] = p;
		}

		void fillWithRobots() {
			int n = 0;
			for (int i = 0; i < 4; i++) {
				if (seats[i] == null) {
					Player robot = new Player(null, false);
					robot.nickname = "机器人" + (++n);
					robot.reputation = 60 + 40 * i;
					robot.winRate = 0.5;
					robot.state = READY;
					robot.slot = i;
					robot.room = this;
					seats[i] = robot;
				}
			}
		}

		void pushAll(String route, JSONObject body) throws JSONException {
			for (Player p : seats) {
				if (p != null) p.push(route, new JSONObject(body.toString()));
			}
		}

		List<Player> humans() {
			List<Player> out = new ArrayList<>();
			for (Player p : seats) {
				if (p != null && !p.isRobot()) out.add(p);
			}
			return out;
		}

		/** Once all 4 are ready the round starts after a short wait, unless one goes idle. */
		void startWhenReady() {
			if (pendingStart != null) pendingStart.cancel(false);
			pendingStart = null;
			for (Player p : seats) {
				if (p == null || p.state != READY) return;
			}
			pendingStart = clock.schedule(() -> later(this::start), START_DELAY, TimeUnit.SECONDS);
		}

		void start() throws JSONException {
			if (rooms.indexOf(this) < 0 || started) return;
			List<Integer> common = null;
			for (Player p : humans()) {
				if (common == null) common = new ArrayList<>(p.packages);
				else common.retainAll(p.packages);
			}
			songs = songsOf(common);
			Collections.shuffle(songs, random);
			songs = new ArrayList<>(songs.subList(0, Math.min(SONGS, songs.size())));
			started = true;
			JSONArray list = new JSONArray();
			for (int[] s : songs) {
				list.put(new JSONObject().put("packageNum", Integer.toString(s[0])).put("musicNum", s[1]));
			}
			for (Player p : seats) {
				p.state = BUSY;
				p.finishCount = 0;
			}
			endsAt = System.currentTimeMillis() + (3 + ROUND_SECONDS) * 1000L;
			pushAll("onGameStart", new JSONObject().put("gamePackage",
					new JSONObject().put("time", 3 + ROUND_SECONDS).put("musicPackage", list)));
			int r = 0;
			boolean attacker = true;
			for (Player p : seats) {
				if (!p.isRobot()) continue;
				long pace = ROBOT_PACE[r++ % ROBOT_PACE.length];
				timers.add(clock.scheduleAtFixedRate(() -> later(() -> progress(p, p.finishCount + 1)),
						3 + pace, pace, TimeUnit.SECONDS));
				if (attacker) {
					attacker = false;
					timers.add(clock.schedule(() -> later(() -> pushAll("onUseProp", new JSONObject().put("slotId", p.slot)
							.put("propInfo", new JSONObject().put("propId", 5)))), 3 + ATTACK_AFTER, TimeUnit.SECONDS));
				}
			}
			timers.add(clock.schedule(() -> later(this::end), 3 + ROUND_SECONDS, TimeUnit.SECONDS));
		}

		void progress(Player p, int finishCount) throws JSONException {
			if (!started) return;
			p.finishCount = Math.min(finishCount, songs.size());
			pushAll("onReceiveProgress", new JSONObject().put("slotId", p.slot).put("finishCount", p.finishCount)
					.put("time", Math.max(0, endsAt - System.currentTimeMillis())));
			if (p.finishCount >= songs.size()) end();
		}

		void end() throws JSONException {
			if (!started) return;
			started = false;
			for (ScheduledFuture<?> t : timers) t.cancel(false);
			List<Player> ranked = new ArrayList<>();
			for (Player p : seats) {
				if (p != null) ranked.add(p);
			}
			ranked.sort(Comparator.comparingInt((Player p) -> -p.finishCount));
			JSONArray result = new JSONArray();
			int[] change = {10, 5, 0, -5};
			for (int rank = 0; rank < ranked.size(); rank++) {
				Player p = ranked.get(rank);
				p.reputation = Math.max(0, p.reputation + change[rank]);
				if (!p.isRobot()) {
					int[] rec = p.record();
					rec[0] = p.reputation;
					rec[2]++;
					if (rank == 0) rec[3]++;
				}
				result.put(new JSONObject().put("slotId", p.slot).put("reputation", p.reputation)
						.put("finishCount", p.finishCount).put("rank", rank));
			}
			for (int rank = 0; rank < ranked.size(); rank++) {
				Player p = ranked.get(rank);
				p.push(rank == 0 ? "onWin" : "onLose", new JSONObject().put("users", new JSONArray(result.toString())));
				p.room = null;
			}
			rooms.remove(this);
		}

		void closeIfNoHumans() {
			if (humans().isEmpty()) {
				if (pendingStart != null) pendingStart.cancel(false);
				for (ScheduledFuture<?> t : timers) t.cancel(false);
				started = false;
				rooms.remove(this);
			}
		}
	}

	interface Step {
		void run() throws JSONException;
	}

	private void later(Step step) {
		synchronized (this) {
			try {
				step.run();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The mp3 items, {package, item}, of those packages. */
	List<int[]> songsOf(List<Integer> packageIds) {
		List<int[]> out = new ArrayList<>();
		if (packageIds == null) return out;
		for (int pkg : packageIds) {
			for (File root : packageRoots) {
				File index = new File(root, "Package" + pkg + "/Index.json");
				if (!index.isFile()) continue;
				try {
					JSONArray items = new JSONObject(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8))
							.getJSONArray("ContentInfo");
					for (int i = 0; i < items.length(); i++) {
						if (items.getJSONObject(i).getString("File").endsWith(".mp3")) {
							out.add(new int[] {pkg, items.getJSONObject(i).getInt("ID")});
						}
					}
				} catch (IOException | JSONException e) {
					// a package that can't be read gives no songs
				}
				break;
			}
		}
		return out;
	}
}
