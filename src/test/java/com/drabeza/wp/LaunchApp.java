package com.drabeza.wp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.drabeza.wp.ui.holder.RealTabHost;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: "runs the app" under Robolectric. Starts the manifest's MAIN/LAUNCHER activity (or the one
 * named by -Dactivity=...) with the local stand-in server running, prints its view tree and writes
 * target/screenshots/&lt;Activity&gt;.png.
 * Its name does not match Surefire's default includes, so plain `mvn test` skips it.
 *   mvn -q test -Dtest=LaunchApp [-Dactivity=com.drabeza.wp.PlainActivity]
 * The platform's TabHost stands in for Robolectric's, whose listener call on an unchanged tab makes
 * HolderActivity recurse.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        LocalServer.start();
        try {
            launchActivity();
        } finally {
            LocalServer.stop();
        }
    }

    private void launchActivity() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(ctx.getPackageName());
            List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
            assertFalse("no MAIN/LAUNCHER activity in the manifest", found.isEmpty());
            name = found.get(0).activityInfo.name;
        }
        System.out.println("Launching " + name + " (package " + ctx.getPackageName() + ")");
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(ctx, name);
        Activity a = Robolectric.buildActivity(cls, start).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An activity that only hands on (the launcher) finishes at once: follow it to the screen it opened.
        Intent next;
        while (a.isFinishing() && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println(cls.getSimpleName() + " opened " + next.getComponent().getClassName());
            cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            a = Robolectric.buildActivity(cls, next).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = a.getWindow().getDecorView();
        dump(root, "");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fo));
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try { s.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (RuntimeException ignored) { }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getContentDescription() != null) s.append(" [").append(v.getContentDescription()).append(']');
        if (v.getVisibility() != View.VISIBLE) s.append(" (hidden)");
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
