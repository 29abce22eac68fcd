/*
 * Configures a Module as the flip activity, with type key "Flip", its label resource and column
 * name.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class FlipModule extends Module {
    public FlipModule(){
        this.icon_id = R.drawable.flip_icon;
        this.type = "Flip";
        this.resName = R.string.flip;
        this.col_name = "in_int_int_title";
    }

}
