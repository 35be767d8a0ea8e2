// Stand-in for com.zopim.android.sdk.model.ChatLog (Zopim chat SDK, not served): one entry of the chat
// log.
package com.zopim.android.sdk.model;

public class ChatLog {

    public enum Type {
        CHAT_MSG_VISITOR, CHAT_MSG_AGENT
    }

    private final Type type;
    private final String displayName;
    private final String message;

    public ChatLog(Type type, String displayName, String message) {
        this.type = type;
        this.displayName = displayName;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMessage() {
        return message;
    }
}
