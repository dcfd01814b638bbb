package com.midara.checkers;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.ads.core.MoPubCore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.midara.checkers.activities.MainActivity;
import com.midara.checkers.activities.SplashScreenActivity;
import com.midara.checkers.analytics.HbiLifecycleReporter;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.checkers.remoteConfig.RemoteConfig;
import com.midara.checkers.util.AdsUtils;
import com.midara.checkers.util.PrefUtils;
import com.midara.checkers.util.SessionUtils;
import com.midara.checkers.util.SocialUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app in Robolectric: creates the manifest's lifecycle provider,
 * launches SplashScreenActivity, and follows each activity that the app starts or finishes, as
 * Android would. Every activity but the top one is stopped; the top one is resumed.
 */
public class AppHost {
    /**
     * The live activities, bottom to top.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * A new process: the app's process-wide state starts empty, as after a fresh start.
     */
    public static void newProcess() {
        HbiStatistics.Events = null;
        MainActivity.settingsChanged = false;
        ReflectionHelpers.setStaticField(MoPubCore.class, "instance", null);
        ReflectionHelpers.setStaticField(MoPubCore.class, "sdkInitialized", false);
        ReflectionHelpers.setStaticField(SessionUtils.class, "singleGameSession", false);
        ReflectionHelpers.setStaticField(SocialUtils.class, "showAttempts", 0);
        ReflectionHelpers.setStaticField(SocialUtils.class, "rateUsShown", false);
        ReflectionHelpers.setStaticField(PrefUtils.class, "requestCount", 0);
        ReflectionHelpers.setStaticField(AdsUtils.class, "lastInterstitialShownTime", 0L);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        // The lifecycle library's process-wide part: its activity callbacks, the process lifecycle
        // with a new observer as the application adds on creation, and the counters.
        Application app = RuntimeEnvironment.getApplication();
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        callbacks.removeIf(callback -> callback.getClass().getName().startsWith("android.arch.lifecycle."));
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(),
                "android.arch.lifecycle.LifecycleDispatcher"), "sInitialized", new AtomicBoolean(false));
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mRegistry", new LifecycleRegistry(owner));
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        owner.getLifecycle().addObserver(new HbiLifecycleReporter());
    }

    /**
     * Starts the app from its launcher activity and follows it until it rests.
     */
    public static AppHost launch() {
        AppHost host = new AppHost();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        host.stack.add(Robolectric.buildActivity(SplashScreenActivity.class).setup());
        host.follow();
        return host;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    public ActivityController<? extends Activity> topController() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Runs the main thread until the app has nothing more to do, starting and finishing the
     * activities it asks for on the way.
     */
    public void follow() {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                stack.get(stack.size() - 1).pause().stop();
                stack.add(Robolectric.buildActivity(activityClass(next), next).setup());
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    if (wasTop) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                    stack.remove(i);
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every window the app shows, activities and popups, in the order they were added.
     */
    public static List<View> windows() {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> visible = new ArrayList<>();
        for (View root : roots) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                visible.add(root);
            }
        }
        return visible;
    }

    /**
     * The view with this id in the topmost window that has one, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    /**
     * Taps the view with this id and lets the app act on it.
     */
    public void click(int id) {
        View view = find(id);
        if (view == null) {
            throw new AssertionError("No view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        view.performClick();
        follow();
    }

    /**
     * Draws every visible window over the top activity's size into a PNG.
     */
    public void draw(File png) throws IOException {
        View base = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            root.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
