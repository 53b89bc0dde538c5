/*
 * Runs the library in Robolectric as an installed game would, then replays bridge calls from a
 * tab-separated file. The app's package gets a version and a GameChannel entry, and GameActivity
 * is started. Each remaining line is then invoked by reflection on the named class's getInstance()
 * object. After setup and after each call, settle drives the main looper until threads started
 * since then have ended, so events from background work print before the next line. A missing
 * method or a thrown exception is printed rather than failing the run.
 */
package com.talledor.plugins.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts GameActivity as an installed game, then calls the bridge line by line from a calls file
 * (-Dcalls=PATH): a class of com.talledor.plugins, a method, then its String arguments, tab-separated.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager manager = app.getPackageManager();
        PackageInfo info = manager.getPackageInfo(app.getPackageName(), 0);
        // These values and the GameChannel entry are what getAppVersionInfo joins;
        // UserInfoImplTest shows the shape, e.g. channel gp, 1.2.0 and 12 give "gp_1.2.0_12".
        info.versionName = "1.0.3";
        info.versionCode = 103;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("GameChannel", "example");
        // Reinstalling the edited PackageInfo is what makes later getPackageInfo calls see the
        // version and meta-data.
        shadowOf(manager).installPackage(info);
        Robolectric.buildActivity(GameActivity.class).setup();
        // Every thread alive after setup counts as already running, so this mainly drains the main
        // looper.
        settle(Thread.getAllStackTraces().keySet());

        // The default path is relative to the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // For example, "UserInfoImpl\tcommonCall\tumengEvent\tlevel_start" gives class
            // UserInfoImpl, method commonCall and args [umengEvent, level_start].
            String[] parts = line.split("\t");
            String[] args = Arrays.copyOfRange(parts, 2, parts.length);
            System.out.println("> " + String.join(" ", parts));
            // The snapshot is taken before the call, so settle waits only for threads that this
            // call starts.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            try {
                System.out.println("returned: " + call(parts[0], parts.length > 1 ? parts[1] : "", args));
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                System.out.println("no such method: " + e.getMessage());
            } catch (InvocationTargetException e) {
                // The cause is the method's own exception, unwrapped from reflection; other
                // reflection failures propagate and fail the run.
                System.out.println("threw: " + e.getCause());
            }
            settle(before);
        }
    }

    /** Calls the method on the class's getInstance(), as the game's script bridge does. */
    private static Object call(String className, String methodName, String[] args) throws Exception {
        Class<?> type = Class.forName("com.talledor.plugins." + className);
        // getMethods includes inherited public methods, and the first one whose name and arity
        // match and whose parameters all accept a String is used; a parameter typed Object or
        // CharSequence also matches.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length
                    && Arrays.stream(method.getParameterTypes()).allMatch(p -> p.isAssignableFrom(String.class))) {
                // getInstance must be a public static no-argument method; when it is absent,
                // getMethod throws NoSuchMethodException, which run reports as "no such method".
                Object result = method.invoke(type.getMethod("getInstance").invoke(null), (Object[]) args);
                // invoke returns null for a void method, so "(void)" tells it apart from a method
                // that returned null.
                return method.getReturnType() == void.class ? "(void)" : result;
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " String arguments");
    }

    /** Runs the main looper until the threads started since before have ended, three seconds at most. */
    private static void settle(Set<Thread> before) throws InterruptedException {
        // The deadline bounds the wait at three seconds even if a new thread never ends.
        long end = System.currentTimeMillis() + 3000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Daemon threads are ignored, so a pool of long-lived daemon workers does not hold the
            // loop until the deadline.
            boolean working = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> !before.contains(t) && !t.isDaemon());
            if (!working || System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(20);
        }
        // One more idle runs messages that a thread posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
