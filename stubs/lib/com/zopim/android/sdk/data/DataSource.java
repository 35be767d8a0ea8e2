// Stand-in for the Zopim chat SDK's data source (not served): the chat's connection state and its chat
// log, whose observers are told of every change.
package com.zopim.android.sdk.data;

import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.model.Connection;

import java.util.LinkedHashMap;
import java.util.Observable;

public class DataSource {

    private Connection connection = new Connection(Connection.Status.NO_CONNECTION);
    private final LinkedHashMap<String, ChatLog> chatLog = new LinkedHashMap<String, ChatLog>();
    private final ChatLogObservable chatLogObservable = new ChatLogObservable();
    private long nextId = 1;

    public synchronized Connection getConnection() {
        return connection;
    }

    public synchronized LinkedHashMap<String, ChatLog> getChatLog() {
        return new LinkedHashMap<String, ChatLog>(chatLog);
    }

    public void addChatLogObserver(ChatLogObserver observer) {
        chatLogObservable.addObserver(observer);
    }

    public void deleteChatLogObserver(ChatLogObserver observer) {
        chatLogObservable.deleteObserver(observer);
    }

    /** The SDK's side: not part of what the app calls. */
    public synchronized void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** The SDK's side: a message arrived or was sent. */
    public void addChatLog(ChatLog log) {
        synchronized (this) {
            chatLog.put(String.valueOf(nextId++), log);
        }
        chatLogObservable.changed(getChatLog());
    }

    /** The SDK's side: the chat ended. */
    public void clearChatLog() {
        synchronized (this) {
            chatLog.clear();
        }
        chatLogObservable.changed(getChatLog());
    }

    private static class ChatLogObservable extends Observable {
        void changed(LinkedHashMap<String, ChatLog> log) {
            setChanged();
            notifyObservers(log);
        }
    }
}
