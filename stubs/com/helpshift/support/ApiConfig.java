/*
 * Stand-in for the Helpshift SDK's ApiConfig: the options of one support screen (custom metadata).
 */
package com.helpshift.support;

public class ApiConfig {
    final Metadata customMetadata;

    private ApiConfig(Metadata customMetadata) {
        this.customMetadata = customMetadata;
    }

    public static class Builder {
        private Metadata customMetadata;

        public Builder setCustomMetadata(Metadata customMetadata) {
            this.customMetadata = customMetadata;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(customMetadata);
        }
    }
}
