package com.zensatra.rinapp.supportClasses;

import com.amazonaws.regions.Regions;

/**
 * AWS settings of the backend client.
 */
public class AWSConfiguration {

    /**
     * Region of the Cognito identity pool that signs the backend calls.
     */
    public static final Regions AMAZON_COGNITO_REGION = Regions.AP_SOUTH_1;
}
