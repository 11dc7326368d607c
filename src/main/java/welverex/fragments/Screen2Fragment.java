/*
 * Verifies a phone number by SMS code. The view is prefilled with a calling code matched to the
 * SIM's country. Continue validates and joins the code and number into AppConfig.RECEIVER_NUM,
 * then asks the user to confirm. On Ok, a four-digit code is generated into AppConfig.CODE and
 * SendSMS posts it to the server. The server's "id" decides whether to show an error or open the
 * code entry dialog; for id 2 the code is first replaced with one from the reply. A matching code
 * sets AppConfig.VERIFIED to 1 and runs SmsVerifyTask. That task posts the result and, if the
 * reply parses, saves the user settings and finishes the activity. All state passed between steps
 * lives in static AppConfig fields and the msgCodeVer field.
 */
package welverex.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Random;

import welverex.games.online.R;

import org.json.JSONObject;

import uv.app.config.AppConfig;
import uv.app.config.CustomPD;

public class Screen2Fragment extends Fragment implements View.OnClickListener {

    View view;
    Context mContext;
    ImageView imvProfPic;
    FragmentManager fm;
    EditText etCode,etPhone;
    Button btCont,btET;
    TextView tvETSkip,tvEzSkip;
    String strCode,strNumber;
    /**
     * Set by SendSMS from the server message just before openCodeDialog shows it.
     */
    String msgCodeVer = "";
    String CountryID = "";
    String locale;
    private final String SEND_SMS = "https://api.example/apiservice/sms_send.php";
    private final String SMS_VERIFIED_URL = "https://api.example/apiservice/binary_sms_verified.php";


