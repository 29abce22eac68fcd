// Stand-in for the AWS SDK's AmazonS3Client (the served SDK talks to AWS alone). Its storage is
// the one the Firebase Storage stand-in downloads from, on this machine: the
// "firebase.storage.url" system property, else the app's server ("rinapp.server.url") followed
// by "/storage". Object KEY of bucket BUCKET is at BASE/BUCKET/KEY. Requests are not signed: the
// credentials provider is taken and not used, and so is the region.
package com.amazonaws.services.s3;

import android.net.Uri;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.google.firebase.storage.FirebaseStorage;

import java.net.MalformedURLException;
import java.net.URL;

public class AmazonS3Client implements AmazonS3 {

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider, Region region) {
    }

    /** The storage here has one address: accelerate mode changes nothing. */
    @Override
    public void setS3ClientOptions(S3ClientOptions clientOptions) {
    }

    @Override
    public URL getUrl(String bucketName, String key) {
        String base = FirebaseStorage.baseUrl();
        if (base == null) {
            throw new IllegalStateException("No storage server is set (firebase.storage.url or rinapp.server.url)");
        }
        try {
            return new URL(base + "/" + bucketName + "/" + Uri.encode(key, "/"));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
