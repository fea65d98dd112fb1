/*
 * Runs the main tabbed screen: a ViewPager of fragments kept in step with a RadioGroup of three
 * tab buttons, each showing a normal or an active icon. The login mode read from ProfileManager in
 * onCreate decides whether a FriendCamFragment page is added and whether the second button is
 * shown. Page swipes reach the buttons through setCurrTab, and button checks reach the pager
 * through mOnCheckedChangeListener. The listener is detached while the pager drives the group, so
 * the two do not call each other back. Static fields hold the live instance and a one-shot pair of
 * transition animations stored through setAnim.
 */
package com.melsatra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melsatra.adapter.MyFragmentAdapter;
import com.melsatra.dorel.safety1.R;
import com.melsatra.fragmet.FriendCamFragment;
import com.melsatra.fragmet.MoreFragment;
import com.melsatra.fragmet.MyCamFragment;
import com.melsatra.manager.ProfileManager;

import java.util.ArrayList;
import java.util.List;

public class NetViewActivity extends FragmentActivity {

    public static NetViewActivity mainActivity = null;
    public static boolean hasBeenInited = false;

    /**
     * Enter and exit animation resources for the next transition; 0 in either one means no
     * override is applied.
     */
    public static int in = 0;
    public static int out = 0;

    /**
     * Page positions in the pager follow the order fragments are added: MyCam, then FriendCam when
     * logged in, then More.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private MyFragmentAdapter fAdapter;
    private RadioGroup group;
    private RadioButton radio_button0;
    private RadioButton radio_button1;
    private RadioButton radio_button2;
    private ViewPager view_pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated from the
        // layout.
        setTheme(android.R.style.Theme_Holo_Light);
        super.onCreate(savedInstanceState);
        // Points at the most recently created instance until that instance is destroyed.
        mainActivity = this;
        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.netview_main_layout);
        // initFragment runs before loadActivities, so the pager exists before the tab buttons
        // start steering it.
        initModeView();
    }

    private void initModeView() {

        if (ProfileManager.getInstance().isLoginMode()) {
            initFragment(true);
            loadActivities(true);
        } else {
            initFragment(false);
            loadActivities(false);
        }
    }

    private void initFragment(boolean isLogin) {
        view_pager     = (ViewPager) findViewById(R.id.view_pager);

        // In login mode the list holds three pages; otherwise it holds two, with MoreFragment at
        // position 1.
        fragmentList.add(new MyCamFragment());
        if ( isLogin ) {
            fragmentList.add(new FriendCamFragment());
        }
        fragmentList.add(new MoreFragment());

        fAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList);
        view_pager.setAdapter(fAdapter);

        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrTab(position);
            }
        });
    }

    /**
     * Chooses the button by the class of the page at index rather than by the index, so in
     * non-login mode page 1 (MoreFragment) checks radio_button2. group is only assigned in
     * loadActivities, which runs after initFragment, and the null check skips any page event that
     * arrives before then.
     */
    private void setCurrTab(int index) {
        if (group != null) {
            initImage();
            // Detached while checking, so group.check does not fire onCheckedChanged and call
            // setCurrentItem back on the pager that just changed.
            group.setOnCheckedChangeListener(null);
            if (fragmentList.get(index) instanceof MyCamFragment) {
                group.check(R.id.radio_button0);
                radio_button0.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab1_active, 0, 0);
            } else if (fragmentList.get(index) instanceof FriendCamFragment) {
                group.check(R.id.radio_button1);
                radio_button1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab2_active, 0, 0);
            } else if (fragmentList.get(index) instanceof MoreFragment){
                group.check(R.id.radio_button2);
                radio_button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab3_active, 0, 0);
            }

            group.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
    }

    /**
     * Handles a button check made by the user or by code: it resets every icon, marks the checked
     * button active and moves the pager to the fixed position 0, 1 or 2 tied to that button.
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            initImage();
            switch (checkedId) {
                case R.id.radio_button0:
                    NetViewActivity.this.radio_button0.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab1_active, 0, 0);
                    view_pager.setCurrentItem(0);
                    break;
                case R.id.radio_button1:
                    NetViewActivity.this.radio_button1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab2_active, 0, 0);
                    view_pager.setCurrentItem(1);
                    break;
                case R.id.radio_button2:
                    view_pager.setCurrentItem(2);
                    NetViewActivity.this.radio_button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab3_active, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets all three buttons to their normal icons, so only the one marked afterwards shows as
     * active.
     */
    private void initImage() {
        radio_button0.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab1_normal, 0, 0);
        radio_button1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab2_normal, 0, 0);
        radio_button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab3_normal, 0, 0);
    }

    /**
     * Binds the tab buttons and sets their text and visibility for the mode. The listener is
     * attached before radio_button0 is checked, so that check runs onCheckedChanged: button 0 gets
     * the tab1_active icon and the pager goes to page 0.
     */
    public void loadActivities(boolean isLogin) {
        group = (RadioGroup) findViewById(R.id.main_radio);
        radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
        radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
        radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
        group.setOnCheckedChangeListener(mOnCheckedChangeListener);
        radio_button0.setChecked(true);
        
        if(isLogin) {
            radio_button0.setText(getString(com.melsatra.netviewalibs.R.string.mycam_str));
            radio_button1.setVisibility(View.VISIBLE);
        } else {
            radio_button0.setText(getString(com.melsatra.netviewalibs.R.string.nearby_devices));
            radio_button1.setVisibility(View.GONE);
        }
    }


    /**
     * Stores a transition pair for the next onStart or onResume of this activity to apply; both
     * values must be non-zero for it to be used.
     */
    public static void setAnim(int enterAnim,int exitAnim){
        in = enterAnim;
        out = exitAnim;
    }

    public static void clearAnim(){
        in = 0;
        out = 0;
    }

    @Override
    protected void onStart() {
        Log.d("MyLOG", "onStart " + this);
        // Applies the stored pair once and then clears it. onStart runs before onResume, so a pair
        // stored before the start is used here and onResume then sees zeros.
        if(in != 0 && out != 0){
            super.overridePendingTransition(in, out);
            clearAnim();
        }
        super.onStart();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The flag is set after the default back handling has run.
        MyCamFragment.needRefresh = true;
    }

    @Override
    protected void onResume() {
        Log.d("MyLOG", "onResume " + this);
        if(in != 0 && out != 0){
            super.overridePendingTransition(in, out);
            clearAnim();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("MyLOG", "onPause " + this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("MyLOG", "onStop " + this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("MyLOG", "onDestroy " + this);
        // The equality check leaves the field alone when a newer instance has already replaced
        // this one.
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }
}
