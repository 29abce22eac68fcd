package com.zensatra.rinapp.conversation;

/**
 * Host of the conversation fragments (ConversationActivity): shows or hides the two players
 * and hands out the characters of the conversation.
 */
public interface ConvoInterface {

    void setPlayer1Visibility(int visibility);

    void setPlayer2Visibility(int visibility);

    CharacterConvo getCharacter();

    int getUserCharacterID();
}
