/*
 * Keeps one process-wide SoundPool loaded with the app's voice prompt clips (welcome,
 * instructions, no speech, no result, found result) and plays them by raw resource id.
 * initSoundPool builds the pool and loads each clip into a map from resource id string to pool
 * sound id. playSound looks that id up and plays it, but only after setIsSoundActivated(true),
 * because the flag starts false. stopAllSounds pauses the active streams, and releaseSounds frees
 * the pool and empties the map, so initSoundPool must run again before any further playback.
 */
package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.dorlebex.R;
import com.dorlebex.lib.util.AppLogger;

import java.util.HashMap;

public class SoundUtils
{
    private final static String TAG = SoundUtils.class.getSimpleName();
    /**
     * This caps how many streams play at once, not how many clips are loaded: all nineteen clips
     * are loaded, yet at most three can sound together.
     */
    private final static int NUMBER_OF_SOUNDS = 3;
    private static SoundPool sSoundPool;
    private static HashMap<String, Integer> sSoundsHashMap;
    /**
     * The static default is false, so nothing plays until setIsSoundActivated(true) is called.
     */
    private static boolean sIsSoundActivated;

    @SuppressWarnings("deprecation")
    public static void initSoundPool(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(NUMBER_OF_SOUNDS);

            AudioAttributes.Builder aBuilder = new AudioAttributes.Builder();
            aBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            aBuilder.setLegacyStreamType(AudioManager.STREAM_ALARM);
            aBuilder.setUsage(AudioAttributes.USAGE_MEDIA);

            AudioAttributes abuild = aBuilder.build();
            sSoundPool = builder.setAudioAttributes(abuild).build();
        } else
        {
            sSoundPool = new SoundPool(NUMBER_OF_SOUNDS, AudioManager.STREAM_MUSIC, 0);
        }
        sSoundsHashMap = new HashMap<>();

        loadSounds(context);
    }

    private static void loadSounds(Context context)
    {
        Integer[] sounds = {R.raw.welcome_sound_1, R.raw.welcome_sound_2, R.raw.welcome_sound_3, R.raw.welcome_sound_4,
                R.raw.instructions_sound_1, R.raw.instructions_sound_2, R.raw.no_speech_sound_1, R.raw.no_speech_sound_2,
                R.raw.no_speech_sound_3, R.raw.no_speech_sound_4, R.raw.no_result_sound_1, R.raw.no_result_sound_2,
                R.raw.no_result_sound_3, R.raw.no_result_sound_4, R.raw.found_result_sound_1,
                R.raw.found_result_sound_2, R.raw.found_result_sound_3, R.raw.found_result_sound_4,
                R.raw.found_result_sound_5};

        for (int res : sounds)
        {
            // The key is the resource id as a decimal string, and playSound builds the same key,
            // so both places must keep using String.valueOf on the id.
            String mapKey = String.valueOf(res);
            // If the context or the pool is null, the clip is skipped and gets no map entry.
            if (context != null && sSoundPool != null)
            {
                // load returns the pool's own sound id; priority 1 is the value the load call
                // takes, and the id is what play needs later.
                int soundId = sSoundPool.load(context, res, 1);
                sSoundsHashMap.put(mapKey, soundId);
            }
        }
    }

    public static void playSound(Context context, int res)
    {
        if (context != null && sIsSoundActivated)
        {
            try
            {
                AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

                String mapKey = String.valueOf(res);
                // For a resource id that was never loaded, the map returns null and unboxing it
                // throws, and a released pool throws too; the catch below turns either case into
                // an error log instead of a crash. The play call uses priority 1, loop 0 (play
                // once) and rate 1f.
                int streamID = sSoundPool.play(sSoundsHashMap.get(mapKey), streamVolume, streamVolume, 1, 0, 1f);
                AppLogger.printDebbugLog(TAG, "Volume = " + String.valueOf(streamVolume) + " Sound played ID = "
                        + String.valueOf(streamID));
            } catch (Exception e)
            {
                AppLogger.printErrorLog(TAG, "Error when trying to play sound: " + e.getMessage());
            }
        }
    }

    public static void stopAllSounds()
    {
        // autoPause pauses every active stream in the pool, so initSoundPool must have run first.
        sSoundPool.autoPause();
    }

    public static void releaseSounds()
    {
        if (sSoundPool != null)
            sSoundPool.release();
        sSoundPool = null;
        sSoundsHashMap.clear();
    }

    public static void setIsSoundActivated(boolean isSoundActivated)
    {
        sIsSoundActivated = isSoundActivated;
    }
}
