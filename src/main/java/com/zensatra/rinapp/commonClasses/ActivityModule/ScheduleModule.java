/*
 * Configures a Module with type key "Mock Interview" and the schedule description label;
 * getNameField returns null.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class ScheduleModule extends Module {

    public ScheduleModule()
    {
        this.icon_id = R.drawable.schedule_icon;
        this.type = "Mock Interview";
        this.resName = R.string.schedule_desc;
    }
}
