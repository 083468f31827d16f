/*
 * Declares an empty subclass of PublicTread that adds no fields or behavior of its own.
 */
package com.sybetia.pczylove.thread;

public class SurroundThread extends PublicTread{
}
