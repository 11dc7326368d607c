/*
 * Shows a list of promotional items fetched from a server as a JSON array. The fragment is
 * retained across configuration changes. onCreateView reloads saved user settings from shared
 * preferences into AppConfig and builds the request URL from the user id and country. It then
 * places a new, empty list in the static AppConfig.arrNotifications, binds it to the adapter and
 * calls readNots. readNots shows a progress dialog and queues a Volley request whose success
 * callback fills that shared list and refreshes the view.
 */
package welverex.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import welverex.games.online.AppController;
import welverex.games.online.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uv.app.config.AppConfig;
import uv.app.config.CustomPD;
import uv.app.config.NotifBean;
import uv.app.config.PromoAdapter;

public class PromoListFrag extends Fragment {


    /**
     * Holds the single instance that newInstance hands out.
     */
    static PromoListFrag notifFrag;
    Context mContext;
    ListView lv;
    PromoAdapter adapter;
    boolean flag = true;
    View view;
    Button btBack;
    WebView webView;
    CustomPD pd,pd2;
    String url = "";

    /**
     * Returns the same fragment on every call after the first, replacing its arguments with the
     * given title each time.
     */
    public static PromoListFrag newInstance(String title){

        if(notifFrag == null){
            notifFrag = new PromoListFrag();
        }

        Bundle b = new Bundle();
        b.putString("title",title);
        notifFrag.setArguments(b);

        return notifFrag;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes; onCreate therefore runs once per
        // instance, which is why mContext is set again in onCreateView.
        setRetainInstance(true);

        mContext = getActivity();


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_notification, null);
        mContext = getActivity();


        lv = (ListView) view.findViewById(R.id.lvNotifcations);


        // Settings are copied only when "flag" is present, which savePref in Screen2Fragment
        // writes; a missing uid gives -1.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("LOTRNTER_PREF", Context.MODE_PRIVATE);

        if (sharedPref != null) {

            if (sharedPref.contains("flag")) {

                AppConfig.UID = sharedPref.getInt("uid", -1);
                AppConfig.COUNTRY = sharedPref.getString(AppConfig.KEY_COUNTRY, "US");
                AppConfig.APPNAME = sharedPref.getString(AppConfig.KEY_APPNAME, "Lottoland");

                AppConfig.FNAME = sharedPref.getString(AppConfig.KEY_FNAME, "");
                AppConfig.LNAME = sharedPref.getString(AppConfig.KEY_LNAME, "");
                AppConfig.EMAIL = sharedPref.getString(AppConfig.KEY_EMAIL, "");

            }
        }


        // Depends on AppConfig.UID and COUNTRY just loaded above, so this must follow the
        // preference block.
        url = "https://api.example/apiservice/fetchnotifications.php?uid=" + AppConfig.UID + "&app=WelveRex" + "&country=" + AppConfig.COUNTRY;

        Log.d("tag12", "url " + url);



        // The static field is replaced on every view creation, so other code reading
        // AppConfig.arrNotifications sees this fresh list, which starts empty.
        AppConfig.arrNotifications = new ArrayList<>();



        // The adapter holds the same list readNots appends to, so the list must be created before
        // the adapter and readNots runs after both.
        adapter = new PromoAdapter(mContext, AppConfig.arrNotifications);
        lv.setAdapter(adapter);

        readNots(url);

        return view;
    }





    void readNots(String url){

        // Captures the list current when the request is made; if the static field is reassigned
        // before the reply arrives, the results go into this earlier list.
        final ArrayList<NotifBean> arr = AppConfig.arrNotifications;

        pd2 = new CustomPD(mContext);
        pd2.show();

        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.d("tag12",response.toString());

                if(response.length() > 0){

                    for(int i = 0;i<response.length();i++){

                        // Each item is parsed in its own try, so an object missing one of the six
                        // keys read below is logged and skipped without stopping the loop.
                        try {

                            JSONObject jo = response.getJSONObject(i);

                            NotifBean bean = new NotifBean();

                            bean.setTitle(jo.getString("title"));
                            bean.setMsg1(jo.getString("msg1"));
                            bean.setMsg2(jo.getString("msg2"));
                            bean.setLink(jo.getString("link"));
                            bean.setDate(jo.getString("date"));
                            bean.setIsBan(jo.getString("banner"));

                            arr.add(bean);


                        } catch (JSONException e) {
                            Log.e("tag12", "JSON Parsing error: " + e.getMessage());
                        }
                    }
                }


                // Also runs for an empty array, leaving the list empty.
                adapter.notifyDataSetChanged();

                if(pd2 != null){
                    if(pd2.isShowing()){
                        pd2.dismiss();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(pd2 != null){
                    if(pd2.isShowing()){
                        pd2.dismiss();
                    }
                }

                Log.e("tag12","Server Error: "+error.getMessage());

            }
        });

        AppController.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses a dialog still showing when the view is torn down, so it does not outlive the
        // fragment's view.
        if(pd2 != null){
            if(pd2.isShowing()){
                pd2.dismiss();
            }
        }
    }
}
