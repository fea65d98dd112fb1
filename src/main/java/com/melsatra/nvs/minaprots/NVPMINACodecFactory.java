package com.melsatra.nvs.minaprots;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Wire framing of the camera, transfer and app-server packets on a MINA session. The encoder takes
 * the byte[] that the packets' encode() return.
 */
public class NVPMINACodecFactory implements ProtocolCodecFactory {

    /**
     * name is the protocol name ("TDC TCP"); the two numbers are passed as 0 by every caller and
     * are settled with the wire format.
     */
    public NVPMINACodecFactory(String name, int param1, int param2) {
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        throw new UnsupportedOperationException("waiting for the camera wire codec (camera stack)");
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        throw new UnsupportedOperationException("waiting for the camera wire codec (camera stack)");
    }
}
