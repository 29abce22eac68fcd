/*
 * Configures a Module as the memorization activity, with type key "Memorization", the game label
 * resource and its column name.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class MemorizationModule extends Module {

    public MemorizationModule(String title)
    {
        this.icon_id = R.drawable.memorization_icon;
        this.type = "Memorization";
        this.resName = R.string.game;
        this.col_name = "in_me_title";
    }
}
