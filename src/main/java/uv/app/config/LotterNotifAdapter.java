/*
 * Binds a list of NotifBean entries to list rows, each showing a date and two message lines from
 * the row_lotter_notif layout. Tapping the second message line opens the entry's link in one of
 * three ways, chosen by its isBan string: "5" opens WebViewActivity, "2" opens PromoWebActivity,
 * and any other value goes to an ACTION_VIEW intent. The constructor keeps the caller's list by
 * reference, and the click handler reads that list again at tap time, so the entry at that
 * position when tapped decides where the link goes.
 */
package uv.app.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import welverex.games.online.PromoWebActivity;
import welverex.games.online.R;
import welverex.games.online.WebViewActivity;

public class LotterNotifAdapter extends BaseAdapter{

    Context mContext;

    ArrayList<NotifBean> arrBeans;

    String companies[] = { "POWER BALL", "MEGA MILLIONS", 
            "EURO JACKPOT", "MEGA SENA", "LA PRIMITIVA",
            "FLORIDA LOTTO" };

    public LotterNotifAdapter(Context mContext, ArrayList<NotifBean> arrBeans) {
        this.mContext = mContext;
        this.arrBeans = arrBeans;
    }

    @Override
    public int getCount() {
        return arrBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return arrBeans.get(i);
    }

    @Override
    public long getItemId(int pos) {
        // Row ids are plain positions, so id 3 is the fourth entry in the list.
        return pos;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup vg) {

        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row passed in is reused as it is; a new row is inflated, without a parent,
        // only when none is given.
        if (v==null){
            v = li.inflate(R.layout.row_lotter_notif, null);
        }

        TextView tvDate = (TextView)v.findViewById(R.id.tvLNDate);
        TextView tvMsg1 = (TextView)v.findViewById(R.id.tvLNMsg1);
        TextView tvMsg2 = (TextView)v.findViewById(R.id.tvLNMsg2);

        ImageView imvCompany = (ImageView)v.findViewById(R.id.imvLNCompany);

        NotifBean bean = arrBeans.get(pos);

        String comp = arrBeans.get(pos).getCompany();

        tvDate.setText(bean.getDate());
        tvMsg1.setText(bean.getMsg1());
        tvMsg2.setText(bean.getMsg2());

        Log.d("tag12", "Company "+comp);

        tvMsg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The final position is captured and the list is read again on click, so an entry
                // whose isBan is "5" sends its link to WebViewActivity under the "url" extra.
                if(arrBeans.get(pos).getIsBan().equals("5")){
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", arrBeans.get(pos).getLink());
                    mContext.startActivity(intent);
                }
                else if(arrBeans.get(pos).getIsBan().equals("2")){
                    Intent intent = new Intent(mContext, PromoWebActivity.class);
                    intent.putExtra("url", arrBeans.get(pos).getLink());
                    mContext.startActivity(intent);
                }

                else{
                    // Any isBan other than "5" or "2" hands the parsed link to whatever activity
                    // handles ACTION_VIEW for it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(arrBeans.get(pos).getLink()));
                    mContext.startActivity(browserIntent);
                }

            }
        });




        return v;
    }
}
