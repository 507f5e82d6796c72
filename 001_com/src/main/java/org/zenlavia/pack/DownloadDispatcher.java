package org.zenlavia.pack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs download tasks one at a time on a background thread. Tasks that the current network does
 * not allow wait until onNetworkChanged finds it allows them.
 */
public class DownloadDispatcher {
    private static DownloadDispatcher instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    public static synchronized DownloadDispatcher getInstance() {
        if (instance == null) {
            instance = new DownloadDispatcher();
        }
        return instance;
    }

    public synchronized void addTask(DownloadTask task) {
        tasks.add(task);
        if (task.networkAllowed()) {
            executor.execute(task);
        } else {
            task.waitForNetwork();
        }
    }

    /**
     * Starts the waiting tasks that the network now allows.
     */
    public synchronized void onNetworkChanged() {
        for (DownloadTask task : tasks) {
            if (task.status == DownloadStatus.DEAL_NET_STATE_CHANCE && task.networkAllowed()) {
                task.status = DownloadStatus.PENDING;
                executor.execute(task);
            }
        }
    }

    public synchronized void cancelAll() {
        for (DownloadTask task : tasks) {
            task.cancel();
        }
        tasks.clear();
    }
}
