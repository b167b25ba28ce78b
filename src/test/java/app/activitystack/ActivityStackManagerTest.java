/*
 * Drives real activity lifecycles through Robolectric controllers and checks what
 * ActivityStackManager reports about its stack, its started activities, its listener and the
 * callbacks registered through it. Listener calls land in events with the activity's simple name,
 * and callback calls land in callbackEvents in order. The process tests feed fake
 * RunningAppProcessInfo lists to the shadow ActivityManager that the manager queries. The last
 * test builds a second manager over a context whose application context is not an Application, so
 * a lifecycle step that reaches the failing cast shows which state levels log which steps.
 */
package app.activitystack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackManagerTest {

    public static class FirstActivity extends Activity {}

    public static class SecondActivity extends Activity {}

    /**
     * Lets a test show that hasActivity matches the exact class: a SubFirstActivity on the stack
     * does not count as a FirstActivity.
     */
    public static class SubFirstActivity extends FirstActivity {}

    /**
     * Listener calls only, as "kind:SimpleName", so a test can see which activity caused each
     * call.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Lifecycle step names only, with no activity, so the assertions check order and count of
     * steps.
     */
    private final List<String> callbackEvents = new ArrayList<>();

    private Application app;
    private ActivityStackManager manager;

    private final ActivityStackManager.ActivityStackListener listener =
            new ActivityStackManager.ActivityStackListener() {
                @Override
                public void onAllStopped(Activity activity) {
                    events.add("allStopped:" + activity.getClass().getSimpleName());
                }

                @Override
                public void onFirstStarted(Activity activity) {
                    events.add("firstStarted:" + activity.getClass().getSimpleName());
                }
            };

    private final Application.ActivityLifecycleCallbacks callbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    callbackEvents.add("created");
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    callbackEvents.add("started");
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    callbackEvents.add("resumed");
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    callbackEvents.add("paused");
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    callbackEvents.add("stopped");
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    callbackEvents.add("saved");
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    callbackEvents.add("destroyed");
                }
            };

    /**
     * The manager from getInstance is reset before the listener and callbacks are attached, so no
     * activity or started count from an earlier test carries into this one.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = ActivityStackManager.getInstance(app);
        manager.reset();
        manager.setListener(listener);
        manager.register(app, callbacks);
    }

    @After
    public void tearDown() {
        // Restores the default level after every test so a level chosen in one test does not shape
        // logging in the next.
        manager.setStateLevel(ActivityStackManager.LEVEL_IDLE);
    }

    /**
     * Two creates give a count of 2 with the later one on top; destroying it makes the first the
     * top again. Since nothing is started, callbackEvents holds only created and destroyed
     * entries.
     */
    @Test
    public void tracksTheStackOfCreatedActivities() {
        ActivityController<SubFirstActivity> first = Robolectric.buildActivity(SubFirstActivity.class).create();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).create();

        assertEquals(2, manager.getActivityCount());
        assertSame(second.get(), manager.getTopActivity());
        assertTrue(manager.hasActivity(SubFirstActivity.class));
        assertFalse(manager.hasActivity(FirstActivity.class));

        second.destroy();
        assertEquals(1, manager.getActivityCount());
        assertSame(first.get(), manager.getTopActivity());
        assertFalse(manager.hasActivity(SecondActivity.class));

        first.destroy();
        assertTrue(manager.isEmpty());
        assertNull(manager.getTopActivity());
        assertEquals(Arrays.asList("created", "created", "destroyed", "destroyed"), callbackEvents);
    }

    /**
     * setup runs each activity through create, start and resume, so the started count goes 1, 2,
     * then back to 1 and 0 as each is stopped. The listener fires only on the 0 to 1 and 1 to 0
     * transitions, reporting the activity that caused each one.
     */
    @Test
    public void listenerHearsOnlyTheFirstStartAndTheLastStop() {
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        assertTrue(manager.hasStartedActivities());

        first.pause().stop();
        assertTrue(manager.hasStartedActivities());
        second.pause().stop();
        assertFalse(manager.hasStartedActivities());

        assertEquals(Arrays.asList("firstStarted:FirstActivity", "allStopped:SecondActivity"), events);
        assertEquals(Arrays.asList("created", "started", "resumed", "created", "started", "resumed",
                "paused", "stopped", "paused", "stopped"), callbackEvents);
    }

    @Test
    public void finishAllAndReset() {
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).create();

        // finishAll only asks each activity to finish, even one that was merely created; nothing
        // is destroyed, so the count stays at 2.
        manager.finishAll();
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());
        assertEquals(2, manager.getActivityCount());

        // reset clears both the stack and the started count, so the next start is again reported
        // as a first start.
        manager.reset();
        assertTrue(manager.isEmpty());
        assertFalse(manager.hasStartedActivities());

        events.clear();
        Robolectric.buildActivity(SecondActivity.class).create().start();
        assertEquals(Arrays.asList("firstStarted:SecondActivity"), events);
    }

    /**
     * Builds a process entry with no package list; only name, pid and importance matter to the
     * manager.
     */
    private static RunningAppProcessInfo process(String name, int pid, int importance) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, new String[0]);
        info.importance = importance;
        return info;
    }

    private void setProcesses(RunningAppProcessInfo... processes) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(processes));
    }

    /**
     * Only the entry whose name equals the package name decides. Trace: main FOREGROUND gives
     * foreground, not background; main VISIBLE gives background; with only a ":vap" entry, even at
     * pid 1 and FOREGROUND, both are false, so the pid does not pick the main process and
     * background is not simply the negation of foreground.
     */
    @Test
    public void mainProcessImportanceDecidesForegroundAndBackground() {
        String pkg = app.getPackageName();
        setProcesses(process(pkg + ":other", 2, RunningAppProcessInfo.IMPORTANCE_VISIBLE),
                process(pkg, 1, RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        assertTrue(manager.isAppForeground());
        assertFalse(manager.isInBackground());

        setProcesses(process(pkg, 1, RunningAppProcessInfo.IMPORTANCE_VISIBLE));
        assertFalse(manager.isAppForeground());
        assertTrue(manager.isInBackground());

        setProcesses(process(pkg + ":vap", 1, RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        assertFalse(manager.isAppForeground());
        assertFalse(manager.isInBackground());
    }

    /**
     * ":vap2" counts alongside ":vap", and one foreground entry among them is enough; a VISIBLE
     * ":vap" entry alone gives false, however foreground the main process is.
     */
    @Test
    public void vapProcessIsForegroundOnlyWhenOneIsForeground() {
        String pkg = app.getPackageName();
        setProcesses(process(pkg, 1, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                process(pkg + ":vap", 2, RunningAppProcessInfo.IMPORTANCE_VISIBLE),
                process(pkg + ":vap2", 3, RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        assertTrue(manager.isVapProcessForeground());

        setProcesses(process(pkg, 1, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                process(pkg + ":vap", 2, RunningAppProcessInfo.IMPORTANCE_VISIBLE));
        assertFalse(manager.isVapProcessForeground());
    }

    /**
     * With an entry whose pid equals myPid its name is returned. Without one, the result is still
     * non-empty and is never taken from the unrelated entry, so it must come from some other
     * source.
     */
    @Test
    public void processNameComesFromTheMatchingPidOrFromCmdline() {
        int pid = android.os.Process.myPid();
        setProcesses(process("other", pid + 1, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                process("mine", pid, RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        assertEquals("mine", ActivityStackManager.getProcessName(app));

        setProcesses(process("other", pid + 1, RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        String name = ActivityStackManager.getProcessName(app);
        assertFalse(name.isEmpty());
        assertFalse(name.equals("other"));
    }

    /** A context whose application context is not an Application, so a logged event throws. */
    private ActivityStackManager managerWithPlainContext() {
        // Returning itself as the application context means any cast of it to Application inside
        // the manager throws ClassCastException.
        Context plain = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // The constructor is called directly rather than getInstance, giving a separate manager
        // bound to the plain context, while register still receives app so real lifecycles reach
        // it.
        ActivityStackManager plainManager = new ActivityStackManager(plain);
        plainManager.setListener(listener);
        plainManager.register(app, callbacks);
        return plainManager;
    }

    /**
     * Walks the cause chain because the cast failure may arrive wrapped by the lifecycle
     * machinery; any other RuntimeException is rethrown, and a step that completes normally fails
     * the test.
     */
    private static void assertThrowsClassCast(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ClassCastException) {
                    return;
                }
            }
            throw e;
        }
        fail("expected a ClassCastException");
    }

    /**
     * Trace: at LEVEL_IDLE a create passes; at LEVEL_STARTED a start passes but a create throws;
     * at -3 both a create and a start pass; at 9 both a create and a start throw, so out-of-range
     * levels behave as the range's ends.
     */
    @Test
    public void eachLevelLogsItsOwnEventsAndLevelsAreClamped() {
        ActivityStackManager plainManager = managerWithPlainContext();

        plainManager.setStateLevel(ActivityStackManager.LEVEL_IDLE);
        ActivityController<FirstActivity> created = Robolectric.buildActivity(FirstActivity.class).create();

        plainManager.setStateLevel(ActivityStackManager.LEVEL_STARTED);
        created.start();
        assertThrowsClassCast(() -> Robolectric.buildActivity(SecondActivity.class).create());

        plainManager.setStateLevel(-3);
        Robolectric.buildActivity(SecondActivity.class).create().start();

        plainManager.setStateLevel(9);
        assertThrowsClassCast(() -> Robolectric.buildActivity(SecondActivity.class).create());
        // Building next before switching to LEVEL_IDLE and creating it there means only its start,
        // not its create, runs under level 9.
        ActivityController<FirstActivity> next = Robolectric.buildActivity(FirstActivity.class);
        plainManager.setStateLevel(ActivityStackManager.LEVEL_IDLE);
        next.create();
        plainManager.setStateLevel(9);
        assertThrowsClassCast(next::start);
    }
}
