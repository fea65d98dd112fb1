/*
 * Part of the cloud stand-in (see CloudService): the picture store (an S3 bucket) that holds the
 * pictures of motion events, which cannot be had. Served by CloudService on the same port, where
 * the app's s3_endpoint setting points. Not part of the app.
 */
package standin.cloud;

import com.melsatra.app.NVAppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * S3 GetObject, path style: GET /{BUCKET}/{user}/{serial}/{param}.jpg with the session token
 * (x-amz-security-token) that getAWSCredential gave that user, else 403 (signatures are not
 * checked). The picture is that of the event with this param on the user's device with this
 * serial: a JPEG painted here, its colour and square following the event id. Otherwise 404.
 */
class S3Store implements HttpHandler {

    static final String BUCKET = NVAppConfig.MC_BUCKETNAME_1;

    private final Map<String, JSONObject> accounts;
    private final Map<Long, JSONObject> devices;

    S3Store(Map<String, JSONObject> accounts, Map<Long, JSONObject> devices) {
        this.accounts = accounts;
        this.devices = devices;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 404;
        byte[] out = new byte[0];
        try {
            String[] key = ex.getRequestURI().getPath().substring(BUCKET.length() + 2).split("/");
            JSONObject aws = accounts.get(key[0]).getJSONObject("aws");
            if (!aws.getString("token").equals(ex.getRequestHeaders().getFirst("x-amz-security-token"))
                    || aws.getLong("expires") < System.currentTimeMillis()) {
                status = 403;
            } else {
                for (JSONObject d : devices.values()) {
                    JSONArray events = d.getJSONArray("events");
                    for (int i = 0; key[0].equals(d.optString("owner")) && d.getString("serialNumber").equals(key[1]) && i < events.length(); i++) {
                        if ((events.getJSONObject(i).getString("param") + ".jpg").equals(key[2])) {
                            out = paint(events.getJSONObject(i).getLong("eventID"));
                            status = 200;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // no such user or event: 404
        }
        CloudService.send(ex, status, "image/jpeg", out);
    }

    private static byte[] paint(long eventID) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(eventID * 0.13f % 1, 0.6f, 0.8f)));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.fillRect((int) (eventID * 37 % 260), 90, 60, 60);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }
}
