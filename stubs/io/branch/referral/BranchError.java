// Stand-in for Branch's error type (io.branch.referral.BranchError): this stand-in makes links
// and sessions on the device, where no server can fail, so it never hands one on.
package io.branch.referral;

public class BranchError {
}
