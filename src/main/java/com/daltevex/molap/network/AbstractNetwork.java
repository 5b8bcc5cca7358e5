package com.daltevex.molap.network;

import java.util.ArrayList;
import java.util.List;

/**
 * A network model, also called graph.
 *
 * @param <Node>
 * @param <Link>
 * @param <Column>
 * @param <Value>
 */
public abstract class AbstractNetwork<Node, Link, Column, Value> implements Network<Node, Link, Column, Value> {

    /**
     * An ArrayList allows the same listener to be registered twice; it is then notified twice.
     */
    private List<NetworkListener> listeners = new ArrayList<NetworkListener>();

    /**
     * Registers a listener, that is notified of changes.
     *
     * @param listener
     */
    public void addNetworkListener(NetworkListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener registered previously.
     *
     * @param listener
     */
    public void removeNetworkListener(NetworkListener listener) {
        // Only the first matching registration is removed.
        listeners.remove(listener);
    }

    protected void notifyNetworkChanged() {
        // Adding or removing a listener from inside networkChanged can throw
        // ConcurrentModificationException here.
        for (NetworkListener networkListener : listeners) {
            networkListener.networkChanged();
        }
    }
}
