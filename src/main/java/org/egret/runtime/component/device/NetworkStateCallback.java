/*
 * Receives a network state label and a connected flag.
 */
package org.egret.runtime.component.device;

interface NetworkStateCallback{
    void onNetworkStateChanged(String state, boolean connectivity);
}
