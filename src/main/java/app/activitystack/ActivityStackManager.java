/*
 * Keeps a weakly referenced, insertion-ordered record of the app's live activities and a count of
 * started ones, by wrapping caller-supplied Application.ActivityLifecycleCallbacks. It also
 * answers questions about that stack and about process state. The wrapper installed by register
 * passes each event to handleEvent, which logs it when the static stateLevel selects it, then
 * updates the map or counter, then forwards the event to the caller's callbacks. The listener
 * hears when the started count leaves zero and when it returns to zero. The foreground checks
 * query ActivityManager through the stored context, which getInstance replaces on every call.
 */
package app.activitystack;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 跟踪应用内的Activity栈以及应用的前台与后台状态,并按级别记录Activity生命周期事件.
 * **/
public class ActivityStackManager {


    /**
     * Event kinds fed to handleEvent, one per lifecycle callback the wrapper overrides.
     */
    public enum LifecycleEvent {
        ON_CREATE,
        ON_SAVE_INSTANCE_STATE, ON_START, ON_RESUME,
        ON_PAUSE, ON_STOP, ON_DESTROY
    }
    /**
     * Called from the wrapper as the started count crosses zero; it must be set before the first
     * activity starts, because the wrapper calls it without a null check.
     */
    public interface ActivityStackListener {
        void onAllStopped(Activity activity);
        void onFirstStarted(Activity activity);
    }

    /**
     * Values for setStateLevel, each selecting a fixed set of events in handleEvent; IDLE logs
     * nothing and DESTROYED logs every event.
     */
    public static final int LEVEL_IDLE=0;
    public static final int LEVEL_CREATED=1;
    public static final int LEVEL_STARTED=2;
    public static final int LEVEL_RESUMED=3;
    public static final int LEVEL_PAUSED=4;
    public static final int LEVEL_STOPPED=5;
    public static final int LEVEL_SAVED=6;
    public static final int LEVEL_DESTROYED=7;

    /**
     * Static, so one level governs logging for every instance; it starts at LEVEL_IDLE, so nothing
     * is logged until setStateLevel raises it.
     */
    private static int stateLevel;


    /**
     * Keyed by keyOf and kept in insertion order, so the last entry is the most recently created
     * activity still registered; weak references let finished activities be collected before their
     * destroy callback removes them.
     */
    private LinkedHashMap<String, WeakReference<Activity>> activities;

    /**
     * Started minus stopped activities, changed only by the wrapper's start and stop callbacks and
     * zeroed by reset.
     */
    private int activeCount = 0;

    private ActivityStackListener listener;


    private Context context;//要使用ActivityManager的地方


    /**
     * Shared instance built lazily by getInstance.
     */
    private static ActivityStackManager instance;

    /**
     * reset also allocates the map, so the map is non-null once construction finishes.
     */
    public ActivityStackManager(final Context context) {
        setContext(context);
        this.reset();
    }

    /**
     * Uses the identity hash, so overridden hashCode methods are ignored; a hash of 0x1b6d3586
     * gives the key "1b6d3586", and the same activity always maps to the same key in create and
     * destroy.
     */
    private String keyOf(final Activity activity) {
        final int code = System.identityHashCode(activity);
        return Integer.toHexString(code);
    }

    /**
     * The first call constructs the instance; later calls keep it but swap in the new context, so
     * the last caller's context is used by the ActivityManager queries.
     */
    public static ActivityStackManager getInstance(final Context context) {
        if (instance == null) {
            instance = new ActivityStackManager(context);
        } else
            instance.setContext(context);
        return instance;
    }


