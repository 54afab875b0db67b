package com.evnovo.zutilbuaa;

/**
 * Has no members; nothing in the app creates or uses it.
 */
public class ZGProgessDialog {
}
