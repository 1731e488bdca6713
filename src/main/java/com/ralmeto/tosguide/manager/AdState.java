/*
 * Holds one mutable flag recording whether an ad is currently shown.
 */
package com.ralmeto.tosguide.manager;

public class AdState {
    private boolean isAdShown;

    public boolean isAdShown() {
        return isAdShown;
    }

    public void setAdShown(boolean isAdShown) {
        this.isAdShown = isAdShown;
    }
}
