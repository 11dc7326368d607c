/*
 * Shows a single notification, taking its data either as a serialized NotifBean under the "bean"
 * extra or as separate string extras. In the second case it also sets AppConfig.badge_count to
 * zero and calls BadgeUtils.clearBadge before building the bean. An isBan of "1" or "2" forwards
 * the link to WebViewActivity or PromoWebActivity and finishes this activity at once, so its own
 * views are never filled. Any other value shows the title, both messages and an underlined link
 * that opens through ACTION_VIEW.
 */
package welverex.games.online;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import uv.app.config.AppConfig;
import uv.app.config.BadgeUtils;
import uv.app.config.NotifBean;

public class ViewNotifActivity extends AppCompatActivity {

    TextView tvLink, tvTitle, tvMsg1, tvMsg2;

    NotifBean bean;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_notif);

        mContext = this;

        // The presence of the "bean" key chooses the source; when it is present, the badge count
        // is left unchanged.
        if (getIntent().hasExtra("bean")){
            Log.d("tag12", " bean is in intent");
            bean = (NotifBean)getIntent().getSerializableExtra("bean");
        }
        else {

            AppConfig.badge_count = 0;

            // Any exception from clearing the badge is caught and ignored, so the screen still
            // opens.
            try {
                BadgeUtils.clearBadge(getApplicationContext());
            }
            catch (Exception e){

            }



            // Each field comes from its own string extra; an extra that is absent from the intent
            // gives null for that field.
            bean = new NotifBean();
            Log.d("tag12", " bean is not in intent " + getIntent().getStringExtra("title") + " " + getIntent().getStringExtra("msg2"));
            bean.setTitle(getIntent().getStringExtra("title"));
            bean.setDate(getIntent().getStringExtra("date"));
            bean.setIsBan(getIntent().getStringExtra("banner"));
            bean.setLink(getIntent().getStringExtra("link"));
            bean.setMsg1(getIntent().getStringExtra("msg1"));
            bean.setMsg2(getIntent().getStringExtra("msg2"));
        }

        if (bean!=null) {

            // This screen routes "1" to WebViewActivity, while both adapters route "5" there; "2"
            // goes to PromoWebActivity in all three.
            if (bean.getIsBan().equals("1")) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", bean.getLink());
                startActivity(intent);
                // Finishing right after the forward keeps this activity out of the back stack.
                finish();
            } else if (bean.getIsBan().equals("2")) {
                Intent intent = new Intent(this, PromoWebActivity.class);
                intent.putExtra("url", bean.getLink());
                startActivity(intent);
                finish();
            } else {

                tvLink = (TextView) findViewById(R.id.tvViewLink);
                tvTitle = (TextView) findViewById(R.id.tvViewTitle);
                tvMsg1 = (TextView) findViewById(R.id.tvViewMsg1);
                tvMsg2 = (TextView) findViewById(R.id.tvViewMsg2);

                tvTitle.setText(bean.getTitle());

                tvMsg1.setText(bean.getMsg1());
                tvMsg2.setText(bean.getMsg2());

                final String link = bean.getLink();

                // The link text is wrapped in u tags and parsed as HTML only so that it is shown
                // underlined.
                tvLink.setText(Html.fromHtml("<u>" + link + "</u>"));

                tvLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        mContext.startActivity(browserIntent);
                        // The activity closes once the link has been handed to the browser intent.
                        finish();
                    }
                });
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the activity from showing an options menu.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no menu shown, this handler only acts if an item with action_settings arrives; it
        // reports it as handled and does nothing else.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
