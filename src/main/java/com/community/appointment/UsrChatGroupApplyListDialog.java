/*
 * Declares UsrChatGroupApplyListDialog as an empty public class with no members.
 */
package com.community.appointment;

public class UsrChatGroupApplyListDialog {
}
