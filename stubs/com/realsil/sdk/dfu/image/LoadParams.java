// Plain stand-in for the Realsil DFU SDK's LoadParams: which image file to load; the stand-in checks only the path and suffix.
package com.realsil.sdk.dfu.image;

import android.content.Context;

import com.realsil.sdk.dfu.model.OtaDeviceInfo;

public class LoadParams {
    final String filePath;
    final String fileSuffix;

    private LoadParams(Builder builder) {
        filePath = builder.filePath;
        fileSuffix = builder.fileSuffix;
    }

    public static class Builder {
        private String filePath;
        private String fileSuffix;

        public Builder with(Context context) {
            return this;
        }

        public Builder setWorkMode(int workMode) {
            return this;
        }

        public Builder setPrimaryIcType(int icType) {
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setFileSuffix(String fileSuffix) {
            this.fileSuffix = fileSuffix;
            return this;
        }

        public Builder setOtaDeviceInfo(OtaDeviceInfo info) {
            return this;
        }

        public Builder setIcCheckEnabled(boolean enabled) {
            return this;
        }

        public Builder setSectionSizeCheckEnabled(boolean enabled) {
            return this;
        }

        public Builder setVersionCheckEnabled(boolean enabled) {
            return this;
        }

        public LoadParams build() {
            return new LoadParams(this);
        }
    }
}
