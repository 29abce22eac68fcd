// Stand-in for the AWS SDK's TransferState (the served SDK talks to AWS alone): the states of an
// upload of the TransferUtility stand-in. It does not wait for a network: WAITING_FOR_NETWORK,
// which the app checks for, is never reported.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    WAITING_FOR_NETWORK,
    COMPLETED,
    CANCELED,
    FAILED
}
