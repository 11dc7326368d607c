/*
 * Binds a list of NotifBean entries to list rows, each showing a title and two message lines from
 * the item_notification layout. Tapping the second message line routes the entry's link by its
 * isBan string, in the same order as LotterNotifAdapter: "5" goes to WebViewActivity, "2" to
 * PromoWebActivity, and anything else to an ACTION_VIEW intent. The caller's list is kept by
 * reference, so getCount and getView reflect it as it stands whenever they run.
 */
package uv.app.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import welverex.games.online.PromoWebActivity;
import welverex.games.online.R;
import welverex.games.online.WebViewActivity;

public class PromoAdapter extends BaseAdapter{

    Context mContext;

    ArrayList<NotifBean> arrBeans;

    public PromoAdapter(Context mContext, ArrayList<NotifBean> arrBeans) {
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
        // The id is just the position, so position 2 gets id 2.
        return pos;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup vg) {

        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated only when no recycled view is passed in.
        if (v==null){
            v = li.inflate(R.layout.item_notification, null);
        }

        TextView tvTitle = (TextView)v.findViewById(R.id.tvNTitle);
        TextView tvText = (TextView)v.findViewById(R.id.tvNText);
        TextView tvMsg2 = (TextView)v.findViewById(R.id.tvNText2);

        // The title, first and second message are read fresh from the list for this position each
        // time the row is bound.
        tvTitle.setText(arrBeans.get(pos).getTitle());
        tvText.setText(arrBeans.get(pos).getMsg1());
        tvMsg2.setText(arrBeans.get(pos).getMsg2());

        tvMsg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list is looked up again when the tap happens; for example, isBan "2" opens
                // PromoWebActivity with the link in the "url" extra.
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
                    // Every other isBan value falls through to a view intent built from the parsed
                    // link.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(arrBeans.get(pos).getLink()));
                    mContext.startActivity(browserIntent);
                }

            }
        });


        return v;
    }
}
