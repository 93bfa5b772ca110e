package com.cyralia.onepulse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: runs the app from the manifest's launcher activity under Robolectric, against the backend
 * stand-in, for a while of device time, and writes a PNG of each screen that comes to the front under
 * target/screens/. It drives nothing itself. Run with: mvn test -Dtest=StartApp
 * (-Dstart.seconds=N sets how long it runs; the default is 20).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppHarness.app().getPackageName());
        List<ResolveInfo> launchers = AppHarness.app().getPackageManager().queryIntentActivities(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        harness.launch(launcher, main);
        Activity shown = null;
        int count = 0;
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
        while (System.currentTimeMillis() < end) {
            harness.run(250);
            Activity front = harness.front();
            if (front != null && front != shown) {
                shown = front;
                harness.run(500);
                String name = String.format("%02d-%s", ++count, front.getClass().getSimpleName());
                System.out.println("screen: " + name);
                snapshot(front, new File(dir, name + ".png"));
            }
        }
        harness.stop();
    }

    private static void snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
