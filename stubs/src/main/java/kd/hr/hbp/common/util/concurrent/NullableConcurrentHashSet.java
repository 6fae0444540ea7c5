/* Stand-in for the HR base platform's NullableConcurrentHashSet (not the real one): a thread-safe hash set
 * that also accepts a null element, backed by a NullableConcurrentHashMap. */
package kd.hr.hbp.common.util.concurrent;

import java.util.AbstractSet;
import java.util.Iterator;

public class NullableConcurrentHashSet<E> extends AbstractSet<E> {
    private final NullableConcurrentHashMap<E, Boolean> map;

    public NullableConcurrentHashSet() {
        this.map = new NullableConcurrentHashMap<>();
    }

    public NullableConcurrentHashSet(int initialCapacity) {
        this.map = new NullableConcurrentHashMap<>(initialCapacity);
    }

    @Override
    public boolean add(E e) {
        return map.put(e, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object o) {
        boolean had = map.containsKey(o);
        map.remove(o);
        return had;
    }

    @Override
    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    @Override
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }
}
