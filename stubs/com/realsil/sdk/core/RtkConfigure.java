// Plain stand-in for the Realsil SDK's RtkConfigure: the log settings (there is no debug mode).
package com.realsil.sdk.core;

public class RtkConfigure {
    private final boolean printLog;
    private final String logTag;

    private RtkConfigure(Builder builder) {
        printLog = builder.printLog;
        logTag = builder.logTag;
    }

    public boolean isPrintLog() {
        return printLog;
    }

    public String getLogTag() {
        return logTag;
    }

    public static class Builder {
        private boolean printLog;
        private String logTag = "Realsil";

        /**
         * The argument is ignored here, while the Realsil SDK's builder keeps it as a setting.
         */
        public Builder debugEnabled(boolean enabled) {
            return this;
        }

        public Builder printLog(boolean print) {
            printLog = print;
            return this;
        }

        public Builder logTag(String tag) {
            logTag = tag;
            return this;
        }

        public RtkConfigure build() {
            return new RtkConfigure(this);
        }
    }
}
