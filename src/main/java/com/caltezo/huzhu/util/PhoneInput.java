/*
 * Formats a phone number as the user types and enables a button once the number is complete.
 * FormatWatcher regroups the digits with spaces and records the formatted length, while
 * RawLengthWatcher records another field's length. Both call updateButtonState, which checks the
 * two lengths they share.
 */
package com.caltezo.huzhu.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class PhoneInput {

  private TextView button;

  int rawLength = 0;
  int formattedLength = 0;

  public PhoneInput(TextView button) {
    this.button = button;
  }

  /**
   * Groups as 3, then blocks of 4, with the rest last: "12345678901" becomes "123 4567 8901" (13
   * characters), and three or fewer characters come back unchanged.
   */
  public static String formatPhone(String phone) {
    String result = "";
    int i = 0;
    if (phone.length() - 3 > 0) {
      result += phone.substring(0, 3);
      result += " ";
      i = 3;
    }
    while (i < phone.length() - 4) {
      result += phone.substring(i, i + 4);
      result += " ";
      i += 4;
    }
    result += phone.substring(i, phone.length());
    return result;
  }

  public final boolean updateButtonState() {
    boolean result = false;
    // 13 is the formatted length of an 11-digit number.
    if (formattedLength == 13 && rawLength > 0) {
      button.setEnabled(true);
      result = true;
    } else {
      button.setEnabled(false);
    }
    return result;
  }

  public final class RawLengthWatcher implements TextWatcher {

    private EditText editText;

    public RawLengthWatcher(EditText editText) {

      this.editText = editText;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
      rawLength = s.length();
      updateButtonState();
    }
  }

  public final class FormatWatcher implements TextWatcher {

    private EditText editText;
    private RelativeLayout layout;

    public FormatWatcher(EditText editText, RelativeLayout layout) {

      this.editText = editText;
      this.layout = layout;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {

      // Spaces are stripped first so the digits are regrouped from scratch on every edit,
      // including deletions, and the layout is shown whenever any character remains.
      String changed = s.toString().replace(" ", "");
      if (changed.length() > 0) {
        layout.setVisibility(View.VISIBLE);
      } else {
        layout.setVisibility(View.GONE);
      }
      String result = formatPhone(changed);
      if (!changed.equals(result)) {
        // Detaching the watcher while replacing the text stops the replace from calling
        // afterTextChanged on this watcher again.
        editText.removeTextChangedListener(this);
        s.replace(0, s.length(), result);
        editText.addTextChangedListener(this);
        formattedLength = s.length();
        updateButtonState();
      }
    }
  }
}
