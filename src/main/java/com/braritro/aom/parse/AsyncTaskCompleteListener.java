package com.braritro.aom.parse;

/**
 * Receives a server reply on the main thread. The service code tells the requests apart.
 */
public interface AsyncTaskCompleteListener {
    void onTaskCompleted(String response, int serviceCode);
}
