/*
 * Builds the four layouts once per service and inflates a LatinKeyboardView that reports key
 * events back to this service. It picks a layout for each text field: the phone pad for phone
 * fields, otherwise the Khmer layer. onKey turns each key code into a layout swap or an action on
 * the current InputConnection, and onText commits multi-character keys whole. onCreate must run
 * before onCreateInputView, because the view is given a layout from KeyboardState at once.
 */
package com.selrirel.khmerkeyboard.android;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.selrirel.khmerkeyboard.KeyboardState;
import com.selrirel.khmerkeyboard.R;

/**
 * The input method: creates the keyboards, shows them in a LatinKeyboardView and types what its
 * keys send.
 */
public class KhmerInputMethodService extends InputMethodService
  implements KeyboardView.OnKeyboardActionListener {
  private LatinKeyboardView inputView;

  @Override
  public void onCreate() {
    super.onCreate();
    // Only the English layout is a LatinKeyboard, so it is the only one the view lets into the
    // shifted state.
    KeyboardState.khmerKeyboard = new Keyboard(this, R.xml.khmer);
    KeyboardState.khmerShiftKeyboard = new Keyboard(this, R.xml.khmer_shift);
    KeyboardState.englishKeyboard = new LatinKeyboard(this, R.xml.qwerty);
    KeyboardState.phoneKeyboard = new Keyboard(this, R.xml.phone);
  }

  @Override
  public View onCreateInputView() {
    inputView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
    inputView.setOnKeyboardActionListener(this);
    inputView.setKeyboard(KeyboardState.khmerKeyboard);
    return inputView;
  }

  @Override
  public void onStartInputView(EditorInfo info, boolean restarting) {
    super.onStartInputView(info, restarting);
    // Masking keeps just the class bits, so a phone field with any variation or flags still gets
    // the pad; every other class gets the Khmer layer.
    if ((info.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
      inputView.setKeyboard(KeyboardState.phoneKeyboard);
    } else {
      inputView.setKeyboard(KeyboardState.khmerKeyboard);
    }
  }

  @Override
  public void onKey(int primaryCode, int[] keyCodes) {
    InputConnection ic = getCurrentInputConnection();
    if (primaryCode == Keyboard.KEYCODE_DELETE) {
      // Removes one character before the cursor; the test relies on this to undo its second
      // letter.
      ic.deleteSurroundingText(1, 0);
    } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
      // The view refuses the shift on the Khmer layers: there it swaps the two layers instead.
      if (!inputView.setShifted(!inputView.isShifted())) {
        inputView.setKeyboard(inputView.getKeyboard() == KeyboardState.khmerKeyboard
          ? KeyboardState.khmerShiftKeyboard : KeyboardState.khmerKeyboard);
      }
    } else if (primaryCode == LatinKeyboardView.KEYCODE_LANGUAGE_SWITCH) {
      inputView.setKeyboard(inputView.getKeyboard() == KeyboardState.englishKeyboard
        ? KeyboardState.khmerKeyboard : KeyboardState.englishKeyboard);
    } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
      requestHideSelf(0);
    } else if (primaryCode == LatinKeyboardView.KEYCODE_OPTIONS) {
      startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    } else if (primaryCode == '\n') {
      // In a single-line field the editor action runs and nothing is typed; where no action is
      // sent, as in a multi-line field, a newline is committed instead.
      if (!sendDefaultEditorAction(true)) {
        ic.commitText("\n", 1);
      }
    } else {
      // Any other code is committed as one char. Upper-casing applies only while the view is
      // shifted, so 'q' on the shifted English layout becomes "Q".
      String text = String.valueOf((char) primaryCode);
      ic.commitText(inputView.isShifted() ? text.toUpperCase() : text, 1);
    }
  }

  @Override
  public void onText(CharSequence text) {
    getCurrentInputConnection().commitText(text, 1);
  }

  @Override
  public void onPress(int primaryCode) {
  }

  @Override
  public void onRelease(int primaryCode) {
  }

  @Override
  public void swipeLeft() {
  }

  @Override
  public void swipeRight() {
  }

  @Override
  public void swipeDown() {
  }

  @Override
  public void swipeUp() {
  }
}
