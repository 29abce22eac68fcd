/*
 * ChatQuestionBox calls this with the shown text; the method is package-private, so only
 * subclasses in this package can override it.
 */
package com.zensatra.rinapp.conversation;

public abstract class ChatQuestionListener {
    void afterQuestionTextShown(String qnText) {
    }
}
