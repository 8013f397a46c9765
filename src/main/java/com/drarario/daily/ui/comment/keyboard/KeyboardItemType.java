/*
 * Action-type codes; IMAGE_TYPE items are sent as image messages.
 */
package com.drarario.daily.ui.comment.keyboard;

public class KeyboardItemType {

    public static int EMOTICON_TYPE = 1;

    public static int IMAGE_TYPE = 2;
}
