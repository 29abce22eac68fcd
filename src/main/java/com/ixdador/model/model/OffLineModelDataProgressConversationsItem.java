package com.ixdador.model.model;

/**
 * Gson model: an item of OffLineModelDataProgress conversations. The app reads and writes none of its keys.
 */
public class OffLineModelDataProgressConversationsItem {
}
