/*
 * Shows the SDK's stored user record on a screen reached from the feedback form, and lets the user
 * copy or share it. onCreate wires two buttons and starts an AsyncTask that loads the user off the
 * main thread. The task stores the user in userHermes, which both button handlers later serialize
 * to JSON with Gson. Until the task finishes, userHermes is still null, so a button pressed before
 * then works on Gson's output for null. onStart begins an SDK session each time the activity
 * becomes visible.
 */
package com.drabeza.android.feedback_controller_android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drabeza.android.feedback_lib.R;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.UserObject;

public class HiddenActivity extends Activity{
    //Hermes
    private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();;
    private TextView userID;
    private TextView token;
    private TextView facebookID;
    private ProgressDialog dialog;
    /**
     * Set from the background thread in doInBackground and read by the click handlers on the UI
     * thread; it stays null until the load completes.
     */
    private UserObject userHermes;
    private Button botaoCopiar;
    private Button botaoEnviarEmail;

    @Override
    public void onStart(){
        super.onStart();

        hermesSDK.startSession(HiddenActivity.this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        setContentView(R.layout.hidden);

        //Hermes
        userID = (TextView) findViewById(R.id.hidden_userID);
        token = (TextView) findViewById(R.id.hidden_token);
        facebookID = (TextView) findViewById(R.id.hidden_facebookID);
        botaoEnviarEmail = (Button) findViewById(R.id.hidden_send_email);
        botaoCopiar = (Button) findViewById(R.id.hidden_copy);
        botaoCopiar.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {
                Gson g = new Gson();
                String a = g.toJson(userHermes);
                int sdk = android.os.Build.VERSION.SDK_INT;
                // Below API 11 only the older text clipboard exists, so the JSON is set as plain
                // text there. From API 11 on, it goes in as a labelled ClipData, which is what the
                // NewApi suppression above covers.
                if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(a);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("hermes-label", a);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getBaseContext(), "Texto Copiado !", Toast.LENGTH_LONG).show(); 
            }
        });

        botaoEnviarEmail.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Gson g = new Gson();
                String a = g.toJson(userHermes);
                // Shares the JSON through a system chooser, so any app that accepts text/plain can
                // receive it, with the subject passed as an extra.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                sendIntent.putExtra(Intent.EXTRA_TEXT, a);
                startActivity(Intent.createChooser(sendIntent, "Enviar E-mail"));
            }
        });
        
        new AsyncTask<Void, Void, UserObject>(){
            @Override
            protected void onPreExecute(){
                // Indeterminate progress with no title; it stays up until onPostExecute cancels
                // it.
                dialog = ProgressDialog.show(HiddenActivity.this,"","Carregando",true);
            }
            @Override
            protected UserObject doInBackground(Void... params) {
                UserObject user = hermesSDK.getUser(getApplicationContext());
                userHermes = user;
                return user;
            }
            
            @Override
            protected void onPostExecute(UserObject user) {
                dialog.cancel();
    
                // Each value is appended to the label's existing text, which comes from the
                // layout, only when it is non-null and non-empty, so a missing value leaves the
                // label as it was.
                if(user != null && user.getFacebookId()!=null && !user.getFacebookId().equals("")){
                    facebookID.setText(facebookID.getText() + user.getFacebookId());
                }
                
                if(user != null && user.getPushToken()!=null && !user.getPushToken().equals("")){
                    token.setText(token.getText() + user.getPushToken());
                }
                
                if(user != null &&  user.getId()!=null && !user.getId().equals("")){
                    userID.setText(userID.getText() + user.getId());
                }
            };
        }.execute();
        
        
    };
    @Override
    protected void onResume() {
        super.onResume();
    }
}
