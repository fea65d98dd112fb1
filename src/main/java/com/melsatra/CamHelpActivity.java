/*
 * Shows a paged help guide whose pages are chosen by the static mode field, read once in onCreate,
 * so a caller sets mode before starting this activity. initFragments fills the fragment list,
 * hands it to the pager and updates the "n/total" title on each page change. showTriangleView
 * shows the left and right arrow hints for the current page and points their taps at the
 * neighbouring pages.
 */
package com.melsatra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.melsatra.adapter.MyFragmentAdapter;
import com.melsatra.dorel.safety1.R;
import com.melsatra.fragmet.CamHelpFragment;

import java.util.ArrayList;
import java.util.List;

public class CamHelpActivity extends FragmentActivity {

    private TextView titleTextView;
    public static int MODE_WIFI_CONFIG_HELP = 10;
    public static int MODE_MUSIC_WIFI_CONFIG_HELP = 15;
    public static int MODE_ADD_CAMERA_HELP1 = 11;
    public static int MODE_ADD_CAMERA_HELP2 = 12;
    public static String KEY_FOR_MODE = "key_for_mode";

    /**
     * Static, and never reset by this class, so a value stays in force for later launches until a
     * caller changes it.
     */
    public static int mode = MODE_WIFI_CONFIG_HELP;
    
    Animation animation;
    TextView left_an;
    TextView right_an;
    
    ViewPager viewPager;
    /**
     * Pages in display order; filled only by initFragments.
     */
    List<Fragment> list = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_help);

        TextView navbar_back_button_tv = (TextView) findViewById(R.id.navbar_back_button_tv);
        View nextView = findViewById(R.id.navbar_next_button_tv);
        nextView.setVisibility(View.INVISIBLE);
        titleTextView = (TextView) findViewById(R.id.navbar_label_tv);
        left_an = (TextView) findViewById(R.id.left_an);
        right_an = (TextView) findViewById(R.id.right_an);
        viewPager = (ViewPager) findViewById(R.id.vPager);

        animation = AnimationUtils.loadAnimation(this, R.anim.triangle_anim);
        
        navbar_back_button_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        });
        initFragments();

        // The pager does not report its first page as selected, so the arrows for page 0 are set
        // up here.
        showTriangleView(0);
    }

    private void showTriangleView( final int index ) {
        left_an.clearAnimation();
        right_an.clearAnimation();
        // Arrows appear only with three or more pages; with three, page 0 shows the right one,
        // page 1 both and page 2 the left one. With one or two pages both stay hidden.
        if (list.size() > 2) {
            if (index >= 1 && index < list.size()-1) {
                left_an.startAnimation(animation);
                right_an.startAnimation(animation);
                left_an.setVisibility(View.VISIBLE);
                right_an.setVisibility(View.VISIBLE);
            } else if (index == list.size() - 1) {
                left_an.startAnimation(animation);
                left_an.setVisibility(View.VISIBLE);
                right_an.setVisibility(View.GONE);
            } else if (index == 0) {
            	right_an.startAnimation(animation);
            	left_an.setVisibility(View.GONE);
                right_an.setVisibility(View.VISIBLE);
            }
        } else {
            left_an.setVisibility(View.GONE);
            right_an.setVisibility(View.GONE);
        }
        // The listeners are rebound on every call with this index, so a tap moves one page away
        // from the page last selected.
        left_an.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                viewPager.setCurrentItem(index - 1);
            }
        });

        right_an.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                viewPager.setCurrentItem(index + 1);
            }
        });
    }

    private void initFragments() {
        // A mode matching none of these adds no page, leaving an empty pager titled 1/0.
        if (mode == MODE_ADD_CAMERA_HELP1) {
            list.add(new CamHelpFragment(R.layout.camhelp_addcamera_layout));
        } else if (mode == MODE_ADD_CAMERA_HELP2) {
            list.add(new CamHelpFragment(R.layout.addcamera_help_layout));
        } else if (mode == MODE_WIFI_CONFIG_HELP) {
            list.add(new CamHelpFragment(R.layout.qrcodeconfigwifi_guide_layout));
            list.add(new CamHelpFragment(R.layout.qrcodeconfigwifi_guide2_layout));
            list.add(new CamHelpFragment(R.layout.qrcodeconfigwifi_guide4_layout));
        } else if (mode == MODE_MUSIC_WIFI_CONFIG_HELP){
        	 list.add(new CamHelpFragment(R.layout.qrcodeconfigwifi_guide_layout));
             list.add(new CamHelpFragment(R.layout.music_configwifi_guide2_layout));
             list.add(new CamHelpFragment(R.layout.qrcodeconfigwifi_guide4_layout));
        }
        // The title counts from 1, so the first of three pages reads 1/3.
        titleTextView.setText("1/" + list.size());
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged( int arg0 ) {
            }

            @Override
            public void onPageScrolled( int arg0, float arg1, int arg2 ) {
            }

            @Override
            public void onPageSelected( final int position ) {
                showTriangleView(position);
                titleTextView.setText(String.valueOf(position + 1) + "/" + list.size());
            }
        });
    }

}
