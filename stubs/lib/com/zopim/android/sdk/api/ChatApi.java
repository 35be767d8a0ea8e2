// Stand-in for com.zopim.android.sdk.api.ChatApi (Zopim chat SDK, not served): a running chat session.
package com.zopim.android.sdk.api;

public interface ChatApi {

    void send(String message);

    void endChat();
}
