package com.telmera.Guess_Du.game.client;

public class StateException extends RuntimeException {

    /**
     * Both constructors print the state to standard output when the exception is created, and
     * keep it as the message.
     */
    public StateException(String detailMessage) {
        super(detailMessage);
        System.out.println("status error:"+detailMessage);
    }

    public StateException(User.UserState errorStatus,User.UserState currentState){
        this(errorStatus+" current status is :"+currentState);
    }
}
