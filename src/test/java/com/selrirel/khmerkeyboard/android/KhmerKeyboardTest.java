/*
 * Drives the real service through Robolectric. Each test starts a fresh service on an EditText of
 * a given input type. It then taps keys by sending touch events at their centres, or calls onKey
 * or onLongPress directly. Finally it checks the field's text, the active layout or the drawn
 * pixels. Keys are looked up on whatever layout is showing, so a tap after a swap finds its key in
 * the new layout.
 */
package com.selrirel.khmerkeyboard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selrirel.khmerkeyboard.KeyboardState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KhmerKeyboardTest {
  /** Records the host call that hides the keyboard, which the host itself carries out. */
  public static class RecordingService extends KhmerInputMethodService {
    /**
     * Counts the calls instead of hiding, so a test can check that a key asked exactly once and a
     * later key did not ask again.
     */
    int hideRequests;

    @Override
    public void requestHideSelf(int flags) {
      hideRequests++;
    }
  }

  private RecordingService service;
  private LatinKeyboardView view;
  private EditText editText;

  /** Starts the keyboard on a text field of the given input type, as Android does. */
  private void start(int inputType) {
    service = Robolectric.setupService(RecordingService.class);
    editText = new EditText(RuntimeEnvironment.getApplication());
    editText.setInputType(inputType);
    view = KeyboardStart.show(service, editText);
  }

  private Keyboard.Key key(int code) {
    for (Keyboard.Key key : view.getKeyboard().getKeys()) {
      // Matches only a key's first code; the first match wins, and a missing key fails the test.
      if (key.codes[0] == code) {
        return key;
      }
    }
    throw new AssertionError("no key " + code);
  }

  private void touch(Keyboard.Key key, int action) {
    long now = SystemClock.uptimeMillis();
    view.onTouchEvent(MotionEvent.obtain(now, now, action,
      key.x + key.width / 2f, key.y + key.height / 2f, 0));
  }

  private void tap(int code) {
    touch(key(code), MotionEvent.ACTION_DOWN);
    touch(key(code), MotionEvent.ACTION_UP);
  }

  @Test
  public void tappedKeysTypeDeleteAndShowThePreview() {
    start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    assertSame(KeyboardState.khmerKeyboard, view.getKeyboard());
    touch(key('\u1780'), MotionEvent.ACTION_DOWN);
    // The preview popup is posted, so the looper must run before the popup can be found.
    shadowOf(Looper.getMainLooper()).idle();
    TextView preview = (TextView) shadowOf(RuntimeEnvironment.getApplication())
      .getLatestPopupWindow().getContentView();
    assertEquals("\u1780", preview.getText().toString());
    assertEquals(Color.BLACK, preview.getCurrentTextColor());
    touch(key('\u1780'), MotionEvent.ACTION_UP);
    tap('\u1781');
    tap(Keyboard.KEYCODE_DELETE);
    tap(32);
    tap(10);
    // The second letter is deleted, then space (32) and enter (10) follow the first letter; enter
    // commits a newline because the multi-line field sends no editor action.
    assertEquals("\u1780 \n", editText.getText().toString());
  }

  @Test
  public void enterRunsTheEditorActionOfASingleLineField() {
    start(InputType.TYPE_CLASS_TEXT);
    int[] action = {EditorInfo.IME_ACTION_NONE};
    editText.setOnEditorActionListener((v, actionId, event) -> {
      action[0] = actionId;
      return true;
    });
    // The listener returns true, so the action is taken and no newline reaches the field.
    service.onKey(10, null);
    assertEquals(EditorInfo.IME_ACTION_DONE, action[0]);
    assertEquals("", editText.getText().toString());
  }

  @Test
  public void shiftSwapsTheKhmerLayers() {
    start(InputType.TYPE_CLASS_TEXT);
    tap(Keyboard.KEYCODE_SHIFT);
    assertSame(KeyboardState.khmerShiftKeyboard, view.getKeyboard());
    // The tap swapped layers instead of shifting, so the next letter comes from the shift layer as
    // sent, without case change.
    assertFalse(view.isShifted());
    tap('\u17b7');
    tap(Keyboard.KEYCODE_SHIFT);
    assertSame(KeyboardState.khmerKeyboard, view.getKeyboard());
    assertEquals("\u17b7", editText.getText().toString());
  }

  @Test
  public void englishIsShiftedToUpperCaseAndSwitchesBack() {
    start(InputType.TYPE_CLASS_TEXT);
    tap(LatinKeyboardView.KEYCODE_LANGUAGE_SWITCH);
    assertSame(KeyboardState.englishKeyboard, view.getKeyboard());
    Bitmap lower = KeyboardStart.draw(view);
    tap(Keyboard.KEYCODE_SHIFT);
    assertTrue(view.isShifted());
    // The shifted English layout must draw differently from the unshifted one.
    assertFalse(lower.sameAs(KeyboardStart.draw(view)));
    tap('q');
    tap('.');
    // Case change alters 'q' but leaves '.' as typed.
    assertEquals("Q.", editText.getText().toString());
    tap(LatinKeyboardView.KEYCODE_LANGUAGE_SWITCH);
    assertSame(KeyboardState.khmerKeyboard, view.getKeyboard());
  }

  @Test
  public void longPressTypesTheSecondCharacter() {
    start(InputType.TYPE_CLASS_TEXT);
    assertTrue(view.onLongPress(key('\u17e1')));
    assertTrue(view.onLongPress(key('%')));
    assertTrue(view.onLongPress(key('.')));
    // A key without a second character declines the long press and types nothing.
    assertFalse(view.onLongPress(key('\u1780')));
    tap(Keyboard.KEYCODE_SHIFT);
    assertTrue(view.onLongPress(key('\u17a5')));
    // Each accepted long press types one character, in order; the last comes from the shift layer.
    assertEquals("\u17f1\u17d6,\u17a6", editText.getText().toString());
  }

  @Test
  public void phoneFieldGetsThePhonePad() {
    start(InputType.TYPE_CLASS_PHONE);
    assertSame(KeyboardState.phoneKeyboard, view.getKeyboard());
    tap('5');
    assertTrue(view.onLongPress(key('0')));
    assertTrue(view.onLongPress(key('*')));
    // After the tapped 5, long presses on 0 and * type + and #.
    assertEquals("5+#", editText.getText().toString());
  }

  @Test
  public void cancelHidesAndItsLongPressOpensTheSettings() {
    start(InputType.TYPE_CLASS_TEXT);
    tap(Keyboard.KEYCODE_CANCEL);
    assertEquals(1, service.hideRequests);
    assertTrue(view.onLongPress(key(Keyboard.KEYCODE_CANCEL)));
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, intent.getAction());
    // A service may start an activity only with a new task, so the flag must be present.
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    // The long press opens the settings without asking to hide again.
    assertEquals(1, service.hideRequests);
  }

  @Test
  public void keysArePaintedWithTheStoredTheme() {
    // Mode 0 is MODE_PRIVATE, the same file SessionManager opens; commit stores the value before
    // the keyboard starts.
    SharedPreferences theme = RuntimeEnvironment.getApplication().getSharedPreferences("theme", 0);
    theme.edit().putString("normalKeyColor", "key_special_pressed").commit();
    start(InputType.TYPE_CLASS_TEXT);
    Keyboard.Key letter = key('\u1780');
    Keyboard.Key shift = key(Keyboard.KEYCODE_SHIFT);
    Keyboard.Key space = key(32);
    // Without the view's own background the keys' opacity shows in the pixels' alpha.
    view.setBackground(null);
    Bitmap bitmap = KeyboardStart.draw(view);
    // The letter takes the stored background, while shift and space keep their own colours;
    // samples sit just inside each key.
    assertEquals(0xFF6A1B9A, bitmap.getPixel(letter.x + 1, letter.y + 1));
    assertEquals(0xFF212121, bitmap.getPixel(shift.x + 1, shift.y + 1));
    assertEquals(0xFFCFD8DC, bitmap.getPixel(space.x + space.width / 2, space.y + 5));
    letter.pressed = true;
    assertEquals(0xFF1565C0, KeyboardStart.draw(view).getPixel(letter.x + 1, letter.y + 1));
    // An opacity stored after start still shows on the next draw, so the value is read at draw
    // time.
    theme.edit().putInt("forgroundOpecity", 128).commit();
    assertEquals(128, Color.alpha(KeyboardStart.draw(view).getPixel(letter.x + 1, letter.y + 1)));
  }
}
