/*
 * Configures a Module as the email upload feature; col_name is never set here, so getNameField
 * returns null.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class EmailUploadModule extends Module {
    public EmailUploadModule()
    {
        this.icon_id = R.drawable.ic_send_email;
        this.type = "Upload Email";
        this.resName = R.string.email_upload_feature_desc;
    }
}
