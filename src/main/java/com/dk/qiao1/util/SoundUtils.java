/*
 * Plays short sounds from raw resources and vibrates the device. playSoundByMedia uses a new
 * MediaPlayer for each call. playSignSound and vibrator first check the sound_open setting, which
 * counts as on when unset. Sign sounds go through one SoundPool held in lastSound, and each new
 * sign sound releases the pool before it.
 */
package com.dk.qiao1.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

import com.dk.qiao1.HabitSharedPre;

import java.io.IOException;

public class SoundUtils {
    /**
     * Shared by every player; it rewinds after playback and releases the player.
     */
    private static final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
            mediaPlayer.release();
        }
    };

    /**
     * The pool of the last sign sound; the next sign sound releases it.
     */
    private static SoundPool lastSound;

    /**
     * Every call creates a new MediaPlayer at half volume; the player is not kept, and is
     * released when it completes.
     */
    public static void playSoundByMedia(Context context, int resId) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            // Plays on the music stream, so the media volume applies.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            try {
                AssetFileDescriptor file = context.getResources().openRawResourceFd(resId);
                // The raw resource is read by offset and length inside the packaged file, through
                // its file descriptor.
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                float volume = 0.5f;
                mediaPlayer.setVolume(volume, volume);
                // prepare is synchronous, so start runs only on a ready player. An IOException
                // from these steps is caught and ignored, and any other exception has its stack
                // trace printed.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playSignSound(Context context, int resId) {
        if (!HabitSharedPre.instance().getBooleanDefTrue("sound_open")) {
            return;
        }
        playShotSound(context, resId);
    }

    private static void playShotSound(Context context, int resId) {
        SoundPool sound = null;

        // Lollipop and later build the pool with one stream on the music stream. Older versions
        // use the legacy constructor with one stream on the system stream and quality 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(1);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            sound = builder.build();
        } else {
            sound = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        }

        // The previous pool is released before the new one is stored, so the class holds at most
        // one pool at a time.
        if (lastSound != null) {
            lastSound.release();
        }
        lastSound = sound;
        sound.load(context, resId, 1);//（第一个参数为播放上下文，第二个参数为资源id）
        // Once loading completes, the listener plays sample id 1 at full volume on both channels,
        // with priority 0, no loop and normal rate.
        sound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        });
    }

    /**
     * Vibration obeys the same sound_open switch as the sign sound; millis is the duration in
     * milliseconds.
     */
    public static void vibrator(Context context, long millis) {
        if (!HabitSharedPre.instance().getBooleanDefTrue("sound_open")) {
            return;
        }
        // millis is passed directly as the vibration length.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }

}
