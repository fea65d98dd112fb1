/*
 * Body of the delete-sharing call; it takes the same kind of ID a sharing list entry carries.
 */
package com.melsatra.common.webapi.api.pojo.request;

/**
 * Ends a sharing.
 */
public class NVRestAPIDeleteDeviceSharingRequest {

    public Long sharingID;

    public NVRestAPIDeleteDeviceSharingRequest() {
    }

    public NVRestAPIDeleteDeviceSharingRequest(Long sharingID) {
        this.sharingID = sharingID;
    }
}
