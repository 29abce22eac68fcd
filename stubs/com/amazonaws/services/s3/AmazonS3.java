// Stand-in for the AWS SDK's AmazonS3 interface (the served SDK talks to AWS alone): the client
// that TransferUtility is built with, giving the storage address of a bucket's object.
package com.amazonaws.services.s3;

import java.net.URL;

public interface AmazonS3 {

    void setS3ClientOptions(S3ClientOptions clientOptions);

    URL getUrl(String bucketName, String key);
}
