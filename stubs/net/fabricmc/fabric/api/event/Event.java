// Stand-in for Fabric API's Event (Fabric API is not to be had here): the listeners registered, in order.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** Read by the stand-in game when it fires the event. */
    public List<T> listeners() { return listeners; }
}
