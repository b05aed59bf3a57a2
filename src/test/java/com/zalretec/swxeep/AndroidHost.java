/*
 * Tests name this runner in @RunWith and call its static helpers. launch and start open an
 * activity through Robolectric's full lifecycle, and pass advances the main looper so splash
 * timers and posted callbacks run. The provider switch is set for each test before the Application
 * exists.
 */
package com.zalretec.swxeep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Runs the app under Robolectric as Android runs it: the content providers that AndroidManifest.xml
 * declares are created before the Application's onCreate (Robolectric alone creates one only when
 * it is first touched), so MyApp finds the Facebook SDK initialised by its FacebookInitProvider;
 * activities start from intents, and time passes on the main looper in step with the clock.
 */
public class AndroidHost extends RobolectricTestRunner {
    public AndroidHost(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The flag is set by reflection on the object getTestEnvironment returns. It must be set
        // before super.beforeTest, which sets up the Application; set afterwards, the providers
        // would come too late for its onCreate.
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** Starts the activity that the launcher would: the package manager's launch intent. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // A launcher activity must be declared; without one the intent is null and start fails on
        // it.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; a class that is not an Activity fails asSubclass
        // with ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper run for the given time, giving background threads room as it goes. */
    public static void pass(long millis) throws InterruptedException {
        // Each 100 ms of looper time costs 20 ms of real sleep. millis rounds up to whole steps,
        // so pass(5100) runs 51 steps, pass(150) runs 200 ms, and zero or less runs none.
        for (long passed = 0; passed < millis; passed += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
