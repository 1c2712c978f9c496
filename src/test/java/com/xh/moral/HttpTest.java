/*
 * Each test starts a JDK HttpServer on a loopback port and serves an address list that maps
 * service key SA104021 to that server under /api. It loads the micro-service address list first,
 * then drives the business request, offline copy and upload helpers. The handler writes one line
 * per request into seen, and the callbacks write their outcomes into results. Both lists are
 * synchronized because server threads and callback threads append to them. Tests wait with await,
 * which idles until enough results exist, and compare both lists. Requests that can finish in any
 * order are sorted before comparison.
 */
package com.xh.moral;

import static com.xh.moral.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xh.common.http.BaseRequestCallBack;
import com.xh.common.http.HttpBaseReq;
import com.xh.common.http.HttpBaseUpload;
import com.xh.common.http.HttpBusinessBaseReq;
import com.xh.common.http.ReportConfig;
import com.xh.common.http.RequestCallBack;
import com.xh.common.service.BatchUploadIntentService;
import com.xh.moral.base.UserInfo;
import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.MicroServiceListServer;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xuehai.service.box.BoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Business requests, offline copies and uploads against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /** What the server saw: "METHOD path?query headers body" per request. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    /**
     * Callback outcomes, such as "start", "ok <body>" or "fail <code> <msg>", in completion order.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private MicroServiceListServer addresses;
    private String base;

    /** Echoes {"code":c,"msg":m} from the query; /fail answers HTTP 500; /upload stores a file. */
    private void handle(HttpExchange exchange) throws IOException {
        // The whole body is read before answering so it can be logged and, for uploads, searched
        // for multipart fields.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // The four headers are joined with slashes, and an absent header prints as null. The
        // expected line in the method test shows the common headers every call carries.
        seen.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " "
                + exchange.getRequestHeaders().getFirst("PackageName") + "/" + exchange.getRequestHeaders().getFirst("VersionCode")
                + "/" + exchange.getRequestHeaders().getFirst("VersionName") + "/" + exchange.getRequestHeaders().getFirst("organizationId")
                + " " + body);
        // Only paths ending in /fail get HTTP 500. Business error codes travel in the body under
        // status 200.
        int status = path.endsWith("/fail") ? 500 : 200;
        String answer;
        if (path.endsWith("/empty")) {
            answer = "";
        } else if (path.endsWith("/upload")) {
            Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(body);
            Matcher folder = Pattern.compile("name=\"path\"\\r\\n(?:[^\\r]*\\r\\n)*?\\r\\n([^\\r]*)").matcher(body);
            answer = "http://files/" + (folder.find() ? folder.group(1) : "") + "/" + (name.find() ? name.group(1) : "");
        } else {
            // Takes exactly the three characters after "code=". For example, "code=599&nomsg"
            // gives 599, and a query without a code gives 200.
            String code = query != null && query.startsWith("code=") ? query.substring(5, 8) : "200";
            // The nomsg variant omits msg and timestamp, so typed() then records an empty message.
            answer = query != null && query.contains("nomsg") ? "{\"code\":" + code + "}"
                    : "{\"code\":" + code + ",\"msg\":\"m" + code + "\",\"timestamp\":5}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        // For /empty the length is 0, which makes the JDK server send a chunked response with no
        // body bytes.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Service key SA104021 resolves to base + "/api", which is why relative business paths
        // appear under /api/ in seen.
        addresses = TestSupport.serveAddresses("{\"SA104021\":\"" + base + "/api\"}");
        XHMicroServer.getInstance().getMicroServiceIPList(new XHRequestCallBack.HttpCallBack<String>() {
            @Override
            public void success(String s) {
                results.add("list");
            }

            @Override
            public void failed(int code, String msg) {
                results.add(msg);
            }
        });
        // Waits for either callback to fire, then empties results so each test starts counting
        // from zero.
        TestSupport.idleUntil(() -> !results.isEmpty());
        results.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
        addresses.stop();
        TestSupport.signOut();
        // Removes the box upload address the upload test may have set, so later tests fall back to
        // the plain URL.
        System.clearProperty(BoxServer.ADDRESS_PROPERTY);
    }

    /** A String callback that records "start", "ok <text>" and "fail <code> <msg>". */
    private BaseRequestCallBack<String> text() {
        return new BaseRequestCallBack<String>() {
            @Override
            public void onRequestStart(XHRequestOkHttpProxy proxy) {
                results.add("start");
            }

            @Override
            public void successCallBack(String result) {
                results.add("ok " + result);
            }

            @Override
            public void failedCallBack(int statusCode, String errorMsg) {
                results.add("fail " + statusCode + " " + errorMsg);
            }
        };
    }

    private BaseRequestCallBack<UserInfo> typed() {
        return new BaseRequestCallBack<UserInfo>() {
            @Override
            public void successCallBack(UserInfo result) {
                // The body is parsed into UserInfo, so {"code":299,...,"timestamp":5} is recorded
                // as "ok 299 5".
                results.add("ok " + result.getCode() + " " + result.getTimestamp());
            }

            @Override
            public void failedCallBack(int statusCode, String errorMsg) {
                results.add("fail " + statusCode + " [" + errorMsg + "]");
            }
        };
    }

    private void await(int count) throws InterruptedException {
        // Waits until at least count results have arrived. It does not wait for an exact count.
        TestSupport.idleUntil(() -> results.size() >= count);
    }

    @Test
    public void requestSendsEachMethodWithTheCommonHeaders() throws Exception {
        for (String method : new String[]{"get", "POST", "put", "patch", "delete"}) {
            // Method names are accepted in any case, and every call returns a non-null handle.
            assertTrue(HttpBusinessBaseReq.request(method, "/echo", Collections.singletonMap("a", "1"), text()) != null);
        }
        // Ten results are expected: five "start" entries and five outcomes.
        await(10);
        String headers = "com.xh.moral/7/v1.0.5.20250113/0";
        // GET carries the parameters in the query with an empty body, while the other four send
        // them as a JSON body. Arrival order varies, so the lines are sorted by method.
        assertEquals(Arrays.asList("GET /api/echo?a=1 " + headers + " ", "POST /api/echo " + headers + " {\"a\":\"1\"}",
                "PUT /api/echo " + headers + " {\"a\":\"1\"}", "PATCH /api/echo " + headers + " {\"a\":\"1\"}",
                "DELETE /api/echo " + headers + " {\"a\":\"1\"}"), sorted(seen));
        assertEquals("start", results.get(0));
        assertTrue(results.contains("ok {\"code\":200,\"msg\":\"m200\",\"timestamp\":5}"));

        results.clear();
        // An unknown method returns null and fails at once with -1 before any request is sent.
        assertNull(HttpBusinessBaseReq.request("head", "/echo", null, text()));
        assertEquals(List.of("fail -1 请求方法错误 head"), results);
    }

    private static List<String> sorted(List<String> seen) {
        List<String> copy = new ArrayList<>(seen);
        copy.sort((a, b) -> order(a) - order(b));
        return copy;
    }

    private static int order(String line) {
        // Ranks a seen line by the method word before its first space.
        return Arrays.asList("GET", "POST", "PUT", "PATCH", "DELETE").indexOf(line.substring(0, line.indexOf(' ')));
    }

    @Test
    public void businessCodesFrom300To599FailAndHttpErrorsFail() throws Exception {
        // Awaiting after each call keeps results in call order. The trace gives 299 ok, 300 and
        // 599 fail, 600 ok, HTTP 500 fail with its reason phrase, 201 ok, the empty body fails
        // with -1, and 404 fails.
        HttpBusinessBaseReq.baseHttpBusinessRequest(HttpRequest.RequestMethod.GET, "/c?code=299", null, typed(), "SA104021");
        await(1);
        HttpBusinessBaseReq.baseHttpBusinessRequest("/ignored", HttpRequest.RequestMethod.POST, "/c?code=300", null, typed());
        await(2);
        HttpBusinessBaseReq.baseHttpBusinessRequestOnly("/ignored", HttpRequest.RequestMethod.POST, "/c?code=599&nomsg", null, typed());
        await(3);
        HttpBusinessBaseReq.baseHttpBusinessRequestSchoolMode("SA104021", HttpRequest.RequestMethod.PUT, "/c?code=600", null, typed(), 3);
        await(4);
        HttpBusinessBaseReq.baseHttpMapRequest("other", HttpRequest.RequestMethod.POST, "/fail", null, true, typed());
        await(5);
        HttpBusinessBaseReq.baseHttpMapRequestOutSchoolMode("unknown", HttpRequest.RequestMethod.GET, base + "/c?code=201", null, true, typed());
        await(6);
        HttpBusinessBaseReq.baseHttpBusinessRequest(HttpRequest.RequestMethod.GET, "/empty", null, typed(), "SA104021");
        await(7);
        HttpBusinessBaseReq.baseHttpBusinessSyncRequest("/x", HttpRequest.RequestMethod.GET, "/c?code=404", null, typed());
        await(8);
        assertEquals(Arrays.asList("ok 299 5", "fail 300 [m300]", "fail 599 []", "ok 600 5", "fail 500 [Internal Server Error]", "ok 201 5",
                "fail -1 [返回数据无法解析]", "fail 404 [m404]"), results);
        // The "/ignored" first argument does not change the target, so the POST still goes to
        // /api/c.
        assertTrue(seen.get(1).startsWith("POST /api/c?code=300 "));
        // An absolute URL is used as is, without the service prefix.
        assertTrue(seen.get(5).startsWith("GET /c?code=201 "));
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void getResponsesAreKeptAndAnswerWhileOffline() throws Exception {
        // Round 0 runs online and fills the stored copies. In round 1 all four GETs are answered
        // from those copies, so seen stays at 4 while results refill to 8.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                offline();
                results.clear();
            }
            HttpBusinessBaseReq.baseHttpBusinessRequest("/x", HttpRequest.RequestMethod.GET, "/kept?code=200", null, text(), "kept-name");
            HttpBusinessBaseReq.baseHttpBusinessSyncRequest("/x", HttpRequest.RequestMethod.GET, "/sync?code=201", null, text());
            // two GETs that differ only in a parameter
            HttpBusinessBaseReq.baseHttpBusinessRequest("/x", HttpRequest.RequestMethod.GET, "/list", Map.of("code", "203"), text());
            // This call is answered separately from the one above, so the stored copy depends on
            // the parameters as well as the path.
            HttpBusinessBaseReq.baseHttpBusinessRequest("/x", HttpRequest.RequestMethod.GET, "/list", Map.of("code", "204"), text());
            await(8);
            assertEquals(4, seen.size());
        }
        assertEquals(Arrays.asList("start", "start", "start", "start", "ok {\"code\":200,\"msg\":\"m200\",\"timestamp\":5}",
                "ok {\"code\":201,\"msg\":\"m201\",\"timestamp\":5}", "ok {\"code\":203,\"msg\":\"m203\",\"timestamp\":5}",
                "ok {\"code\":204,\"msg\":\"m204\",\"timestamp\":5}"), sorted2(results));

        results.clear();
        HttpBusinessBaseReq.baseHttpBusinessRequest("/x", HttpRequest.RequestMethod.GET, "/new?code=202", null, text(), "new-name");
        await(2);
        // A GET with no stored copy still reaches the server while offline, raising seen to 5.
        assertEquals(5, seen.size());
    }

    private static List<String> sorted2(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // Puts every "start" first, then orders the rest as strings, so results from concurrent
        // calls compare deterministically.
        Collections.sort(copy, (a, b) -> a.startsWith("start") ? (b.startsWith("start") ? 0 : -1) : (b.startsWith("start") ? 1 : a.compareTo(b)));
        return copy;
    }

    @Test
    public void reportFilterExclusionsWinAndKeysNeedAllParts() throws Exception {
        Method needReport = HttpBaseReq.class.getDeclaredMethod("needReport", String.class);
        needReport.setAccessible(true);
        // /api/record is reported, the nowProgress record path is excluded even though it ends in
        // record, and /api/other is not matched.
        assertEquals(true, needReport.invoke(null, "http://h/api/record"));
        assertEquals(false, needReport.invoke(null, "http://h/home/nowProgress/record"));
        assertEquals(false, needReport.invoke(null, "http://h/api/other"));
        List<String> keys = ReportConfig.INSTANCE.getReportUrlKey();
        String first = keys.get(0);
        // This edits the shared singleton key list. A key with ";" matches only when the URL holds
        // every part, so /a/b passes and /a/c does not. The finally block restores the list for
        // later tests.
        keys.set(0, "/a;/b");
        try {
            assertEquals(true, needReport.invoke(null, "http://h/a/b"));
            assertEquals(false, needReport.invoke(null, "http://h/a/c"));
        } finally {
            keys.set(0, first);
        }
    }

    private RequestCallBack.UploadListener uploads() {
        return new RequestCallBack.UploadListener() {
            @Override
            public void onSuccess(String reqFlag, String response, String path, String... paths) {
                results.add("ok [" + reqFlag + "][" + response + "] " + path + " " + Arrays.toString(paths));
            }

            @Override
            public void onFailed(String reqFlag, int code, String msg) {
                results.add("fail [" + reqFlag + "] " + code + " " + msg);
            }

            @Override
            public void onProgress(double progress) {
            }
        };
    }

    private String file(String name) throws IOException {
        File file = new File(app().getCacheDir(), name);
        // Each file contains its own name, and its absolute path is returned for the upload calls.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    @Test
    public void httpAndBoxUploadsWithFallback() throws Exception {
        // The server echoes the form's path field, so expected URLs contain the XhMarket folder
        // plus today's date in this format.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        HttpBaseUpload.httpUpload(base + "/upload", file("a.jpg"), uploads());
        await(1);
        HttpBaseUpload.httpUploadNative(base + "/fail", file("b.jpg"), uploads());
        await(2);
        // An empty local path fails synchronously, so no await is needed before the assertion.
        HttpBaseUpload.httpUploadNative(base + "/upload", "", uploads());
        assertEquals(Arrays.asList("ok [][] http://files/XhMarket/" + day + "/a.jpg []", "fail [] 500 Internal Server Error",
                "fail [] -1 本地地址不能为空"), results);

        results.clear();
        // With no box address set, the upload goes to the given URL.
        HttpBaseUpload.uploadToBox(base + "/upload", file("c.jpg"), uploads());
        await(1);
        System.setProperty(BoxServer.ADDRESS_PROPERTY, base + "/box/upload");
        // With a box address set, the file goes to the box. The box URL is reported both as path
        // and inside paths.
        HttpBaseUpload.uploadToBox(base + "/upload", file("d.jpg"), uploads());
        await(2);
        System.setProperty(BoxServer.ADDRESS_PROPERTY, base + "/box/fail");
        // The failing box upload falls back to the given URL, so the second-to-last request seen
        // is the POST to /box/fail.
        HttpBaseUpload.uploadToBox(base + "/upload", file("e.jpg"), uploads());
        await(3);
        String box = "http://files/XhMarket/" + day + "/d.jpg";
        assertEquals(Arrays.asList("ok [][] http://files/XhMarket/" + day + "/c.jpg []", "ok [][] " + box + " [" + box + "]",
                "ok [][] http://files/XhMarket/" + day + "/e.jpg []"), results);
        assertTrue(seen.get(seen.size() - 2).startsWith("POST /box/fail"));
    }

    @Test
    public void batchUploadRunsTheServiceInListOrder() throws Exception {
        // batchUpload only starts BatchUploadIntentService, which runService then runs by hand.
        // Both URLs come back in list order with flag-free callbacks.
        HttpBaseUpload.batchUpload(base + "/upload", Arrays.asList(file("1.jpg"), file("2.jpg")), "flag", null, uploads());
        runService();
        await(1);
        HttpBaseUpload.batchUpload(base + "/upload", new ArrayList<>(Arrays.asList(file("3.jpg"), "/missing.jpg")), "flag", null, uploads());
        runService();
        await(2);
        HttpBaseUpload.batchUpload("", new ArrayList<>(Arrays.asList(file("4.jpg"))), "flag", null, uploads());
        await(3);
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(Arrays.asList("ok [][成功!] null [http://files//1.jpg, http://files//2.jpg]",
                "fail [] -1 文件不存在 /missing.jpg", "fail [flag] -1 文件服务器url或者本地文件路径不能为空!"), results);
    }

    private void runService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(BatchUploadIntentService.class.getName(), Objects.requireNonNull(intent.getComponent()).getClassName());
        // Creates the service from the recorded intent and delivers the start command with flags 0
        // and start id 1, so the batch runs in this test.
        Robolectric.buildIntentService(BatchUploadIntentService.class, intent).create().startCommand(0, 1);
    }
}
