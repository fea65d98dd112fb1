/*
 * Answer to the update check; the version object carries only an integer version code.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.melsatra.common.webapi.pojo.client.NVClientVersion;

/**
 * Newest app version.
 */
public class NVRestAPIGetClientUpdateResponse {

    public NVClientVersion clientVersion;

    public NVRestAPIGetClientUpdateResponse() {
    }
}
