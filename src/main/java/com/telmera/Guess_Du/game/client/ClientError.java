/*
 * Maps numeric error codes, grouped by the server tier that raises them, to a fatal flag and a
 * user-facing message, and wraps one code with the exception that caused it. A ClientError only
 * delegates: the code, fatal flag and message come from its ErrorCode, and the detail text comes
 * from its exception.
 */
package com.telmera.Guess_Du.game.client;

import java.util.EnumSet;
import java.util.Iterator;

public class ClientError {

    private static final String NEED_SIM_CARD = "PK模式需要获取手机信息\n请检查相关设置";
    private static final String CONNECT_FAIL = "网络连接失败，请重试";
    private static final String SERVER_BUSY = "服务器繁忙\n请稍后重试";
    private static final String SERVER_PRESERVER = "服务器正在维护中\n请稍后重试";
    private static final String LOGIC_ERR = "发生未知问题，请重试";


    /**
     * Each constant pairs a unique int code with a fatal flag and a message, but several constants
     * share one message string, so the message alone does not identify the code.
     */
    public enum ErrorCode {
        NO_ERRORCODE_ERR(-1, true, "没有此错误码"),
        //系统级别
        JSON_ERR(8001, true, LOGIC_ERR),
        STATE_ERR(8002, true, LOGIC_ERR),
        /**
         * Only this constant and REPORT_FINISH_COUNT_ERROR, ROOM_IS_WAITING and ROOM_IS_BUSY are
         * built with isFatal set to false.
         */
        OFFER_EVENT_ERR(8003, false, LOGIC_ERR),
        DO_EVENT_ERR(8004, true, LOGIC_ERR),
        CONNECT_ERR(9001, true, CONNECT_FAIL),
        SERVER_IS_TOO_BUSY(500, true, SERVER_BUSY),
        //Gate Server
        GATE_UID_NULL(2000, true, NEED_SIM_CARD),
        NO_CONNECTOR_SERVER_AVAILABLE(2001, true, SERVER_PRESERVER),
        //Connector Server
        CONNECTOR_UID_NULL(3000, true, NEED_SIM_CARD),
        //Data Server
        NO_DATA_SERVER_AVAILABLE(4000, true, SERVER_PRESERVER),
        QUERY_DATA_FAIL(4001, true, SERVER_PRESERVER),
        CREATE_DATA_FAIL(4002, true, SERVER_PRESERVER),
        GET_DATA_FAIL(4003, true, SERVER_PRESERVER),
        //Game Server
        NO_USER_INFO(5000, true, SERVER_PRESERVER),
        NO_USER_ROOM_INFO(5001, true, SERVER_PRESERVER),
        ENTER_ROOM_FAIL(5002, true, SERVER_PRESERVER),
        REPORT_FINISH_COUNT_ERROR(5003, false, "report finish count error"),
        USER_IS_NOT_IN_ROOM(5004,true,CONNECT_FAIL),
        ROOM_IS_WAITING(5005, false, "room is waiting"),
        ROOM_IS_BUSY(5006, false, "room is busy");

        private int code;
        private boolean isFatal;
        private String msg;

        ErrorCode(int code, boolean isFatal, String msg) {
            this.code = code;
            this.isFatal = isFatal;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public boolean isFatal() {
            return isFatal;
        }

        /**
         * Returns the message instead of the constant name, so printing or concatenating a
         * constant shows the message; name() still gives the constant.
         */
        @Override
        public String toString() {
            return msg;
        }

        /**
         * Scans every constant in turn: 4001 returns QUERY_DATA_FAIL, while an unknown value such
         * as 1234 falls through to NO_ERRORCODE_ERR, which -1 also matches.
         */
        public static ErrorCode getCodeByInt(int intCode) {
            Iterator iterator = EnumSet.allOf(ErrorCode.class).iterator();
            while (iterator.hasNext()) {
                ErrorCode c = (ErrorCode) iterator.next();
                if (c.getCode() == intCode) {
                    return c;
                }
            }
            return NO_ERRORCODE_ERR;
        }
    }

    private ErrorCode code;
    private Exception exception;

    public ClientError(ErrorCode code, Exception exception) {
        this.code = code;
        this.exception = exception;
    }

    public int getErrorCode() {
        return code.getCode();
    }

    public Exception getException() {
        return exception;
    }

    public boolean isFatal() {
        return code.isFatal();
    }

    public String getMsg() {
        return code.toString();
    }

    /**
     * Throws NullPointerException if the error was built with a null exception.
     */
    public String getDetal() {
        return exception.toString();
    }
}
