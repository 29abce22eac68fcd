/*
 * Configures a Module as the review feature; no column name is assigned, so getNameField returns
 * null.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class ReviewModule extends Module {
    public ReviewModule()
    {
        this.icon_id = R.drawable.review_icon_new;
        this.type = "Review";
        this.resName = R.string.review_desc;
    }
}
