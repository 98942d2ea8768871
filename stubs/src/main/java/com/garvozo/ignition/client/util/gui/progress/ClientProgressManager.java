// Stand-in for the host platform's background task runner.
package com.garvozo.ignition.client.util.gui.progress;

import com.garvozo.ignition.common.gui.progress.TaskProgressListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientProgressManager {
    private static final ClientProgressManager INSTANCE = new ClientProgressManager();
    private static final Logger log = LoggerFactory.getLogger(ClientProgressManager.class);
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "client-progress");
        t.setDaemon(true);
        return t;
    });

    public static ClientProgressManager getInstance() {
        return INSTANCE;
    }

    public void runTask(AsyncClientTask task) {
        executor.submit(() -> {
            try {
                task.run(new TaskProgressListener());
            } catch (Exception e) {
                log.error("Task '{}' failed", task.getTaskTitle(), e);
            }
        });
    }
}
