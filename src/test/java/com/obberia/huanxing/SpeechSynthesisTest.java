/*
 * Drives speech synthesis end to end through two local HTTP servers: Recorder starts
 * SynthesisServer on a free port and a front server that records each posted form body and relays
 * it to SynthesisServer, recording each reply too. It then points the speech.server system
 * property at the front. Tests speak through SpeechInfo or SpeechSynthesizer and decode the
 * recorded forms and answers to compare them with what was spoken. Handler message codes collect
 * in messages, errors from onError collect in errors, and bytes written to any AudioTrack are
 * counted through Robolectric's listener. setUp builds a fresh Recorder for each test and tearDown
 * stops it.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.baidu.speechsynthesizer.server.SynthesisServer;
import com.obberia.huanxing.model.SpeechInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** SpeechInfo → SpeechSynthesizer stand-in → RequestDispatcher → the synthesis server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesisTest {

    /** The synthesis server stand-in on a free port, behind a front that keeps each form posted to it. */
    static class Recorder {
        /**
         * Started on port 0, so the system picks a free port; the front relays every body it
         * receives to this server.
         */
        final HttpServer synth;
        final HttpServer front;
        /**
         * Bodies are kept as ISO-8859-1 so each byte maps to one char and percent escapes stay
         * intact for form() to decode. Copy-on-write lists are used because the servers' threads
         * add entries while the test thread reads them.
         */
        final List<String> forms = new CopyOnWriteArrayList<String>();
        /**
         * Index n holds the reply to forms index n, as long as requests come in one at a time.
         */
        final List<String> answers = new CopyOnWriteArrayList<String>();

        Recorder() throws IOException {
            synth = SynthesisServer.start(0);
            // Built from the port actually bound, since port 0 only becomes known after start.
            final URL to = new URL("http://127.0.0.1:" + synth.getAddress().getPort() + "/");
            front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            front.createContext("/", ex -> {
                byte[] body = read(ex.getRequestBody());
                // The body is recorded before relaying, so a form shows up even if the synthesis
                // server then fails.
                forms.add(new String(body, "ISO-8859-1"));
                HttpURLConnection c = (HttpURLConnection) to.openConnection();
                c.setDoOutput(true);
                // setDoOutput(true) makes this a POST carrying the same bytes the front received.
                c.getOutputStream().write(body);
                // Reading the input stream sends the request and blocks until the synthesis server
                // has answered.
                byte[] answer = read(c.getInputStream());
                answers.add(new String(answer, "UTF-8"));
                // The exact reply length is passed, so the client gets a fixed-length response.
                ex.sendResponseHeaders(200, answer.length);
                OutputStream out = ex.getResponseBody();
                out.write(answer);
                out.close();
            });
            front.start();
            // From here on, every request made through speech.server passes through the front and
            // is recorded.
            System.setProperty("speech.server", "http://127.0.0.1:" + front.getAddress().getPort() + "/");
        }

        void stop() {
            // The property is cleared first, so later tests never inherit a port that is about to
            // close.
            System.clearProperty("speech.server");
            front.stop(0);
            synth.stop(0);
        }

        /** The fields of form n, decoded with the charset (tex once more, as it is sent encoded twice). */
        Map<String, String> form(int n, String charset) throws Exception {
            // Waits up to 100 × 50 ms = 5 s for form n to arrive. If it never does, forms.get(n)
            // below throws IndexOutOfBoundsException.
            for (int i = 0; i < 100 && forms.size() <= n; i++) {
                Thread.sleep(50);
            }
            Map<String, String> fields = new HashMap<String, String>();
            for (String pair : forms.get(n).split("&")) {
                // The split limit of 2 keeps any '=' inside a value; a pair with no '=' would make
                // kv[1] throw.
                String[] kv = pair.split("=", 2);
                fields.put(kv[0], URLDecoder.decode(kv[1], charset));
            }
            if (fields.containsKey("tex")) {
                // Example: a text sent as %25E6... becomes %E6... after the first decode and the
                // original characters after this second one.
                fields.put("tex", URLDecoder.decode(fields.get("tex"), charset));
            }
            return fields;
        }

        static byte[] read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 only at end of stream; each pass copies just the n bytes actually
            // read.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
    }

    /** Counts the bytes written to any AudioTrack. */
    static AtomicInteger played() {
        AtomicInteger played = new AtomicInteger();
        // The listener stays registered, so the counter keeps growing for every track written
        // during the test.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        return played;
    }

    private Recorder server;
    /**
     * msg.what values, in the order the handler thread delivers them.
     */
    private final BlockingQueue<Integer> messages = new LinkedBlockingQueue<Integer>();
    private final BlockingQueue<SpeechError> errors = new LinkedBlockingQueue<SpeechError>();
    private SpeechInfo info;

    @Before
    public void setUp() throws Exception {
        server = new Recorder();
        // The handler runs on its own thread, so messages arrive without the test idling the main
        // looper.
        HandlerThread thread = new HandlerThread("test");
        thread.start();
        Handler handler = new Handler(thread.getLooper(), msg -> messages.add(msg.what));
        // The subclass keeps SpeechInfo's own error handling and also queues each error for the
        // tests to inspect.
        info = new SpeechInfo(RuntimeEnvironment.getApplication(), handler) {
            @Override
            public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
                super.onError(synthesizer, error);
                errors.add(error);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void speakSendsVoiceParamsPlaysAudioAndSendsMessage3() throws Exception {
        AtomicInteger played = played();
        // The three values come back as per, spd and pit in the posted form.
        info.setParams("3", "6", "5");
        info.Speak("欢迎使用唤醒手机", 2);

        // Message 5 must come within 10 s; message 3 must come afterwards within 30 s.
        assertEquals(Integer.valueOf(5), messages.poll(10, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(3), messages.poll(30, TimeUnit.SECONDS));
        Map<String, String> first = server.form(0, "utf-8");
        assertEquals("欢迎使用唤醒手机", first.get("tex"));
        assertEquals("3", first.get("per"));
        assertEquals("6", first.get("spd"));
        assertEquals("5", first.get("pit"));
        assertEquals("YOUR_API_KEY", first.get("tok"));
        // Requires more than 20000 bytes of audio to have reached an AudioTrack.
        assertTrue(played.get() > 20000);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void eachCharsetEncodesTheTextTheServerSpeaks() throws Exception {
        // Builds the synthesizer directly, with info as its listener, so the cod parameter can be
        // set per request.
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(RuntimeEnvironment.getApplication(), "holder", info);
        synthesizer.setApiKey("key", "secret");
        // Each pair gives the cod value and the charset the form must be decoded with to get the
        // text back, e.g. cod 1 pairs with big5.
        String[][] cases = {{"0", "gb18030"}, {"1", "big5"}, {"2", "utf-8"}};
        for (String[] c : cases) {
            // The index the form posted in this round will take.
            int n = server.forms.size();
            synthesizer.setParam("cod", c[0]);
            // speak returns 0 when the request is accepted.
            assertEquals(0, synthesizer.speak("歡迎使用"));
            assertEquals(Integer.valueOf(3), next());
            Map<String, String> form = server.form(n, c[1]);
            assertEquals("歡迎使用", form.get("tex"));
            assertEquals(c[0], form.get("cod"));
            // The synthesis server answered with err_no 0 for this charset.
            assertTrue(server.answers.get(n).startsWith("{\"err_no\":0,"));
        }
        assertTrue(errors.isEmpty());
    }

    @Test
    public void chunksAreAskedInOrderUntilTheLastMark() throws Exception {
        AtomicInteger played = played();
        info.setParams("0", "5", "5");
        // This longer text gives more than two requests, so chunking can be seen.
        info.Speak("欢迎使用唤醒手机，手机在这里", 2);
        assertEquals(Integer.valueOf(3), next());

        int count = server.forms.size();
        assertTrue(count > 2);
        int bytes = 0;
        for (int i = 0; i < count; i++) {
            // idx counts from 1, and only the first request carries the text.
            assertEquals(String.valueOf(i + 1), server.form(i, "utf-8").get("idx"));
            assertEquals(i == 0, server.form(i, "utf-8").containsKey("tex"));
            String answer = server.answers.get(i);
            // Each answer repeats its idx, except the last, which is negated to mark the end. With
            // count 3 the answers carry idx 1, 2 and -3.
            assertTrue(answer.contains("\"idx\":" + (i == count - 1 ? -count : i + 1) + ","));
            // Pulls the data field from the answer and decodes it with flag 0 (Base64.DEFAULT),
            // summing the audio bytes in all chunks.
            bytes += android.util.Base64.decode(answer.replaceAll(".*\"data\":\"([^\"]*)\".*", "$1"), 0).length;
        }
        // Every byte received must be played, no more and no fewer.
        assertEquals(bytes, played.get());
    }

    @Test
    public void serverErrorsAndAnUnreachableServerReachOnError() throws Exception {
        info.setParams("9", "5", "5"); // a voice the server does not have: err_no 501
        info.Speak("欢迎使用唤醒手机", 2);
        SpeechError error = errors.poll(10, TimeUnit.SECONDS);
        assertNotNull(error);
        // Requires this server error to reach onError with code 4501.
        assertEquals(4501, error.errorCode);

        server.front.stop(0); // speech.server now names a closed port
        info.setParams("0", "5", "5");
        info.Speak("欢迎使用唤醒手机", 2);
        error = errors.poll(10, TimeUnit.SECONDS);
        assertNotNull(error);
        // A failed connection reaches onError as code 2001.
        assertEquals(2001, error.errorCode);
        // Neither failure may produce message 3.
        assertFalse(messages.contains(3));
    }

    /** The next handler message other than 5 (start of work). */
    private Integer next() throws InterruptedException {
        // Returns null if 30 s pass with no message at all.
        Integer what;
        do {
            what = messages.poll(30, TimeUnit.SECONDS);
        } while (what != null && what == 5);
        return what;
    }
}
