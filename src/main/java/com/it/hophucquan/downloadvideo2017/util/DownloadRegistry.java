/*
 * Holds one process-wide list of activities that callers add and remove themselves; stopAllAndExit
 * finishes each listed activity without animation, in the order they were added, and then ends the
 * process with status 0.
 */
package com.it.hophucquan.downloadvideo2017.util;

import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps track of open activities so they can all be finished before the application exits
 */
public class DownloadRegistry {

    private static DownloadRegistry instance = new DownloadRegistry();
    private List<BaseTitleActivity> activities = new LinkedList<>();

    private DownloadRegistry() {}

    public static DownloadRegistry getInstance() {
        return instance;
    }

    public void addActivity(BaseTitleActivity activity) {
        activities.add(activity);
    }

    public void stopAllAndExit() {
        for (BaseTitleActivity activity : activities) {
            // Every finishWithAnim call is made before System.exit, because no code after the exit
            // call runs.
            activity.finishWithAnim(false);
        }
        System.exit(0);
    }

    public void removeActivity(BaseTitleActivity activity) {
        activities.remove(activity);
    }
}
