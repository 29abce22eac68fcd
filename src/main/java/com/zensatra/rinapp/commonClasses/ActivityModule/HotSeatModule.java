/*
 * Configures a Module as the hot seat activity, with type key "HotSeat", the lessons label
 * resource and its column name.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class HotSeatModule extends Module {
    public HotSeatModule() {
        this.icon_id = R.drawable.hot_seat_icon;
        this.type = "HotSeat";
        this.resName = R.string.lessons;
        this.col_name = "hotseat_title";
    }
}
