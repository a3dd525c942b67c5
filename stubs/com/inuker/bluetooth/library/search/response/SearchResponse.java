// Stand-in replacement for BluetoothKit's SearchResponse: progress of BluetoothClient.search.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    /** The search ran all its rounds. */
    void onSearchStopped();

    /** The search was stopped early (stopSearch or a new search). */
    void onSearchCanceled();
}
