/*
 * Empty class with no fields or methods.
 */
package com.drarario.daily.ui;

public class UiPlaceholder {
}
