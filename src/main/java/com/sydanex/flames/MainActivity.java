/*
 * Collects two names and passes them on: onCreate binds both text fields and the button from
 * activity_main, and the button's listener starts ResultActivity with the field texts as the
 * string extras "name1" and "name2".
 */
package com.sydanex.flames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class MainActivity extends Activity {

    EditText Name1,Name2;
    Button btnCalculate;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Name1=(EditText)findViewById(R.id.name1);
        Name2=(EditText)findViewById(R.id.name2);
        btnCalculate=(Button)findViewById(R.id.btnCalculate);

        // Calculating opens the result screen with both names as they were typed.
        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ResultActivity.class);
                // The texts are read at click time, so an empty field sends an empty string, not
                // null.
                intent.putExtra("name1", Name1.getText().toString());
                intent.putExtra("name2", Name2.getText().toString());
                startActivity(intent);
            }
        });
    }
}
