/*
 * Declares an empty class with no fields or methods.
 */
package com.sybetia.pczylove.util;

public class CommentClick {
}
