// Stand-in for the vendor's OneTrack Configuration: the settings an instance is created with; the stand-in keeps none.
package com.xiaomi.onetrack;

public class Configuration {

    private Configuration() {
    }

    public static class Builder {

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setChannel(String channel) {
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
