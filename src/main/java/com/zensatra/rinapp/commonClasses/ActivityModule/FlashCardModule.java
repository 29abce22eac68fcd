/*
 * Configures a Module as the flash card activity, with type key "FlashCard", the lessons label
 * resource and its column name.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class FlashCardModule extends Module {
    public FlashCardModule()
    {
        this.icon_id = R.drawable.flash_card_icon;
        this.type = "FlashCard";
        this.resName = R.string.lessons;
        this.col_name = "flashcards_title";
    }
}
