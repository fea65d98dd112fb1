/*
 * Encodes four packets into one byte stream with NVPMINACodecFactory: a JSON command, a 5000-byte
 * audio frame, a transfer login, and an allocation ack carrying a sealed ticket. The stream is
 * then fed back to the decoder in three uneven reads, and the test checks that exactly four
 * packets come out in order with their contents intact. Encoder and decoder share one
 * ProtocolCodecSession, whose output queues collect what each produces. The split reads only yield
 * whole packets if the decoder keeps partial frames between calls.
 */
package com.melsatra.nvs.minaprots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.net.SocketAddress;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.json.JSONArray;
import org.junit.Test;

import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_CMD_PKT;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_DATA_PKT;
import com.netview.net.packet.app.CT2A_ALLOC_TRANSFER_ACKPKT;
import com.netview.net.packet.tran.CT2T_LOGIN_REQPKT;
import com.netview.net.ticket.TranTicketA2C;

public class NVPMINACodecFactoryTest {

    private final NVPMINACodecFactory codec = new NVPMINACodecFactory("TDC TCP", 0, 0);
    /**
     * MINA's codec test session: encoder and decoder output go into in-memory queues instead of a
     * socket.
     */
    private final ProtocolCodecSession session = new ProtocolCodecSession();

    /**
     * Reads only the first queued buffer, so this relies on the encoder writing each packet as a
     * single IoBuffer. The buffer is drained into a fresh array.
     */
    private byte[] wire(NVPPacket packet) throws Exception {
        codec.getEncoder(session).encode(session, packet, session.getEncoderOutput());
        IoBuffer buffer = (IoBuffer) session.getEncoderOutputQueue().poll();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    @Test
    public void everyPacketTypeSurvivesTheCodecAlsoWhenFramesAreSplitAcrossReads() throws Exception {
        // Describes a connection-oriented transport that can fragment data, as TCP does; that is
        // the case where a decoder must hold a partial frame until more bytes arrive.
        session.setTransportMetadata(new DefaultTransportMetadata("nvp", "stream", false, true, SocketAddress.class, IoSessionConfig.class, Object.class));
        CT2CA_CMD_PKT cmd = new CT2CA_CMD_PKT();
        cmd.jsonArray = new JSONArray("[{\"cmd\":\"listChannels\"}]");
        CT2CA_DATA_PKT data = new CT2CA_DATA_PKT();
        data.mediaFrame = new NVCameraMediaFrame();
        data.mediaFrame.mediaType = NVMediaChannelMediaType.AUDIO;
        data.mediaFrame.timestamp = 1234567890123L;
        data.mediaFrame.keyFrame = true;
        data.mediaFrame.data = new byte[5000];
        // A non-zero fill, so the array comparison below would catch a body that came back as
        // zeros.
        Arrays.fill(data.mediaFrame.data, (byte) 7);
        CT2T_LOGIN_REQPKT login = new CT2T_LOGIN_REQPKT();
        login.clientID = "bob";
        login.ticket = "raw-ticket";
        CT2A_ALLOC_TRANSFER_ACKPKT ack = new CT2A_ALLOC_TRANSFER_ACKPKT();
        // Sealed with "devkey"; the last two assertions open it with that key and fail to open it
        // with another.
        ack.ticket = TranTicketA2C.encode("raw-ticket", "devkey".getBytes());
        ack.publicAddr = "127.0.0.1";
        ack.publicPort = 4321;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (NVPPacket packet : new NVPPacket[] {cmd.encode(), data.encode(), login.encode(), ack.encode()}) {
            stream.write(wire(packet));
        }
        byte[] all = stream.toByteArray();
        // Cuts inside the first header, inside the data frame's body, and at the end.
        ProtocolDecoder decoder = codec.getDecoder(session);
        // Three reads: bytes 0 to 2, 3 to 1999, and 2000 to the end of the stream.
        int[] cuts = {0, 3, 2000, all.length};
        for (int i = 0; i + 1 < cuts.length; i++) {
            decoder.decode(session, IoBuffer.wrap(all, cuts[i], cuts[i + 1] - cuts[i]), session.getDecoderOutput());
        }

        // Exactly four means no packet was lost or emitted twice at the cuts; the polls below also
        // fix their order.
        assertEquals(4, session.getDecoderOutputQueue().size());
        NVPPacket got = (NVPPacket) session.getDecoderOutputQueue().poll();
        assertEquals(NVPPacket.TYPE_CMD, got.type);
        assertEquals("listChannels", new JSONArray(got.text()).getJSONObject(0).getString("cmd"));
        got = (NVPPacket) session.getDecoderOutputQueue().poll();
        // The frame is rebuilt from the raw body, so media type, timestamp and all 5000 bytes are
        // compared after the round trip.
        NVCameraMediaFrame frame = CT2CA_DATA_PKT.decode(got.body);
        assertEquals(NVMediaChannelMediaType.AUDIO, frame.mediaType);
        assertEquals(1234567890123L, frame.timestamp);
        assertArrayEquals(data.mediaFrame.data, frame.data);
        got = (NVPPacket) session.getDecoderOutputQueue().poll();
        assertEquals("raw-ticket", CT2T_LOGIN_REQPKT.decode(got.body).ticket);
        got = (NVPPacket) session.getDecoderOutputQueue().poll();
        CT2A_ALLOC_TRANSFER_ACKPKT gotAck = CT2A_ALLOC_TRANSFER_ACKPKT.decode(got.body);
        assertEquals(4321, gotAck.publicPort);
        assertEquals("raw-ticket", TranTicketA2C.decode(gotAck.ticket, "devkey".getBytes()));
        // A key that did not seal the ticket gives null rather than garbled text.
        assertNull(TranTicketA2C.decode(gotAck.ticket, "other".getBytes()));
    }
}
