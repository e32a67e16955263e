/*
 * Acts as the main screen, swapping a live TV, movies or series fragment into frame_layout when
 * one of three floating buttons is pressed, starting on live TV. onCreate also fetches ad
 * settings, starts analytics and the ads SDK, begins an update check, and reports the device ID to
 * the visitor endpoint. The update check reads a JSON array from BaseUrl plus "control"; if the
 * server's version code is higher than the installed one, a dialog offers to download the new APK.
 * onDestroy cancels whatever the Volley queue still holds and stops it.
 */
package com.renrilin.iptv;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.dcastalia.localappupdate.DownloadApk;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.mobile.ads.common.MobileAds;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class First_Activity extends AppCompatActivity {

    private static final String TAG = "First_Activity";
    /**
     * The update check appends "control" directly, so this value must end with a slash.
     */
    public static String BaseUrl = "https://app-backend.example/api/";
    FloatingActionButton liveButton, moviesButton, seriesButton;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created in checkForUpdate and used in onDestroy, so onDestroy relies on onCreate having
     * reached checkForUpdate.
     */
    private RequestQueue requestQueue;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_first);
        // Only the top padding takes the system bar inset; the other sides keep their padding, and
        // the insets are returned unconsumed so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        // Called before the ads SDK is initialised below.
        YandexMethod.fetchAdSettings(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        MobileAds.initialize(this, () -> {
            Log.d("TAG", "Ads initialized");
        });

        liveButton = findViewById(R.id.floating_live);
        moviesButton = findViewById(R.id.floating_movies);
        seriesButton = findViewById(R.id.floating_series);

        // Runs asynchronously; the dialog it may show can appear after the fragment below is
        // already on screen.
        checkForUpdate();






        // savedInstanceState is not checked, so after recreation a fresh live TV fragment replaces
        // any restored one.
        loadFragment(new Live_tv_Fragment());
        // Each press builds a new fragment, so leaving a tab discards its state, and with no back
        // stack Back does not return to the previous tab.
        liveButton.setOnClickListener(view -> {
            loadFragment(new Live_tv_Fragment());
        });
        moviesButton.setOnClickListener(view -> {
            loadFragment(new MovieFragment());
        });
        seriesButton.setOnClickListener(view -> {
            loadFragment(new SeriesFragment());
        });

        // Get device ID and make API call
        String deviceId = DeviceUtils.getDeviceId(this);
        Log.d(TAG, "Device ID: " + deviceId);
        // Runs on every onCreate, including recreation after rotation, so one device can be
        // reported several times.
        sendVisitorData(deviceId);
    }

    private void sendVisitorData(String deviceId) {
        // Create Retrofit service
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // Make API call
        Call<ApiResponse> call = apiService.trackVisitor(deviceId);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Failure status codes and empty bodies are logged; a successful body's message is
                // not used.
                if (!response.isSuccessful() || response.body() == null) {
                    Log.e("visitor", String.valueOf(response));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Handle failure
                Log.e("visitor", "error", t);
            }
        });
    }

    /**
     * replace removes whatever fragment frame_layout holds; commit is applied later on the main
     * thread, not immediately.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .commit();
    }

    private void checkForUpdate() {
        // Only the first array element is read; it must hold version_code, version_name and
        // version_link, otherwise the JSONException is logged and no update is offered.
        String url = BaseUrl + "control";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, url, null,
                response -> {
                    try {
                        if (response.length() > 0) {
                            JSONObject jsonObject = response.getJSONObject(0);
                            int serverVersionCode = jsonObject.getInt("version_code");
                            String versionName = jsonObject.getString("version_name");
                            String updateUrl = jsonObject.getString("version_link");
                            int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                            // For example, a server code of 12 against installed 10 shows the
                            // dialog, while 10 against 10 does nothing.
                            if (serverVersionCode > currentVersionCode) { // Compare with current app version
                                downloadAndInstallApk(updateUrl, versionName);
                            }
                        }
                    } catch (JSONException | PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    Log.e("TAG", "Error checking for updates: " + error.getMessage());
                    Toast.makeText(this, "Error checking for updates", Toast.LENGTH_SHORT).show();
                }
        );

        // A new queue is made on each call and replaces the field's previous one.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending update check is dropped with its callbacks, and the queue's threads end.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    /**
     * The dialog cannot be cancelled and has only an Update button, so it stays until the user
     * accepts; DownloadApk then receives the URL.
     */
    private void downloadAndInstallApk(String updateUrl, String versionName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Available Version " + versionName);
        builder.setMessage("Please update this version and enjoy new features");
        builder.setCancelable(false);
        builder.setPositiveButton("Update", (dialog, which) -> {
            DownloadApk downloadApk = new DownloadApk(this);
            downloadApk.startDownloadingApk(updateUrl);
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
