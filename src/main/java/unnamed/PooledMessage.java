/*
 * Reuses message objects from a shared pool. obtain takes an instance from the pool when one is
 * available, and recycle clears an instance and returns it to the pool.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PooledMessage {
    public static final List<PooledMessage> pool = new ArrayList<>();
    public Object payload;
    public PooledMessage next;
    public hs3 target;

    public PooledMessage(Object payload, hs3 target) {
        this.payload = payload;
        this.target = target;
    }

    /**
     * Takes the most recently recycled instance and resets all three fields. A new instance is
     * created only when the pool is empty.
     */
    public static PooledMessage obtain(hs3 target, Object payload) {
        synchronized (pool) {
            int size = pool.size();
            if (size > 0) {
                PooledMessage message = pool.remove(size - 1);
                message.payload = payload;
                message.target = target;
                message.next = null;
                return message;
            }
        }
        return new PooledMessage(payload, target);
    }

    public static void recycle(PooledMessage message) {
        // Clears the references before pooling so that a pooled message keeps no payload alive.
        message.payload = null;
        message.target = null;
        message.next = null;
        synchronized (pool) {
            // At most 10000 instances are kept; extra messages are simply not pooled.
            if (pool.size() < 10000) {
                pool.add(message);
            }
        }
    }
}
