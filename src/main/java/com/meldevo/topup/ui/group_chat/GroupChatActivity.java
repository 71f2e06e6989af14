package com.meldevo.topup.ui.group_chat;

import unnamed.l2;

/**
 * The group chat screen, which this part of the app opens. Not built here.
 */
public class GroupChatActivity extends l2 {
}
