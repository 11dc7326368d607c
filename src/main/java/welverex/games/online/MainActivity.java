/*
 * Shows a two-page ViewPager whose pages are the notifications and promotions list fragments,
 * titled from one array. On a run whose saved preferences lack "flag", it also opens
 * RegisterActivity on top.
 */
package welverex.games.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import welverex.fragments.NotificListFrag;
import welverex.fragments.PromoListFrag;

/** The launcher: the notifications and promotions lists, and on first run the phone check. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // One array feeds getCount and the page titles, so a new title adds a page; getItem sends
        // every position other than 0 to PromoListFrag.
        final String[] titles = {"Notifications", "Promotions"};

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // not called for a page that the fragment manager restores after a rotation
                return position == 0 ? NotificListFrag.newInstance(titles[0]) : PromoListFrag.newInstance(titles[1]);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        // Only the key's presence is checked, so any saved value skips the verification screen;
        // RegisterActivityTest expects flag 1 after a successful check.
        if (!getSharedPreferences("LOTRNTER_PREF", MODE_PRIVATE).contains("flag")) {
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }
}