    /*
     * 获取当前进程名
     */
    public static String getProcessName(Application context) {
        // First looks for the entry in the running process list whose pid matches this process,
        // and returns null outright if the list itself is null.
        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        if(mActivityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> info = mActivityManager.getRunningAppProcesses();
            int pid = android.os.Process.myPid();

            if(info == null){
                return null;
            }

            for (ActivityManager.RunningAppProcessInfo processInfo : info) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        }
        // Fallback when no entry matched or the service was missing: read the first line of
        // /proc/self/cmdline; trim also drops trailing NUL characters, since it strips every code
        // point at or below space.
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(new File("/proc/self/cmdline")));
            processName = bufferedReader.readLine().trim();
            bufferedReader.close();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ee) {
                }
            }
        }
        return processName;
    }

    /**
     * The bundle is not used; a logged line looks like
     * "onActivityStarted()==>activity=MainActivity, process=" followed by the process name. The
     * process name is looked up on every logged event, and the application context must be an
     * Application for the cast.
     */
    private void logEvent(final String event, Activity activity, Bundle savedInstanceState) {
        final String msgTemp ="%s()==>activity=%s";
        final String msg = String.format(msgTemp, event, activity.getClass().getName());
        Logger.logMessage("ActivityStackManager",msg+", process="+getProcessName((Application) context.getApplicationContext()));
    }

    private void setContext(Context context) {

        this.context = context;
    }


    /**
     * Each case logs only for the levels listed. For example, LEVEL_CREATED logs create, destroy
     * and save-state events, LEVEL_STOPPED logs only start and stop, and LEVEL_SAVED logs start,
     * stop, resume and pause.
     */
    private void handleEvent(final LifecycleEvent event, final Activity activity, final Bundle savedInstanceState) {
        switch (event) {
            case ON_CREATE: {
                if ((stateLevel==LEVEL_DESTROYED)||(stateLevel==LEVEL_CREATED)
                        ||(stateLevel==LEVEL_STARTED)||(stateLevel==LEVEL_RESUMED)
                        ||(stateLevel==LEVEL_PAUSED)
                        ) {
                    logEvent("onActivityCreated", activity, savedInstanceState);
                }
                break;
            }
            case ON_START: {
                if ((stateLevel==LEVEL_DESTROYED)||(stateLevel==LEVEL_PAUSED)
                        ||(stateLevel==LEVEL_SAVED)||(stateLevel==LEVEL_STOPPED)) {
                    logEvent("onActivityStarted", activity, savedInstanceState);
                }
                break;
            }
            case ON_STOP: {
                if ((stateLevel==LEVEL_DESTROYED)||(stateLevel==LEVEL_PAUSED)
                        ||(stateLevel==LEVEL_SAVED)||(stateLevel==LEVEL_STOPPED)) {
                    logEvent("onActivityStopped", activity, savedInstanceState);
                }
                break;
            }

            case ON_DESTROY: {
                if ((stateLevel==LEVEL_DESTROYED)||(stateLevel==LEVEL_CREATED)
                        ||(stateLevel==LEVEL_STARTED)||(stateLevel==LEVEL_RESUMED)
                        ||(stateLevel==LEVEL_PAUSED)
                        ) {
                    logEvent("onActivityDestroyed", activity, savedInstanceState);
                }
                break;
            }
            case ON_RESUME: {
                if ((stateLevel==LEVEL_DESTROYED)||(stateLevel==LEVEL_SAVED)
                        ||(stateLevel==LEVEL_STARTED)||(stateLevel==LEVEL_RESUMED)) {
                    logEvent("onActivityResumed", activity, savedInstanceState);
                }
                break;
            }

            case ON_PAUSE: {
                if ((stateLevel==LEVEL_DESTROYED)||(stateLevel==LEVEL_SAVED)
                        ||(stateLevel==LEVEL_STARTED)||(stateLevel==LEVEL_RESUMED)) {
                    logEvent("onActivityPaused", activity, savedInstanceState);
                }
                break;
            }
            case ON_SAVE_INSTANCE_STATE: {
                if ((stateLevel==LEVEL_DESTROYED)||(stateLevel==LEVEL_CREATED)
                        ||(stateLevel==LEVEL_STARTED)||(stateLevel==LEVEL_RESUMED)
                        ||(stateLevel==LEVEL_PAUSED)) {
                    logEvent("onActivitySaveInstanceState", activity, savedInstanceState);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reuses the existing map when there is one; the constructor relies on the else branch to
     * create it.
     */
    public void reset() {
        this.activeCount = 0;
        if (this.activities != null) {
            this.activities.clear();
        } else {
            this.activities = new LinkedHashMap<String, WeakReference<Activity>>();
        }
    }

    /**
     * Entries are not removed here; each one leaves the map when its activity's destroy callback
     * runs.
     */
    public void finishAll() {
        if (this.activities == null) {
            return;
        }

        if (this.activities.size() > 0) {
            for (final String key : this.activities.keySet()) {
                final WeakReference<Activity> reference = this.activities.get(key);
                if (reference != null && reference.get() != null) {
                    reference.get().finish();
                }
            }
        }

    }

    public int getActivityCount() {
        if (this.activities == null) {
            return 0;
        }

        return this.activities.size();
    }


    /**
     * Walks to the last key in insertion order; the result can be null if that activity has
     * already been collected.
     */
    public Activity getTopActivity() {
        if (this.activities == null) {
            return null;
        }

        if (this.activities.size() > 0) {
            Iterator<String> iterator = this.activities.keySet().iterator();
            String topKey = "";
            while (iterator.hasNext()) {
                topKey = iterator.next();
            }

            return this.activities.get(topKey).get();
        } else {
            return null;
        }
    }

    /*
     * 判断栈中是否存在仍然存活的该类Activity
     */
    public boolean hasActivity(@NonNull final Class<?> clazz) {

        // Compares class names, so only an exact class match counts, not a subclass; entries whose
        // referent was collected are skipped.
        for (final String key : this.activities.keySet()) {
            final Activity activity = this.activities.get(key).get();

            if (activity != null && activity.getClass().getName().equals(clazz.getName())) {
                return true;
            }
        }

        return false;


    }

    /*
     * 判断应用主进程是否处于后台
     */
    public boolean isInBackground() {
        // Returns true when the process named exactly as the package has any importance other than
        // IMPORTANCE_FOREGROUND, and false when no such process is listed.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Logger.logFormattedWarning(context.getPackageName(),"此app"+"importace ="
                        + appProcess.importance+",context.getClass().getName()=" + context.getClass().getName() );
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Logger.logFormattedWarning(context.getPackageName(),"处于后台" + appProcess.processName);
                    return true;
                } else {
                    Logger.logFormattedWarning(context.getPackageName(),"处于前台" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    public boolean isEmpty() {
        if (this.activities == null) {
            return true;
        }

        return !(this.activities.size() > 0);
    }

    //判断vap进程是否处于前台
    public boolean isVapProcessForeground() {
        // Looks at every process whose name starts with the package name plus ":vap", and returns
        // true at the first one with foreground importance; the others are skipped and the scan
        // goes on.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            String vap=context.getPackageName() + ":vap";
            if (appProcess.processName.startsWith(vap)) {
                Logger.logFormattedWarning(context.getPackageName(),"此app"+"importace ="
                        + appProcess.importance+",vap="+appProcess.processName );
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Logger.logFormattedWarning(context.getPackageName(),"处于前台" + appProcess.processName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The opposite test of isInBackground for the main process, except that a missing process also
     * yields false here.
     */
    public boolean isAppForeground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Logger.logFormattedWarning(context.getPackageName(),"此app"+"importace ="
                        + appProcess.importance+",context.getClass().getName()=" + context.getClass().getName() );
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Logger.logFormattedWarning(context.getPackageName(),"处于前台" + appProcess.processName);
                    return true;
                } else {
                    Logger.logFormattedWarning(context.getPackageName(),"处于后台" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }


    public boolean hasStartedActivities() {
        return (this.activeCount > 0);
    }


    /**
     * Every override runs handleEvent before changing any state, so logging sees the event before
     * the map or the counter changes.
     */
    public void register(final Application application, @NonNull final Application.ActivityLifecycleCallbacks callbacks) {

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) {

                handleEvent(LifecycleEvent.ON_CREATE, activity, null);

                final String key = keyOf(activity);

                // A fresh key per activity, so insertion order follows creation order.
                activities.put(key, new WeakReference<Activity>(activity));

                callbacks.onActivityCreated(activity,savedInstanceState);
            }


            @Override
            public void onActivityDestroyed(@NonNull final Activity activity) {

                handleEvent(LifecycleEvent.ON_DESTROY, activity, null);

                final String key = keyOf(activity);

                if (activities.containsKey(key)) {
                    activities.remove(key);
                }
                callbacks.onActivityDestroyed(activity);
            }

            @Override
            public void onActivityPaused(@NonNull final Activity activity) {

                handleEvent(LifecycleEvent.ON_PAUSE, activity, null);

                callbacks.onActivityPaused(activity);
            }

            @Override
            public void onActivityResumed(@NonNull final Activity activity) {

                handleEvent(LifecycleEvent.ON_RESUME, activity, null);

                callbacks.onActivityResumed(activity);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull final Activity activity,
                                                    @NonNull final Bundle bundle) {

                handleEvent(LifecycleEvent.ON_SAVE_INSTANCE_STATE, activity, bundle);

                callbacks.onActivitySaveInstanceState(activity,bundle);

            }


            @Override
            public void onActivityStarted(@NonNull final Activity activity) {

                handleEvent(LifecycleEvent.ON_START, activity, null);

                // With A started (0 to 1, onFirstStarted fires), then B started (1 to 2), A
                // stopped (2 to 1) and B stopped (1 to 0, onAllStopped fires), the listener sees
                // one transition each way.
                if ((activeCount == 0)) {
                    listener.onFirstStarted(activity);
                }

                activeCount += 1;

                callbacks.onActivityStarted(activity);
            }

            @Override
            public void onActivityStopped(@NonNull final Activity activity) {

                handleEvent(LifecycleEvent.ON_STOP, activity, null);

                activeCount -= 1;

                // The caller's stop callback runs before onAllStopped, whereas on start
                // onFirstStarted runs before the caller's callback.
                callbacks.onActivityStopped(activity);

                if ((activeCount == 0)) {
                    listener.onAllStopped(activity);
                }
            }
        });
    }

    public void setListener(final ActivityStackListener listener) {

        this.listener = listener;
    }

    /*
     * 设置记录生命周期日志的级别,取值限制在LEVEL_IDLE到LEVEL_DESTROYED之间
     * **/
    public void setStateLevel(int level) {
        // Clamps the input: -3 becomes LEVEL_IDLE, 9 becomes LEVEL_DESTROYED, and 4 is kept.
        // Because the field is static, this changes logging for all instances.
        if (level<=LEVEL_IDLE) {
            ActivityStackManager.stateLevel = LEVEL_IDLE;
        }else if (level>LEVEL_DESTROYED){
            ActivityStackManager.stateLevel = LEVEL_DESTROYED;
        }else {
            ActivityStackManager.stateLevel = level;
        }
    }
}
