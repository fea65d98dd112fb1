/*
 * Stand-in for the smart socket's HTTP relay (the app calls it at http://device-relay.example:8182/),
 * which cannot be had. Served by CloudService under /device/ on its own port; a run or a test points
 * the relay host at it with the JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=8080), which the app's HttpURLConnection honours. Not part of the app.
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Two outlets, both off at the start. GET /device/ss{0|1}/cmd/{n}: n = 0 switches the outlet off,
 * 1 on (both answer "1", done), 2 answers its state ("1" on, "0" off). Anything else is 404.
 */
class SocketRelay implements HttpHandler {

    private final boolean[] on = new boolean[2];

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/"); // "", device, ssN, cmd, n
        String out = null;
        if (path.length == 5 && path[2].matches("ss[01]") && path[3].equals("cmd") && path[4].matches("[012]")) {
            int outlet = path[2].charAt(2) - '0';
            if (path[4].equals("2")) {
                out = on[outlet] ? "1" : "0";
            } else {
                on[outlet] = path[4].equals("1");
                out = "1";
            }
        }
        CloudService.send(ex, out == null ? 404 : 200, "text/plain; charset=utf-8", (out == null ? "no such command" : out).getBytes(StandardCharsets.UTF_8));
    }
}
