/*
 * Plays short sounds through one static SoundPool that is created lazily on first use with at most
 * three streams. Sounds are cached by key, either a resource id turned into a string or a file
 * path, and each key maps to its sample id. Playing an uncached sound only starts the load and
 * records the sample in sPendingPlays. The load-complete listener then plays it once loading
 * succeeds. releaseManager frees the pool and clears both maps, and the next call builds a fresh
 * pool.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class SdkSoundManager {

    private static SoundPool sSoundPool;
    /**
     * Keys are resID + "" for resources (2131 becomes "2131") or the file path, and both kinds
     * share this map.
     */
    private static HashMap<String, Integer> sLoadedSounds;
    /**
     * Maps a sample id that is still loading to the context to play it with. An entry is removed
     * when the load finishes or by releaseManager.
     */
    private static final HashMap<Integer, Context> sPendingPlays = new HashMap<>();
    private static String TAG = SdkSoundManager.class.getSimpleName();

    static {
        sLoadedSounds = new HashMap<>();
    }

    /**
     * The listener is attached only when a new pool is created, so every pool has exactly one
     * listener. A status of 0 means the load succeeded, and other statuses drop the pending play.
     */
    private static void initSoundPool() {
        if (sSoundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Pass in the number of streams to create.
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(3);

                // Pass in attributes to describe the type of audio to play.
                AudioAttributes.Builder AttbBuilder = new AudioAttributes.Builder();
                AttbBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
                AttbBuilder.setLegacyStreamType(AudioManager.STREAM_ALARM);
                AttbBuilder.setUsage(AudioAttributes.USAGE_MEDIA);

                builder.setAudioAttributes(AttbBuilder.build());
                sSoundPool = builder.build();
            } else {
                sSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            }
            sSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Context pendingContext = sPendingPlays.remove(sampleId);
                    if (pendingContext != null && status == 0) {
                        playLoadedSound(pendingContext, sampleId);
                    }
                }
            });
        }
    }

    private static void playLoadedSound(Context context, int soundID) {
        initSoundPool();

        if (context != null) {
            AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The play volume follows the music stream ratio, so 6 out of 15 gives 0.4 for both
            // channels. The sound plays at priority 1 with no loop and normal rate.
            float volume = streamVolumeCurrent / streamVolumeMax;
            sSoundPool.play(soundID, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Loads the sound without queuing a play, so nothing is heard when loading completes. A
     * resource already in the map is not loaded again.
     */
    public static void preloadSound(Context context, int resID) {
        initSoundPool();

        if (context != null && sLoadedSounds != null) {
            if (sLoadedSounds.get(resID + "") == null) {
                int soundID = sSoundPool.load(context, resID, 1);
                sLoadedSounds.put(resID + "", soundID);
            }
        }
    }

    public static void preloadSound(String soundPath) {
        SDKLogger.printDebugLog(TAG, "*** preloadSound");
        initSoundPool();

        if (soundPath != null && sLoadedSounds != null) {
            if (sLoadedSounds.get(soundPath) == null) {
                int soundID = sSoundPool.load(soundPath, 1);
                sLoadedSounds.put(soundPath, soundID);
                SDKLogger.printDebugLog(TAG, "preloadSound: path = " + soundPath + ", soundID = " + String.valueOf(soundID));
            }
        }
    }

    public static void playSound(Context context, int resID) {
        initSoundPool();

        if (context != null && sLoadedSounds != null) {
            // The first request for a resource only starts loading, and the listener plays it once
            // the sample is ready. With a null context the load is skipped, and an already loaded
            // sample reaches playLoadedSound, which does nothing without a context.
            if (sLoadedSounds.get(resID + "") == null) {
                int soundID = sSoundPool.load(context, resID, 1);
                sLoadedSounds.put(resID + "", soundID);
                sPendingPlays.put(soundID, context);

                return;
            }
        }

        if (sLoadedSounds != null && sLoadedSounds.get(resID + "") != null) {
            playLoadedSound(context, sLoadedSounds.get(resID + ""));
        }
    }

    public static void playSound(Context context, String soundPath) {
        SDKLogger.printDebugLog(TAG, "*** playSound");

        initSoundPool();

        if (context != null && soundPath != null && sSoundPool != null) {
            // Same flow as the resource overload, keyed by the path, so a path already in the map
            // plays its sample id directly.
            if (sLoadedSounds != null && sLoadedSounds.get(soundPath) == null) {
                int soundID = sSoundPool.load(soundPath, 1);
                sLoadedSounds.put(soundPath, soundID);


                sPendingPlays.put(soundID, context);
                SDKLogger.printDebugLog(TAG, "playSound: path = " + soundPath + ", soundID = " + String.valueOf(soundID));
            } else {
                if (sLoadedSounds != null) {
                    playLoadedSound(context, sLoadedSounds.get(soundPath));
                    SDKLogger.printDebugLog(TAG, "playSound: path = " + soundPath + ", soundID = " + String.valueOf(sLoadedSounds.get(soundPath)));
                }
            }
        }
    }

    /**
     * The maps must be cleared together with the pool, because sample ids from a released pool
     * mean nothing to the next one.
     */
    public static void releaseManager() {
        if (sSoundPool != null) {
            sSoundPool.release();
        }
        sSoundPool = null;

        if (sLoadedSounds != null) {
            sLoadedSounds.clear();
        }
        sPendingPlays.clear();
    }
}
