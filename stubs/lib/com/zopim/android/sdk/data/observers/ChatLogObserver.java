// Stand-in for com.zopim.android.sdk.data.observers.ChatLogObserver (Zopim chat SDK, not served): told
// the whole chat log whenever it changes.
package com.zopim.android.sdk.data.observers;

import com.zopim.android.sdk.model.ChatLog;

import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

public abstract class ChatLogObserver implements Observer {

    protected abstract void update(LinkedHashMap<String, ChatLog> chatLog);

    @Override
    @SuppressWarnings("unchecked")
    public final void update(Observable observable, Object data) {
        update((LinkedHashMap<String, ChatLog>) data);
    }
}
