// Stand-in for the AWS SDK's S3ClientOptions (the served SDK talks to AWS alone): the options
// the app sets. The AmazonS3Client stand-in's storage has one address, so they change nothing.
package com.amazonaws.services.s3;

public class S3ClientOptions {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setAccelerateModeEnabled(boolean accelerateModeEnabled) {
            return this;
        }

        public S3ClientOptions build() {
            return new S3ClientOptions();
        }
    }
}
