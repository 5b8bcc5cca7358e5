/*
 * Single-method callback that a Network accepts through addNetworkListener.
 */
package com.daltevex.molap.network;

public interface NetworkListener {

    public void networkChanged();
}
