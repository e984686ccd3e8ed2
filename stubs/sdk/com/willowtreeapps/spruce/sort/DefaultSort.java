/*
 * Stand-in for the Spruce Android animation library (com.willowtreeapps.spruce:spruce-android),
 * which is not served here: the default sort, children in layout order.
 */
package com.willowtreeapps.spruce.sort;

public class DefaultSort {
    private final long interObjectDelay;

    /**
     * @param interObjectDelay ms between the starts of two neighbouring children
     */
    public DefaultSort(long interObjectDelay) {
        this.interObjectDelay = interObjectDelay;
    }

    public long getInterObjectDelay() {
        return interObjectDelay;
    }
}
