/*
 * Stand-in for the platform's array view over a property bag: the size is the bag's total
 * property (0 when missing) and item i is the value stored under id i + 1.
 */
package com.crystaldecisions.celib.properties;

import java.util.AbstractList;

public class PropertyArrayHelper<T> extends AbstractList<T> {
    private final PropertyBag bag;
    private final Integer totalId;

    public PropertyArrayHelper(PropertyBag bag, Integer totalId) {
        this.bag = bag;
        this.totalId = totalId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size());
        }
        return (T) bag.getProperty(Integer.valueOf(index + 1)).getValue();
    }

    @Override
    public int size() {
        return bag.getInt(totalId);
    }
}
