// Stand-in replacement for BluetoothKit's SearchRequest: a classic Bluetooth discovery of some rounds of a given length.
package com.inuker.bluetooth.library.search;

public class SearchRequest {

    public final int duration;
    public final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    public static class Builder {
        private int duration = 10000;
        private int times = 1;

        /** Classic discovery, {@code times} rounds of {@code duration} ms each. */
        public Builder searchBluetoothClassicDevice(int duration, int times) {
            this.duration = duration;
            this.times = Math.max(1, times);
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
