package com.ralnoro.models;

/**
 * An object that gives at most a threshold number of values, and whose threshold can be changed.
 */
public interface MutableThresholdInterface {

    int getThreshold();

    void setThreshold(int threshold);
}
