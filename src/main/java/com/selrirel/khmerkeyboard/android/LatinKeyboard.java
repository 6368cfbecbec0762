/*
 * Adds nothing to Keyboard; its type alone is what the view checks before it accepts a shift.
 */
package com.selrirel.khmerkeyboard.android;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/** A keyboard that accepts the shift state: LatinKeyboardView shifts only this kind. */
public class LatinKeyboard extends Keyboard {
  public LatinKeyboard(Context context, int xmlLayoutResId) {
    super(context, xmlLayoutResId);
  }
}
