package com.sybetia.pczylove.model;

/**
 * Common superclass of the list item beans.
 */
public class BaseData {
}
