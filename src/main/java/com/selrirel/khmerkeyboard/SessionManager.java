/*
 * Gives typed access to a private preferences file named "theme". Each getter returns the stored
 * string or int, or a fixed default when the key is absent. Nothing here writes or caches, so
 * every call reads the current stored value.
 */
package com.selrirel.khmerkeyboard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the keyboard theme from the app's shared preferences. Each value has a shipped default:
 * colours as strings for Color.parseColor, key backgrounds as drawable resource names.
 */
public class SessionManager {
  private final SharedPreferences pref;

  public SessionManager(Context context) {
    // Writers must use this same file name; the test stores its overrides under "theme" too.
    pref = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
  }

  public String getForegroundColor() {
    return pref.getString("foregroundColor", "#FFFFFF");
  }

  public String getSpecialKeyForegroundColor() {
    return pref.getString("specialKeyForegroundColor", "#FFC107");
  }

  public String getNormalKeyColor() {
    return pref.getString("normalKeyColor", "key_normal");
  }

  public String getPressedKeyColor() {
    return pref.getString("pressedKeyColor", "key_pressed");
  }

  public String getSpecialNormalKeyColor() {
    return pref.getString("specialNormalKeyColor", "key_special_normal");
  }

  public String getSpecialPressedKeyColor() {
    return pref.getString("specialPressedKeyColor", "key_special_pressed");
  }

  /** Opacity of the key backgrounds, from 0 (transparent) to 255 (opaque). */
  public int getForgroundOpecity() {
    // The stored key keeps the method's spelling, so a writer must use exactly "forgroundOpecity",
    // as the test does when it stores 128.
    return pref.getInt("forgroundOpecity", 255);
  }
}
