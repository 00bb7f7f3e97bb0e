/*
 * Takes the action strings MediaPlayerService forwards to its one registered client.
 */
package com.wellarix.epubreader.service;

public interface MediaPlayerServiceCallbacks {
    void doAction(String action);
}
