/*
 * Plays short sound resources through one SoundPool, loading each resource on its first request
 * and mapping resource id to sample id in loadedSounds. The load-complete listener plays each
 * sample as soon as it finishes loading. So the first playSound for a resource is heard once
 * loading ends, and later calls play the cached sample at once. releaseManager frees the pool and
 * forgets the samples, and the next playSound rebuilds the pool.
 */
package com.dorlebex.lib.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseArray;

public class AppSoundManager {

    // Resource id -> sampleId
    private SparseArray<Integer> loadedSounds = new SparseArray<>();
    private SoundPool soundPool;
    private Context mContext;
    public AppSoundManager(Context context) {
        mContext = context;
        loadedSounds = new SparseArray<>();
        initSoundPool();
    }
    @SuppressWarnings("deprecation")
    private void initSoundPool() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // At most three streams play at the same time.
            builder.setMaxStreams(3);

            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_ALARM);
            attrBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        }
        else
            soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
        // Playing on load completion is what makes a resource's first request audible, since
        // playSound only starts the load.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                playLoadedSound(sampleId);
            }
        });
    }
    public void releaseManager() {
        if(soundPool != null)
            soundPool.release();
        // Sample ids belong to the released pool, so the map is cleared with it. Kept ids would
        // make playSound skip loading in the new pool.
        soundPool = null;
        loadedSounds.clear();
    }
    public void playSound(int resourceId) {
        if(loadedSounds == null) {
            loadedSounds = new SparseArray<>();
        }
        if(soundPool == null) {
            initSoundPool();
        }

        if(loadedSounds.get(resourceId) == null) {
            // First time this sound wanted to be played. It will be queued and
            // played when it has loaded
            int soundId = soundPool.load(mContext, resourceId, 1);
            loadedSounds.put(resourceId, soundId);
        } else {
            if(loadedSounds != null)
                playLoadedSound(loadedSounds.get(resourceId));
        }
    }
    private void playLoadedSound(int sampleId) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Volume is the music stream's current level over its maximum, applied to both channels;
        // for example, level 6 of 15 gives 0.4.
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if(soundPool != null)
            soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
    }
}
