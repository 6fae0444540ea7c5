/* Stand-in for the platform's transaction handle (not the real one): a handle that owns its transaction
 * snapshots the store when it begins; closing it after markRollback puts the store back. A handle that joins
 * an outer transaction passes markRollback on to it. */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<Deque<TXHandle>> CURRENT = ThreadLocal.withInitial(ArrayDeque::new);
    private final TXHandle owner;
    private final Map<String, Map<Object, DynamicObject>> snapshot;
    private boolean rollback;
    private boolean closed;

    TXHandle(boolean requiresNew) {
        TXHandle outer = CURRENT.get().peek();
        this.owner = requiresNew || outer == null ? null : outer.root();
        this.snapshot = owner == null ? Store.snapshot() : null;
        CURRENT.get().push(this);
    }

    private TXHandle root() {
        return owner == null ? this : owner;
    }

    public static TXHandle get() {
        return CURRENT.get().peek();
    }

    public void markRollback() {
        root().rollback = true;
        standin.HostLog.add("tx.markRollback");
    }

    public boolean isRollback() {
        return root().rollback;
    }

    public void commit() {
        // the store keeps every write at once; nothing to do
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        CURRENT.get().remove(this);
        if (owner == null && rollback) {
            Store.restore(snapshot);
            standin.HostLog.add("tx.rollback");
        }
    }
}
