/*
 * The start: launches the app the way Android does, under Robolectric as its host.
 * Run it with: mvn -q test -Dtest=AppStart [-Dfolder=DIR]
 * DIR's contents are copied into external storage first and indexed by the MediaStore stand-in;
 * then the launcher activity starts, the home screen's texts are printed once its counts have
 * arrived, and a screenshot is written to target/home.png.
 */
package standins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("folder");
        Activity home = launch(folder == null || folder.isEmpty() ? null : new File(folder));
        System.out.println("Home screen:");
        for (String line : screenTexts(home.getWindow().getDecorView())) {
            System.out.println(line);
        }
        File png = new File("target/home.png");
        screenshot(home, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Installs the host stand-ins, copies DIR (if any) into external storage, indexes it and starts the launcher activity until its counts arrive. */
    public static Activity launch(File dir) throws Exception {
        // the home screen's tasks leave cursors open; keep their leak reports out of the output
        dalvik.system.CloseGuard.setEnabled(false);
        HostStandIns.install();
        if (dir != null) {
            copy(dir, Environment.getExternalStorageDirectory());
        }
        HostStandIns.scanMedia();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        waitForCounts(activity);
        return activity;
    }

    /** Runs the main looper until every "txt_total..." count on the screen shows a value (the fetch tasks run on background threads). */
    public static void waitForCounts(final Activity activity) {
        runUntil(() -> countsArrived(activity.getWindow().getDecorView()));
    }

    /** Runs the main looper, letting background tasks post their results and the clock move on (delayed posts come due), until the condition holds (30 s at most). */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting on the app");
    }

    private static boolean countsArrived(View view) {
        if (view instanceof TextView && view.getId() != View.NO_ID
                && view.getResources().getResourceEntryName(view.getId()).startsWith("txt_total")) {
            return ((TextView) view).getText().length() > 0;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!countsArrived(group.getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The visible texts of a screen, one line per row of texts (a tile's label and its count together). */
    public static List<String> screenTexts(View view) {
        List<String> lines = new ArrayList<>();
        collect(view, lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                lines.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<String> own = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), own);
            }
            boolean leaves = true;
            for (int i = 0; i < group.getChildCount(); i++) {
                leaves &= !(group.getChildAt(i) instanceof ViewGroup);
            }
            if (leaves && own.size() > 1) {
                lines.add(String.join(" ", own));
            } else {
                lines.addAll(own);
            }
        }
    }

    static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
