/*
 * Decides at launch between a first-open guide and a normal splash, then moves on to the lock,
 * main or login screen. On a first open, the stored flag is_first_open_731 is missing or true. In
 * that case the activity fetches an app config, whose mediaOpen and mp4Url choose between an intro
 * video and a plain ending that only shows the begin button. Either path ends when the user taps
 * begin or confirms a skip, and both clear the flag. Otherwise the splash layout shows an optional
 * splash ad, which calls into3Habit when done; with no ad, into3Habit runs at once. The lifecycle
 * callbacks suspend and resume the video, and onStop arms mForceGoMain for later resumes.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.ManisManager;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiGetAppConfig;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.AppConfig;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.widget.FontButton;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.SkipVideoDialog;
import com.hanks.htextview.scale.ScaleTextView;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

public class SplashActivity extends Activity implements OnApiListener {
    private Handler handler;
    private SplashHandler splashhandler;
    /**
     * Set in onStop after the first open, so returning to this screen after it was hidden goes
     * straight on in onResume. The first-open guide instead carries on where it was.
     */
    private boolean mForceGoMain;

    private View splashLayout;
    private View firstLayout;
    private ScaleTextView guideText1;
    private ScaleTextView guideText2;
    private ScaleTextView guideText3;
    private ScaleTextView guideText4;
    private ScaleTextView guideText5;
    private FontButton beginBtn;
    private VideoView mVideoView;
    private MediaPlayer mMediaPlayer;
    private AVLoadingIndicatorView loadingView;
    private View volumeView;
    private ImageView volumeImage;
    private FontTextView volumeText;
    private FontTextView copyright;
    private ImageView backShadow;

    private ScaleTextView mediaGuideText;
    private ScaleTextView mediaGuideText2;
    private FontButton mediaGuideBtn;
    private View mediaGuideView;
    private FontTextView mediaGuideMuteBtn;

    private FontTextView skip;

    /**
     * Whether sound is wanted. The guide buttons set it before playback, onPrepared applies it to
     * the player, and setVolume keeps it in step with the toggle.
     */
    boolean VOLUME_STATE = false;

    /**
     * videoSuspended and currentPos carry the suspended video position from onPause to onResume.
     */
    boolean videoSuspended;
    int currentPos;
    /**
     * Starts true. It is replaced by the config value and forced to false on any API failure. It
     * picks the video or the text ending in startMediaGuide, and it gates the suspend and resume
     * steps.
     */
    boolean mediaOpen = true;

    /**
     * Replaced by the config's URL when a non-null config arrives; playMedia parses it with
     * Uri.parse.
     */
    String mp4Url = "http://video-host.example/999.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_splash);

        splashLayout = findViewById(R.id.splash_layout);
        firstLayout = findViewById(R.id.first_layout);
        guideText1 = (ScaleTextView) findViewById(R.id.guide_text1);
        guideText2 = (ScaleTextView) findViewById(R.id.guide_text2);
        guideText3 = (ScaleTextView) findViewById(R.id.guide_text3);
        guideText4 = (ScaleTextView) findViewById(R.id.guide_text4);
        guideText5 = (ScaleTextView) findViewById(R.id.guide_text5);
        beginBtn = (FontButton) findViewById(R.id.begin);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading);
        volumeView = findViewById(R.id.volume);
        volumeImage = (ImageView) findViewById(R.id.volume_image);
        volumeText = (FontTextView) findViewById(R.id.volume_text);
        copyright = (FontTextView) findViewById(R.id.copyright);
        backShadow = (ImageView) findViewById(R.id.shadow);
        mediaGuideView = findViewById(R.id.media_guide);
        mediaGuideText = (ScaleTextView) findViewById(R.id.media_guide_text);
        mediaGuideText2 = (ScaleTextView) findViewById(R.id.media_guide_text2);
        mediaGuideBtn = (FontButton) findViewById(R.id.media_guide_btn);
        mediaGuideMuteBtn = (FontTextView) findViewById(R.id.media_guide_mute_btn);

        skip = (FontTextView) findViewById(R.id.skip);

        // The loader stays hidden until a play button is tapped, and onPrepared hides it again.
        loadingView.hide();

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  跳过警告");
                // Confirming the skip clears the first-open flag before navigating, so the next
                // launch takes the splash path and onStop will arm mForceGoMain.
                SkipVideoDialog dialog = new SkipVideoDialog(SplashActivity.this, new SkipVideoDialog.OnSkipListener() {
                    @Override
                    public void onSkip() {
                        HabitSharedPre.instance().setBoolean("is_first_open_731", false);
                        into3Habit();
                    }
                });
                // A dialog shown on a finishing activity can fail to attach to its window, so it
                // is only shown while the activity is alive.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        });

        beginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  播放完毕 - 开始新生活");
                HabitSharedPre.instance().setBoolean("is_first_open_731", false);
                into3Habit();
            }
        });

        // A missing key reads as true, so a fresh install enters the guide.
        if (HabitSharedPre.instance().getBooleanDefTrue("is_first_open_731")) {
            firstLayout.setVisibility(View.VISIBLE);
            splashLayout.setVisibility(View.GONE);
            // The guide waits for this reply: Success or Failed calls startMediaGuide, so the
            // first-open screen stays static until the network answers.
            HttpRestClient.api(new ApiGetAppConfig(), this);
        } else {
            firstLayout.setVisibility(View.INVISIBLE);
            splashLayout.setVisibility(View.VISIBLE);
            handler = new Handler();
            splashhandler = new SplashHandler();

            // With an ad, navigation waits for the ad's onNext callback; without one, the app
            // moves on straight away.
            if (ManisManager.instance().shouldShowAd()) {
                ManisManager.instance().loadSplashAd(this, (FrameLayout) findViewById(R.id.ad_container), new ManisManager.OnAdListener() {
                    @Override
                    public void onNext() {
                        into3Habit();
                    }
                });
            } else {
                into3Habit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        // Set by onStop once the first open is over, so coming back to this screen navigates
        // onward instead of showing the splash again.
        if (mForceGoMain) {
            into3Habit();
        }

        // Restores playback only if onPause suspended a playing video. The flag is cleared first
        // so the restore runs once. Example: paused at 42000 ms, the video calls resume() and then
        // seekTo(42000).
        if (videoSuspended) {
            if (mediaOpen) {
                if (mVideoView != null) {
                    videoSuspended = false;
                    mVideoView.resume();
                    mVideoView.seekTo(currentPos);
                }
            }
        }
    }

    /**
     * With media on, shows a two-line prompt offering sound or muted playback and wires the volume
     * toggle; with media off, it hides the video controls and goes straight to the text ending.
     */
    private void startMediaGuide() {
        if (mediaOpen) {
            backShadow.setVisibility(View.GONE);
            beginBtn.setVisibility(View.GONE);
            copyright.setVisibility(View.GONE);
            volumeView.setVisibility(View.GONE);
            skip.setVisibility(View.VISIBLE);

            mediaGuideView.setVisibility(View.VISIBLE);
            mediaGuideBtn.setVisibility(View.INVISIBLE);
            mediaGuideMuteBtn.setVisibility(View.INVISIBLE);
            mediaGuideText.animateText("在你的余生面前");
            // The second line and both play buttons appear 800 ms after the first line starts
            // animating, so neither button can be tapped before then.
            mediaGuideText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaGuideText2.animateText("愿意花3分钟陪自己看一部短片吗？");
                    mediaGuideBtn.setVisibility(View.VISIBLE);
                    mediaGuideMuteBtn.setVisibility(View.VISIBLE);
                }
            }, 800);

            mediaGuideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaGuideView.setVisibility(View.GONE);
                    // The sound choice is stored before playMedia so that onPrepared applies it to
                    // the new player.
                    VOLUME_STATE = true;
                    loadingView.show();
                    playMedia();
                    TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  开始播放");

                }
            });
            mediaGuideMuteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaGuideView.setVisibility(View.GONE);
                    VOLUME_STATE = false;
                    loadingView.show();
                    playMedia();
                    TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  静音播放");

                }
            });
            volumeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the current state; setVolume updates the icon, the label and
                    // VOLUME_STATE.
                    if (VOLUME_STATE) {
                        setVolume(false);
                        TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  关闭声音");

                    } else {
                        setVolume(true);
                        TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  打开声音");

                    }
                }
            });
        } else {
            if (mVideoView != null) {
                mVideoView.setVisibility(View.GONE);
            }
            copyright.setVisibility(View.GONE);
            volumeView.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);

            backShadow.setVisibility(View.VISIBLE);
            // With no video, the begin button appears after the same 500 ms delay used after the
            // video finishes.
            playText();
        }
    }

    /**
     * Listeners are attached before start(). onPrepared captures the MediaPlayer that setVolume
     * needs, so a toggle before preparation only changes the icon and text until onPrepared
     * reapplies VOLUME_STATE.
     */
    private void playMedia() {
        mVideoView.setVideoURI(Uri.parse(mp4Url));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                loadingView.hide();
                copyright.setVisibility(View.VISIBLE);
                volumeView.setVisibility(View.VISIBLE);
                // Applies the choice made on the guide button, now that the player exists.
                setVolume(VOLUME_STATE);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The finished video gives way to the same text ending used when media is off.
                mVideoView.setVisibility(View.GONE);
                copyright.setVisibility(View.GONE);
                volumeView.setVisibility(View.GONE);
                skip.setVisibility(View.GONE);
                backShadow.setVisibility(View.VISIBLE);
                playText();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Only some error codes get a toast; others are logged only. Returning false
                // leaves VideoView's own error handling to run after this.
                LogHelper.e(SplashActivity.class, "OnErrorListener what=" + what + " extra=" + extra);
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    ToastHelper.show(SplashActivity.this, "网络异常，请检查网络后重试");
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        ToastHelper.show(SplashActivity.this, "播放源异常");
                    } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                        ToastHelper.show(SplashActivity.this, "网络超时，请检查网络后重试");
                    }
                }
                return false;
            }
        });
        mVideoView.start();
    }

    private void playText() {
        // Shows the begin button after 500 ms; the first-open flag is only cleared when it is
        // tapped.
        guideText1.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginBtn.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    /**
     * The icon and text always change. The player volume changes only once onPrepared has set
     * mMediaPlayer, and the state is recorded last in both branches.
     */
    private void setVolume(boolean on) {
        if (on) {
            volumeImage.setImageResource(R.mipmap.volume_on);
            volumeText.setText("声音已经开启");
            if (mMediaPlayer != null) {
                // MediaPlayer.setVolume can throw IllegalStateException in some player states; the
                // error is printed and the UI still updates.
                try {
                    mMediaPlayer.setVolume(1.0f, 1.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            volumeImage.setImageResource(R.mipmap.volume_off);
            volumeText.setText("强烈建议打开声音");
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.setVolume(0f, 0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        VOLUME_STATE = on;
    }

    /**
     * 按登录和锁屏状态跳转到锁屏、主页或登录页
     */
    private void into3Habit() {
        // Any non-empty token counts as logged in. Then any non-null lock_key, even an empty one,
        // leads to the lock screen. Every branch finishes this activity, so Back does not return
        // here.
        if (!TextUtils.isEmpty(HabitSharedPre.instance().getString("token"))) {
            if (HabitSharedPre.instance().getString("lock_key") != null) {
                Intent intent = new Intent(SplashActivity.this, LockActivity.class);
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void Success(String apiName, Object entity) {
        if (apiName.equals("habit/getAppConfig")) {
            AppConfig config = (AppConfig) entity;
            // A null config keeps the defaults: mediaOpen stays true and the built-in URL is used,
            // and the guide still starts.
            if (config != null) {
                LogHelper.i(this.getClass(), "appConfig " + config.mediaOpen);
                mediaOpen = config.isMediaOpen();
                mp4Url = config.getMp4Url();
            }
            startMediaGuide();
        }
    }

    @Override
    public void Failed(String apiName, String message) {
        // Any failed call, whatever its name, falls back to the text ending.
        ToastHelper.show(this, message);
        mediaOpen = false;
        startMediaGuide();
    }

    /**
     * 延时跳转任务
     */
    private class SplashHandler implements Runnable {

        @Override
        public void run() {
            SplashActivity.this.into3Habit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());

        if (mediaOpen) {
            // Suspends only a video that is actually playing, and keeps its position for onResume.
            if (mVideoView != null && mVideoView.isPlaying()) {
                videoSuspended = true;
                currentPos = mVideoView.getCurrentPosition();
                mVideoView.suspend();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read fresh on each stop. While the first open is in progress it stays false, so the
        // guide or video carries on when the screen returns.
        mForceGoMain = !HabitSharedPre.instance().getBooleanDefTrue("is_first_open_731");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Stops playback and releases the player when the screen goes away.
            mVideoView.stopPlayback();
        }
        // Removes any pending navigation task so into3Habit cannot run after destruction.
        if (handler != null && splashhandler != null)
            handler.removeCallbacks(splashhandler);
    }
}
