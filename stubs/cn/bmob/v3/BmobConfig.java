// Stand-in for Bmob's BmobConfig: only the context and app id matter to the device store;
// timeouts, block size and expiry are for the cloud and are not kept.
package cn.bmob.v3;

import android.content.Context;

public class BmobConfig {

    final Context context;
    final String applicationId;

    private BmobConfig(Builder b) {
        context = b.context;
        applicationId = b.applicationId;
    }

    public static class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setConnectTimeout(long seconds) {
            return this;
        }

        public Builder setUploadBlockSize(int bytes) {
            return this;
        }

        public Builder setFileExpiration(long seconds) {
            return this;
        }

        public BmobConfig build() {
            return new BmobConfig(this);
        }
    }
}
