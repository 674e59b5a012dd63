/*
 * Runs the app in Robolectric against BackendServer. start builds and resumes an activity from an
 * intent. follow waits for the next screen one starts and builds it. until moves the paused main
 * looper clock in 50 ms steps until a condition holds, sleeping briefly so backend replies on
 * other threads can post. call, loginAs and newUser use until to finish the app's own requests.
 * texts and print read screens, post sends forms to the backend directly, and offline refuses all
 * connections.
 */
package com.renvevan.tpm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.AgreementListResponse;
import unnamed.BaseMode;
import unnamed.Login;
import unnamed.NetworkProxy;
import unnamed.RegisterResponse;
import unnamed.RegisterVerifyImageResponse;
import unnamed.StringUtils;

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
        // start finds the class by this explicit name; action and category only copy the
        // launcher's intent.
        Activity launch = start(intent.setClassName("com.renvevan.tpm",
                "com.renvevan.tpm.activity.LaunchActivity"));
        print(launch);
        return follow(launch, 10000);
    }

    /** Builds, creates and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // Needs an explicit component; without one getComponent returns null and this throws.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs the life cycle up to resumed and visible, so views can be clicked at
            // once.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until {@code from} starts another screen, then builds and returns that one. */
    public static Activity follow(Activity from, long millis) {
        // The array lets the lambda keep the intent. getNextStartedActivity removes it from the
        // recorded queue, so the call that sees it must keep it.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        // On timeout, the failure lists what the old screen still shows.
        if (next[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen; it shows "
                    + texts(from));
        }
        return start(next[0]);
    }

    /** Lets the main looper run, its clock moving on in small steps, until the condition holds. */
    public static boolean until(BooleanSupplier condition, long millis) {
        // Each step adds 50 ms of app clock, so 5000 allows up to 100 steps, checking after each.
        for (long spent = 0; spent < millis; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real 5 ms sleep gives network threads time to post results, so the app clock
                // runs about ten times faster than real time.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last check, so a result posted during the final sleep still counts.
        return condition.getAsBoolean();
    }

    /** Lets the app run for the given time of its clock. */
    public static void run(long millis) {
        // A condition that never holds spends all the time, advancing the clock in 50 ms steps.
        until(() -> false, millis);
    }

    /** A field of a main-screen tab's page, as the page's replies have set it (null until then). */
    public static Object tabField(Activity product, int tab, String name) {
        // Reads, by reflection, the main screen's private fragments list and then the named field
        // of the fragment at the tab index.
        return ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(product, "fragments")).get(tab), name);
    }

    /** The texts of the shown TextViews (buttons and edit fields included), in tree order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown checks every parent, so hidden containers are skipped with their children.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextView subclasses and are included; empty texts are left
        // out.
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

    /** The stand-in's demo account. */
    public static final String DEMO_MOBILE = "13800138000";
    public static final String DEMO_PASSWORD = "a123456";
    /**
     * Counts the users newUser made in this process and gives each number distinct last four
     * digits.
     */
    private static int userCount;

    /** Sends one request through the app's own request helpers and returns its reply. */
    public static BaseMode call(java.util.function.Consumer<NetworkProxy.Listener> send) {
        BackendServer.ensureStarted();
        BaseMode[] reply = new BaseMode[1];
        boolean[] done = new boolean[1];
        send.accept((action, response, tag) -> {
            reply[0] = response;
            done[0] = true;
        });
        // Waits up to 20 seconds of app clock; with no reply, null is returned.
        until(() -> done[0], 20000);
        return reply[0];
    }

    /** Logs in through the app's own LOGIN call and stores the login as the login screen does. */
    public static long loginAs(String mobile, String password) {
        Login.LoginRequest request = new Login.LoginRequest();
        request.logInType = 2;
        request.logInID = mobile;
        request.password = StringUtils.encodeText(password);
        Login login = (Login) call(l -> Login.login(request, l));
        if (login == null || login.error_code != 0) {
            throw new AssertionError("login failed: " + (login == null ? "no reply" : login.error_msg));
        }
        // Stores only the uid in the product preferences.
        App.getProductPrefs().setUid(login.uid);
        return login.uid;
    }

    /** Registers a new user with the SMS code the stand-in sent, logs in, and returns the phone. */
    public static String newUser(String password) {
        // 139, then four digits of the microsecond clock, then the counter: remainder 4321 and
        // first user give 13943210001.
        String mobile = String.format("139%04d%04d", (System.nanoTime() / 1000) % 10000, ++userCount);
        RegisterVerifyImageResponse.RegisterVerifyImageRequest sms =
                new RegisterVerifyImageResponse.RegisterVerifyImageRequest();
        sms.mobile = mobile;
        // Must come first: the register request below reads back the SMS code BackendServer
        // recorded.
        call(l -> RegisterVerifyImageResponse.requestRegisterVerifyImage(l, sms));
        AgreementListResponse agreements = (AgreementListResponse) call(AgreementListResponse::queryAgreementList);
        StringBuilder aid = new StringBuilder();
        for (AgreementListResponse.AgreementItem item : agreements.records) {
            // Joins every agreement id with commas, e.g. 3 and 7 give 3,7, so the user accepts
            // them all.
            aid.append(aid.length() == 0 ? "" : ",").append(item.id);
        }
        RegisterResponse.RegisterRequest request = new RegisterResponse.RegisterRequest();
        request.mobile = mobile;
        request.password = StringUtils.encodeText(password);
        request.aid = aid.toString();
        request.code = BackendServer.lastSmsCode(mobile);
        BaseMode reply = call(l -> RegisterResponse.register(l, request));
        if (reply == null || reply.error_code != 0) {
            throw new AssertionError("register failed: " + (reply == null ? "no reply" : reply.error_msg));
        }
        loginAs(mobile, password);
        return mobile;
    }

    /**
     * Posts a form to one of the stand-in's pages (a path under the app's service_h5 address, or a
     * whole URL) as a browser does, and returns the page it answers with.
     */
    public static String post(String page, String form) {
        try {
            // Paths get the service_h5 address in front; a page starting with http is used as it
            // is.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(page.startsWith("http")
                    ? page : App.getInstance().getString(R.string.service_h5) + page).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (java.io.OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request; any status but 200 fails with page and status.
            if (c.getResponseCode() != 200) {
                throw new AssertionError(page + " answered " + c.getResponseCode());
            }
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the steps while every connection the app opens is refused, as with no server. */
    public static void offline(Runnable steps) {
        java.net.ProxySelector original = java.net.ProxySelector.getDefault();
        // Sends every URI through an HTTP proxy at a local address that accepts nothing, so each
        // connection fails.
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return List.of(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new java.net.InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException ioe) {
            }
        });
        try {
            steps.run();
        } finally {
            // Restores the old selector even when a step fails, so later tests connect normally.
            java.net.ProxySelector.setDefault(original);
        }
    }

    /** Prints a screen's name and visible texts. */
    public static void print(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts(activity));
    }
}
