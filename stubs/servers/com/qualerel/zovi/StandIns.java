/*
 * The host's part in runs and tests (Robolectric is the app's host): starts the stand-in servers on
 * loopback and points the app at them as a device's network would (the shop stand-in is the HTTP
 * proxy of the app's clients; the referral SDK finds its service through its own settings),
 * starts the activities that the app asks its host to start, and idles the main looper while the
 * app waits for its servers.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveria.android.AppUtils;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.cyveria.CyveriaStandIn;
import standin.shop.ShopStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Static helpers for a Robolectric test, called in order: start or startWithConfig first, which
 * resets the shop server, sends the app's HTTP clients and URL connections through its port and
 * points the referral SDK at its server. Then launchMain or launch, and follow, which polls the
 * application's started intents through idleUntil. The referral server is made once per JVM, kept
 * in a static and reused by later starts.
 */
public final class StandIns {
    private static CyveriaStandIn referral;

    private StandIns() {}

    /** Starts the stand-ins once, forgets earlier runs' state and points the app at them. */
    public static ShopStandIn start() {
        ShopStandIn shop = ShopStandIn.get();
        shop.reset();
        String port = String.valueOf(shop.http.port());
        // The code's own switch to its development host; the shop stand-in answers for it.
        Services.APP_MODE = Services.DEVELOPMENT;
        HTTPClient.client.setProxy("127.0.0.1", shop.http.port());
        // loopj 1.4.8 runs every request with the client's one HttpContext, so two requests at once
        // can take each other's connection ("Adapter is detached") and one is lost without a
        // callback that the app handles. The host runs the app's requests one at a time, so that a
        // run does what its requests say, every time.
        HTTPClient.client.setThreadPool(new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, "app-http");
            t.setDaemon(true);
            return t;
        }));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // Android's URLConnection.getContent() hands back the stream for every type, where the JVM's
        // makes an image producer of image/* (a push's picture is read so). Set once per JVM.
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // an earlier test class set it
        }
        // The referral SDK's service, found through the SDK's own settings.
        try {
            if (referral == null) referral = CyveriaStandIn.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pointReferral(referral);
        // The app keeps these across screens in statics; a new run starts without them.
        Common.home_json = null;
        Common.menu_scroll_view = null;
        return shop;
    }

    /** Signs the app in as a known user of the shop stand-in, as LoginActivity does with its sign-in answer. */
    public static void signIn(ShopStandIn shop, String email) throws org.json.JSONException {
        Account.signed_in(RuntimeEnvironment.getApplication(), email, shop.signIn(email));
    }

    /** start(), with the home config already in place as the splash leaves it: for a screen opened directly. */
    public static ShopStandIn startWithConfig() throws org.json.JSONException {
        ShopStandIn shop = start();
        Common.home_json = shop.config();
        return shop;
    }

    /** Points the referral SDK at that service, on a device that granted what the manifest asks. */
    public static void pointReferral(CyveriaStandIn service) {
        AppUtils.baseUrl = service.baseUrl();
        AppUtils.gatewayHost = service.gatewayHost();
        AppUtils.campaignImageBaseUrl = AppUtils.campaignBgImageBaseUrl = service.imageBaseUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    /** Idles the main looper until the condition holds or the time is up; says whether it held. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // The deadline is checked only after the condition, so even with millis 0 the looper is
        // idled and the condition tried once before false comes back.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Launches the activity of the manifest's launcher intent, as the host's launcher would. */
    public static Activity launchMain() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return launch(main.setClassName(found.activityInfo.packageName, found.activityInfo.name));
    }

    /** Creates, starts and resumes the activity that the intent names, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to ask for an activity of that class, and starts it. */
    public static <T extends Activity> T follow(Class<T> c, long millis) {
        Intent[] next = new Intent[1];
        boolean asked = idleUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each poll takes one intent off the started list, so intents for other activity
            // classes are used up and dropped while waiting.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) next[0] = i;
            return next[0] != null;
        }, millis);
        if (!asked) throw new AssertionError("the app did not start " + c.getSimpleName());
        return launch(next[0]);
    }

    /** The texts that the view tree shows, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is hidden or gone drops its whole subtree, and empty texts are skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