    String webUrl;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_screen2, null);

        fm = getActivity().getSupportFragmentManager();

        etCode = (EditText) view.findViewById(R.id.etcode12);
        etPhone = (EditText) view.findViewById(R.id.etNumber);

        btCont = (Button) view.findViewById(R.id.btCOntinue);
        btCont.setOnClickListener(this);

        mContext = getActivity();

        etCode.setText(getCountryCallingCode());


        return view;
    }





    /**
     * Each CountryCodes entry is split on commas: part 0 is the calling code, part 1 the country
     * code compared with the SIM's upper-cased ISO code. An entry "44,GB" with SIM ISO "gb" yields
     * "44". With no match the result is "". Every entry needs at least one comma, or indexing part
     * 1 throws.
     */
    String getCountryCallingCode(){
        String countryCallingCode="";

        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        CountryID= manager.getSimCountryIso().toUpperCase();
        String[] rl=getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<rl.length;i++){
            String[] g=rl[i].split(",");
            if(g[1].trim().equals(CountryID.trim())){
                countryCallingCode=g[0];
                break;
            }
        }
        return countryCallingCode;
    }



    @Override
    public void onClick(View v) {

        if(v == btCont){
            strCode = etCode.getText().toString().trim();
            strNumber = etPhone.getText().toString().trim();

            // This length check runs before the leading zero is removed. With code "44" and number
            // "07123456789" (11 characters) it passes; stripping the zero gives "447123456789", 12
            // characters, inside the 11–15 range checked below.
            if(strCode.equals("44")){
                if(strNumber.length() < 10){
                    showDialogMsg("Invalid Phone Number length");
                    return;
                }
            }

            if(strCode.equals("") || strNumber.equals("")){
                return;
            }
            else{


                // Only one leading zero is removed.
                if(strNumber.startsWith("0")){
                    strNumber = strNumber.substring(1);
                }


                AppConfig.RECEIVER_NUM = strCode+strNumber;

                // The combined length must be between 11 and 15 characters inclusive; anything
                // else shows the same error dialog.
                if(AppConfig.RECEIVER_NUM.length() >= 11 && AppConfig.RECEIVER_NUM.length() <= 15 ) {


                    confirmNumberDialog("                 "+AppConfig.RECEIVER_NUM+"\n  \n An SMS with your access code will be sent to the number. \n");

                }
                else {

                    showDialogMsg("Invalid Phone Number length");

                }
            }

        }


    }


    /** Returns a random number between min and max (including min and max).*/

    public int randInt(int min, int max) {

        // For randInt(1000, 9999) the bound is 9999 - 1000 + 1 = 9000, so nextInt gives 0..8999
        // and adding 1000 gives 1000..9999: always four digits.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }



    void confirmNumberDialog(String msg){

        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
        ab.setTitle("Is This Your Correct Number?");
        ab.setMessage(msg);
        ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int arg1) {
                di.dismiss();
                // The code is made before SendSMS starts so the request carries it; a reply with
                // id 2 can replace it later.
                AppConfig.CODE = String.valueOf(randInt(1000, 9999));
                new SendSMS().execute();

            }
        });
        ab.setNegativeButton("Edit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        ab.show();

    }


    void showDialogMsg(String msg){
        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
        ab.setTitle("SMS");
        ab.setMessage(msg);
        ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int arg1) {
                di.dismiss();
            }
        });

        ab.show();
    }


    /**
     * Shows the code entry dialog at the bottom of the screen, without dimming and not cancelable;
     * only Dismiss or a correct code closes it. A wrong code leaves it open and shows a message on
     * top.
     */
    void openCodeDialog(){

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.frag_dialog_smscode, null);

        final EditText etCode = (EditText) view.findViewById(R.id.etSmsCode);
        final TextView tvMsg = (TextView) view.findViewById(R.id.tvCodeMsg);
        Button btSubmit = (Button) view.findViewById(R.id.btSubmit);
        Button btDismiss = (Button) view.findViewById(R.id.btDimiss);

        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setView(view);
        alertDialog.setTitle(null);
        alertDialog.setCancelable(false);

        Window window = alertDialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        // Clears the dim flag so the screen behind stays undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        tvMsg.setText(msgCodeVer);


        btDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString().trim();

                if(AppConfig.CODE.equals(code)){
                    alertDialog.dismiss();
                    // VERIFIED is set before the task starts so the post sends 1 and onPostExecute
                    // saves the settings.
                    AppConfig.VERIFIED = 1;
                    new SmsVerifyTask().execute();
                }
                else {
                    showDialogMsg("Code doesn't matched");
                }
            }
        });

        alertDialog.show();

    }


    /**
     * Posts the user id, phone, code and verified state, then saves and finishes on a parseable
     * reply.
     */
    class SmsVerifyTask extends AsyncTask<String,String,String> {

        CustomPD pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new CustomPD(mContext);
            pd.show();
        }

        @TargetApi(9)
        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                HashMap<String,String> hm = new HashMap<>();
                hm.put("uid",String.valueOf(AppConfig.UID));
                hm.put(AppConfig.KEY_PHONE,AppConfig.RECEIVER_NUM);
                hm.put(AppConfig.KEY_CODE,AppConfig.CODE);
                hm.put(AppConfig.KEY_VERIFIED,String.valueOf(AppConfig.VERIFIED));



                result = AppConfig.performPostCall(SMS_VERIFIED_URL, hm);

            }catch (Exception e){
                // doInBackground runs off the main thread, so the dialog is posted to the UI
                // thread. The result stays "", so the JSON parse in onPostExecute throws and the
                // activity is not finished.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showDialogMsg("Your Internet connection is slow . Please check & retry again");
                    }
                });
            }

            return result;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("tag", "RESULT"+result);

            pd.dismiss();

            if(result != null){

                try {

                    JSONObject json = new JSONObject(result);
                    // The value is unused, but the call throws when "message" is missing, which
                    // skips savePref and finish.
                    json.getString("message");



                    if(AppConfig.VERIFIED == 1) {
                        savePref();

                    }

                    getActivity().finish();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Writes "flag" = 1, which the list fragments check before loading settings from these
     * preferences; a missing "flag" means no saved user.
     */
    private void savePref(){

        SharedPreferences sharedPref = getActivity().getSharedPreferences("LOTRNTER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(AppConfig.KEY_FNAME,AppConfig.FNAME);
        editor.putString(AppConfig.KEY_LNAME,AppConfig.LNAME);

        editor.putString(AppConfig.KEY_EMAIL,AppConfig.EMAIL);
        editor.putInt(AppConfig.KEY_VERIFIED,AppConfig.VERIFIED);
        editor.putInt("realflag",AppConfig.REAL_FLAG);

        editor.putInt("flag",1);

        editor.putInt("uid",AppConfig.UID);


        // commit writes synchronously, so the settings are stored before the activity finishes.
        editor.commit();

    }



    /**
     * Posts the user id, number and current code, then chooses the next step from the reply's id.
     */
    class SendSMS extends AsyncTask<String,String,String> {

        CustomPD pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new CustomPD(mContext);
            pd.show();
        }

        @TargetApi(9)
        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                HashMap<String,String> hm = new HashMap<>();
                hm.put("uid",String.valueOf(AppConfig.UID));
                hm.put(AppConfig.KEY_RECEIVER,AppConfig.RECEIVER_NUM);
                hm.put(AppConfig.KEY_CODE,AppConfig.CODE);

                result = AppConfig.performPostCall(SEND_SMS, hm);

            }catch (Exception e){
                e.printStackTrace();
                // The error dialog must be shown on the UI thread. The result stays "", so the
                // JSON parse after it throws, is caught, and no code dialog opens.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showDialogMsg("Your Internet connection is slow . Please check & retry again");
                    }
                });
            }



            return result;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pd.dismiss();

            Log.d("tag", "RESULT"+result);

            if(result != null){

                try {

                    JSONObject json = new JSONObject(result);



                    // Both "id" and "message" must be present; a missing key throws and is caught,
                    // so nothing is shown.
                    int id = json.getInt("id");
                    String msg =  json.getString("message");

                    // Any id other than -1, 1 or 2 produces no dialog.
                    if(id == -1){
                        showDialogMsg(msg);
                    }
                    if(id == 2){

                        // The server's code replaces the locally generated one, so Submit compares
                        // against this value.
                        AppConfig.CODE = json.getString("code");
                        msgCodeVer = msg;
                        openCodeDialog();

                    }
                    if(id == 1){
                        msgCodeVer = msg;
                        openCodeDialog();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }



}
