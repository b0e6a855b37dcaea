/*
 * Shows a yes/no exit prompt whose two buttons share onClick. Both end in finish(), and No first
 * starts SecondActivity so that the home screen comes back.
 */
package oblevo.gangsterphotoeditor.acti;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import oblevo.gangsterphotoeditor.R;

/**
 * Asks whether to exit. Yes finishes, and with it the app; No opens the home screen again in a
 * new, cleared task.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_no) {
            Intent intent = new Intent(this, SecondActivity.class);
            // NEW_TASK together with CLEAR_TASK drops whatever is left of the old task, so the
            // home screen starts alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Reached for either button; Yes does nothing else.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }
}
