/*
 * ChatAnswerBox calls these methods; the empty defaults let subclasses override only the steps
 * they need.
 */
package com.zensatra.rinapp.conversation;

public abstract class ChatAnswerListener {
    public void waitingForAnswer() {
    }

    public void afterAnswerTextShown() {
    }
}
