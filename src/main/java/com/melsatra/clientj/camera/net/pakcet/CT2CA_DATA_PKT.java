package com.melsatra.clientj.camera.net.pakcet;

import java.nio.ByteBuffer;

import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.nvs.minaprots.NVPPacket;

/**
 * Data packet: one media frame, talk-back audio from the client or media from the camera. The body
 * is the media type (ordinal), the key-frame flag, the timestamp (8 bytes) and the payload.
 */
public class CT2CA_DATA_PKT {

    private static final int HEADER_LENGTH = 10;

    public NVCameraMediaFrame mediaFrame;

    public CT2CA_DATA_PKT() {
    }

    /** The packet handed to the session; framed by NVPMINACodecFactory's encoder. */
    public NVPPacket encode() {
        ByteBuffer body = ByteBuffer.allocate(HEADER_LENGTH + mediaFrame.data.length);
        body.put((byte) mediaFrame.mediaType.ordinal()).put((byte) (mediaFrame.keyFrame ? 1 : 0))
                .putLong(mediaFrame.timestamp).put(mediaFrame.data);
        return new NVPPacket(NVPPacket.TYPE_DATA, body.array());
    }

    /** The frame in a received data packet's body. */
    public static NVCameraMediaFrame decode(byte[] body) {
        ByteBuffer in = ByteBuffer.wrap(body);
        NVCameraMediaFrame frame = new NVCameraMediaFrame();
        frame.mediaType = NVMediaChannelMediaType.values()[in.get()];
        frame.keyFrame = in.get() != 0;
        frame.timestamp = in.getLong();
        frame.data = new byte[in.remaining()];
        in.get(frame.data);
        return frame;
    }
}
