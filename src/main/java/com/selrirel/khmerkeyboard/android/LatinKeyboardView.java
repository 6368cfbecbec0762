/*
 * Draws a custom soft keyboard in which every key is painted by hand using colors and drawable
 * names read from a SessionManager, replaces some long presses with a different key code or text,
 * and puts a small hint glyph in the corner of some keys. The constructors set mContext before
 * calling init, because init builds the SessionManager that onDraw reads on every frame.
 * setShifted changes the case state, and adjustCase applies it to labels during drawing, so a
 * shift change takes effect only through the full redraw it requests.
 */
package com.selrirel.khmerkeyboard.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.selrirel.khmerkeyboard.KeyboardState;
import com.selrirel.khmerkeyboard.R;
import com.selrirel.khmerkeyboard.SessionManager;

import java.util.List;

public class LatinKeyboardView extends KeyboardView {
  PopupWindow popup;
  View custom;
  /**
   * Key code sent to the action listener when the cancel key is long-pressed; it is negative, like
   * the platform's own special codes such as Keyboard.KEYCODE_CANCEL.
   */
  static final int KEYCODE_OPTIONS = -100;
  static final int KEYCODE_LANGUAGE_SWITCH = -101;
  boolean loaded = false;
  /**
   * Kept so init can build the SessionManager and onDraw can load drawables through ContextCompat.
   */
  private Context mContext;
  private SessionManager sessionManager;

