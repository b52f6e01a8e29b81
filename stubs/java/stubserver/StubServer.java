/**
 * Stand-in for the app maker's servers (not reachable here): the OCR and translation server (api/...), the login, SMS
 * and phone-binding backend and the pay/order server (ver2/...), in one small HTTP server on the JDK's own
 * com.sun.net.httpserver, for the tests and the README's start command. Point the app at it with
 * -Dimagetowrod.server=http://127.0.0.1:PORT/ (HttpServerProperties).
 *
 * Every reply is worked out from the request and the server's state:
 * - OCR: UploadPar creates a task, UploadFile stores its image and starts Debian's tesseract (chi_sim+eng) on it,
 *   Progress reports 未处理 / 正在处理 / 处理成功 (txtconent = the text read) / 处理失败.
 * - Translation: producetoken hands out a guid and token, uploadtxt starts Debian's apertium for the language pair,
 *   Progress reports it like an OCR task; pairs apertium has no mode for end in 处理失败 (暂不支持该语言翻译).
 * - Login: sendSmsCode makes a 6-digit code per number and "sends" it by logging "短信验证码 <mobile>: <code>";
 *   loginByMobile checks it and sets the my_cookie cookie; bindMobile binds a number once.
 * - Orders: payWithAppWeChat and paywithAlipay create orders (served H5 page ver2/h5pay/<id>); searchOrder answers
 *   an order as paid only after a test called markPaid(orderId); nothing else ever pays an order.
 *
 * Run: java -cp target/classes stubserver.StubServer [port]   (default 8080; prints its url; runs until killed)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import stubserver.HttpUtil.Part;
import stubserver.HttpUtil.Request;

public class StubServer {

    static final String NOT_STARTED = "未处理";
    static final String PROCESSING = "正在处理";
    static final String SUCCESS = "处理成功";
    static final String FAILED = "处理失败";

    private static final int CODE_OK = 10000;
    private static final String OCR_LANGUAGES = "chi_sim+eng";
    private static final long PROCESS_TIMEOUT_SECONDS = 120;

    /** Spaces tesseract puts between two CJK characters (Han, CJK punctuation, full-width forms). */
    private static final Pattern CJK_GAP = Pattern.compile(
            "(?<=[\\p{IsHan}\\u3000-\\u303f\\uff00-\\uffef])[ \\t]+(?=[\\p{IsHan}\\u3000-\\u303f\\uff00-\\uffef])");
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /** The app's language codes (ScanerResultActivity's spinner keys) to apertium's ISO 639-3 codes. */
    private static final Map<String, String> APERTIUM_CODES = new HashMap<String, String>();

    static {
        String[] pairs = {"en", "eng", "es", "spa", "fr", "fra", "de", "deu", "it", "ita", "pt", "por", "ru", "rus",
                "nl", "nld", "pl", "pol", "da", "dan", "sv", "swe", "fi", "fin", "cs", "ces", "ro", "ron",
                "bg", "bul", "sl", "slv", "el", "ell", "ar", "ara", "ja", "jpn", "ko", "kor", "th", "tha",
                "vi", "vie", "hu", "hun", "et", "est", "zh-chs", "zho", "zh-cht", "zho"};
        for (int i = 0; i < pairs.length; i += 2) {
            APERTIUM_CODES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** An OCR task (by tasktag) or a translation (by keytag); Progress reports its status. */
    private static final class Job {
        final String kind; // "ocr" or "translate"
        final String token;
        final File dir;
        volatile String status = NOT_STARTED;
        volatile String text;
        volatile String reason;
        File image;
        int chunksReceived;

        Job(String kind, String token, File dir) {
            this.kind = kind;
            this.token = token;
            this.dir = dir;
        }
    }

    private static final class Order {
        final String id;
        final String payWay;
        final String appName;
        final String price;
        final String mobile;
        final String createTime;
        volatile boolean paid;

        Order(String id, String payWay, String appName, String price, String mobile, String createTime) {
            this.id = id;
            this.payWay = payWay;
            this.appName = appName;
            this.price = price;
            this.mobile = mobile;
            this.createTime = createTime;
        }
    }

    private final HttpServer server;
    private final ExecutorService httpPool = Executors.newCachedThreadPool(daemonThreads("stubserver-http"));
    private final ExecutorService workers = Executors.newCachedThreadPool(daemonThreads("stubserver-worker"));
    private final Set<Process> running = Collections.newSetFromMap(new ConcurrentHashMap<Process, Boolean>());
    private final File workDir;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger sequence = new AtomicInteger();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
    private final Map<String, String> translateTokens = new ConcurrentHashMap<String, String>(); // token -> guid
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();       // mobile -> code
    private final Map<String, String> vipUntil = new ConcurrentHashMap<String, String>();       // mobile/openid -> date
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();       // cookie -> mobile
    private final Map<String, String> boundMobiles = new ConcurrentHashMap<String, String>();   // mobile -> openid
    private final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    private volatile Set<String> apertiumModes;

    private StubServer(int port) throws IOException {
        workDir = Files.createTempDirectory("stubserver").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(httpPool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    log("错误 " + exchange.getRequestURI() + ": " + e);
                    HttpUtil.sendJson(exchange, 500, HttpUtil.obj("code", "0", "msg", "服务器错误: " + e.getMessage()));
                }
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(port);
            stub.log("StubServer 启动 " + stub.url());
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Marks an order paid (what the pay provider's notification would do) and makes its buyer a VIP for a year. */
    public void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("订单不存在: " + orderId);
        }
        order.paid = true;
        Calendar until = Calendar.getInstance();
        String current = vipUntil.get(order.mobile);
        if (current != null) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(current);
                if (date.after(until.getTime())) {
                    until.setTime(date);
                }
            } catch (java.text.ParseException ignored) {
                // keep today
            }
        }
        until.add(Calendar.YEAR, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(until.getTime());
        vipUntil.put(order.mobile, date);
        log("订单 " + orderId + " 已支付, " + order.mobile + " 会员到期 " + date);
    }

    /** The ids of all orders created so far, oldest first. */
    public List<String> orderIds() {
        synchronized (orders) {
            return new ArrayList<String>(orders.keySet());
        }
    }

    /** A copy of the log lines (requests, SMS codes, OCR/translation results, orders). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    public void stop() {
        server.stop(0);
        for (Process p : running) {
            p.destroy();
        }
        workers.shutdownNow();
        httpPool.shutdownNow();
        delete(workDir);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final StubServer stub = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                stub.stop();
            }
        });
        System.out.println("StubServer listening at " + stub.url());
        new CountDownLatch(1).await();
    }

    private void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    // ------------------------------------------------------------------ routing

    private void dispatch(HttpExchange ex) throws IOException {
        Request r = HttpUtil.read(ex);
        log(r.method + " " + r.path());
        if (at(r, "ver2", "getUnixTime")) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("msg", String.valueOf(System.currentTimeMillis() / 1000)));
        } else if (at(r, "ver2", "sendSmsCode") && r.segments.size() >= 3) {
            sendSmsCode(ex, r);
        } else if (at(r, "ver2", "loginByMobile") && r.segments.size() >= 4) {
            loginByMobile(ex, r);
        } else if (at(r, "ver2", "bindMobile") && r.segments.size() == 7) {
            bindMobile(ex, r);
        } else if (at(r, "ver2", "AuthQQ") && r.segments.size() == 5) {
            authQQ(ex, r);
        } else if (at(r, "ver2", "wap", "payWithAppWeChat") && r.segments.size() == 10) {
            createWeChatOrder(ex, r);
        } else if (at(r, "ver2", "app", "paywithAlipay") && (r.segments.size() == 10 || r.segments.size() == 11)) {
            aliPayOrder(ex, r);
        } else if (at(r, "ver2", "h5pay") && r.segments.size() == 3) {
            h5PayPage(ex, r);
        } else if (at(r, "ver2", "searchOrder") && r.segments.size() == 3) {
            searchOrder(ex, r);
        } else if (at(r, "api", "v4", "UploadPar") || at(r, "api", "v3", "OcrPartPar")) {
            uploadPar(ex, r);
        } else if (at(r, "api", "v4", "UploadFile")) {
            uploadFile(ex, r);
        } else if (at(r, "api", "Progress")) {
            progress(ex, r);
        } else if (at(r, "api", "producetoken")) {
            produceToken(ex, r);
        } else if (at(r, "api", "uploadtxt")) {
            uploadText(ex, r);
        } else {
            HttpUtil.sendJson(ex, 404, HttpUtil.obj("code", "0", "msg", "接口不存在: " + r.path()));
        }
    }

    /** Whether the request's path starts with these segments (case-insensitive, like the maker's servers). */
    private static boolean at(Request r, String... fixed) {
        if (r.segments.size() < fixed.length) {
            return false;
        }
        for (int i = 0; i < fixed.length; i++) {
            if (!fixed[i].equalsIgnoreCase(r.segments.get(i))) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ OCR

    private void uploadPar(HttpExchange ex, Request r) throws IOException {
        if (r.param("filename").trim().isEmpty()) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", 10001, "message", "文件名不能为空"));
            return;
        }
        String tasktag = newId();
        String tasktoken = newId();
        String timestamp = r.param("timestamp").matches("\\d+")
                ? r.param("timestamp") : String.valueOf(System.currentTimeMillis() / 1000);
        File dir = new File(workDir, tasktag);
        if (!dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        jobs.put(tasktag, new Job("ocr", tasktoken, dir));
        log("OCR 任务 " + tasktag + " 文件 " + r.param("filename"));
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", CODE_OK, "message", "成功",
                "tasktag", tasktag, "tasktoken", tasktoken, "timestamp", timestamp));
    }

    private void uploadFile(HttpExchange ex, Request r) throws IOException {
        final Job job = jobs.get(r.param("tasktag"));
        if (job == null || !"ocr".equals(job.kind) || !job.token.equals(r.param("tasktoken"))) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", 10002, "message", "任务不存在"));
            return;
        }
        Part file = r.filePart("file");
        if (file == null || file.data.length == 0) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", 10003, "message", "文件不能为空"));
            return;
        }
        int chunk = parseInt(r.param("chunk"), 0);
        int chunks = Math.max(1, parseInt(r.param("chunks"), 1));
        boolean complete;
        synchronized (job) {
            if (!NOT_STARTED.equals(job.status)) {
                HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", 10004, "message", "任务已在处理"));
                return;
            }
            if (job.image == null) {
                job.image = new File(job.dir, "image" + extension(file.fileName));
            }
            OutputStream out = new FileOutputStream(job.image, chunk > 0);
            try {
                out.write(file.data);
            } finally {
                out.close();
            }
            job.chunksReceived++;
            complete = job.chunksReceived >= chunks;
            if (complete) {
                job.status = PROCESSING;
            }
        }
        log("OCR 任务 " + r.param("tasktag") + " 收到图片 " + file.fileName + " (" + file.data.length + " 字节, 分块 "
                + (chunk + 1) + "/" + chunks + ")");
        if (complete) {
            final String tasktag = r.param("tasktag");
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    runOcr(tasktag, job);
                }
            });
        }
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", CODE_OK, "message", "上传成功"));
    }

    private void runOcr(String tasktag, Job job) {
        try {
            File errors = new File(job.dir, "tesseract.err");
            ProcessBuilder pb = new ProcessBuilder("tesseract", job.image.getPath(), "stdout", "-l", OCR_LANGUAGES);
            pb.redirectError(errors);
            String out = runProcess(pb, null);
            if (out == null) {
                fail(tasktag, job, "识别失败: " + lastLine(errors));
                return;
            }
            String text = CJK_GAP.matcher(out.replace("\f", "")).replaceAll("").trim();
            if (text.isEmpty()) {
                fail(tasktag, job, "未识别到文字");
                return;
            }
            job.text = text;
            job.status = SUCCESS;
            log("OCR 任务 " + tasktag + " " + SUCCESS + ": " + text.replace("\n", " / "));
        } catch (Exception e) {
            fail(tasktag, job, "识别失败: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------ translation

    private void produceToken(HttpExchange ex, Request r) throws IOException {
        if (r.param("machineid").trim().isEmpty()) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", 10001, "message", "machineid不能为空"));
            return;
        }
        String guid = newId();
        String token = newId();
        translateTokens.put(token, guid);
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", CODE_OK, "message", "成功", "guid", guid, "token", token));
    }

    private void uploadText(HttpExchange ex, Request r) throws IOException {
        if (!translateTokens.containsKey(r.param("token"))) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("result", false, "message", "token无效，请重新获取"));
            return;
        }
        final String text = r.param("txtcontent").trim();
        if (text.isEmpty()) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("result", false, "message", "翻译内容不能为空"));
            return;
        }
        final String from = r.param("languagefrom");
        final String to = r.param("languageto");
        final String keytag = newId();
        final Job job = new Job("translate", r.param("token"), workDir);
        jobs.put(keytag, job);
        log("翻译任务 " + keytag + " " + from + "→" + to);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                runTranslation(keytag, job, text, from, to);
            }
        });
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("result", true, "message", "成功", "keytag", keytag));
    }

    private void runTranslation(String keytag, Job job, String text, String from, String to) {
        job.status = PROCESSING;
        String source = APERTIUM_CODES.get(from.toLowerCase(Locale.ROOT));
        String target = APERTIUM_CODES.get(to.toLowerCase(Locale.ROOT));
        String mode = source + "-" + target;
        if (source == null || target == null || !apertiumModes().contains(mode)) {
            fail(keytag, job, "暂不支持该语言翻译（" + from + "→" + to + "）");
            return;
        }
        try {
            ProcessBuilder pb = new ProcessBuilder("apertium", "-u", mode);
            pb.redirectError(ProcessBuilder.Redirect.INHERIT);
            String out = runProcess(pb, text);
            if (out == null || out.trim().isEmpty()) {
                fail(keytag, job, "翻译失败");
                return;
            }
            job.text = out.trim();
            job.status = SUCCESS;
            log("翻译任务 " + keytag + " " + SUCCESS + ": " + job.text.replace("\n", " / "));
        } catch (Exception e) {
            fail(keytag, job, "翻译失败: " + e.getMessage());
        }
    }

    /** The modes of the installed apertium language pairs (apertium -l), e.g. eng-spa and spa-eng. */
    private Set<String> apertiumModes() {
        if (apertiumModes == null) {
            Set<String> modes = new HashSet<String>();
            try {
                String out = runProcess(new ProcessBuilder("apertium", "-l"), null);
                if (out != null) {
                    for (String line : out.split("\n")) {
                        if (!line.trim().isEmpty()) {
                            modes.add(line.trim());
                        }
                    }
                }
            } catch (Exception e) {
                log("apertium 不可用: " + e.getMessage());
            }
            apertiumModes = modes;
        }
        return apertiumModes;
    }

    private void progress(HttpExchange ex, Request r) throws IOException {
        Job job = jobs.get(r.param("tasktag"));
        if (job == null) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", 10002, "status", FAILED, "message", "任务不存在"));
            return;
        }
        String status = job.status;
        Map<String, Object> reply = HttpUtil.obj("code", CODE_OK, "status", status, "message", status);
        if (SUCCESS.equals(status)) {
            reply.put("txtconent", job.text);
        } else if (FAILED.equals(status)) {
            reply.put("reason", job.reason);
        }
        HttpUtil.sendJson(ex, 200, reply);
    }

    private void fail(String tag, Job job, String reason) {
        job.reason = reason;
        job.status = FAILED;
        log((job.kind.equals("ocr") ? "OCR 任务 " : "翻译任务 ") + tag + " " + FAILED + ": " + reason);
    }

    /** Runs a program, feeding it input (if any); its stdout as UTF-8, or null when it exits non-zero. */
    private String runProcess(ProcessBuilder pb, final String input) throws IOException, InterruptedException {
        final Process process = pb.start();
        running.add(process);
        try {
            final OutputStream stdin = process.getOutputStream();
            if (input == null) {
                stdin.close();
            } else {
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stdin.write(input.getBytes(StandardCharsets.UTF_8));
                            stdin.close();
                        } catch (IOException ignored) {
                            // the program ended early; its exit code tells
                        }
                    }
                });
            }
            byte[] out = HttpUtil.readAll(process.getInputStream());
            if (!process.waitFor(PROCESS_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroy();
                return null;
            }
            return process.exitValue() == 0 ? new String(out, StandardCharsets.UTF_8) : null;
        } finally {
            running.remove(process);
        }
    }

    // ------------------------------------------------------------------ login and binding

    private void sendSmsCode(HttpExchange ex, Request r) throws IOException {
        String mobile = r.segment(2);
        if (!MOBILE.matcher(mobile).matches()) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", "0", "msg", "手机号码错误"));
            return;
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        log("短信验证码 " + mobile + ": " + code);
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", "1", "msg", "success"));
    }

    private void loginByMobile(HttpExchange ex, Request r) throws IOException {
        String mobile = r.segment(2);
        String code = r.segment(3);
        if (!code.equals(smsCodes.get(mobile))) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", "0", "msg", "短信验证码错误"));
            return;
        }
        String cookie = newId();
        sessions.put(cookie, mobile);
        String vip = activeVip(mobile);
        log("登录 " + mobile + (vip.isEmpty() ? "" : " 会员到期 " + vip));
        ex.getResponseHeaders().add("Set-Cookie", "my_cookie=" + cookie + "; Path=/");
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", "1", "msg", "success", "auth", vip.isEmpty() ? "0" : "1",
                "mobile", mobile, "vip_time", vip));
    }

    /** The VIP expiry date (yyyy-MM-dd) of a number or openid, or "" when it isn't a VIP (any more). */
    private String activeVip(String who) {
        String until = vipUntil.get(who);
        if (until == null) {
            return "";
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        return until.compareTo(today) >= 0 ? until : "";
    }

    private void bindMobile(HttpExchange ex, Request r) throws IOException {
        String mobile = r.segment(2);
        String openid = r.segment(3);
        String code = r.segment(6);
        String reply;
        if (!code.equals(smsCodes.get(mobile))) {
            reply = "短信验证码错误";
        } else if (boundMobiles.containsKey(mobile)) {
            reply = "existed";
        } else {
            boundMobiles.put(mobile, openid);
            String vip = vipUntil.get(openid);
            if (vip != null) {
                vipUntil.put(mobile, vip);
            }
            reply = "success";
        }
        log("绑定手机 " + mobile + " (" + openid + "): " + reply);
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("msg", reply));
    }

    /** QQ login (Appidobtain.authorQQAction): the WXAuthor.parseData shape, for the openid the QQ SDK gave. */
    private void authQQ(HttpExchange ex, Request r) throws IOException {
        String openid = r.segment(4);
        String mobile = "";
        for (Map.Entry<String, String> e : boundMobiles.entrySet()) {
            if (e.getValue().equals(openid)) {
                mobile = e.getKey();
            }
        }
        String vip = activeVip(openid);
        log("QQ 登录 " + openid);
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("code", "1", "msg", "success", "responseData", HttpUtil.obj(
                "msg", "success", "auth", vip.isEmpty() ? "0" : "1", "mobile", mobile, "product_price", "",
                "auth_info", HttpUtil.obj("openid", openid, "nickname", "", "privilege", new ArrayList<String>()))));
    }

    // ------------------------------------------------------------------ orders

    /** ver2/wap/payWithAppWeChat/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json} */
    private void createWeChatOrder(HttpExchange ex, Request r) throws IOException {
        Order order = newOrder("微信H5", r.segment(3), r.segment(4), r.segment(6));
        if (order == null) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("msg", "价格错误"));
            return;
        }
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("msg", "success", "orderId", order.id,
                "url", root(ex) + "ver2/h5pay/" + order.id));
    }

    /** ver2/app/paywithAlipay/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json}[/{orderId}] */
    private void aliPayOrder(HttpExchange ex, Request r) throws IOException {
        Order order;
        if (r.segments.size() == 11) {
            order = orders.get(r.segment(10));
            if (order == null) {
                HttpUtil.sendJson(ex, 200, HttpUtil.obj("msg", "订单不存在"));
                return;
            }
        } else {
            order = newOrder("支付宝", r.segment(3), r.segment(4), r.segment(6));
            if (order == null) {
                HttpUtil.sendJson(ex, 200, HttpUtil.obj("msg", "价格错误"));
                return;
            }
        }
        String orderInfo = "app_id=stub&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"" + order.id
                + "\",\"total_amount\":\"" + order.price + "\"}";
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("msg", "success", "responseData", orderInfo));
    }

    private Order newOrder(String payWay, String appName, String price, String mobile) {
        try {
            if (new BigDecimal(price).signum() <= 0) {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        Date now = new Date();
        String id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(now)
                + String.format(Locale.ROOT, "%04d", sequence.incrementAndGet() % 10000);
        Order order = new Order(id, payWay, appName, price, mobile,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(now));
        orders.put(id, order);
        log("订单 " + id + " 创建: " + payWay + " " + appName + " ¥" + price + " " + mobile);
        return order;
    }

    private void h5PayPage(HttpExchange ex, Request r) throws IOException {
        Order order = orders.get(r.segment(2));
        if (order == null) {
            HttpUtil.send(ex, 404, "text/html; charset=utf-8", page("订单不存在", "订单 " + r.segment(2) + " 不存在"));
            return;
        }
        String state = order.paid ? "已支付" : "未支付";
        HttpUtil.send(ex, 200, "text/html; charset=utf-8", page("微信支付",
                "订单 " + order.id + " " + state + "</p><p>" + escapeHtml(order.appName) + " ¥"
                        + escapeHtml(order.price)));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>"
                + body + "</p></body></html>";
    }

    /** ver2/searchOrder/{out_trade_no}[?timestamp=..] */
    private void searchOrder(HttpExchange ex, Request r) throws IOException {
        Order order = orders.get(r.segment(2));
        if (order == null) {
            HttpUtil.sendJson(ex, 200, HttpUtil.obj("msg", "订单不存在"));
            return;
        }
        Map<String, Object> row = HttpUtil.obj("order_num", order.id, "order_status", order.paid ? "3" : "1",
                "create_time", order.createTime, "OrderName", order.appName + "会员",
                "product_price", new BigDecimal(order.price), "product", order.appName);
        List<Object> data = new ArrayList<Object>();
        data.add(row);
        HttpUtil.sendJson(ex, 200, HttpUtil.obj("msg", order.paid ? "success" : "unpaid", "responseData", data));
    }

    // ------------------------------------------------------------------ helpers

    /** The server root as the client addressed it (its Host header). */
    private String root(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? url() : "http://" + host + "/";
    }

    private String newId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String extension(String fileName) {
        if (fileName == null) {
            return ".jpg";
        }
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot).toLowerCase(Locale.ROOT);
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg";
    }

    private static String lastLine(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            return text.substring(text.lastIndexOf('\n') + 1);
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static ThreadFactory daemonThreads(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = new Thread(runnable, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
