/*
 * Sets the shared static IMPL once, when the class loads: the API 24 implementation when
 * BuildCompat.isAtLeastN() holds, otherwise the base one. Both nested implementations are empty.
 */
package android.support.v13.view;

import android.support.v4.os.BuildCompat;

public class ViewCompat extends android.support.v4.view.ViewCompat {
 
    static ViewCompatImpl IMPL;
 
    interface ViewCompatImpl {

    }
 
    private static class ViewCompatBaseImpl implements ViewCompatImpl {

    }
 
    private static class Api24ViewCompatImpl implements ViewCompatImpl {

    }
 
    static {
        if (BuildCompat.isAtLeastN()) {
            IMPL = new Api24ViewCompatImpl();
        } else {

            IMPL = new ViewCompatBaseImpl();
        }
    }

}
