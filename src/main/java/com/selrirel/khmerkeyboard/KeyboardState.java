/*
 * Static slots hold the four layouts. The service fills them in onCreate, and later code compares
 * them by identity.
 */
package com.selrirel.khmerkeyboard;

import android.inputmethodservice.Keyboard;

/** The keyboards that the input method service creates, shared with the view. */
public class KeyboardState {
  public static Keyboard khmerKeyboard;
  public static Keyboard khmerShiftKeyboard;
  public static Keyboard englishKeyboard;
  public static Keyboard phoneKeyboard;
}
