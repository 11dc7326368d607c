/*
 * Shows a list of notification items fetched from a server as a JSON array. When the view is
 * created, registerViews binds an empty list to the adapter. It then copies saved user settings
 * from shared preferences into the static AppConfig fields, builds the request URL from the user
 * id and country, and calls readNots. readNots shows a progress dialog and queues a Volley
 * request. On success it turns each JSON object into a NotifBean, appends it to the adapter's list
 * and refreshes the view. The dialog is dismissed on success, on error, and in onDestroyView.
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
import uv.app.config.DBHelper;
import uv.app.config.LotterNotifAdapter;
import uv.app.config.NotifBean;

public class NotificListFrag extends Fragment {


    Context mContext;

    View view;
    ListView lvResults;

    LotterNotifAdapter adapter;

    /**
     * This is the same list instance handed to the adapter, so appending to it and calling
     * notifyDataSetChanged is how results appear; assigning a new list here would leave the
     * adapter showing the old one.
     */
    ArrayList<NotifBean> arr;

    CustomPD pd2;
    String url;

    DBHelper dbHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.notifresult_frag, null);
        mContext = getActivity();

        registerViews(view);

        return view;
    }

    void registerViews(View view){

        lvResults = (ListView) view.findViewById(R.id.lvNotifResult);

        mContext = getActivity();

        // A new list and adapter are made each time the view is built, so items from an earlier
        // load do not carry over.
        arr = new ArrayList<>();


        if(arr != null){

            adapter = new LotterNotifAdapter(mContext, arr);

            lvResults.setAdapter(adapter);

        }


        SharedPreferences sharedPref = getActivity().getSharedPreferences("LOTRNTER_PREF", Context.MODE_PRIVATE);

        if(sharedPref != null){

            // "flag" is written by savePref in Screen2Fragment after SMS verification; until then
            // AppConfig keeps whatever values it already holds.
            if(sharedPref.contains("flag")){

                // A missing uid entry gives -1.
                AppConfig.UID = sharedPref.getInt("uid",-1);
                AppConfig.COUNTRY = sharedPref.getString(AppConfig.KEY_COUNTRY, "US");
                AppConfig.APPNAME = sharedPref.getString(AppConfig.KEY_APPNAME, "Lottoland");

                AppConfig.FNAME = sharedPref.getString(AppConfig.KEY_FNAME, "");
                AppConfig.LNAME = sharedPref.getString(AppConfig.KEY_LNAME, "");

                AppConfig.EMAIL = sharedPref.getString(AppConfig.KEY_EMAIL, "");

            }
        }


        // Built from AppConfig.UID and COUNTRY, so the preference load above must run before this
        // line.
        url = "https://api.example/apiservice/fetchlotternotif.php?uid="+AppConfig.UID+"&app=WelveRex"+"&country="+AppConfig.COUNTRY;

        Log.d("tag12","URL "+url);

        readNots(url);

    }

    static NotificListFrag frag1;

    /**
     * Every call after the first returns the same shared instance. The title parameter is not
     * read: the stored title is always "Notifications".
     */
    public static NotificListFrag newInstance(String title){

        if(frag1 == null) {
            frag1 = new NotificListFrag();
        }

        Bundle b = new Bundle();
        b.putString("title","Notifications");
        frag1.setArguments(b);

        return frag1;
    }


    void readNots(String url){

        pd2 = new CustomPD(mContext);
        pd2.show();

        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.d("tag12",response.toString());

                if(response.length() > 0){

                    for(int i = 0;i<response.length();i++){

                        // The try sits inside the loop, so an object missing any of the seven keys
                        // read below is logged and skipped while the rest are still added.
                        try {

                            JSONObject jo = response.getJSONObject(i);

                            NotifBean bean = new NotifBean();

                            bean.setTitle(jo.getString("title"));
                            bean.setMsg1(jo.getString("msg1"));
                            bean.setMsg2(jo.getString("msg2"));
                            bean.setLink(jo.getString("link"));
                            bean.setDate(jo.getString("date"));
                            bean.setCompany(jo.getString("lottername"));
                            bean.setIsBan(jo.getString("banner"));

                            arr.add(bean);


                        } catch (JSONException e) {
                            Log.e("tag12", "JSON Parsing error: " + e.getMessage());
                        }
                    }
                }


                // Runs on an empty response too, so the list just stays empty.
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

        // Closes a still-running progress dialog so it does not outlive the fragment's view.
        if(pd2 != null){
            if(pd2.isShowing()){
                pd2.dismiss();
            }
        }
    }


}
