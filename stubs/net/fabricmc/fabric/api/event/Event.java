// Stand-in for Fabric API's event; Fabric API is not served here.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** invokerOf makes, from the live list of listeners, the one listener that calls them all. */
    public Event(Function<List<T>, T> invokerOf) {
        this.invoker = invokerOf.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
