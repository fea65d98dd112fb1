/*
 * Shows a static about screen with no title bar. It hides the navigation bar's next button and
 * makes the back button close the screen. Each lifecycle callback logs its name and the instance
 * under the tag MyLOG before passing on to the framework.
 */
package com.melsatra;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;

public class AboutActivity extends Activity {
	/**
	 * Holds this activity so the anonymous click listener can call finish on it; it is set in
	 * onCreate before setEvents wires the listener.
	 */
	private AboutActivity mainActivity=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);
		
		// The shared navigation layout includes a next button with no use here, so it is made
		// invisible while still keeping its space.
		View nextBtn=findViewById(com.melsatra.dorel.safety1.R.id.navbar_next_button_tv);
		nextBtn.setVisibility(View.INVISIBLE);
		
		setEvents();
	}
	
	
	public void setEvents(){
		TextView back=(TextView)findViewById(com.melsatra.dorel.safety1.R.id.navbar_back_button_tv);
		(findViewById(com.melsatra.dorel.safety1.R.id.navbar_back_button_tv)).setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mainActivity.finish();
				
			}
		});
		
	}
	
	@Override  
    protected void onStart() {  
             Log.d("MyLOG","onStart "+this);
       super.onStart();  
     }  
     @Override  
     protected void onResume() {  
         Log.d("MyLOG","onResume "+this);
         super.onResume();   
     }  
      
     @Override  
     protected void onPause() {  
         Log.d("MyLOG","onPause "+this);
         super.onPause();   
     }  
     @Override  
     protected void onStop() {  
         Log.d("MyLOG","onStop "+this);
         super.onStop();  
     }  
     @Override  
     protected void onDestroy() {  
         Log.d("MyLOG","onDestroy "+this);
         super.onDestroy();    
     }  
       
}
