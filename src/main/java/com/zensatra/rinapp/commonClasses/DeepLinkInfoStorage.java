/*
 * Lazily created single instance that holds a certificate name, a certificate career and a job id.
 * One part of the app sets these values and another reads them later. They stay until overwritten
 * or until the process ends.
 */
package com.zensatra.rinapp.commonClasses;

public class DeepLinkInfoStorage {

    private String certificateName;
    private String certificateCareer;
    private String jobId;

    private DeepLinkInfoStorage(){}

    private static DeepLinkInfoStorage INSTANCE;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static DeepLinkInfoStorage getInstance(){
        if(INSTANCE!=null){
            return INSTANCE;
        }else {
            INSTANCE  = new DeepLinkInfoStorage();
            return INSTANCE;
        }
    }

    public String getCertificateCareer() {
        return certificateCareer;
    }

    public void setCertificateCareer(String certificateCareer) {
        this.certificateCareer = certificateCareer;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
