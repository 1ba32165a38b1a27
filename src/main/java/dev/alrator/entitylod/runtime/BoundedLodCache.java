/*
 * Caches values under a byte budget and evicts the least recently accessed entries once their
 * summed size exceeds it. The size function is applied on insert and again on removal, so
 * usedBytes stays accurate only if it returns the same size for a value both times. Each public
 * method synchronizes on the cache.
 */
package dev.alrator.entitylod.runtime;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.ToLongFunction;

public final class BoundedLodCache<K, V> {
    /**
     * Access order makes get and put move an entry to the end, so iteration starts at the least
     * recently used entry.
     */
    private final Map<K, V> entries = new LinkedHashMap<>(16, 0.75F, true);
    private final ToLongFunction<V> sizeInBytes;
    private long budgetBytes;
    private long usedBytes;

    public BoundedLodCache(long budgetBytes, ToLongFunction<V> sizeInBytes) {
        this.budgetBytes = Math.max(0L, budgetBytes);
        this.sizeInBytes = sizeInBytes;
    }

    public synchronized Optional<V> get(K key) {
        return Optional.ofNullable(entries.get(key));
    }

    public synchronized void put(K key, V value) {
        V previous = entries.put(key, value);
        if (previous != null) {
            usedBytes -= size(previous);
        }
        // Replacing a key first removes the old value's size, so only the net change counts toward
        // the budget.
        usedBytes += size(value);
        evictToBudget();
    }

    public synchronized void clear() {
        entries.clear();
        usedBytes = 0L;
    }

    public synchronized void setBudgetBytes(long budgetBytes) {
        this.budgetBytes = Math.max(0L, budgetBytes);
        evictToBudget();
    }

    public synchronized int entryCount() {
        return entries.size();
    }

    public synchronized long usedBytes() {
        return usedBytes;
    }

    private void evictToBudget() {
        Iterator<Map.Entry<K, V>> iterator = entries.entrySet().iterator();
        // Eviction walks from the oldest entry and can remove the value just inserted if it alone
        // exceeds the budget.
        while (usedBytes > budgetBytes && iterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            usedBytes -= size(entry.getValue());
            iterator.remove();
        }
    }

    private long size(V value) {
        // A negative size counts as 0, so a bad estimate cannot lower usedBytes.
        return Math.max(0L, sizeInBytes.applyAsLong(value));
    }
}
