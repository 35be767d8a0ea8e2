// Stand-in for com.zopim.android.sdk.model.Connection (Zopim chat SDK, not served): the state of the
// chat connection.
package com.zopim.android.sdk.model;

public class Connection {

    public enum Status {
        UNKNOWN, NO_CONNECTION, CLOSED, DISCONNECTED, CONNECTING, CONNECTED
    }

    private final Status status;

    public Connection(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
