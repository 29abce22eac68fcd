/*
 * Configures a Module as the conversation activity, with its icon, type key "Conversation", label
 * resource and column name.
 */
package com.zensatra.rinapp.commonClasses.ActivityModule;

import com.zensatra.rinapp.R;

public class ConversationModule extends Module {
    public ConversationModule()
    {
        this.icon_id = R.drawable.convo_icon;
        this.type = "Conversation";
        this.resName = R.string.cnv;
        this.col_name = "convo_title";
    }
}
