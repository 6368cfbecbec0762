/*
 * Plays the host's part without a device. show creates the input view, binds an input connection
 * from the text field, starts the input view and attaches the view to a window. draw then renders
 * it to a bitmap. KhmerKeyboardTest shares both, and start saves the bitmap as a PNG.
 */
package com.selrirel.khmerkeyboard.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the keyboard as Android does, with Robolectric as the host, on a text field, and writes
 * what it draws to target/keyboard.png. Run by README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStart {
  /** The host's part: shows the service's input view on the text field, in a window of its own. */
  static LatinKeyboardView show(KhmerInputMethodService service, EditText editText) {
    LatinKeyboardView view = (LatinKeyboardView) service.onCreateInputView();
    EditorInfo info = new EditorInfo();
    // The connection must be bound before onStartInputView, since keys are sent through
    // getCurrentInputConnection and the layout choice reads the input type that the field fills
    // into info.
    service.onCreateInputMethodInterface()
      .startInput(editText.onCreateInputConnection(info), info);
    service.onStartInputView(info, false);
    service.getSystemService(WindowManager.class).addView(view, new WindowManager.LayoutParams());
    // Running the queued main-looper work lets the window lay out the view, so it has a width
    // before anything draws it.
    shadowOf(Looper.getMainLooper()).idle();
    return view;
  }

  /** What the keyboard draws. */
  static Bitmap draw(LatinKeyboardView view) {
    // The bitmap is as tall as the active keyboard, so it matches whichever layout is showing.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getKeyboard().getHeight(),
      Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void start() throws Exception {
    LatinKeyboardView view = show(Robolectric.setupService(KhmerInputMethodService.class),
      new EditText(RuntimeEnvironment.getApplication()));
    try (FileOutputStream out = new FileOutputStream("target/keyboard.png")) {
      draw(view).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
