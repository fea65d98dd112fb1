/*
 * Pages through event images full screen, one GestureImageView per page. With isLocal, an event's
 * param is itself a file path. Otherwise the path is the cache location built from username,
 * camera serial and param, and a missing file shows a default drawable while the view fetches the
 * image from S3. instantiateItem creates and adds each page, destroyItem removes it, and the page
 * view doubles as the key object the pager tracks.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NVAppConfig;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.dorel.safety1.R;
import com.melsatra.loadImage.ImageUtil;
import com.melsatra.loadImage.LoadHelper;
import com.melsatra.loadImage.OnPostLoaderListener;
import com.melsatra.loadImage.gesture.GestureImageView;

import java.io.File;
import java.util.List;

public class DeviceEventShowAdapter extends PagerAdapter {
    private List<NVDeviceEvent> data;
    private Context  context;
    private AmazonClientManager  clientManager;
    private NVDeviceNode cameraNode;
    private NVUserCredential nvuc;
    /**
     * Set once at construction; decides whether param is read as a path or as input to the S3 key.
     */
    Boolean isLocal = false;
    public DeviceEventShowAdapter(Context  context, List<NVDeviceEvent> data, NVDeviceNode cameraNode, AmazonClientManager client, boolean isLocal) {

        this.context = context;
        this.data = data;
        clientManager = client;
        this.cameraNode = cameraNode;
        // The credential's username is part of the key used by setImage and getPath.
        nvuc = NVRestFactory.getKeyManager().loadUserCredential();
        this.isLocal = isLocal;
    }
    public List<NVDeviceEvent> getData(){
        return data;
    }
    
    /**
     * Returns "" for an out-of-range position; with 3 items, position 5 or -1 gives "". Otherwise
     * it is the raw param in local mode and the cache path otherwise.
     */
    public String  getImagePath (int position){

        return position<data.size()&&position>=0?isLocal?data.get(position).param:getPath(data.get(position)):"";
    }
    
    
    /**
     * 返回swiper的数量.
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        
        return data==null?0:data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the view itself, so an identity check matches a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        
        // Kept so loaderlistener can search the pages already added to this container.
        cGroup = container;
        final NVDeviceEvent cover = data.get(position);
        GestureImageView view = new GestureImageView(context);
        view.setBackgroundColor(Color.WHITE);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The page view's id is its position.
        view.setId(position);
        if(isLocal)
            setImageForLocal(cover, view);
        else
            setImage(cover, view);

        container.addView(view);
        
        return view;
    }
    private ViewGroup  cGroup ;
    
    private void setImageForLocal(NVDeviceEvent item, GestureImageView view) {
        
        // A file that no longer exists falls back to the default cover drawable.
        File file = new File(item.param);
        if (file.exists()) {
            view.setImageDrawable(Drawable.createFromPath(item.param));
        } else {
            view.setImageDrawable(context.getResources().getDrawable(R.drawable.coverflow_default));
        }
    }
    
    /**
     * Unlike the list adapter, there is no skip set here: a download is tried whenever the file is
     * missing and an S3 client exists.
     */
    private void setImage(NVDeviceEvent item, GestureImageView view) {
        
        final String MOTION_CAPTURE_BUCKET = "mynetvue-motioncapture-us";
        String imageKey = NVBusinessUtilA.getMCKey(nvuc.username, cameraNode.serialNumber, item.param);
        String localPath = getPath(item);
        // Clears any earlier image before the cached file or default cover is set.
        view.setImageFile(null);
        if (ImageUtil.fileIsExists(localPath)) {
            
            view.setImageDrawable(Drawable.createFromPath(localPath));
        } else {
            
            view.setImageDrawable(context.getResources().getDrawable(R.drawable.coverflow_default));
            
            if (clientManager.s3() != null) {
                
                try {
                    
                    view.setImageUrl(localPath,item.param, clientManager, MOTION_CAPTURE_BUCKET,
                        imageKey, true);
                } catch (Exception e) {
                    
                    
                }
                
            }
        }
    }
    /**
     * Same key derivation as setImage, so getImagePath and setImage point at the same file.
     */
    private String  getPath (NVDeviceEvent item){
        
        String imageKey = NVBusinessUtilA.getMCKey(nvuc.username, cameraNode.serialNumber, item.param);
        return NVAppConfig.IMAGE_PATH + imageKey;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The object is the view returned by instantiateItem.
        container.removeView((View) object);
    }
  //图片下载后回调  
    private final LoadHelper.LoaderProgess loaderlistener = new OnPostLoaderListener() {
        
        @Override
        public void onPostStart(String link) {
            
        }
        
        @Override
        public void onPostProgess(String link, int progress) {
            
        }
        
        @Override
        public void onPostLoaderError(String link, String msg) {

        }
        
        @Override
        public void onPostLoaderDone(String link, File file) {
            
            // Finds the page whose tag equals the downloaded link and shows the file; this depends
            // on cGroup having been set by instantiateItem, and a link with no matching view
            // changes nothing.
            View v = cGroup.findViewWithTag(link);
            if(v != null) {
                ((GestureImageView)v).setImageURI(Uri.parse(file.getPath()));
                
            }
        }
    };
    
}
