/*
 * Part of the stand-in for the camera device (see CameraStandIn). Makes the pictures and sound the
 * stand-in streams. Runs in a plain JVM (java.awt, javax.imageio), not in Android. Not part of the app.
 */
package standin.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * JPEG pictures with the frame number drawn on them as seven-segment digits (no fonts needed), a
 * square that moves with the pan/tilt position, brighter with the light on, upside down when
 * flipped. And 16-bit mono PCM at 8 kHz, a quiet tone.
 */
class FramePainter {

    /** Segments a..g of the digits 0-9, bit 0 = a (top), clockwise, bit 6 = g (middle). */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static int width(int level) {
        return 320 * (Math.min(Math.max(level, 0), 2) + 1);
    }

    static int height(int level) {
        return 240 * (Math.min(Math.max(level, 0), 2) + 1);
    }

    static byte[] jpeg(int level, long frameNumber, boolean lightOn, boolean flipOn, int pan, int tilt) {
        int w = width(level), h = height(level), unit = w / 32;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int base = lightOn ? 150 : 40;
        g.setColor(new Color(base, base + (int) (frameNumber * 3 % 100), base + 60));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.ORANGE);
        g.fillRect(w / 2 - pan * w / 400 - 2 * unit, h / 2 + tilt * h / 150 - 2 * unit, 4 * unit, 4 * unit);
        g.setColor(Color.WHITE);
        String digits = Long.toString(frameNumber);
        for (int i = 0; i < digits.length(); i++) {
            digit(g, digits.charAt(i) - '0', unit + i * 4 * unit, unit, unit);
        }
        g.dispose();
        if (flipOn) {
            BufferedImage flipped = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D f = flipped.createGraphics();
            f.drawImage(image, 0, h, w, -h, null);
            f.dispose();
            image = flipped;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A digit 3 units wide and 5 high at x, y; bars one unit thick. */
    private static void digit(Graphics2D g, int d, int x, int y, int u) {
        int s = SEGMENTS[d];
        if ((s & 1) != 0) g.fillRect(x, y, 3 * u, u);
        if ((s & 2) != 0) g.fillRect(x + 2 * u, y, u, 3 * u);
        if ((s & 4) != 0) g.fillRect(x + 2 * u, y + 2 * u, u, 3 * u);
        if ((s & 8) != 0) g.fillRect(x, y + 4 * u, 3 * u, u);
        if ((s & 16) != 0) g.fillRect(x, y + 2 * u, u, 3 * u);
        if ((s & 32) != 0) g.fillRect(x, y, u, 3 * u);
        if ((s & 64) != 0) g.fillRect(x, y + 2 * u, 3 * u, u);
    }

    /** durationMs of a 440 Hz tone, little-endian 16-bit samples at 8000 Hz; sampleOffset keeps it continuous. */
    static byte[] pcm(long sampleOffset, int durationMs) {
        int samples = 8 * durationMs;
        byte[] pcm = new byte[2 * samples];
        for (int i = 0; i < samples; i++) {
            short v = (short) (2000 * Math.sin(2 * Math.PI * 440 * (sampleOffset + i) / 8000.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }
}
