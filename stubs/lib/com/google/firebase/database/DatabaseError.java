// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served): why
// a read failed (here: the data file could not be read or parsed).
package com.google.firebase.database;

public class DatabaseError {

    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(UNKNOWN_ERROR, String.valueOf(e.getMessage()));
    }

    public String getMessage() {
        return message;
    }
}
