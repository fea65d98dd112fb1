package com.melsatra.nvs.minaprots;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Wire framing of the camera, transfer and app-server packets, the same both ways and on TCP and
 * UDP. A frame is the magic "NV", one type byte, the body length as a 4-byte big-endian int, then
 * the body. The encoder takes an NVPPacket; the decoder gives one per whole frame and waits for
 * the rest of a frame split across reads.
 */
public class NVPMINACodecFactory implements ProtocolCodecFactory {

    private static final int HEADER_LENGTH  = 7;
    private static final int MAX_BODY_LENGTH = 8 * 1024 * 1024;

    private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
            NVPPacket packet = (NVPPacket) message;
            IoBuffer buffer = IoBuffer.allocate(HEADER_LENGTH + packet.body.length);
            buffer.put((byte) 'N').put((byte) 'V').put((byte) packet.type).putInt(packet.body.length).put(packet.body);
            buffer.flip();
            out.write(buffer);
        }
    };

    /**
     * name is the protocol name ("TDC TCP"); the two numbers are passed as 0 by every caller and
     * change nothing in this framing.
     */
    public NVPMINACodecFactory(String name, int param1, int param2) {
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        // Cumulative decoders keep per-session state in the session, so one instance would do;
        // a new one per session keeps it obvious.
        return new CumulativeProtocolDecoder() {
            @Override
            protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
                if (in.remaining() < HEADER_LENGTH) {
                    return false;
                }
                int start = in.position();
                if (in.get(start) != 'N' || in.get(start + 1) != 'V') {
                    throw new ProtocolDecoderException("not an NVP frame");
                }
                int type = in.get(start + 2) & 0xff;
                int length = in.getInt(start + 3);
                if (length < 0 || length > MAX_BODY_LENGTH) {
                    throw new ProtocolDecoderException("bad NVP frame length " + length);
                }
                if (in.remaining() < HEADER_LENGTH + length) {
                    return false;
                }
                in.skip(HEADER_LENGTH);
                byte[] body = new byte[length];
                in.get(body);
                out.write(new NVPPacket(type, body));
                return true;
            }
        };
    }
}
