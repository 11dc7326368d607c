package welverex.games.online;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import welverex.fragments.Screen2Fragment;

/** Hosts the phone verification; Screen2Fragment finishes it once the number is verified. */
public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start. After a rotation the fragment manager restores Screen2Fragment,
        // and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Screen2Fragment()).commit();
        }
    }
}
