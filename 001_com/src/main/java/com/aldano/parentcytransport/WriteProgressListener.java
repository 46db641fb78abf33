/*
 * Callbacks reporting communication status, a final result with message and optional map, and
 * progress.
 */
package com.aldano.parentcytransport;

import java.util.LinkedHashMap;

public interface WriteProgressListener {
    void onStatus(boolean comm, String msg);
    void onResult(LinkedHashMap m, boolean result ,String msg);


    void onProgress(int progress);
}
