/*
 * Sends a mobile number or OTP and reads the OTP, status and signature of the reply; mobile can
 * only be set, while status and signature can only be read.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body and reply of POST /generateotp and /verifyotp.
 */
public class SMS {
    @SerializedName("mobile")
    private String mobile = null;
    @SerializedName("otp")
    private String otp = null;
    @SerializedName("status")
    private String status = null;
    /**
     * Constants.OTPCheckSuccess compares it with the SHA-256 of otp followed by status.
     */
    @SerializedName("signature")
    private String signature = null;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getStatus() {
        return status;
    }

    public String getSignature() {
        return signature;
    }
}
