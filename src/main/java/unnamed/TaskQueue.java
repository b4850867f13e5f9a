package unnamed;

import java.util.concurrent.ArrayBlockingQueue;

public class TaskQueue extends ArrayBlockingQueue<Runnable> {
    public TaskQueue(int capacity) {
        super(capacity);
    }
}
