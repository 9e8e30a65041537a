/*
 * Pairs with FragmentCommunicator: the fragment stores the host it must notify.
 */
package com.belbelix.sdk;

/**
 * A fragment that tells its host when it is detached.
 */
interface Communicator {

    void setCommunicator(FragmentCommunicator communicator);
}
