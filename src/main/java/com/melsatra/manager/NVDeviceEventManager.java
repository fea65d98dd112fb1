/*
 * Keeps one device's event list, fetched page by page on the NetViewApp pool, and reports each
 * request to a screen's Handler through the REQUEST_* codes. reset asks for the first page and
 * replaces the list, sorted by descending eventID. next asks from the last held eventID and
 * appends. init must run first: it stores the Handler and client manager and may start an AWS
 * credential fetch. clear detaches the Handler so later replies send nothing.
 */
package com.melsatra.manager;

import android.os.Handler;
import android.os.Message;

import com.melsatra.app.NetViewApp;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceEventRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetAWSCredentialRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceEventsRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetAWSCredentialResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceEventsResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.user.NVUserAWSCredential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NVDeviceEventManager {

    /** Written by the pool threads while the screens read it, so each change makes a new copy. */
    List<NVDeviceEvent> devList			= new CopyOnWriteArrayList<NVDeviceEvent>();
    private final Long LIMIT			= 10L;
    /**
     * Start point of the events request: 0 for reset, the last held eventID for next.
     */
    Long from							= 0L;
    AmazonClientManager clientManager;
    Handler handler;
    private static NVDeviceEventManager instance;
    
    NVDeviceEvent firstShowEvent;
    
    public static NVDeviceEventManager getinstance(){
        if(instance==null)
            instance = new NVDeviceEventManager();
        return instance;
    }
    public AmazonClientManager getAmazonClientManager(){
    	return clientManager;
    }
    /**
     * Values of Message.what sent to the Handler; REQUEST_ERROR also carries the NVAPIException in
     * obj.
     */
    public static final int REQUEST_PREPARE = 18;
    public static final int REQUEST_DELETE_SUCCESS = 19;
	public static final int REQUEST_LIST_SUCCESS = 20;

	public static final int REQUEST_ERROR = -10;
	public static final int STATUS_DEL = 8;
	public static final int STATUS_GETLIST = 9;
    /**
     * Reads the saved user credential's username directly, so a credential must already be stored.
     * When validateCredentials(user, "10") returns false, fresh AWS credentials are fetched in the
     * background; otherwise the client manager is left as it was.
     */
    public void init(Handler handler,AmazonClientManager clientManager){
    	this.handler = handler;
    	this.clientManager = clientManager;
        String user = NVRestFactory.getKeyManager().loadUserCredential().username;
        boolean isTimeOut = clientManager.validateCredentials(user, "10");
    	if(!isTimeOut)
    		setClientManagerToken(clientManager);
    }

	/**
	 * With handler null every send method skips, and a list fetch still in flight returns before
	 * setList, so the list stays cleared.
	 */
	public void clear(){
		this.handler = null;
		devList.clear();
	}
    /**
     * Needs a non-empty list, since the last element is read. Example: held eventIDs 50 down to 41
     * give from = 41, and setList appends the reply.
     */
    public void next(Long deviceid){
		from = devList.get(devList.size()-1).eventID;
		NVRestAPIGetDeviceEventsRequest rq = new NVRestAPIGetDeviceEventsRequest(deviceid,
				NVRestAPIGetDeviceEventsRequest.NVGetDeviceEventsCallOrder.desc,
				from,
				LIMIT,
				NVRestAPIGetDeviceEventsRequest.NVGetDeviceEventsCallVersion.v1);
		getEventList(rq, true);
	}
    /**
     * On success the four credential fields go to the client manager, with the expiry passed as a
     * string; on failure the Handler gets REQUEST_ERROR.
     */
    private void setClientManagerToken(final AmazonClientManager clientManager) {
    	NetViewApp.getPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					NVRestAPIGetAWSCredentialRequest request = new NVRestAPIGetAWSCredentialRequest();
					NVRestAPIGetAWSCredentialResponse res = NVRestFactory.getRestClient()
							.getAWSCredential(request);
					NVUserAWSCredential aws = res.awsCredential;
					clientManager.setCredentials(aws.keyID, aws.keySecret,
							aws.token, aws.expires.toString());
					// Rows listed before the credentials came are drawn again to fetch their pictures.
					if (!devList.isEmpty()) sendSuccessMessage();
				} catch (NVAPIException e) {
					e.printStackTrace();
					sendErrorMessage(e);
				}
			}
    	});
	}
	public void reset(Long deviceid){
		from = 0L;
		NVRestAPIGetDeviceEventsRequest rq = new NVRestAPIGetDeviceEventsRequest(deviceid,
				NVRestAPIGetDeviceEventsRequest.NVGetDeviceEventsCallOrder.desc,
				from,
		LIMIT,NVRestAPIGetDeviceEventsRequest.NVGetDeviceEventsCallVersion.v1);
		getEventList(rq,false);
	}
	/**
	 * Each send method reads handler once into a local, so a clear() on another thread between the
	 * null check and sendMessage cannot make it null.
	 */
	private void sendPrepareMessage() {
		Message msg = new Message();
		msg.what = REQUEST_PREPARE;
		Handler h = handler; // null once clear() has run
		if (h != null) h.sendMessage(msg);
	}
	private void sendSuccessMessage() {
		Message msg = new Message();
		msg.what = REQUEST_LIST_SUCCESS;
		Handler h = handler;
		if (h != null) h.sendMessage(msg);
	}
	private void sendDeleteSuccessMessage() {
		Message msg = new Message();
		msg.what = REQUEST_DELETE_SUCCESS;
		Handler h = handler;
		if (h != null) h.sendMessage(msg);
	}
	private void sendErrorMessage(NVAPIException e) {
		Message msg = new Message();
		msg.what = REQUEST_ERROR;
		msg.obj = e;
		Handler h = handler;
		if (h != null) h.sendMessage(msg);
	}

	private void getEventList(final NVRestAPIGetDeviceEventsRequest request, final boolean isNext) {

		NetViewApp.getPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Prepare goes out before the blocking call and success only after setList, so
					// a receiver reading getData on success sees the new page; a failure leaves
					// the list unchanged.
					sendPrepareMessage();
					NVRestAPIGetDeviceEventsResponse res = NVRestFactory.getRestClient().getDeviceEvents(request);
					if (handler == null) return; // cleared meanwhile: the list stays empty
					setList(res, isNext);
					sendSuccessMessage();
				} catch (NVAPIException e) {
					e.printStackTrace();
					sendErrorMessage(e);
				}
			}
		});

	}
	public List<NVDeviceEvent> getData(){
		return devList;
	}
    public void setCurrShowEvent(NVDeviceEvent e){
        firstShowEvent = e;
    }
    public NVDeviceEvent getCurrShowEvent(){
        return firstShowEvent;
    }
	/**
	 * Without a first event, returns the live list itself. Otherwise builds a new list with each
	 * event whose eventID equals the given one (null matching null) moved to the front. Example:
	 * ids 9, 8, 7 with first event 8 give 8, 9, 7.
	 */
	public List<NVDeviceEvent> getDataSetFirst(NVDeviceEvent firstEvent){
        List<NVDeviceEvent> devList_ = new ArrayList<NVDeviceEvent>();
        if(firstEvent == null)
            devList_ =devList;
        else{
            for(NVDeviceEvent e : devList){
                if(e.eventID == null ? firstEvent.eventID == null : e.eventID.equals(firstEvent.eventID))
                    devList_.add(0, e);
                else
                    devList_.add(e);
            }
        }
		return devList_;
	}
	/**
	 * A next page is appended as delivered, unsorted. A reset page is sorted in place, largest
	 * eventID first, so its eventIDs must be non-null: ids 3, 7, 5 become 7, 5, 3. clear and
	 * addAll are separate writes, so a reader between them sees an empty list.
	 */
	private void setList(NVRestAPIGetDeviceEventsResponse res, boolean isNext){
		List<NVDeviceEvent> data = res.events;
		if (isNext) {
			devList.addAll(devList.size(),data);
		} else {
			devList.clear();
			Collections.sort(data, new Comparator<NVDeviceEvent>() {
				@Override
				public int compare(NVDeviceEvent lhs, NVDeviceEvent rhs) {

					return rhs.eventID.compareTo(lhs.eventID);
				}

			});
			devList.addAll(data);
		}
	}

	/**
	 * Requests are built on the caller's thread and run in order on the pool. The first
	 * NVAPIException stops the loop and leaves the list untouched, so events already deleted stay
	 * listed. An empty delList still ends in REQUEST_DELETE_SUCCESS.
	 */
	public void delete(final List<NVDeviceEvent> delList,final long deviceID){
		final List<NVRestAPIDeleteDeviceEventRequest> reqList = new ArrayList<NVRestAPIDeleteDeviceEventRequest>();
		for(NVDeviceEvent dev: delList)
			reqList.add(new NVRestAPIDeleteDeviceEventRequest(deviceID,dev.eventID));
		NetViewApp.getPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					sendPrepareMessage();
					for (NVRestAPIDeleteDeviceEventRequest rq : reqList) {
						NVRestFactory.getRestClient().deleteDeviceEvent(rq);
					}
					devList.removeAll(delList);
					sendDeleteSuccessMessage();
				} catch (NVAPIException e) {
					e.printStackTrace();
					sendErrorMessage(e);
				}
			}
		});
	}
}
