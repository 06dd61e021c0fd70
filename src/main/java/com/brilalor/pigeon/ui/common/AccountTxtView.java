/*
 * Formats the displayed text into dash-separated groups of 3, 4 and 4 characters, re-running the
 * formatting each time the text changes. getPhone reverses the formatting by removing every
 * separator.
 */
package com.brilalor.pigeon.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

//自定义带分割的账户输入框
public class AccountTxtView extends AppCompatTextView {

    /**
     * The separator that onTextChanged inserts and getPhone strips out.
     */
    private final char CUT = '-';

    public AccountTxtView(Context context) {
        super(context);
    }

    public AccountTxtView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountTxtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 文本改变后，在第4位和第9位插入分隔符"-"，其他位置的"-"会被去掉
    @Override
    protected void onTextChanged(final CharSequence changedText, final int start, int lengthBefore, final int lengthAfter) {
        if (changedText == null || changedText.length() == 0) {
            return;
        } else {
            // Worked example for "12345678901": reaching "1234" puts the dash before the last
            // character, giving "123-4". Reaching "123-45678" gives "123-4567-8". The result ends
            // as "123-4567-8901".
            StringBuilder ss = new StringBuilder();
            for (int i = 0; i < changedText.length(); i++) {
                // Indexes 3 and 8 keep whatever character is there. An existing dash in those
                // slots is therefore kept rather than doubled.
                if (i == 3 || i == 8) {
                    ss.append(changedText.charAt(i));
                    if (ss.length() == 4 || ss.length() == 9) {
                        if (ss.charAt(ss.length() - 1) != CUT) {
                            ss.insert(ss.length() - 1, CUT);
                        }
                    }
                } else {
                    if (changedText.charAt(i) != CUT) {
                        ss.append(changedText.charAt(i));
                        if (ss.length() == 4 || ss.length() == 9) {
                            if (ss.charAt(ss.length() - 1) != CUT) {
                                ss.insert(ss.length() - 1, CUT);
                            }
                        }
                    }
                }
            }
            if (!ss.toString().equals(changedText.toString())) {
                if (start < ss.length()) {
                    ss.charAt(start);
                }
                // setText calls onTextChanged again. On "123-4567-8901" the rebuilt text equals
                // the input, so the second pass sets nothing and the re-entry stops.
                setText(ss.toString());
            } else {
                // If the text ends in a dash, such as "123-" after backspacing "123-4", that dash
                // is dropped and the text becomes "123".
                String ccText = changedText.subSequence(changedText.length() - 1, changedText.length()).toString();
                if (ccText.equals(String.valueOf(CUT))) {
                    CharSequence inputText = changedText.subSequence(0, changedText.length() - 1);
                    ss.deleteCharAt(inputText.length());
                    setText(ss.toString());
                }
            }
        }
    }

    // 返回去掉分隔符后的号码，文本为空时返回""
    public String getPhone() {
        // For example, "123-4567-8901" returns "12345678901".
        String s = this.getText().toString();
        return s == null || s.isEmpty() ? "" : s.replace(String.valueOf(CUT), "");
    }
}
