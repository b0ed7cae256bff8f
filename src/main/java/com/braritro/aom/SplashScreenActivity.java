/*
 * Shows the splash layout, fetches the service keys from the backend and, once a successful reply
 * has been parsed by pContent, moves on to MainActivity. The request is sent from onCreate, and
 * its reply is handled in onTaskCompleted.
 */
package com.braritro.aom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.braritro.aom.parse.HttpRequester;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.AppLog;
import com.braritro.aom.utils.Const;

import java.util.HashMap;

public class SplashScreenActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The splash layout that contains ivLogo is the one locked to landscape.
        if (findViewById(R.id.ivLogo) != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        getKeys();
    }

    public void getKeys(){
        AndyUtils.showCustomProgressDialog(this,false);
        HashMap<String,String> map = new HashMap<>();
        map.put("url", "https://backend.example/api/public/pubnub_keys");
        // The service code must match the check in onTaskCompleted.
        new HttpRequester(this,map,Const.ServiceCode.GET_KEYS,false,this);
    }



    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        if(serviceCode==Const.ServiceCode.GET_KEYS){
            AndyUtils.removeCustomProgressDialog();
            AppLog.Log("GET_KEYS",response);
            //parse keys
            AndyUtils.removeCustomProgressDialog();
            // An unsuccessful reply closes the dialog but starts nothing, so the app stays on the
            // splash screen.
            if(pContent.isSuccess(response)){
                pContent.parseKeys(response);
                startActivity(new Intent(SplashScreenActivity.this,MainActivity.class));
                finish();
            }
        }
    }
}
