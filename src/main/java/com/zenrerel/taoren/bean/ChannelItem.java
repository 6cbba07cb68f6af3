package com.zenrerel.taoren.bean;

/**
 * A row of the channel cache table (ChannelDaoInface.addCache). No code reads its fields yet.
 */
public class ChannelItem {
}
