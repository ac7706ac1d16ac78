package com.obbetec.mvapi.connector;

/**
 * A connector of this package; it hands out the library connector it wraps.
 */
public interface MVConnector {

    /**
     * Returns the library connector this connector delegates to.
     */
    Object getBaseConnector();
}
