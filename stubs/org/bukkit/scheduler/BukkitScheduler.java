package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the server API's scheduler: a task runs on the first tick once its delay has
 * passed.
 */
public class BukkitScheduler {

    private record Task(Runnable task, long dueTick) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay)));
    }

    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.dueTick() <= currentTick) {
                tasks.remove(task);
                task.task().run();
            }
        }
    }
}
