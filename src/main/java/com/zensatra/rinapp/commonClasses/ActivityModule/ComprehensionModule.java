/*
 * Configures a Module as the comprehension activity, with its icon, type key "Comprehension",
 * label resource and column name.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class ComprehensionModule extends Module {
    public ComprehensionModule()
    {
        this.icon_id = R.drawable.comprehension_icon;
        this.type = "Comprehension";
        this.resName = R.string.comprehension;
        this.col_name = "comprehension_title";
    }
}
