/*
 * Stand-in for the Helpshift SDK's InstallConfig: the install options (only logging here).
 */
package com.helpshift;

public class InstallConfig {
    private final boolean enableLogging;

    private InstallConfig(boolean enableLogging) {
        this.enableLogging = enableLogging;
    }

    public boolean isLoggingEnabled() {
        return enableLogging;
    }

    public static class Builder {
        private boolean enableLogging;

        public Builder setEnableLogging(boolean enableLogging) {
            this.enableLogging = enableLogging;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(enableLogging);
        }
    }
}
