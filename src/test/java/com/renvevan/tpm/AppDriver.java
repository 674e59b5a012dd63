package com.renvevan.tpm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app in Robolectric the way a launcher and a user do: it starts the backend stand-in,
 * builds the screens the app starts, lets the main looper run while the app talks to the stand-in,
 * and reads what each screen shows.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts LaunchActivity from its launcher intent and follows the app to the next screen. */
    public static Activity launch() {
        BackendServer.ensureStarted();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.renvevan.tpm");
        Activity launch = start(intent.setClassName("com.renvevan.tpm",
                "com.renvevan.tpm.activity.LaunchActivity"));
        print(launch);
        return follow(launch, 10000);
    }

    /** Builds, creates and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until {@code from} starts another screen, then builds and returns that one. */
    public static Activity follow(Activity from, long millis) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        if (next[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen; it shows "
                    + texts(from));
        }
        return start(next[0]);
    }

    /** Lets the main looper run, its clock moving on in small steps, until the condition holds. */
    public static boolean until(BooleanSupplier condition, long millis) {
        for (long spent = 0; spent < millis; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets the app run for the given time of its clock. */
    public static void run(long millis) {
        until(() -> false, millis);
    }

    /** The texts of the shown TextViews (buttons and edit fields included), in tree order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Prints a screen's name and visible texts. */
    public static void print(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts(activity));
    }
}
