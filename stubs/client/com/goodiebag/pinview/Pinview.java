// Replacement for com.goodiebag:pinview (not served here): Pinview, a row of one-digit fields. Its number of fields
// is the layout attribute pinLength (app:pinLength, read by name; default 4, as the real one), which the app's
// res/values must declare (<declare-styleable name="Pinview"><attr name="pinLength" format="integer"/>).
// Typing a digit moves to the next field; once all are filled, the listener's onDataEntered(pinview, fromUser)
// runs (fromUser false when filled by setValue).
package com.goodiebag.pinview;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** A PIN entry view of one-digit fields. */
public class Pinview extends LinearLayout {

    private final List<EditText> fields = new ArrayList<>();
    private PinViewEventListener listener;
    private boolean settingValue;

    public Pinview(Context context) {
        this(context, null);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pinLength = 4;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("pinLength".equals(attrs.getAttributeName(i))) {
                pinLength = attrs.getAttributeIntValue(i, pinLength);
            }
        }
        setOrientation(HORIZONTAL);
        for (int i = 0; i < pinLength; i++) {
            EditText field = new EditText(context);
            field.setInputType(InputType.TYPE_CLASS_NUMBER);
            field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
            field.setGravity(Gravity.CENTER);
            final int index = i;
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (settingValue) {
                        return;
                    }
                    if (s.length() == 1 && index + 1 < fields.size()) {
                        fields.get(index + 1).requestFocus();
                    }
                    notifyIfFilled(true);
                }
            });
            fields.add(field);
            addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (EditText field : fields) {
            value.append(field.getText());
        }
        return value.toString();
    }

    /** Puts one character of the value in each field (the rest empty). */
    public void setValue(String value) {
        settingValue = true;
        for (int i = 0; i < fields.size(); i++) {
            fields.get(i).setText(i < value.length() ? value.substring(i, i + 1) : "");
        }
        settingValue = false;
        notifyIfFilled(false);
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }

    /** Focus goes to the first empty field (the last one when all are filled). */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        for (EditText field : fields) {
            if (field.length() == 0) {
                return field.requestFocus();
            }
        }
        return fields.get(fields.size() - 1).requestFocus();
    }

    private void notifyIfFilled(boolean fromUser) {
        if (listener != null && getValue().length() == fields.size()) {
            listener.onDataEntered(this, fromUser);
        }
    }

    /** Told when every field holds a digit. */
    public interface PinViewEventListener {

        void onDataEntered(Pinview pinview, boolean fromUser);
    }
}
