/*
 * Boots the app's launcher activity against a local BackendServer and reports its first screen as
 * text on the console and as a PNG image. The server starts first, and its base URL goes into the
 * garverix.baseUrl system property before any activity exists. The launcher class is then resolved
 * from the package manager, not named in the test, and built through the Robolectric lifecycle.
 * Finally the decor view is walked for visible texts and drawn into a fixed 480x800 bitmap.
 */
package br.garverix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.BackendServer;

/**
 * The start (README): the backend stand-in on a loopback port, then the manifest's MAIN/LAUNCHER
 * activity under Robolectric; prints what the first screen shows and writes target/start.png.
 * Run with -Dtest=Start; Surefire does not pick it up by default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Integer.getInteger returns 0 when -Dbackend.port is not given, so the port argument is
        // then 0.
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", 0));
        // Set before the activity is built, so the app's first requests already go to this server.
        System.setProperty("garverix.baseUrl", backend.baseUrl());
        System.out.println("backend stand-in at " + backend.baseUrl());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match only. With no MAIN/LAUNCHER activity in the package, get(0) throws
        // IndexOutOfBoundsException.
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
        // setup() runs create, start, postCreate and resume on the activity, so the first screen
        // is in place when get() returns.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().visible().get();
        BackendSupport.waitUntil(() -> true);

        View root = activity.getWindow().getDecorView();
        System.out.println("first screen: " + name);
        printTexts(root);
        // An exact 480x800 measure and layout makes the drawing independent of the emulated
        // display size. It must match the bitmap size below, or the picture is cropped or padded.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path needs an existing target directory in the working directory, as in a
        // Maven build; otherwise FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
        backend.stop();
    }

    /**
     * Depth-first walk that prints each non-empty TextView with its simple class name. A view that
     * is not VISIBLE returns at once, so an INVISIBLE or GONE parent hides its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
