// Stand-in for the AWS SDK's CannedAccessControlList (the served SDK talks to AWS alone): the
// access an upload asks for. The storage stand-in on this machine keeps no access lists.
package com.amazonaws.services.s3.model;

public enum CannedAccessControlList {
    Private,
    AuthenticatedRead
}
