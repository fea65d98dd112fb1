/*
 * Shows captured images in a pager and lets the user share one through a chooser, email it, or add
 * it to the device's gallery. findView picks the pages. When NVDeviceEventManager holds event
 * data, the pager shows that event list, starting from its current event. Otherwise it shows the
 * single image whose path came in the intent. imagefilepath and imagename follow the selected page
 * and are read by the share, email and save handlers that buildMainView attaches, so those act on
 * the page being shown.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.adapter.DeviceEventShowAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.NVDeviceEventManager;
import com.melsatra.manager.ProfileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class CaptureShareActivity extends Activity {

    private CaptureShareActivity mainActivity = null;
    /**
     * Path of the image on the selected page; starts as the intent's "imagepath" extra and is
     * updated on each page change.
     */
    private String imagefilepath;
    /**
     * Name used when saving to the gallery; starts as the intent's "imagename" extra.
     */
    private String imagename;
    
    private ViewPager viewPager;
    TextView image_count;
    
    /*event show*/
    DeviceEventShowAdapter eventShowAdapter;
    /**
     * True when showing the single image from the intent, false when showing device events.
     */
    private boolean isFromLocalCamera;

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        mainActivity = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPrefs = getPreferences(MODE_PRIVATE);

        setContentView(R.layout.capture_main_layout);

        imagefilepath = getIntent().getStringExtra("imagepath");
        imagename = getIntent().getStringExtra("imagename");
        // Without an image path there is nothing to show or share, so the screen is asked to
        // close.
        if (imagefilepath == null) {
            finish();
        }
        findView();
        buildMainView();
    }

    private SharedPreferences mPrefs;
    String FILENAME = "AndroidSSO_data";

    private void findView(){
    	viewPager = (ViewPager) findViewById(R.id.vPager);
    	image_count = (TextView) findViewById(R.id.image_count);
        /*first show and next show */
        NVDeviceEvent showEvent = NVDeviceEventManager.getinstance().getCurrShowEvent();
        NVDeviceNode node = ProfileManager.getInstance().getCurrentDeviceNode();
        // Non-empty event data takes priority over the intent's image; the page counter is hidden
        // for events and shown for the local image.
        if(!NVDeviceEventManager.getinstance().getData().isEmpty()){
            isFromLocalCamera = false;
            eventShowAdapter = new DeviceEventShowAdapter(CaptureShareActivity.this, 
                    NVDeviceEventManager.getinstance().getDataSetFirst(showEvent), node, NVDeviceEventManager.getinstance().getAmazonClientManager(), isFromLocalCamera);
            image_count.setVisibility(View.INVISIBLE);
        } else {
            isFromLocalCamera = true;
            image_count.setVisibility(View.VISIBLE);
            List<NVDeviceEvent> data = new ArrayList<NVDeviceEvent>();
            // The local image is wrapped in an event whose param holds its path, so the same
            // adapter can show it.
            NVDeviceEvent e = new NVDeviceEvent();
            e.param = imagefilepath;
            data.add(e);
            eventShowAdapter = new DeviceEventShowAdapter(CaptureShareActivity.this, 
                    data, node, NVDeviceEventManager.getinstance().getAmazonClientManager(), isFromLocalCamera);
        }
        
        viewPager.setAdapter(eventShowAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged( int arg0 ) {
            }

            @Override
            public void onPageScrolled( int arg0, float arg1, int arg2 ) {
            }

            @Override
            public void onPageSelected( final int position ) {
                // Only a page change updates the path and name; before the first one the values
                // from the intent are used.
                imagefilepath = eventShowAdapter.getImagePath(position);
                if(!isFromLocalCamera){
                    // The saved name is the event's param plus ".jpg".
                    imagename = eventShowAdapter.getData().get(position).param+".jpg";
                }
                // The counter counts from 1, so the second of five pages reads 2/5.
                image_count.setText(String.valueOf(position + 1) + "/" + eventShowAdapter.getCount());
            }
        });
    }
    
    public void buildMainView() {

        TextView nextView = (TextView) findViewById(R.id.navbar_next_button_tv);
        nextView.setText(com.melsatra.netviewalibs.R.string.capture_main_shareto_str);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View v ) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The stream is a file URI built from the current path; the chooser lets the user
                // pick the receiving app.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagefilepath)));
                shareIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(shareIntent, getResources().getText(com.melsatra.netviewalibs.R.string.capture_main_share_chooser_str)));
            }
        });
        TextView backView = (TextView) findViewById(R.id.navbar_back_button_tv);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View view ) {
                mainActivity.finish();
            }
        });

        ImageView emailView = (ImageView) findViewById(R.id.capture_opt_mail_id);
        emailView.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(R.drawable.shareicon_03_active, mainActivity));
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View view ) {
            	// The email carries a fixed subject and the current image as an attachment. Its
            	// body is two blank lines followed by the tail text.
            	final Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts("mailto", "", null));
            	emailIntent.setType("plain/text");
            	emailIntent.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getResources().getString(R.string.email_default_subject));
            	emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + mainActivity.getResources().getString(R.string.email_default_texttail));
            	emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagefilepath)));
            	mainActivity.startActivity(Intent.createChooser(emailIntent, mainActivity.getResources().getString(com.melsatra.netviewalibs.R.string.email_chooser_str)));
            }
        });
        ImageView saveView = (ImageView) findViewById(R.id.capture_opt_save_id);
        saveView.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(R.drawable.shareicon_05_active, mainActivity));
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View view ) {
                String PicPath;

                boolean succ = false;
                try {
                    // insertImage copies the file into the media store under imagename and returns
                    // its URI as a string, or null when the insert fails. A missing file throws
                    // FileNotFoundException.
                    PicPath = MediaStore.Images.Media.insertImage(getContentResolver(),
                                                                  imagefilepath,
                                                                  imagename,
                                                                  mainActivity.getResources().getString(R.string.save_image_desc_str));
                    if (PicPath != null) {
                        // After a good insert the gallery is asked to rescan the file named
                        // imagename inside the public DCIM folder.
                        succ = true;
                        /* notify gallery to refresh */
                        MediaScannerConnection.scanFile(CaptureShareActivity.this,
                                new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/"+imagename},
                                null,
                                null);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                // Either caught exception leaves succ false, so the user sees the failure toast.
                if (succ) {
                    Toast.makeText(mainActivity, R.string.succ_str, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mainActivity, com.melsatra.netviewalibs.R.string.failed_str, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("captureactivity", "reqcode=" + requestCode + " resultCode = " + resultCode);
        // A cancelled result for request code 15 is reported with the success message.
        if (requestCode == 15) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(mainActivity, R.string.succ_str, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
