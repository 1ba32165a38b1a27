/*
 * Holds at most one value made on demand by the factory. Discarding it calls the disposer: reset
 * allows a fresh value on the next request, while close is final. Every method synchronizes on the
 * instance, and the disposer runs while that lock is held.
 */
package dev.alrator.entitylod.runtime;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Lazily creates a resource and disposes each created value once.
 */
public final class DeferredResource<T> implements AutoCloseable {
    private final Supplier<T> factory;
    private final Consumer<T> disposer;
    private T value;
    private boolean closed;

    public DeferredResource(Supplier<T> factory, Consumer<T> disposer) {
        this.factory = Objects.requireNonNull(factory);
        this.disposer = Objects.requireNonNull(disposer);
    }

    /** Returns null after close so closed resources are never recreated. */
    public synchronized T getOrCreateOrNull() {
        if (closed) {
            return null;
        }
        if (value == null) {
            // If the factory returns null, requireNonNull throws and value stays unset, so the
            // next call tries the factory again.
            value = Objects.requireNonNull(factory.get());
        }
        return value;
    }

    public synchronized T currentOrNull() {
        return value;
    }

    /**
     * reset does not check closed; after close value is already null, so it then does nothing.
     */
    public synchronized void reset() {
        T current = value;
        value = null;
        if (current != null) {
            disposer.accept(current);
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        // closed is set and value cleared before disposal, so the resource stays closed even if
        // the disposer throws.
        closed = true;
        T current = value;
        value = null;
        if (current != null) {
            disposer.accept(current);
        }
    }
}
