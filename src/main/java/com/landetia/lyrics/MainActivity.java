/*
 * Launch screen that decides, in order, whether to show an interstitial ad and whether to refresh
 * settings from the web, then opens MainLyrics and finishes. onCreate seeds defaults into the
 * CommonInfo key-value store on first run, compares stored Unix-second timestamps plus intervals
 * against the current time to set is_ad_show and is_check_env, and then calls InitComplet. From
 * there control chains: the ad listener's load, failure and close callbacks lead to
 * checkedEnvLoad, which either runs JSONTaskEnv or goes straight to StartLyricsMain, and
 * JSONTaskEnv always ends in StartLyricsMain. now_time is taken once and serves both for the
 * checks and as the stored time of the last show and last check.
 */
package com.landetia.lyrics;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.landetia.lyrics.dbo.CommonInfo;
import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.model.ResponseEnv;
import com.landetia.lyrics.model.ResponseEnvData;
import com.landetia.lyrics.utils.WebLyrics;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private static String TAG = "MainActivity";
    private InterstitialAd mInterstitialAd;
    private String ad_unit_id;
    private boolean is_ad_show;
    private boolean is_check_env;

    /**
     * Seconds since the epoch, captured once in onCreate; every comparison and stored timestamp in
     * this class uses this same value.
     */
    private Long now_time;
    private DBManager dbManager;
    private CommonInfo ci;
    private TextView tv_env_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ad_unit_id = null;
        is_ad_show = false;
        now_time = System.currentTimeMillis() / 1000L;
        dbManager = new DBManager(getApplicationContext());
        ci = new CommonInfo(dbManager);

        try {
            // First-run seeding: only when ENV_DATA_BASE is absent are the ad unit id and show
            // interval copied from string resources. Any exception is swallowed so startup
            // continues.
            if(ci.getCommonInfo(CommonInfo.ENV_DATA_BASE) == null) {
                ci.setCommonInfo(CommonInfo.ENV_DATA_BASE, "1");
                ci.setCommonInfo(CommonInfo.MAIN_ADMOB_ID, getString(R.string.interstitial_ad_unit_id));
                ci.setCommonInfo(CommonInfo.MAIN_BANNER_INTERVAL_SHOW_TIME, getString(R.string.mbist));
            }
        } catch (Exception e){
        }

        tv_env_version = (TextView)findViewById(R.id.tv_env_version);

        String tmp_env_updated = ci.getCommonInfo(CommonInfo.ENV_WEB_DATA_BASE);
        // With no web settings version stored, the label reads "V000".
        if(tmp_env_updated==null) { tmp_env_updated = "000"; }
        tv_env_version.setText("V"+tmp_env_updated);

        //광고 사용 여부, 광고 id, 광고 설정, 광고 표시, 광고 표시 주기, 광고 최종 표시 시간, 환경 설정 정보 요청 여부 판단
        try {
            ad_unit_id = ci.getCommonInfo(CommonInfo.MAIN_ADMOB_ID); //광고
            if(ad_unit_id!=null){
                // Defaults of -1 for the last show and 1 second for the interval make the check
                // (-1 + 1) < now true, so with nothing stored the ad is due. If parsing fails
                // partway, a value already parsed is kept and the rest stay at their defaults.
                Long recent_view_time = Long.parseLong("-1");
                int interval_view_time = 1;

                String recent_main_ad_view = ci.getCommonInfo(CommonInfo.MAIN_BANNER_RECENT_SHOW_TIME); //최근 표시 시간
                String ad_view_interval = ci.getCommonInfo(CommonInfo.MAIN_BANNER_INTERVAL_SHOW_TIME); //광고 show 주기
                try {
                    if(recent_main_ad_view!=null){
                        recent_view_time = Long.parseLong(recent_main_ad_view);
                    }
                    if(ad_view_interval!=null) {
                        interval_view_time = Integer.parseInt(ad_view_interval);
                    }
                } catch (Exception e){
                    Log.e(TAG,"Main banner casting err :: "+e.getMessage());
                }

                // Example: last shown at 1000 with an interval of 600 gives 1600, so at now 1700
                // the ad shows and at now 1500 it does not.
                if( (recent_view_time + interval_view_time) < now_time) {
                    is_ad_show = true;
                }
            } else {
                is_ad_show = false;
            }
        } catch (Exception e){
            Log.e(TAG,"Main banner err :: "+e.getMessage());
        }

        //환경 설정 정보 요청 여부 판단
        is_check_env = false;
        try {
            String tmp_recent_env_check_time = ci.getCommonInfo(CommonInfo.ENV_WEB_DATA_CHECK_TIME);
            // Defaults of 1 for the last check and 1 for the TTL make a missing record always
            // trigger a check, and the catch below forces a check on any parse failure.
            Long recent_env_check_time = Long.parseLong("1");
            if(tmp_recent_env_check_time!=null){
                recent_env_check_time = Long.parseLong(tmp_recent_env_check_time);
            }

            String tmp_env_check_interval = ci.getCommonInfo(CommonInfo.ENV_WEB_DATA_CHECK_TTL);
            int env_check_interval = 1;
            if(tmp_env_check_interval!=null){
                env_check_interval = Integer.parseInt(tmp_env_check_interval);
            }

            if( (recent_env_check_time + env_check_interval) < now_time) {
                is_check_env = true;
            }
        } catch (Exception e){
            is_check_env = true;
            Log.e(TAG,"Main banner casting err :: "+e.getMessage());
        }

        InitComplet();
    }

    private void InitComplet(){
        // On the ad path, the next step waits for the ad listener callbacks; otherwise it goes
        // straight to the settings check.
        if(ad_unit_id!=null && is_ad_show) {
            mInterstitialAd = newInterstitialAd(ad_unit_id);
            loadInterstitial();
        } else {
            checkedEnvLoad();
        }
    }

    private void checkedEnvLoad(){
        if(is_check_env) {
            try {
                JSONTaskEnv jsonTaskEnv = new JSONTaskEnv();
                jsonTaskEnv.execute();
            } catch (Exception e){
            }
        } else {
            StartLyricsMain();
        }
    }

    /**
     * "action_from" set to "main" lets MainLyrics open the home tab when nothing is playing;
     * finish takes this screen off the back stack.
     */
    private void StartLyricsMain(){
        Intent intent = new Intent(MainActivity.this, com.landetia.lyrics.MainLyrics.class);
        intent.putExtra("action_from", "main");
        startActivity(intent);
        finish();
    }

    private InterstitialAd newInterstitialAd(String ad_unit_id) {
        InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(ad_unit_id);

        // Loading leads to showing, while failure or closing moves on to the settings check, so
        // startup continues whether or not the ad appears.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                checkedEnvLoad();
            }

            @Override
            public void onAdClosed() {
                checkedEnvLoad();
            }
        });
        return interstitialAd;
    }

    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            // The show time is recorded only when the ad is loaded and just before it shows; this
            // is the timestamp the interval check reads on the next launch.
            ci.setCommonInfo(CommonInfo.MAIN_BANNER_RECENT_SHOW_TIME, ""+now_time);
            mInterstitialAd.show();
        } else {
            checkedEnvLoad();
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Executed with no arguments; an inner class so onPostExecute can write through ci and use
     * now_time.
     */
    public class JSONTaskEnv extends AsyncTask<String, Void, String> {
        private static final String TAG = "JSONTaskEnv";
        private WebLyrics webLyrics;

        public JSONTaskEnv() {
            webLyrics = new WebLyrics();
        }

        @Override
        protected String doInBackground(String... arg) {
            Log.d(TAG, "MainActivity.JSONTaskEnv.doInBackground:");
            return webLyrics.LoadEnvData();
        }

        protected void onPostExecute(String result) {
            Log.d(TAG, "JSONTaskLyricsSearch.onPostExecute:" + result);
            // If parsing returns null, nothing is written and no check time is saved, so the next
            // launch checks again; startup still proceeds.
            ResponseEnv responseEnvResult = webLyrics.JsonToEnv(result);
            if(responseEnvResult==null) { }
            else {
                // The stored version counts as 0 when missing or unparseable, so any positive
                // server version is newer.
                int env_updated = 0;
                try {
                    String tmp_env_updated = ci.getCommonInfo(CommonInfo.ENV_WEB_DATA_BASE);
                    if(tmp_env_updated!=null) { env_updated = Integer.parseInt(tmp_env_updated); }
                } catch (Exception e){ }
                // Settings apply only when the server version is newer and the code is "200". For
                // example, stored 3 against server 5 writes the entries and stores "5", while
                // server 3 writes nothing.
                if(env_updated < responseEnvResult.getEnvUpdated()) {
                    if (responseEnvResult != null && "200".equals(responseEnvResult.getResultCode())) {
                        ArrayList<ResponseEnvData> envItemArray = responseEnvResult.getEnvData();
                        if (envItemArray != null && envItemArray.size() > 0) {
                            for (ResponseEnvData responseEnvData : envItemArray) {
                                // Entries with a null or empty value are skipped, so the stored
                                // value for that key stays as it was.
                                if (responseEnvData != null && responseEnvData.getValue()!=null && !responseEnvData.getValue().equals("")) {
                                    ci.setCommonInfo(responseEnvData.getKey(), responseEnvData.getValue());
                                }
                            }
                            ci.setCommonInfo(CommonInfo.ENV_WEB_DATA_BASE, ""+responseEnvResult.getEnvUpdated());
                        }
                    }
                }
                // Saved whenever parsing succeeded, even if nothing was applied, which restarts
                // the TTL countdown.
                ci.setCommonInfo(CommonInfo.ENV_WEB_DATA_CHECK_TIME, ""+now_time);
            }
            StartLyricsMain();
        }
    }
}
