/*
 * Configures a Module as the game activity; no column name is assigned, so getNameField returns
 * null.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class GameModule extends Module {
    public GameModule() {
        this.icon_id = R.drawable.game_icon;
        this.type = "Game";
        this.resName = R.string.game;
    }
}
