package com.talmetec.core;

/**
 * A tracker that Analytics starts once the application is created.
 */
public interface AnalyticsCore {
    void initialize();
}
