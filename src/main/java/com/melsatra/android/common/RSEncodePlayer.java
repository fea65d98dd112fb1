package com.melsatra.android.common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.charset.Charset;

/**
 * Plays a Wi-Fi configuration message (see NVBusinessUtilA.getWiFiConfigMessage) as sound, for a
 * camera without network to hear. The sound is 16-bit mono PCM at SAMPLE_RATE made of tones of
 * SYMBOL_SAMPLES each: two of SYNC_HZ to start, then two per UTF-8 byte of the message (high
 * nibble first; nibble n sounds at BASE_HZ + n * STEP_HZ), then one of SYNC_HZ to end. Every tone
 * is a whole number of periods long, so the tones join without clicks. play() blocks until the
 * sound has ended, or until its thread is interrupted.
 */
public class RSEncodePlayer {

    public static final int SAMPLE_RATE    = 44100;
    public static final int SYMBOL_SAMPLES = 2205; // 50 ms
    public static final int SYNC_HZ        = 800;
    public static final int BASE_HZ        = 1200;
    public static final int STEP_HZ        = 200;

    private static final RSEncodePlayer PLAYER = new RSEncodePlayer();

    private RSEncodePlayer() {
    }

    public static RSEncodePlayer getPlayer() {
        return PLAYER;
    }

    public void play(String message) {
        byte[] pcm = encode(message);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        try {
            track.play();
            // write blocks while the track's buffer is full; one tone at a time lets an interrupt stop it
            for (int at = 0; at < pcm.length; at += SYMBOL_SAMPLES * 2) {
                if (Thread.currentThread().isInterrupted() || track.write(pcm, at, SYMBOL_SAMPLES * 2) < 0) {
                    return;
                }
            }
            // the last tones are still in the buffer: wait until they have been heard
            while (track.getPlaybackHeadPosition() < pcm.length / 2) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            track.release();
        }
    }

    /** The PCM (little-endian 16-bit samples) of the message's tones. */
    static byte[] encode(String message) {
        byte[] data = message.getBytes(Charset.forName("UTF-8"));
        int[] tones = new int[data.length * 2 + 3];
        tones[0] = tones[1] = tones[tones.length - 1] = SYNC_HZ;
        for (int i = 0; i < data.length; i++) {
            tones[2 + 2 * i] = BASE_HZ + STEP_HZ * ((data[i] >> 4) & 15);
            tones[3 + 2 * i] = BASE_HZ + STEP_HZ * (data[i] & 15);
        }
        byte[] pcm = new byte[tones.length * SYMBOL_SAMPLES * 2];
        for (int t = 0; t < tones.length; t++) {
            for (int n = 0; n < SYMBOL_SAMPLES; n++) {
                short sample = (short) (16000 * Math.sin(2 * Math.PI * tones[t] * n / SAMPLE_RATE));
                int at = (t * SYMBOL_SAMPLES + n) * 2;
                pcm[at] = (byte) sample;
                pcm[at + 1] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }
}
