/*
 * Connects a game client to a Pomelo server and relays room and game events to the app. The
 * connection is a chain of callbacks: ask the gate for a connector address, connect there,
 * register push listeners, log in, read the player's profile, then enter a room. Each response is
 * checked with dealErrorCode before the next step. Room and game responses and all server pushes
 * are wrapped as GameEvent objects and offered to the GameEventHandler rather than run inside the
 * network callback. Shared state is localUser, the slot-indexed users array and the injected
 * StateMachine, so setClientCallback, setStateMachine and initLocalUser must all run before
 * connect.
 */
package com.telmera.Guess_Du.game.client;

import com.netease.pomelo.DataCallBack;
import com.netease.pomelo.DataEvent;
import com.netease.pomelo.DataListener;
import com.netease.pomelo.PomeloClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端类
 */
public class Client {

    /**
     * Request routes in server, handler, method form. Only the gate route is sent on the gate
     * connection; the others go over the connector connection created in entry.
     */
    private static final String LOGIN = "login.loginHandler.login";
    private static final String QUERY_ENTRY = "gate.gateHandler.queryEntry";
    private static final String ENTRY = "connector.entryHandler.entry";
    private static final String ENTER_ROOM = "game.gameHandler.enterRoom";
    private static final String READY = "game.gameHandler.ready";
    private static final String IDLE = "game.gameHandler.idle";
    private static final String LEAVE_ROOM = "game.gameHandler.leaveRoom";
    private static final String REPORT_PROGRESS = "game.gameHandler.reportProgress";
    private static final String USE_PROP = "game.gameHandler.useProp";
    private static final String GET_MY_INFO = "login.loginHandler.getMyInfo";

    /**
     * Push route names bound with pomeloClient.on in registerListener; the server sends these
     * unprompted, so each handler must cope with whatever roster state the client is in.
     */
    private static final String ON_USER_ENTER = "onUserEnter";
    private static final String ON_USER_LEAVE = "onUserLeave";
    private static final String ON_USER_READY = "onUserReady";
    private static final String ON_USER_IDLE = "onUserIdle";
    private static final String ON_GAME_START = "onGameStart";
    private static final String ON_RECEIVE_PROGRESS = "onReceiveProgress";
    private static final String ON_USE_PROP = "onUseProp";
    private static final String ON_LOSE = "onLose";
    private static final String ON_WIN = "onWin";
    private static final String ON_REQUIRE_LEAVE = "onRequireLeave";

    /**
     * dealErrorCode compares the response's "code" field with this value; any other value is
     * turned into a ClientError.
     */
    private static final int CODE_SUCCESS = 200;
    private static final String CODE_STRING = "code";

    // gate 相关属性
    private static String gateHost = "";
    /**
     * Static, so every Client instance shares one gate address; it must be set before connect
     * builds the gate PomeloClient.
     */
    private static int gatePort = 0;

    /**
     * Holds the gate connection during connect, then is replaced by the connector connection in
     * entry; every request after the gate query uses the connector one.
     */
    private PomeloClient pomeloClient;
    private ClientCallback clientCallback;

    private LocalUser localUser;
    /**
     * Four-slot roster indexed by the server's slot id. It is null until the first successful
     * enterRoom and is replaced with an empty array on every room entry. Push handlers index it
     * directly, so slot ids outside 0 to 3 or empty slots throw.
     */
    private User[] users;

    /**
     * Injected through setStateMachine; the callbacks here call its transition methods only after
     * the server accepts the matching request.
     */
    private StateMachine stateMachine;

    /**
     * Serialises room and game work: responses and pushes are offered to it as GameEvent objects
     * instead of being handled on the network thread.
     */
    private GameEventHandler gameEventHandler;

    public static void setGateHost(String gateHost) {
        Client.gateHost = gateHost;
    }

    public static String getGateHost() {
        return Client.gateHost;
    }

    public final static void setGatePort(int gatePort) {
        Client.gatePort = gatePort;
    }

    public final static int getGatePort() {
        return Client.gatePort;
    }

    public User[] getUsers() {
        return users;
    }

    /**
     * Builds the local player in OFFLINE state. getMyInfo later overwrites reputation, coins and
     * win rate, and enterRoom sets the slot id. Must run before connect, which reads the uid.
     */
    public void initLocalUser(String uid, String nickName, String phoneNum, int coins, int pkmode, int[] packageInfo, User.UserType type) {
        localUser = new LocalUser(uid, nickName, phoneNum, -1, coins, -1.0, User.UserState.OFFLINE, type);
        localUser.setPkmode(pkmode);
        localUser.setPackageInfo(packageInfo);
    }

