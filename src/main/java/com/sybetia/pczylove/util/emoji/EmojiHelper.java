/*
 * Declares a class holding a private list of Android View objects.
 */
package com.sybetia.pczylove.util.emoji;

import android.view.View;

import java.util.ArrayList;

public class EmojiHelper {

    private ArrayList<View> pageViews;
}
