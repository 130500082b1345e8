/*
 * Keeps a queue without duplicates in which every method locks on the instance, so threads take
 * turns adding, polling and removing.
 */
package net.mellalor.shaolib.util;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Elements in access order, each at most once: the first is the least recently added.
 */
public class ConcurrentAccessOrderQueue<T> {
    private final LinkedHashSet<T> order = new LinkedHashSet<>();

    public synchronized void addLast(T element) {
        // Removing first moves an existing element to the back, since adding it alone would leave
        // it in its old place.
        order.remove(element);
        order.add(element);
    }

    public synchronized T pollFirst() {
        final Iterator<T> iterator = order.iterator();
        // An empty queue yields null.
        if (!iterator.hasNext()) return null;
        final T first = iterator.next();
        iterator.remove();
        return first;
    }

    public synchronized boolean remove(T element) {
        return order.remove(element);
    }

    public synchronized boolean isEmpty() {
        return order.isEmpty();
    }
}