    public LocalUser getLocalUser() {
        return localUser;
    }

    /**
     * A fresh GameEventHandler is created on every call, so events queued on an older handler are
     * not carried over.
     */
    public void connect() {
        // 添加事件处理
        gameEventHandler = new GameEventHandler(this);

        // 链接gate
        JSONObject msg = new JSONObject();
        // If the uid cannot be added, only a stack trace is printed and the query is still sent.
        try {
            msg.put("uid", localUser.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pomeloClient = new PomeloClient(gateHost, gatePort, clientCallback);
        pomeloClient.init();
        // query Entry
        pomeloClient.request(QUERY_ENTRY, msg, new DataCallBack() {
            @Override
            public void responseData(JSONObject msg) {
                // dealErrorCode returns true only for a non-200 code. A response without "code" is
                // reported as JSON_ERR but processing continues. A refused entry drops the gate
                // connection too.
                if (dealErrorCode(msg)) {
                    pomeloClient.disconnect();
                    return;
                }
                try {
                    // The gate connection is closed before the host and port are read. A reply
                    // missing either field is reported as JSON_ERR after the disconnect, leaving
                    // no open connection.
                    pomeloClient.disconnect();
                    entry(msg.getString("host"), msg.getInt("port"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
                } catch (Exception e) {
                    clientCallback.onError(new ClientError(ClientError.ErrorCode.DO_EVENT_ERR, e));
                }
            }
        });
    }

    /**
     * Listeners are registered before login is sent, so pushes that follow the login already have
     * handlers.
     */
    private void entry(String host, int port) {
        // 连接connector
        JSONObject msg = new JSONObject();
        try {
            msg.put("uid", localUser.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
        }
        // Overwrites the field holding the gate client, which connect has already disconnected.
        pomeloClient = new PomeloClient(host, port, clientCallback);
        pomeloClient.init();
        pomeloClient.request(ENTRY, msg, new DataCallBack() {
            @Override
            public void responseData(JSONObject msg) {
                if (dealErrorCode(msg)) {
                    return;
                }
                try {
                    registerListener();
                    login();
                } catch (Exception e) {
                    clientCallback.onError(new ClientError(ClientError.ErrorCode.DO_EVENT_ERR, e));
                }
            }
        });
    }

    /**
     * Sends the local profile. Package ids are joined with dots: {1, 2, 3} becomes "1.2.3" and an
     * empty array becomes "". A null array throws a NullPointerException that this try does not
     * catch; it escapes to the entry callback and is reported as DO_EVENT_ERR.
     */
    private void login() {
        // 登陆
        JSONObject msg = new JSONObject();
        try {
            msg.put("nickname", localUser.getNickName());
            msg.put("phoneNum", localUser.getPhoneNum());
            msg.put("coins", localUser.getCoins());
            msg.put("roomType", localUser.getPkmode());

            int[] packageArray = localUser.getPackageInfo();
            StringBuilder packageInfo = new StringBuilder();
            for (int i = 0; i < packageArray.length; ++i) {
                packageInfo.append(packageArray[i]);
                if (i < packageArray.length - 1)
                    packageInfo.append(".");
            }
            msg.put("packageInfo", packageInfo.toString());
            // The user type travels as the enum's numeric value.
            msg.put("type", localUser.getType().getValue());
        } catch (JSONException e) {
            e.printStackTrace();
            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
        }
        pomeloClient.request(LOGIN, msg, new DataCallBack() {
            @Override
            public void responseData(JSONObject msg) {
                if (dealErrorCode(msg)) {
                    return;
                }
                try {
                    getMyInfo();
                } catch (Exception e) {
                    clientCallback.onError(new ClientError(ClientError.ErrorCode.DO_EVENT_ERR, e));
                }
            }
        });
    }

    /**
     * The profile read and the state change sit in separate try blocks. A JSON error in the
     * profile is reported, but the client still moves online and requests a room.
     */
    private void getMyInfo() {
        pomeloClient.request(GET_MY_INFO, null, new DataCallBack() {
            @Override
            public void responseData(JSONObject msg) {
                if (dealErrorCode(msg)) {
                    return;
                }
                try {
                    // 读取用户信息
                    localUser.setReputation(msg.getInt("reputation"));
                    localUser.setCoins(msg.getInt("coins"));
                    localUser.setWinRate(msg.getDouble("winRate"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
                }
                try {
                    // Moves to online before the room request, so the enterRoom response finds the
                    // machine in the state that _online_idle starts from.
                    stateMachine._offline_online();
                    // 连接条件已经满足
                    enterRoom();
                } catch (Exception e) {
                    clientCallback.onError(new ClientError(ClientError.ErrorCode.DO_EVENT_ERR, e));
                }

            }
        });
    }

    /**
     * Shared by the login chain, changeRoom, playAgain and the onRequireLeave push. The reply is
     * handled on the event handler, not in the network callback.
     */
    private void enterRoom() {
        pomeloClient.request(ENTER_ROOM, null, new DataCallBack() {
            @Override
            public void responseData(final JSONObject msg) {
                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        if (dealErrorCode(msg)) {
                            return;
                        }
                        try {
                            // 获取房间号
                            int roomID = msg.getInt("roomId");
                            // 设置slotID
                            int mySlotId = msg.getInt("slotId");
                            localUser.setSlotID(mySlotId);
                            // 初始化用户列表
                            users = new User[4];
                            stateMachine._online_idle(roomID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Leaves the current room first and requests a new room only from leaveRoom's callback, which
     * itself runs only after the leave was accepted.
     */
    public void changeRoom() {
        leaveRoom(new DataCallBack() {
            @Override
            public void responseData(JSONObject msg) {
                if (dealErrorCode(msg)) {
                    return;
                }
                enterRoom();
            }
        });
    }

    /**
     * The local state moves to ready only after the server confirms. A refused request leaves it
     * idle and reports the error.
     */
    public void ready() {
        pomeloClient.request(READY, null, new DataCallBack() {
            @Override
            public void responseData(final JSONObject msg) {
                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        if (dealErrorCode(msg)) {
                            return;
                        }
                        stateMachine._idle_ready();
                    }
                });
            }
        });
    }

    /**
     * Mirror of ready: _ready_idle runs only on a confirmed response.
     */
    public void idle() {
        pomeloClient.request(IDLE, null, new DataCallBack() {
            @Override
            public void responseData(final JSONObject msg) {
                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        if (dealErrorCode(msg)) {
                            return;
                        }
                        stateMachine._ready_idle();
                    }
                });
            }
        });
    }

    /**
     * The response is only checked for an error code. Progress from other players arrives through
     * the onReceiveProgress push.
     */
    public void reportProgress(int finishCount) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("finishCount", finishCount);
        } catch (JSONException e) {
            e.printStackTrace();
            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
        }
        pomeloClient.request(REPORT_PROGRESS, msg, new DataCallBack() {
            @Override
            public void responseData(final JSONObject msg) {
                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        if (dealErrorCode(msg)) {
                            return;
                        }
                    }
                });
            }
        });
    }

    /**
     * propInfo is sent nested under "propInfo". The response is only checked for errors; prop
     * effects come through the onUseProp push.
     */
    public void useProp(JSONObject propInfo) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("propInfo", propInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
        }
        pomeloClient.request(USE_PROP, msg, new DataCallBack() {
            @Override
            public void responseData(final JSONObject msg) {
                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        if (dealErrorCode(msg)) {
                            return;
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests a room directly, without leaving the current one first.
     */
    public void playAgain() {
        enterRoom();
    }

    // 断开链接
    public void exit() {
        // The connection is closed before the state machine moves to offline.
        pomeloClient.disconnect();
        stateMachine._any_offline();
    }

    /**
     * Picks the state-machine transition from the local state: WIN, LOSE and IDLE each have one.
     * In any other state, READY for example, no transition runs but cb is still called.
     */
    private void leaveRoom(final DataCallBack cb) {
        pomeloClient.request(LEAVE_ROOM, null, new DataCallBack() {
            @Override
            public void responseData(final JSONObject msg) {
                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        if (dealErrorCode(msg)) {
                            return;
                        }
                        LocalUser localUser = getLocalUser();
                        if (localUser.getState() == User.UserState.WIN) {
                            stateMachine._win_online();
                        } else if (localUser.getState() == User.UserState.LOSE) {
                            stateMachine._lose_online();
                        } else if (localUser.getState() == User.UserState.IDLE) {
                            stateMachine._idle_online();
                        }
                        // cb runs inside this GameEvent, on the event handler, and receives the
                        // same message just checked.
                        cb.responseData(msg);
                    }
                });
            }
        });
    }

    /**
     * Every listener takes the payload through getBodyMsg and queues the handling as a GameEvent,
     * so roster updates run in the same order as room responses.
     */
    private void registerListener() {
        pomeloClient.on(ON_USER_ENTER, new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                // 获取body字段内容
                JSONObject msg = getBodyMsg(event);

                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        try {
                            // 读取用户信息
                            JSONArray userArray = msg.getJSONArray("users");
                            User[] enterUsers = new User[userArray.length()];

                            for (int i = 0; i < enterUsers.length; ++i) {
                                JSONObject userObject = userArray.getJSONObject(i);
                                int slotId = userObject.getInt("slotId");
                                String nickname = userObject.getString("nickname");
                                int reputation = userObject.getInt("reputation");
                                double winRate = userObject.getDouble("winRate");

                                // Only 3 maps to READY and 2 to IDLE; any other state value leaves
                                // status null.
                                User.UserState status = null;
                                int state = userObject.getInt("state");
                                if (state == 3) {
                                    status = User.UserState.READY;
                                } else if (state == 2) {
                                    status = User.UserState.IDLE;
                                }
                                enterUsers[i] = new User(slotId, nickname, reputation, winRate, status);
                            }
                            // 构造用户列表
                            for (User user : enterUsers) {
                                users[user.getSlotID()] = user;
                            }

                            // 调用用户进入回调函数
                            clientCallback.onUserEnter(enterUsers);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
                        }
                    }
                });
            }
        });

        pomeloClient.on(ON_USER_LEAVE, new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                // 获取body字段内容
                JSONObject msg = getBodyMsg(event);

                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        try {
                            // 读取slot id
                            int slotId = msg.getInt("slotId");
                            // 用户删除列表中相应成员
                            if (localUser.getState() == User.UserState.BUSY) {
                                // 对局时玩家退出，标记该玩家为逃跑
                                users[slotId].setEscape(true);
                            } else {
                                users[slotId] = null;
                            }
                            // 调用用户退出回调函数
                            clientCallback.onUserLeave(slotId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
                        }
                    }
                });
            }
        });

        pomeloClient.on(ON_USER_READY, new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                // 获取body字段内容
                JSONObject msg = getBodyMsg(event);

                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        try {
                            // 读取slot id
                            int slotId = msg.getInt("slotId");
                            // 修改玩家列表的信息
                            users[slotId].setState(User.UserState.READY);

                            // 调用用户准备回调函数
                            clientCallback.onUserReady(slotId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
                        }
                    }
                });
            }
        });

        pomeloClient.on(ON_USER_IDLE, new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                // 获取body字段内容
                JSONObject msg = getBodyMsg(event);

                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        try {
                            // 读取slot id
                            int slotId = msg.getInt("slotId");
                            // 修改玩家列表的信息
                            users[slotId].setState(User.UserState.IDLE);

                            // 调用用户取消准备回调函数
                            clientCallback.onUserIdle(slotId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
                        }
                    }
                });
            }
        });

        pomeloClient.on(ON_GAME_START, new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                // 获取body字段内容
                JSONObject msg = getBodyMsg(event);

                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        try {
                            // 读取游戏时间
                            JSONObject gamePackage = msg.getJSONObject("gamePackage");
                            int time = gamePackage.getInt("time");
                            // 读取所有曲目信息
                            JSONArray musicPackage = gamePackage.getJSONArray("musicPackage");
                            // One row per track: column 0 is the package number and column 1 the
                            // music number. For example {"packageNum":"5","musicNum":12} becomes
                            // {5, 12}.
                            int[][] packageInfo = new int[musicPackage.length()][2];
                            for (int i = 0; i < packageInfo.length; ++i) {
                                JSONObject obj = musicPackage.getJSONObject(i);
                                // packageNum arrives as a string and is parsed here; a non-numeric
                                // value throws NumberFormatException, which this catch does not
                                // handle.
                                packageInfo[i][0] = Integer.parseInt(obj.getString("packageNum"));
                                packageInfo[i][1] = obj.getInt("musicNum");
                            }
                            // 切换到游戏状态，参数为游戏时间和曲目信息
                            stateMachine._ready_busy(time, packageInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
                        }
                    }
                });
            }
        });

        pomeloClient.on(ON_RECEIVE_PROGRESS, new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                // 获取body字段内容
                JSONObject msg = getBodyMsg(event);

                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        try {
                            // 读取slot id和完成数目
                            int slotId = msg.getInt("slotId");
                            int finishCount = msg.getInt("finishCount");
                            // 读取剩余时间
                            int time = msg.getInt("time");
                            // 更新完成数目
                            users[slotId].setFinishCount(finishCount);

                            // Progress is reported before the remaining time, both from the same
                            // push.
                            clientCallback.onReceiveProgress(slotId);
                            clientCallback.onReceiveTime(time);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
                        }
                    }
                });
            }
        });

        pomeloClient.on(ON_USE_PROP, new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                // 获取body字段内容
                JSONObject msg = getBodyMsg(event);

                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        try {
                            // 读取slot id
                            int slotId = msg.getInt("slotId");
                            // 解析道具信息
                            JSONObject propInfo = msg.getJSONObject("propInfo");

                            clientCallback.onUseProp(slotId, propInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
                        }
                    }
                });
            }
        });

        pomeloClient.on(ON_WIN, new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                // 获取body字段内容
                JSONObject msg = getBodyMsg(event);

                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        // readOverUsers also copies the local player's new reputation into
                        // localUser. The two transitions then run back to back, leaving the
                        // machine online. If parsing fails, the array may be null or hold nulls,
                        // and the transitions still run.
                        stateMachine._busy_win(readOverUsers(msg));
                        stateMachine._win_online();
                    }
                });
            }
        });

        pomeloClient.on(ON_LOSE, new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                // 获取body字段内容
                JSONObject msg = getBodyMsg(event);

                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        stateMachine._busy_lose(readOverUsers(msg));
                        stateMachine._lose_online();
                    }
                });
            }
        });

        pomeloClient.on(ON_REQUIRE_LEAVE, new DataListener() {
            @Override
            public void receiveData(DataEvent event) {
                // 获取body字段内容
                JSONObject msg = getBodyMsg(event);

                gameEventHandler.offer(new GameEvent(msg) {
                    @Override
                    public void doEvent() {
                        // Sets the local state to ONLINE directly, not through the state machine,
                        // then notifies the app and requests a new room through playAgain.
                        localUser.setState(User.UserState.ONLINE);
                        clientCallback.onRequireLeave();
                        playAgain();
                    }
                });
            }
        });
    }

    public void setStateMachine(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
        // Gives the state machine a back-reference to this client.
        this.stateMachine.setClient(this);
    }

    public void setClientCallback(ClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    public StateMachine getStateMachine() {
        return stateMachine;
    }

    public ClientCallback getClientCallback() {
        return clientCallback;
    }

    /**
     * 检查服务器返回类型
     *
     * @param msg 服务器返回的json对象
     * @return 若code不为200则返回true，否则返回false
     */
    private boolean dealErrorCode(JSONObject msg) {
        try {
            int code = msg.getInt(CODE_STRING);
            if (code != CODE_SUCCESS) {
                clientCallback.onError(new ClientError(ClientError.ErrorCode.getCodeByInt(code), new Exception("Client Error, code=" + code)));
                return true;
            }
        } catch (JSONException e) {
            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
        }
        return false;
    }

    /**
     * Builds result rows of slot id, reputation, finish count and rank. It returns null if "users"
     * is missing. If a later entry fails, the array keeps the rows parsed so far and nulls after
     * them.
     */
    private User[] readOverUsers(JSONObject jsonObject) {
        User[] users = null;
        try {
            JSONArray jr = jsonObject.getJSONArray("users");
            users = new User[jr.length()];
            for (int i = 0; i < users.length; ++i) {
                JSONObject userObject = jr.getJSONObject(i);
                int slotId = userObject.getInt("slotId");
                int reputation = userObject.getInt("reputation");
                int finishCount = userObject.getInt("finishCount");
                int rank = userObject.getInt("rank");

                users[i] = new User(slotId, reputation, finishCount, rank);

                // Only the local player's entry updates localUser; other rows are returned without
                // changing the roster.
                if (slotId == localUser.getSlotID()) {
                    localUser.setReputation(reputation);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clientCallback.onError(new ClientError(ClientError.ErrorCode.JSON_ERR, e));
        }
        return users;
    }

    /**
     * Pushes may wrap their payload under "body". For example {"body":{"slotId":1}} yields
     * {"slotId":1}, while a message without "body" is returned as it is.
     */
    private JSONObject getBodyMsg(DataEvent msg) {
        JSONObject jsonObject = msg.getMessage();
        try {
            jsonObject = jsonObject.getJSONObject("body");
        } catch (JSONException e) {
            // 无body字段时使用原消息
        }
        return jsonObject;
    }
}
