/*
 * Declares a class with no fields or methods.
 */
package com.privatix.sophy.app.widget;

public class NewsRow {
}