  /**
   * Used when the view is inflated from XML; mContext must be assigned before init() runs.
   */
  public LatinKeyboardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
    // With a non-null root, the two-argument inflate attaches the layout to that root and returns
    // the root, so custom is the new FrameLayout that wraps the key_preview layout.
    custom = LayoutInflater.from(getContext()).inflate(R.layout.key_preview,new FrameLayout(getContext()));
    popup = new PopupWindow(getContext());
    popup.setContentView(custom);
    init();

  }

  /**
   * Same setup as the two-argument constructor, with an explicit default style.
   */
  public LatinKeyboardView(
    Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.mContext = context;
    custom = LayoutInflater.from(getContext()).inflate(R.layout.key_preview,new FrameLayout(getContext()));
    popup = new PopupWindow(getContext());
    popup.setContentView(custom);
    init();
  }

  /**
   * Every color and background drawable name that onDraw uses comes from this SessionManager.
   */
  private void init(){
    sessionManager = new SessionManager(mContext);
  }

  @Override
  protected boolean onLongPress(Keyboard.Key popupKey) {
    if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
      getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
      return true;
    } else if (popupKey.codes[0] == '0' && getKeyboard() == KeyboardState.phoneKeyboard) {
      getOnKeyboardActionListener().onText("+");
      return true;
    } else if (popupKey.codes[0] == '*' && getKeyboard() == KeyboardState.phoneKeyboard) {
      getOnKeyboardActionListener().onText("#");
      return true;
    } else if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
      getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
      return true;
    } else if (popupKey.codes[0] == 6053) {
      getOnKeyboardActionListener().onKey(6054, null);
      return true;
    } else if (popupKey.codes[0] == 6066) {
      getOnKeyboardActionListener().onKey(6065, null);
      return true;
    } else if (popupKey.codes[0] == 6071) {
      getOnKeyboardActionListener().onKey(6056, null);
      return true;
    } else if (popupKey.codes[0] == 6084) {
      getOnKeyboardActionListener().onKey(6057, null);
      return true;
    } else if (popupKey.codes[0] == 6037) {
      getOnKeyboardActionListener().onKey(6067, null);
      return true;
    } else if (popupKey.codes[0] == 6080) {
      getOnKeyboardActionListener().onKey(6065, null);
      return true;
    } else if (popupKey.codes[0] == 6058) {
      getOnKeyboardActionListener().onKey(6055, null);
      return true;
    } else if (popupKey.codes[0] == 6091) {
      getOnKeyboardActionListener().onKey(6064, null);
      return true;
    } else if (popupKey.codes[0] == 6062) {
      getOnKeyboardActionListener().onKey(6061, null);
      return true;
    } else if (popupKey.codes[0] == 6090) {
      getOnKeyboardActionListener().onKey(6104, null);
      return true;
    } else if (popupKey.codes[0] == 6107) {
      getOnKeyboardActionListener().onKey(6097, null);
      return true;
    } else if (popupKey.codes[0] == 37) { // %
      getOnKeyboardActionListener().onKey(6102, null); // ៖
      return true;
    } else if (popupKey.codes[0] == 6093) {
      getOnKeyboardActionListener().onKey(6105, null);
      return true;
    } else if (popupKey.codes[0] == 6096) {
      getOnKeyboardActionListener().onKey(6106, null);
      return true;
    } else if (popupKey.codes[0] == 6095) {
      getOnKeyboardActionListener().onKey(6103, null); // ៗ
      return true;
    } else if (popupKey.codes[0] == 6092) {
      getOnKeyboardActionListener().onKey(215, null); // ×
      return true;
    } else if (popupKey.codes[0] == 6024) {
      getOnKeyboardActionListener().onKey(6108, null);

      return true;
    } else if (popupKey.codes[0] == 6074) {
      getOnKeyboardActionListener().onKey(6109, null);
      return true;

    } else if (popupKey.codes[0] == 6060) {
      getOnKeyboardActionListener().onKey(6059, null);
      return true;
    } else if (popupKey.codes[0] == 6087) {
      getOnKeyboardActionListener().onKey(6088, null);
      return true;
    } else if (popupKey.codes[0] == 6018) {
      getOnKeyboardActionListener().onKey(6045, null);
      return true;
    } else if (popupKey.codes[0] == 6038) {
      getOnKeyboardActionListener().onKey(6046, null);
      return true;
    }else if (popupKey.codes[0] == 6113) { // ១

      getOnKeyboardActionListener().onKey(6129, null);

      return true;
    }else if (popupKey.codes[0] == 6114) { // ២

      getOnKeyboardActionListener().onKey(6130, null);
      return true;
    }else if (popupKey.codes[0] == 6115) { // ៣

      getOnKeyboardActionListener().onKey(6131, null);
      return true;
    }else if (popupKey.codes[0] == 6116) { // ៤

      getOnKeyboardActionListener().onKey(6132, null);
      return true;
    }else if (popupKey.codes[0] == 6117) { // ៥

      getOnKeyboardActionListener().onKey(6133, null);

      return true;
    }else if (popupKey.codes[0] == 6118) { // ៦

      getOnKeyboardActionListener().onKey(6134, null);
      return true;
    }else if (popupKey.codes[0] == 6119) { // ៧

      getOnKeyboardActionListener().onKey(6135, null);
      return true;
    }else if (popupKey.codes[0] == 6120) { // ៨

      getOnKeyboardActionListener().onKey(6136, null);

      return true;
    }else if (popupKey.codes[0] == 6121) { // ៩

      getOnKeyboardActionListener().onKey(6137, null);
      return true;
    }else if (popupKey.codes[0] == 6112) { // ០

      getOnKeyboardActionListener().onKey(6128, null);
      return true;

    }else if (popupKey.codes[0] == 46) {

      getOnKeyboardActionListener().onKey(44, null); // ,
      return true;

    } else {
      // Keys with no mapping get the platform behaviour, which opens the key's popup keyboard if
      // it defines one.
      return super.onLongPress(popupKey);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean setShifted(boolean shifted) {
    Keyboard currentKeyboard = getKeyboard();
    if (!(currentKeyboard instanceof LatinKeyboard)) {
      return false;
    }
    currentKeyboard.setShifted(shifted);
    // The whole keyboard probably needs to be redrawn
    invalidateAllKeys();
    return true;
  }

  @Override
  public void setPreviewEnabled(boolean previewEnabled) {
    super.setPreviewEnabled(previewEnabled);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Each frame reads these strings again, and they go to Color.parseColor, which throws
    // IllegalArgumentException when a string is malformed.
    String foregroundColor = sessionManager.getForegroundColor();
    String specialKeyForegroundColor = sessionManager.getSpecialKeyForegroundColor();
    // The hint baseline sits this many pixels below the top of the key.
    int canvasKeyY = getResources().getDimensionPixelSize(R.dimen.canvasKeyY);
    // Horizontal inset, in pixels, used only for the space-bar icon.
    int padding = 25;

    int dp14 = getResources().getDimensionPixelSize(R.dimen.dp14);
    int dp4 = getResources().getDimensionPixelSize(R.dimen.dp14);

    // The same Paint is reused for all keys. Color and text size are set again for each key before
    // use, so one key's values do not carry over to the next.
    Paint paint = new Paint();
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeJoin(Paint.Join.ROUND);

    List<Keyboard.Key> keys = getKeyboard().getKeys();
    for (Keyboard.Key key : keys) {
      final String keyLabel;
      final Drawable keyBackground;
      if (key.pressed) {
          // The session manager stores a drawable resource name, and getIdentifier resolves that
          // name to an id in this app's package. Modifier keys replace both the text color and the
          // drawable with their "special" variants.
          int pressedKeyColor = getResources().getIdentifier(sessionManager.getPressedKeyColor(), "drawable", getContext().getPackageName());
          if (key.modifier){
            paint.setColor(Color.parseColor(specialKeyForegroundColor));
            pressedKeyColor = getResources().getIdentifier(sessionManager.getSpecialPressedKeyColor(), "drawable", getContext().getPackageName());
          }else {
            paint.setColor(Color.parseColor(foregroundColor));
          }
          keyBackground = ContextCompat.getDrawable(mContext, pressedKeyColor);


      } else {
            int normalKeyColor = getResources().getIdentifier(sessionManager.getNormalKeyColor(), "drawable", getContext().getPackageName());
            if (key.modifier){
              paint.setColor(Color.parseColor(specialKeyForegroundColor));
              normalKeyColor = getResources().getIdentifier(sessionManager.getSpecialNormalKeyColor(), "drawable", getContext().getPackageName());
            }else {
              paint.setColor(Color.parseColor(foregroundColor));
            }
            keyBackground = ContextCompat.getDrawable(mContext, normalKeyColor);

      }
      // The background is stretched to fill the whole key rectangle, and the stored opacity is
      // applied through Drawable.setAlpha, which uses the range 0 to 255.
      keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
      keyBackground.setAlpha(sessionManager.getForgroundOpecity());
      keyBackground.draw(canvas);

      // A null label marks an icon key, and the else branch below draws key.icon for it instead.
      if (key.label == null) {
        keyLabel = null;
      } else {
        keyLabel = adjustCase(key.label).toString();
      }
      if (key.label != null) {
        // A multi-character label on a key with a single code, such as "abc" with codes {97},
        // takes dp14. A single character, or a key with two or more codes, takes dp4.
        if (keyLabel.length() > 1 && key.codes.length < 2) {
          paint.setTextSize(dp14);
        } else {
          paint.setTextSize(dp4);
        }

        paint.setShadowLayer(1, 0, 0, Color.parseColor("#000000"));
        // drawText treats y as the text baseline, so for a key with y 0 and height 60 the baseline
        // falls at 30 + 10 = 40, which roughly centres the glyph.
        canvas.drawText(
                keyLabel,
                (key.x + (key.width / 2)),
                (key.y + key.height / 2) + 10,
                paint);
      }else {
        // This centres the icon at its intrinsic size. For a key with width 100 and an icon with
        // width 40, the icon spans x+30 to x+70.
        key.icon.setBounds(key.x + ((key.width - key.icon.getIntrinsicWidth()) / 2),
                key.y + ((key.height - key.icon.getIntrinsicHeight()) / 2),
                key.x + ((key.width - key.icon.getIntrinsicWidth()) / 2) + key.icon.getIntrinsicWidth(),
                key.y + ((key.height - key.icon.getIntrinsicHeight()) / 2) + key.icon.getIntrinsicHeight());
        if (key.codes[0]==32){
          // The space key (code 32) overrides the centring and stretches its icon to span x+25 to
          // x+width-25, from the top of the key to 10 px above its bottom.
          key.icon.setBounds(key.x+(padding), key.y , key.x + key.width-(padding), key.y + key.height-10);
        }
        if (key.modifier){
          // SRC_ATOP tints only the icon's opaque pixels with the special foreground color.
          // Non-modifier icons keep whatever filter they already have.
          key.icon.setColorFilter(Color.parseColor(specialKeyForegroundColor), PorterDuff.Mode.SRC_ATOP);
        }
        key.icon.draw(canvas);
      }
      if (key.label != null) {
        String keyDef = key.label.toString();

        // Hint for the character produced by a long press, drawn in the key's corner
        switch (keyDef){
          // The hint is matched against the raw key.label, not the shifted label. It is drawn with
          // the same paint, so it shares the label's size, color and shadow, at 10 px right of the
          // key centre and canvasKeyY below the key top.
          case "%":
            canvas.drawText("\u17d6", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case ".":
            canvas.drawText(",", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u1782":
            canvas.drawText("\u179d", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u1788":
            canvas.drawText("\u17dc", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u1795":
            canvas.drawText("\u17b3", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u1796":
            canvas.drawText("\u179e", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17a5":
            canvas.drawText("\u17a6", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17aa":
            canvas.drawText("\u17a7", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17ac":
            canvas.drawText("\u17ab", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17ae":
            canvas.drawText("\u17ad", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17b2":
            canvas.drawText("\u17b1", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17b7":
            canvas.drawText("\u17a8", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17ba":
            canvas.drawText("\u17dd", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17c0":
            canvas.drawText("\u17b1", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17c4":
            canvas.drawText("\u17a9", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17c7":
            canvas.drawText("\u17c8", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17ca":
            // This case alone places its hint further left, at a quarter of the key width plus 10.
            canvas.drawText("\u17d8", key.x + (key.width / 4)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17cb":
            canvas.drawText("\u17b0", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17cc":
            canvas.drawText("\u00d7", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17cd":
            canvas.drawText("\u17d9", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17cf":
            canvas.drawText("\u17d7", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17d0":
            canvas.drawText("\u17da", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17db":
            canvas.drawText("\u17d1", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17e0":
            canvas.drawText("\u17f0", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17e1":
            canvas.drawText("\u17f1", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17e2":
            canvas.drawText("\u17f2", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17e3":
            canvas.drawText("\u17f3", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17e4":
            canvas.drawText("\u17f4", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17e5":
            canvas.drawText("\u17f5", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17e6":
            canvas.drawText("\u17f6", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17e7":
            canvas.drawText("\u17f7", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17e8":
            canvas.drawText("\u17f8", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
          case "\u17e9":
            canvas.drawText("\u17f9", key.x + (key.width / 2)+10, key.y + canvasKeyY, paint);
            break;
        }

      }
    }
  }

  private CharSequence adjustCase(CharSequence label) {
    // Only labels shorter than three characters whose first character is lowercase are uppercased
    // while shifted. For example, "a" becomes "A", while "abc" and "Ab" stay unchanged.
    if (getKeyboard().isShifted() && label != null && label.length() < 3
      && Character.isLowerCase(label.charAt(0))) {
      label = label.toString().toUpperCase();
    }
    return label;
  }
}
