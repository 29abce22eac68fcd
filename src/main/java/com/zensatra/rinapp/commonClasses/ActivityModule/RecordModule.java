/*
 * Configures a Module as the record activity, with type key "Record", its label resource and
 * column name.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class RecordModule extends Module {
    public RecordModule()
    {
        this.icon_id = R.drawable.icon_talkback;
        this.type = "Record";
        this.resName = R.string.rec;
        this.col_name = "in_rec_title";
    }

}
