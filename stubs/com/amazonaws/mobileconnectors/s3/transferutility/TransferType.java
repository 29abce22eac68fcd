// Stand-in for the AWS SDK's TransferType (the served SDK talks to AWS alone): the kind of
// transfer asked for by TransferUtility.getTransfersWithType. The stand-in makes uploads alone.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferType {
    UPLOAD
}
