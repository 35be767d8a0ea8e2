package android.support.v13.a;

import android.support.v4.view.af;

public class a_2 extends af {
 
    static c_2 a;
 
    interface c_2 {

    }
 
    private static class b_2 implements c_2 {

    }
 
    private static class a_3 implements c_2 {

    }
 
    static {
        if (android.support.v4.os.c_2.a()) {
            a = new a_3();
        } else {

            a = new b_2();
        }
    }

}
