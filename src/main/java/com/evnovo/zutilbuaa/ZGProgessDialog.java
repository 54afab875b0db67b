package com.evnovo.zutilbuaa;

/**
 * Has no members; nothing in the shown code creates or uses it.
 */
public class ZGProgessDialog {
}
