/*
 * Inflates four control panels (pan-tilt, zoom, brightness, volume) and routes their button clicks
 * and seek-bar events, by view id, to one cameraControllListener. That listener must be non-null,
 * since every callback uses it unchecked. The two shared listener objects below serve all panels.
 * The zoom and volume bars are stored in fields when their panel is built and passed to the
 * matching button callbacks. Those buttons are wired in the same method, so the field is set
 * before they can be pressed. Each returned view has no parent, and the caller must add it.
 */
package com.melsatra.misc;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.melsatra.dorel.safety1.R;

public class CameraControllView {
    SeekBar brightSeekBar,zoomSeekBar,volumeSeekBar;
    Activity activity;
    LayoutInflater inflate;
    cameraControllListener listener;
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the three known seek bars are forwarded; any other id is ignored.
            switch(seekBar.getId()){
                case R.id.brightness_seebar:
                    listener.OnBrightSeekBarStopTrackingTouch(seekBar);
                    break;
                case R.id.zoom_seebar:
                    listener.OnZoomSeekBarStopTrackingTouch(seekBar);
                    break;
                case R.id.volume_seebar:
                    listener.OnVolumeSeekBarStopTrackingTouch(seekBar);
                    break;

            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
            switch(seekBar.getId()){
                case R.id.brightness_seebar:
                    listener.OnBrightSeekBarChange(seekBar,progress);
                    break;
                case R.id.zoom_seebar:
                    listener.OnZoomSeekBarChange(seekBar,progress);
                    break;
                case R.id.volume_seebar:

                    listener.OnVolumeSeekBarChange(seekBar,progress);
                    break;
            }
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The minus button goes to volumeInBtnPress and the plus button to volumeOutBtnPress.
            // Zoom buttons pass the zoom bar and volume buttons pass the volume bar.
            switch(view.getId()){
                case R.id.zoomin_iv:
                    listener.zoomInBtnPress(zoomSeekBar);
                    break;
                case R.id.pantilt_down_iv:
                    listener.onPanDownPress();
                    break;
                case R.id.pantilt_left_iv:
                    listener.onPanLeftPress();
                    break;
                case R.id.pantilt_right_iv:
                    listener.onPanRightPress();
                    break;
                case R.id.pantilt_up_iv:
                    listener.onPanUpPress();
                    break;
                case R.id.volume_minus_iv:
                    listener.volumeInBtnPress(volumeSeekBar);
                    break;
                case R.id.volume_plus_iv:
                    listener.volumeOutBtnPress(volumeSeekBar);
                    break;
                case R.id.zoomout_iv:
                    listener.zoomOutBtnPress(zoomSeekBar);
                    break;
            }
        }
    };
    public CameraControllView(Activity context,cameraControllListener listener){
        this.activity = context;
        this.listener = listener;
        inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Only the four direction buttons are wired; this panel has no seek bar.
     */
    public View makePantiltView(){
        View pantilt_view=  inflate.inflate(R.layout.pantilt_layout, null);
        pantilt_view.findViewById(R.id.pantilt_left_iv).setOnClickListener(onClickListener);
        pantilt_view.findViewById(R.id.pantilt_right_iv).setOnClickListener(onClickListener);
        pantilt_view.findViewById(R.id.pantilt_up_iv).setOnClickListener(onClickListener);
        pantilt_view.findViewById(R.id.pantilt_down_iv).setOnClickListener(onClickListener);
        return pantilt_view;
    }
    public View makeZoomView(){
        View zoom_view = inflate.inflate(R.layout.zoom_layout, null);
        zoomSeekBar = (SeekBar)zoom_view.findViewById(R.id.zoom_seebar);
        zoomSeekBar.setOnSeekBarChangeListener(seekBarListener);
        zoom_view.findViewById(R.id.zoomout_iv).setOnClickListener(onClickListener);
        zoom_view.findViewById(R.id.zoomin_iv).setOnClickListener(onClickListener);
        return zoom_view;
    }
    public View makeBrightnessView(){

        View brightness_view = inflate.inflate(R.layout.brightness_layout, null);
        brightSeekBar = (SeekBar)brightness_view.findViewById(R.id.brightness_seebar);
        // The listener is attached after setProgress, so the starting brightness is not reported
        // to it.
        brightSeekBar.setMax(220);
        brightSeekBar.setProgress(getScreenBrightness(activity));
        brightSeekBar.setOnSeekBarChangeListener(seekBarListener);
        return brightness_view;
    }
    /**
     * Reads the system SCREEN_BRIGHTNESS setting; when the setting is missing, the bar starts at
     * 0.
     */
    private int getScreenBrightness(Activity activity) {
        int value = 0;
        ContentResolver cr = activity.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return value;
    }
    public View makeVolumeView(){
        // The bar takes the music stream's own range: its max is the stream's maximum index and
        // its progress the current index, for example 15 and 7.
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        View volume_view = inflate.inflate(R.layout.volume_layout, null);
        volumeSeekBar = (SeekBar)volume_view.findViewById(R.id.volume_seebar);
        // The listener is attached before setMax and setProgress. Loading the current volume
        // therefore already fires OnVolumeSeekBarChange when it differs from the bar's previous
        // progress.
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        volumeSeekBar.setMax(max);
        volumeSeekBar.setProgress(current);
        volume_view.findViewById(R.id.volume_minus_iv).setOnClickListener(onClickListener);
        volume_view.findViewById(R.id.volume_plus_iv).setOnClickListener(onClickListener);
        return volume_view;
    }
    /**
     * Called only by the two shared listeners above; starting a touch on a seek bar calls none of
     * these methods.
     */
    public interface cameraControllListener{
        public void onPanUpPress();
        public void onPanDownPress();
        public void onPanLeftPress();
        public void onPanRightPress();
        public void volumeInBtnPress(SeekBar seekbar);
        public void volumeOutBtnPress(SeekBar seekbar);
        public void zoomInBtnPress(SeekBar seekbar);
        public void zoomOutBtnPress(SeekBar seekbar);
        public void OnBrightSeekBarStopTrackingTouch(SeekBar seekBar);
        public void OnZoomSeekBarStopTrackingTouch(SeekBar seekBar);
        public void OnBrightSeekBarChange(SeekBar seekBar,int progress);
        public void OnZoomSeekBarChange(SeekBar seekBar,int progress);
        public void OnVolumeSeekBarChange(SeekBar seekBar,int progress);
        public void OnVolumeSeekBarStopTrackingTouch(SeekBar seekBar);

    }
}
