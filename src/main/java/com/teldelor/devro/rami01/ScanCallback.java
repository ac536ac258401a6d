package com.teldelor.devro.rami01;

/**
 * Finishes a delete once MediaScanTask is done with the cached file: the entry is no longer
 * cached and DELETED goes out, or ERROR when the file could not be removed.
 */
class ScanCallback {

    final AudioCacheService service;
    final String filepath;
    final String filename;

    ScanCallback(AudioCacheService service, String filepath, String filename) {
        this.service = service;
        this.filepath = filepath;
        this.filename = filename;
    }

    void onScanned(boolean deleted) {
        if (deleted) {
            // The same filepath value serves as the entry id for both state calls and for both
            // broadcasts.
            service.setUserDefined(filepath, false);
            // READY is the state the entry returns to once its cached file is gone.
            service.setState(filepath, CacheState.READY);
            service.broadcastDeleted(filepath, filename);
        } else {
            service.broadcastErrorMessage(filepath, "Could not delete " + filename);
        }
    }
}
