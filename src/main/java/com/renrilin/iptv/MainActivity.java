/*
 * Plays one live stream in an ExoPlayer view and lists the channels of one category in a
 * two-column grid below it. onCreate reads the stream link, header values and category from the
 * launching Intent, then starts fetchChannels for the grid and playVideo for the stream. Tapping a
 * grid item, after an interstitial ad when ads are enabled, runs itemShowPlay, which releases the
 * current player through resetPlayer and builds a new one. The fields video_url, cookie,
 * user_agent, referrer and origin describe the current channel and must be set before playVideo
 * reads them. Playback errors and stream ends go through retryPlayback, and retryCount is shared
 * across these rebuilds so that error retries stay capped.
 */
package com.renrilin.iptv;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Current player. playVideo replaces it on every call and only resetPlayer sets it to null, so
     * other methods check it for null before use.
     */
    SimpleExoPlayer player;
    PlayerView player_view;
    ImageButton fullscreen_button;
    ImageButton lock_button;
    ImageButton pipButton;
    private ProgressBar progressBar;
    private GestureDetector gestureDetector;
    /**
     * When true, the controller is disabled and the controller listener keeps only the lock button
     * visible, so pressing that button is the way to unlock.
     */
    boolean isLocked = false;
    /**
     * Second stage of the fullscreen button's three-press cycle: the first press enters
     * fullscreen, the second switches to FIT and sets this flag, and the third exits.
     */
    private boolean resizeModeFitApplied = false;
    /**
     * Time of the last single tap that passed the CLICK_INTERVAL check. It starts at 0, so the
     * first tap always passes. Example: a pass at t, then taps at t+30 s (ignored) and t+60 s
     * (passes).
     */
    private long lastClickTime = 0;
    private static final long CLICK_INTERVAL = 60000; // 60 s (১ মিনিট)
    private static final long RETRY_DELAY_MS = 3000;
    private static final int MAX_RETRIES = 5;
    /**
     * Runs delayed retries on the main thread. resetPlayer and onDestroy clear it so that no
     * queued retry rebuilds a player for a channel that was left.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Error retries since the stream last reached STATE_READY. Each rebuilt player's listener
     * reads and writes this same field, so the cap holds across rebuilds.
     */
    private int retryCount = 0;
    /**
     * Created in fetchChannels and stopped in onDestroy. onCreate always calls fetchChannels, so
     * it is set before onDestroy can run.
     */
    private RequestQueue requestQueue;

    private boolean isFullScreen = false;

    private RecyclerView channelGridView;
    private ChannelAdapter channelAdapter;
    private ArrayList<Channel> channels;

    /**
     * Link and header values of the stream now playing. They are filled from the Intent in
     * onCreate and from the tapped Channel in itemShowPlay.
     */
    private String video_url, cookie, user_agent, referrer, origin;
    private String categoryName;

    private BannerAdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Adjust padding for system bars
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        // Initialize views
        channelGridView=findViewById(R.id.recycler_view_product);
        progressBar = findViewById(R.id.progressBar);

        bannerAd=findViewById(R.id.banner);

        // Initialize channel list and adapter

        channels=new ArrayList<>();
        // The adapter holds this same list object, which fetchChannels clears and refills in
        // place, so notifyDataSetChanged is enough to refresh the grid.
        channelAdapter=new ChannelAdapter(this,channels);

        // Setup RecyclerView
        channelGridView.setLayoutManager(new GridLayoutManager(this,2));
        channelGridView.setAdapter(channelAdapter);



        // getting the extra data

        Intent intent = getIntent();
        // Without a channel_link extra, every stream field and categoryName stays null and only a
        // toast is shown. The calls below still run.
        if (intent != null && intent.hasExtra("channel_link")) {
            video_url = intent.getStringExtra("channel_link");
            cookie = intent.getStringExtra("channel_cookie");
            user_agent = intent.getStringExtra("channel_user_agent");
            referrer = intent.getStringExtra("channel_referrer");
            origin = intent.getStringExtra("channel_origin");
            categoryName = intent.getStringExtra("channel_name");

            Log.d("Channel User-Agent", user_agent);
            Log.d("Channel Referrer", referrer);
            Log.d("Channel Origin", origin);
            Log.d("Channel Name", categoryName);


        } else {
            Toast.makeText(this, "No Channel Link Found", Toast.LENGTH_SHORT).show();
        }
        // The channel_name extra holds the category that the grid lists.
        fetchChannels(categoryName);
        // Prepares the interstitial ad ahead of time, since a grid tap may need to show one.
        YandexMethod.interstitialAdsInt(this);

        // Initialize ExoPlayer
        player_view = findViewById(R.id.player_view);

        lock_button = findViewById(R.id.lock_button);

        fullscreen_button = findViewById(R.id.fullscreen_button);

        // Needs player_view to be assigned just above, and needs the header fields to be set from
        // the Intent, because playVideo reads them through generateHeaders.
        playVideo(video_url);
        player_view.setKeepScreenOn(true);

        // Listeners
        lock_button.setOnClickListener(v -> {
            // Locking disables the whole controller, so taps on the video no longer bring up the
            // playback controls.
            isLocked = !isLocked;
            if (isLocked) {
                player_view.setUseController(false);
                Toast.makeText(this, "Screen Locked", Toast.LENGTH_SHORT).show();
            } else {
                player_view.setUseController(true);
                Toast.makeText(this, "Screen Unlocked", Toast.LENGTH_SHORT).show();
            }
        });

        // Runs whenever the controller shows or hides. The lock check comes last so that, while
        // locked, it overrides the visibility chosen above.
        player_view.setControllerVisibilityListener(visibility -> {
            if (visibility == View.VISIBLE) {
                fullscreen_button.setVisibility(View.VISIBLE);
                pipButton.setVisibility(View.VISIBLE);
                lock_button.setVisibility(View.VISIBLE);
            } else {
                fullscreen_button.setVisibility(View.GONE);
                pipButton.setVisibility(View.GONE);
                lock_button.setVisibility(View.GONE);
            }
            if (isLocked) {
                fullscreen_button.setVisibility(View.GONE);
                pipButton.setVisibility(View.GONE);
                lock_button.setVisibility(View.VISIBLE);
            }
        });

        // Three-press cycle. Not fullscreen: enterFullScreen in FILL mode. Fullscreen with the
        // flag clear: switch to FIT. Fullscreen with FIT applied: exit. The flag is cleared on
        // entry so each new fullscreen starts at FILL.
        fullscreen_button.setOnClickListener(view -> {
            if (!isFullScreen) {
                enterFullScreen();
                isFullScreen = true;
                resizeModeFitApplied = false;
            } else {
                if (!resizeModeFitApplied) {
                    player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    resizeModeFitApplied = true;
                } else {
                    exitFullScreen();
                    isFullScreen = false;
                }
            }
        });

        pipButton = findViewById(R.id.pip_button);
        pipButton.setOnClickListener(view -> {
            // The system-feature check is made here; enterPipMode also requires API 26 and does
            // nothing below it.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                enterPipMode();
            } else {
                Toast.makeText(this, "PiP mode not supported on this device.", Toast.LENGTH_SHORT).show();
            }
        });




        // With ads enabled, the channel switches only in the ad callback, so the old stream keeps
        // playing until that callback runs.
        channelAdapter.setOnItemClickListener(position -> {
            if(YandexMethod.isAdsEnabled == 1){
                YandexMethod.showinterstitialAd(this, () -> {
                    Log.d("MyAdapterForCategory", "Rewarded Ad shown");
                    itemShowPlay(position);
                });
            }else {
                Log.d("MyAdapterForCategory", "Ads Disabled, Navigating directly");
                itemShowPlay(position);
            }
        });
        // Gesture Detector: swipe down enters PiP, single tap opens the browser
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts as a downward swipe when the finger ends lower than it started
                // and vertical speed beats horizontal. Example: velocityX 200 and velocityY 1500
                // is a down swipe. In fullscreen the swipe is consumed without entering PiP.
                if (e1.getY() < e2.getY() && Math.abs(velocityY) > Math.abs(velocityX)) {
                    if (!isFullScreen) {
                        enterPipMode();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                long currentTime = System.currentTimeMillis();
                // Throttles taps: example, with lastClickTime at 100000 ms, a tap at 130000 is
                // ignored and a tap at 160000 passes.
                if (currentTime - lastClickTime >= CLICK_INTERVAL) {
                    openBrowser();
                    lastClickTime = currentTime; // আপডেট করুন
                } else {
                    Log.d("GestureDetector", "১ মিনিটের মধ্যে পুনরায় টাচ করলে লিংক ওপেন হবে না");
                }
                // Returning true on every tap consumes it.
                return true; // সব ক্ষেত্রেই ইভেন্ট ব্যবহার হবে
            }
        });

        // The detector's result is returned, so any gesture it handles is consumed by the player
        // view's listener.
        player_view.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        loadbannerAds();

        // The callback only logs. The banner request above is issued before initialization reports
        // completion.
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                // Yandex Ads SDK is now initialized
                Log.d("YandexAds", "Yandex Ads SDK initialized.");
            }
        });

    }

    private void openBrowser() {
        String url = "";

        if (!url.isEmpty()) {
            try {
                Log.d("ReceivedURL", "Opening URL: " + url); // লগ চেক করুন

                // 🔹 Chrome Custom Tabs দিয়ে খোলার চেষ্টা
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));

            } catch (Exception e) {
                Log.e("CustomTabsError", "Custom Tabs failed, opening in default browser.");

                // 🔹 যদি Custom Tabs কাজ না করে, তাহলে ব্রাউজারে খোলা হবে
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        } else {
            Log.e("ReceivedURL", "No valid URL received."); // যদি URL খালি থাকে
        }
    }

    /**
     * Requests a fixed 320x50 banner with the shared ad unit id held by YandexMethod.
     */
    private void loadbannerAds(){

        bannerAd.setAdSize(BannerAdSize.fixedSize(this, 320,  50));
        bannerAd.setAdUnitId(YandexMethod.bannerAdUnitId);
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * position indexes the channels list as last filled by fetchChannels. The category stays the
     * same.
     */
    private void itemShowPlay(int position){

        // Releases the old player and drops its pending retry before the new player is assigned,
        // so two players never play at once.
        resetPlayer();
        // Handle item click
        Channel selectedChannel = channels.get(position);
        // Overwrites the fields that playVideo and generateHeaders read. categoryName and the grid
        // are left as they are.
        video_url = selectedChannel.getLink();
        cookie = selectedChannel.getCookie();
        user_agent = selectedChannel.getUserAgent();
        referrer = selectedChannel.getReferrer();
        origin = selectedChannel.getOrigin();

        Log.d("ExoPlayer", "Selected Channel: " + selectedChannel.getName());
        playVideo(video_url);// Call method to play the selected stream

    }

    private void resetPlayer() {
        // A retry still waiting for the previous channel is dropped.
        retryHandler.removeCallbacksAndMessages(null);
        // A new channel starts with the full MAX_RETRIES budget.
        retryCount = 0;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Builds a new player on every call and overwrites the field, so callers release the previous
     * one first, as resetPlayer and retryPlayback do. Any exception during setup is caught and
     * only printed.
     */
    private  void playVideo(String video_url){
        // Create a BandwidthMeter for adaptive streaming
        try {
            // ExoPlayer's load control is set below to keep at least 20 s and at most 60 s
            // buffered, to start after 2 s and to resume after a rebuffer once 4 s is buffered.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();

            // Create a LoadControl to optimize buffering
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(20000, 60000, 2000, 4000)
                    .build();

            // Create the player instance
            player = new SimpleExoPlayer.Builder(this)
                    .setHandleAudioBecomingNoisy(true)
                    .setBandwidthMeter(bandwidthMeter)
                    .setLoadControl(loadControl)
                    .build();

            // Attach the player to the player view
            player_view.setPlayer(player);

            // Configure the data source factory
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(10000)
                    .setReadTimeoutMs(10000)
                    .setUserAgent("ExoPlayer");

            // Add dynamic headers based on a conditional check
            Map<String, String> headers = generateHeaders(video_url, referrer, origin, cookie, user_agent);

            // The map is empty unless generateHeaders found a complete header set. In that case
            // the factory sends no extra headers and keeps the "ExoPlayer" user agent. Both
            // non-empty branches put a User-Agent, so the value read below is never missing.
            if (!headers.isEmpty()) {
                dataSourceFactory.setDefaultRequestProperties(headers);
                // The factory's own user agent would replace the one in the headers.
                dataSourceFactory.setUserAgent(headers.get("User-Agent"));
            }

            // Create MediaItem
            MediaItem mediaItem = MediaItem.fromUri(video_url);

            // Check if the stream is HLS and use a single media source factory
            boolean isHLS = String.valueOf(Uri.parse(video_url).getPath()).endsWith(".m3u8") || video_url.contains("EXTM3U");
            MediaSource mediaSource = isHLS
                    ? new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
                    : new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);

            // Prepare and play the media
            player.setMediaSource(mediaSource);
            player.setSkipSilenceEnabled(false);
            // Each new player starts in FILL mode, which undoes a FIT chosen through the
            // fullscreen button.
            player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            player.prepare();
            player.play();

            // The listener belongs to this player only and captures this call's video_url, so a
            // retry reloads the same stream even if the fields change later.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.e("ExoPlayer", "Playback Error: " + error.getMessage());
                    // Retried after a pause, at most MAX_RETRIES times before the stream gets ready.
                    if (retryCount++ < MAX_RETRIES) {
                        // retryCount is incremented even when no retry is posted. Example: errors
                        // with retryCount 0 through 4 each post a retry, and the sixth error sees
                        // 5 and stops.
                        retryHandler.postDelayed(() -> retryPlayback(video_url), RETRY_DELAY_MS);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (playbackState == Player.STATE_BUFFERING) {
                        Log.d("ExoPlayer", "Buffering...");
                    } else if (playbackState == Player.STATE_READY) {
                        Log.d("ExoPlayer", "Playback Ready.");
                        // Once the stream plays, a later failure again gets the full retry budget.
                        retryCount = 0;
                    } else if (playbackState == Player.STATE_ENDED) {
                        Log.d("ExoPlayer", "Playback Ended.");
                        // The end of a stream rebuilds the player at once, which keeps live
                        // streams running.
                        retryPlayback(video_url);
                    }
                }

                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {
                    // A 0x0 size is ignored; only a real size re-applies FILL.
                    if (videoSize.width > 0 && videoSize.height > 0) {
                        player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        Log.d("ExoPlayer", "Video size changed: " + videoSize.width + "x" + videoSize.height);

                    }
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Two header sets are accepted. Referer, Origin and User-Agent are sent when all three values
     * are non-empty; otherwise Cookie and User-Agent are sent when both are non-empty. Example:
     * with all four values present, the cookie is not sent. With no user agent, the map stays
     * empty.
     */
    private Map<String, String> generateHeaders(String video_url, String referrer, String origin, String cookie, String user_agent) {
        Map<String, String> headers = new HashMap<>();

        if (referrer != null && !referrer.isEmpty() && origin != null && !origin.isEmpty() && user_agent != null && !user_agent.isEmpty()) {

            headers.put("Referer", referrer);
            headers.put("Origin", origin);
            headers.put("User-Agent", user_agent);


        } else if (cookie != null && !cookie.isEmpty() && user_agent != null && !user_agent.isEmpty()) {

            headers.put("Cookie", cookie);
            headers.put("User-Agent", user_agent);

        }

        return headers;
    }


    /**
     * Sets isFullScreen itself, so onConfigurationChanged can call it directly. The steps only
     * assign values, so a second call leaves the same state.
     */
    private void enterFullScreen() {
        isFullScreen = true;
        player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE
        );
        // Sensor landscape lets either landscape side follow the device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Looks up the same view that player_view already holds.
        PlayerView playerView = findViewById(R.id.player_view);
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(layoutParams);
    }

    /**
     * Also reached from onConfigurationChanged when the device turns to portrait.
     */
    private void exitFullScreen() {
        isFullScreen = false;
        player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Undoes the edge-to-edge layout that EdgeToEdge.enable set in onCreate, so the window
        // insets the content again.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        resetSystemUi();

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

        // A fixed portrait request keeps the screen portrait afterward, so rotating the device no
        // longer enters fullscreen by itself until the button is used.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Revert back to the original player view size
        ViewGroup.LayoutParams layoutParams = player_view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Converts 220dp to pixels: at a density of 2.0 that gives 440 px.
        layoutParams.height = (int) (220 * getResources().getDisplayMetrics().density); // Restore height to 220dp
        player_view.setLayoutParams(layoutParams);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen();
        }
    }

    public void enterPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            // The ratio comes from the view's current pixel size, for example 1080x608. The
            // platform accepts PiP ratios only between 1:2.39 and 2.39:1.
            Rational aspectRatio = new Rational(player_view.getWidth(), player_view.getHeight());

            final PictureInPictureParams.Builder pictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            pictureInPictureParamsBuilder.setAspectRatio(aspectRatio);
            enterPictureInPictureMode(pictureInPictureParamsBuilder.build());
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        // Check if the PiP mode has been exited and pause the player if it's playing
        if (!isInPictureInPictureMode && player != null && player.isPlaying()) {
            // On leaving PiP, whether it was closed or expanded back, playback is paused if it was
            // running.
            player.setPlayWhenReady(false);
        }

        // Hide controller and fullscreen button while PiP mode is active
        if (isInPictureInPictureMode) {
            player_view.setUseController(false);
            fullscreen_button.setVisibility(View.GONE);
            pipButton.setVisibility(View.GONE);
        } else {
            player_view.setUseController(true);
            fullscreen_button.setVisibility(View.VISIBLE);
            pipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when resetPlayer has already cleared the player. retryCount is not reset here,
     * so the error cap spans every rebuild.
     */
    private void retryPlayback(String video_url) {
        if (player != null) {
            player.stop();
            player.clearMediaItems();
            player.release();
            playVideo(video_url);
        }
    }

    private void resetSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE
        );
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Check if the player is playing and enter PiP mode if true
        if (player != null && player.isPlaying()) {
            enterPipMode();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending retries so that none builds a player after destruction.
        retryHandler.removeCallbacksAndMessages(null);
        requestQueue.stop();
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Ensure player is paused when back button is pressed
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears only the window flag added in onCreate; the player view's own keep-screen-on
        // setting is separate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }




    /**
     * The category is URL-encoded as in Live_tv_Fragment. Each call creates a new Volley queue,
     * which onDestroy stops.
     */
    private void fetchChannels(String category) {
        // Example: for the category "Sports News", the URL ends in
        // "channels?category_name=Sports%20News".
        String url = First_Activity.BaseUrl+"channels?category_name=" + Uri.encode(category);

        requestQueue = Volley.newRequestQueue(this);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                response -> {
                    // The spinner is hidden on a response and on a network error alike.
                    progressBar.setVisibility(View.GONE);
                    try {
                        // Clearing first makes each response replace the grid, keeping the
                        // server's order.
                        channels.clear();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject channelObj = response.getJSONObject(i);
                            // getString throws if any of these keys is missing. That ends the
                            // loop and keeps the earlier entries, which the catch still shows.
                            String name = channelObj.getString("channel_name");
                            String imageUrl = channelObj.getString("channel_image");
                            String link = channelObj.getString("channel_link");
                            String cookie = channelObj.getString("Cookie");
                            String userAgent = channelObj.getString("User_Agent");
                            String referrer = channelObj.getString("referrer");
                            String origin = channelObj.getString("origin");

                            // Print each channel's data to the log
                            Log.d("Channel Name", name);
                            Log.d("Channel Image", imageUrl);
                            Log.d("Channel Link", link);
                            Log.d("Channel User-Agent", userAgent);
                            Log.d("Channel Referrer", referrer);
                            Log.d("Channel Origin", origin);

                            // Add the data to the channel list
                            Channel channel = new Channel(name, imageUrl, link,cookie,userAgent,referrer,origin);
                            channels.add(channel);
                        }
                        // Volley delivers responses on the main thread, so the adapter and views
                        // can be updated here directly.
                        channelAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("JSON Parsing Error", "Error parsing JSON response: " + e.getMessage());
                        channelAdapter.notifyDataSetChanged();
                        Toast.makeText(this, "Error parsing channels", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // A failed request leaves the grid's current contents in place.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "Error fetching channels", Toast.LENGTH_SHORT).show();
                });
        requestQueue.add(jsonArrayRequest);
    }

}
