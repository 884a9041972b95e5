/*
 * Keeps a list of execution observers for each AutoEngineManager and forwards every engine event
 * only to the observers registered for that manager. The events cover tasks, cases, progress,
 * KPIs, interrupts, finishes and system events. One process-wide instance is shared through a lazy
 * holder, and every method is synchronized on it, so registration changes and notifications never
 * interleave. Callbacks run on the notifying thread while that lock is held, so an observer that
 * blocks delays every other notification and registration. A manager with no list is skipped
 * without any log line.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutoEngineExecutionStateNotifier {

    /**
     * Keys are matched by the manager's equals and hashCode. The lists are copy-on-write, so a
     * loop over them sees a snapshot even if an observer unregisters from inside a callback, which
     * the reentrant lock allows on the same thread.
     */
    private Map<AutoEngineManager, CopyOnWriteArrayList<AutoEngineExecutionObserver>> observersManagerMap = new HashMap<AutoEngineManager, CopyOnWriteArrayList<AutoEngineExecutionObserver>>();

    private AutoEngineExecutionStateNotifier() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, with no extra
     * locking.
     */
    private static class SingletonHolder {
        private final static AutoEngineExecutionStateNotifier INSTANCE = new AutoEngineExecutionStateNotifier();
    }

    public static AutoEngineExecutionStateNotifier getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Creates the manager's list on first use and adds the observer at most once. Because contains
     * uses equals, registering an equal observer again does nothing.
     */
    public synchronized void register(AutoEngineManager autoEngineManager,
            AutoEngineExecutionObserver observer) {
        // getInstance() and the bare getObserverMap() reach the same singleton map, so the mixed
        // calls here are equivalent.
        if (getInstance().getObserverMap().get(autoEngineManager) == null) {
            getObserverMap()
                    .put(autoEngineManager,
                            new CopyOnWriteArrayList<AutoEngineExecutionObserver>());
        }
        if (!getInstance().getObserverMap().get(autoEngineManager).contains(
                observer)) {
            getInstance().getObserverMap().get(autoEngineManager).add(observer);
        }
    }

    /**
     * Removes the observer only from this manager's list. An emptied list stays in the map, so
     * later notifications for that manager still pass the null check and still write their log
     * lines.
     */
    public synchronized void unregister(AutoEngineManager autoEngineManager,
            AutoEngineExecutionObserver observer) {
        if ((getInstance().getObserverMap().get(autoEngineManager) != null)
                && (getInstance().getObserverMap().get(autoEngineManager)
                        .contains(observer))) {
            getInstance().getObserverMap().get(autoEngineManager).remove(
                    observer);
        }
    }

    /**
     * Drops every manager together with its observers. Later notifications do nothing until
     * something registers again.
     */
    public synchronized void unregisterAll() {
        getInstance().getObserverMap().clear();
    }

    /**
     * Every notify method follows the same pattern: look up the manager's list, call the matching
     * callback on each observer in registration order, then, for most events, log with the
     * manager's hash code.
     */
    public synchronized void notifyOnCaseStart(
            AutoEngineManager autoEngineManager, List<File> reportfiles) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onCaseStart(reportfiles);
            }
            // The log comes after the callbacks. If an observer throws, the remaining observers
            // and the log are skipped, and the exception reaches the caller.
            OTSLog.e("",
                    "onCaseStart--filesnum->"
                            + (reportfiles == null ? "null" : reportfiles
                                    .size()) + "-hash-->"
                            + autoEngineManager.hashCode() + "\r\n");
        }
    }

    /**
     * Progress ticks are forwarded without a log line.
     */
    public synchronized void notifyOnProgress(
            AutoEngineManager autoEngineManager) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onCaseProgress();
            }
        }
    }

    /**
     * Logs only after every observer has handled the interrupt.
     */
    public synchronized void notifyOnCaseInterrupt(
            AutoEngineManager autoEngineManager) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onCaseInterrupt();
            }
            OTSLog.e("", "notifyOnCaseInterrupt--->-hash-->"
                    + autoEngineManager.hashCode() + "\r\n");
        }
    }

    /**
     * Logs only after every observer has handled the finish.
     */
    public synchronized void notifyOnCaseFinish(
            AutoEngineManager autoEngineManager) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onCaseFinish();
            }
            OTSLog.e("", " onCaseFinish--->-hash-->"
                    + autoEngineManager.hashCode() + "\r\n");
        }
    }

    /**
     * statusObject is passed through unchanged. A null statusObject is allowed and logged as
     * "null".
     */
    public synchronized void notifyOnSingleCasePreStart(
            AutoEngineManager autoEngineManager,
            CaseExecuteStatusObject statusObject) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleCasePreStart(statusObject);
            }
            OTSLog.e("", " onSingleCasePreStart--->"
                    + (statusObject == null ? "null" : statusObject.toString())
                    + "-hash-->" + autoEngineManager.hashCode() + "\r\n");
        }
    }

    /**
     * Observers share one copy made here, so later changes the caller makes to vArrayList don't
     * reach them. A null vArrayList makes the ArrayList copy constructor throw before any observer
     * runs.
     */
    public synchronized void notifyOnSingleCaseProgress(
            AutoEngineManager autoEngineManager, CaseObject aCaseObject,
            ArrayList<String> vArrayList) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            vArrayList = new ArrayList<String>(vArrayList);
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleCaseProgress(aCaseObject, vArrayList);
            }
            OTSLog.e("", " onSingleCaseProgress--->"
                    + (vArrayList == null ? "null" : vArrayList.toString())
                    + "-hash-->" + autoEngineManager.hashCode() + "\r\n");
        }
    }

    /**
     * Forwards a section KPI string as given. A null kpiStr reaches observers and is logged as
     * "null".
     */
    public synchronized void notifyOnSingleCaseSectionKPI(
            AutoEngineManager autoEngineManager, CaseObject aCaseObject,
            String kpiStr) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleCaseSectionKPI(aCaseObject, kpiStr);
            }
            OTSLog.e("", " notifyOnSingleCaseSectionKPI--->"
                    + (kpiStr == null ? "null" : kpiStr) + "-hash-->"
                    + autoEngineManager.hashCode() + "\r\n");
        }
    }

    /**
     * Same flow as the section KPI event, but it reaches onSingleCaseFinalKPI.
     */
    public synchronized void notifyOnSingleCaseFinalKPI(
            AutoEngineManager autoEngineManager, CaseObject aCaseObject,
            String kpiStr) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleCaseFinalKPI(aCaseObject, kpiStr);
            }
            OTSLog.e("", " notifyOnSingleCaseFinalKPI--->"
                    + (kpiStr == null ? "null" : kpiStr) + "-hash-->"
                    + autoEngineManager.hashCode() + "\r\n");
        }
    }

    /**
     * Same flow again, for KPIs reported while a case is still in progress.
     */
    public synchronized void notifyOnSingleCaseProgressKPI(
            AutoEngineManager autoEngineManager, CaseObject aCaseObject,
            String kpiStr) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleCaseProgressKPI(aCaseObject, kpiStr);
            }
            OTSLog.e("", " notifyOnSingleCaseProgressKPI--->"
                    + (kpiStr == null ? "null" : kpiStr) + "-hash-->"
                    + autoEngineManager.hashCode() + "\r\n");
        }
    }

    /**
     * For the log, the paths are joined with a trailing comma, for example "a" and "b" give
     * "a,b,". An explicit null array reaches the observers first and then throws in the join loop.
     */
    public synchronized void notifyOnSingleCaseFinish(
            AutoEngineManager autoEngineManager, String... reportPaths) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleCaseFinish(reportPaths);
            }
            String reportStr = "";
            for (String str : reportPaths) {
                reportStr += str + ",";
            }
            OTSLog.e("", " onSingleCaseFinish--report->" + reportStr
                    + "-hash-->" + autoEngineManager.hashCode() + "\r\n");
        }
    }

    /**
     * The callback takes eventType first and the case second, the reverse of this method's
     * parameters. A null curCase is logged as "none".
     */
    public synchronized void notifyOnSystemEvent(
            AutoEngineManager autoEngineManager, CaseObject curCase,
            String eventType) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSystemEventCallback(eventType, curCase);
            }
            OTSLog.e("", " notifyOnSystemEvent--->" + eventType
                    + "--casenumber->" + (curCase == null ? "none" : curCase.getCaseItem().getCasenumber())
                    + "\r\n");
        }
    }

    /**
     * curTaskPosition and taskSize are passed through unchanged, so their numbering base is
     * whatever the caller uses.
     */
    public synchronized void notifyOnSingleTaskStart(
            AutoEngineManager autoEngineManager, TaskObject taskData,
            int curTaskPosition, int taskSize) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleTaskStart(taskData, curTaskPosition, taskSize);
            }
        }
    }

    public synchronized void notifyOnSingleTaskFinish(
            AutoEngineManager autoEngineManager, TaskObject taskData) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onSingleTaskFinish(taskData);
            }
        }
    }

    /**
     * Announces the number of tasks in the run before any of them starts.
     */
    public synchronized void notifyOnTaskStart(
            AutoEngineManager autoEngineManager, int tasksize) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onTaskStart(tasksize);
            }
        }
    }

    /**
     * Forwarded without logging, like the other task-level events.
     */
    public synchronized void notifyOnTaskInterrupt(
            AutoEngineManager autoEngineManager) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onTaskInterrupt();
            }
        }
    }

    /**
     * Forwarded without logging. Observers are not removed after the run finishes.
     */
    public synchronized void notifyOnTaskFinish(
            AutoEngineManager autoEngineManager) {
        if (getInstance().getObserverMap().get(autoEngineManager) != null) {
            for (AutoEngineExecutionObserver observer : getInstance()
                    .getObserverMap().get(autoEngineManager)) {
                observer.onTaskFinish();
            }
        }
    }

    /**
     * Synchronized like the public methods. Callers already hold the same lock, so acquiring it
     * again here is reentrant and never blocks.
     */
    private synchronized Map<AutoEngineManager, CopyOnWriteArrayList<AutoEngineExecutionObserver>> getObserverMap() {
        return observersManagerMap;
    }
}
