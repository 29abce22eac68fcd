package com.ixdador.model.model;

/**
 * Gson model: an item of ProgressRequestModel gameQuestions. The app reads and writes none of its keys.
 */
public class ProgressRequestModelGameQuestionsItem {
}
