/*
 * Walks a new user through five lesson images, one per press of the continue button, with index as
 * the step counter. The sixth press records that the first run is done and opens MainActivity.
 */
package com.zentenix.www;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class Education extends AppCompatActivity {
    ImageView imageView;
    Button button;
    SharedPreferences sharedPreferences;
    private int index=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education);

        sharedPreferences=getSharedPreferences("com.exampledev.prefs", Context.MODE_PRIVATE);

        imageView=(ImageView)findViewById(R.id.imageViewEducation);
        button=(Button)findViewById(R.id.buttonDevam);
    }

    public void devamClicked(View view) {
        // The counter is incremented before the switch, so the first press shows ders1 and the
        // fifth shows ders5 and relabels the button.
        index++;
        switch (index){
            case 1:{
                imageView.setImageResource(R.drawable.ders1);
                break;
            }
            case 2:{
                imageView.setImageResource(R.drawable.ders2);
                break;
            }
            case 3:{
                imageView.setImageResource(R.drawable.ders3);
                break;
            }
            case 4:{
                imageView.setImageResource(R.drawable.ders4);
                break;
            }
            case 5:{
                imageView.setImageResource(R.drawable.ders5);
                button.setText("Bitir");
                break;
            }
            case 6:{
                // commit writes synchronously, so the flag is stored before MainActivity starts.
                sharedPreferences.edit().putBoolean("isFirstTime", false).commit();

                Intent intent=new Intent(this,MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            // Reached on a press after the sixth. For example, at index 7 the counter returns to 0
            // and the first image is shown, so the next press sets index 1 and shows ders1 again.
            default:{
                index=0;
                imageView.setImageResource(R.drawable.ders1);
                break;
            }
        }
    }
}
