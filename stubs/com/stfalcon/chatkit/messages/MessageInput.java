// Stand-in for ChatKit's MessageInput, which no registry here serves: a text field with a send
// button that hands the text to the InputListener and clears the field when it is taken.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    private final EditText inputEditText;
    private final Button button;
    private InputListener inputListener;

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputEditText = new EditText(context);
        inputEditText.setHint("Mesaj yazın");
        button = new Button(context);
        button.setText("Gönder");
        addView(inputEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(v -> {
            CharSequence text = inputEditText.getText();
            if (text.toString().trim().length() > 0 && inputListener != null && inputListener.onSubmit(text)) {
                inputEditText.setText("");
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public Button getButton() {
        return button;
    }
}
