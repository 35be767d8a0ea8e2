// Stand-in for com.zopim.android.sdk.api.ZopimChatApi (Zopim chat SDK, not served). There is no chat
// server: start() opens a local session whose connection reports CONNECTED, sent messages go into the
// chat log as visitor messages (observers are told), and endChat() clears the log and reports CLOSED.
// Before any session the connection reports NO_CONNECTION.
package com.zopim.android.sdk.api;

import android.app.Activity;

import com.zopim.android.sdk.data.DataSource;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.model.Connection;

public class ZopimChatApi implements ChatApi {

    private static final DataSource dataSource = new DataSource();

    private ZopimChatApi() {
    }

    public static DataSource getDataSource() {
        return dataSource;
    }

    public static ChatApi start(Activity activity) {
        dataSource.setConnection(new Connection(Connection.Status.CONNECTED));
        return new ZopimChatApi();
    }

    @Override
    public void send(String message) {
        dataSource.addChatLog(new ChatLog(ChatLog.Type.CHAT_MSG_VISITOR, "Visitor", message));
    }

    @Override
    public void endChat() {
        dataSource.clearChatLog();
        dataSource.setConnection(new Connection(Connection.Status.CLOSED));
    }
}
