/*
 * Shows the content policy and keeps its accept button dimmed and unclickable until the read
 * checkbox is ticked. Accepting opens MainActivity.
 */
package com.zentenix.www;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

public class ContentPolicy extends AppCompatActivity {
    private static final String TAG = "ContentPolicy";

    CheckBox checkBox;
    Button buttonKabulEdiyorum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_policy);

        buttonKabulEdiyorum=(Button)findViewById(R.id.kabulEdiyorumButton);
        checkBox=(CheckBox)findViewById(R.id.checkBoxOkudum);

        // The button starts disabled to match the unchecked box. Half alpha is only the visual
        // cue; setClickable is what blocks taps.
        buttonKabulEdiyorum.setAlpha(0.5f);
        buttonKabulEdiyorum.setClickable(false);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged: "+isChecked);
                // Unticking restores the disabled state, so the button is usable only while the
                // box is checked.
                if(isChecked){
                    buttonKabulEdiyorum.setAlpha(1f);
                    buttonKabulEdiyorum.setClickable(true);
                }else{
                    buttonKabulEdiyorum.setAlpha(0.5f);
                    buttonKabulEdiyorum.setClickable(false);
                }
            }
        });
    }

    public void onKabulEdiyorumClicked(View view) {
        Log.d(TAG, "onKabulEdiyorumClicked: ");
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if a MainActivity is already in the task, the activities above it, this
        // one included, are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
