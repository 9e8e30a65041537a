/*
 * Callback half of Communicator; onFragmentDetached carries no arguments.
 */
package com.belbelix.sdk;

/**
 * A host told by a {@link Communicator} fragment when that fragment is detached.
 */
interface FragmentCommunicator {

    void onFragmentDetached();
}
