// Stand-in for the AWS SDK's TransferUtility (the served SDK talks to AWS alone, and its
// accelerate mode fixes the host). An upload is a TransferObserver that sends the file to the
// storage its AmazonS3 client names, on this machine, unsigned. The uploads are held for the life
// of the process, whichever TransferUtility made them, as the SDK keeps them in its database, so
// that getTransfersWithType, cancel and resume find them.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferUtility {

    private static final List<TransferObserver> TRANSFERS = new ArrayList<>();
    private final AmazonS3 s3;

    private TransferUtility(AmazonS3 s3) {
        this.s3 = s3;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private AmazonS3 s3;

        public Builder s3Client(AmazonS3 s3) {
            this.s3 = s3;
            return this;
        }

        /** The uploads are held in memory: no context is needed. */
        public Builder context(Context context) {
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(s3);
        }
    }

    /** The storage keeps no access lists: the canned one is taken and not used. */
    public TransferObserver upload(String bucket, String key, File file, CannedAccessControlList cannedAcl) {
        return upload(bucket, key, file, new ObjectMetadata(), cannedAcl);
    }

    public TransferObserver upload(String bucket, String key, File file, ObjectMetadata metadata,
                                   CannedAccessControlList cannedAcl) {
        TransferObserver observer;
        synchronized (TRANSFERS) {
            observer = new TransferObserver(TRANSFERS.size() + 1, s3, bucket, key, file);
            TRANSFERS.add(observer);
        }
        observer.start();
        return observer;
    }

    /** Every upload is of type UPLOAD. */
    public List<TransferObserver> getTransfersWithType(TransferType type) {
        synchronized (TRANSFERS) {
            return new ArrayList<>(TRANSFERS);
        }
    }

    public boolean cancel(int id) {
        TransferObserver observer = find(id);
        return observer != null && observer.cancel();
    }

    /** Sends a failed or cancelled upload again. */
    public TransferObserver resume(int id) {
        TransferObserver observer = find(id);
        if (observer != null) {
            observer.start();
        }
        return observer;
    }

    private static TransferObserver find(int id) {
        synchronized (TRANSFERS) {
            return id >= 1 && id <= TRANSFERS.size() ? TRANSFERS.get(id - 1) : null;
        }
    }
}
