package com.lantetia.skip.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantetia.skip.tt.SActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * The device's part of the README's start command (not a test: surefire leaves it out unless it is
 * named). Robolectric builds the manifest's Application; this starts the launcher activity, then each
 * activity that the app asks for, prints the screen reached with its texts and saves a PNG of each
 * screen under target/screens. The app is launched -Druns times (default 2: a first run, then a later
 * run with what the first one stored). -Dtaps=id1,id2 are the user's taps, by view id name, done in
 * order where a screen or dialog that waits shows that view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRun {

    private final Deque<String> taps = new ArrayDeque<>();
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;

    @Test
    public void run() throws Exception {
        String tapList = System.getProperty("taps", "").trim();
        if (!tapList.isEmpty()) {
            taps.addAll(Arrays.asList(tapList.split(",")));
        }
        screens.mkdirs();
        SecurityManager previous = interceptExit(status -> System.out.println("-- the app exits its process (status " + status + ")"));
        try {
            launch();
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        int runs = Integer.getInteger("runs", 2);
        for (int run = 1; run <= runs; run++) {
            System.out.println("== launch " + run + ": " + SActivity.class.getName());
            Activity current = Robolectric.buildActivity(SActivity.class, launcherIntent(app)).setup().get();
            show(current);
            for (int step = 0; step < 20; step++) {
                Intent next = waitForStart(app, current);
                if (next == null) {
                    System.out.println("-- stays on " + current.getClass().getSimpleName());
                    break;
                }
                if (next.getComponent() == null) {
                    System.out.println("-- the app asks the device to open: " + next.getAction() + " " + next.getData());
                    break;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(cls, next).setup().get();
                show(current);
            }
        }
        System.out.println("screens saved in " + screens.getAbsolutePath());
    }

    /**
     * The app may exit its process (System.exit): onExit hears of it, the calling thread ends there as
     * it would with the process (a ThreadDeath, which no catch of Exception takes), and the run goes on.
     * Returns the manager to put back.
     */
    @SuppressWarnings("removal")
    public static SecurityManager interceptExit(IntConsumer onExit) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                onExit.accept(status);
                throw new ThreadDeath();
            }
        });
        return previous;
    }

    private static Intent launcherIntent(Application app) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SActivity.class);
    }

    /** Runs the main looper, its clock with real time, until the app starts an activity; taps the user's next view where one waits. */
    private Intent waitForStart(Application app, Activity current) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (!taps.isEmpty() && tap(current, taps.peek())) {
                taps.poll();
                end = System.currentTimeMillis() + 8000;
                continue;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private boolean tap(Activity current, String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        for (View root : roots(current)) {
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null && view.isShown()) {
                System.out.println("-- user taps " + idName);
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                show(current);
                return true;
            }
        }
        return false;
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + activity.getClass().getName());
        for (View root : roots(activity)) {
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            boolean dialog = root != activity.getWindow().getDecorView();
            System.out.println((dialog ? "  dialog texts: " : "  texts: ") + texts);
            save(root, activity.getClass().getSimpleName() + (dialog ? "-dialog" : ""));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private void save(View root, String name) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("  png: " + file.getPath());
        } catch (Exception e) {
            System.out.println("  png failed: " + e);
        }
    }
}
