/*
 * Stand-in for the sign-in backend and its update server (not reachable here), not the vendor's
 * code. The app reaches it as an HTTP proxy (the JVM's http.proxyHost/http.proxyPort), so every
 * host the app names lands here and is told apart by path. State lives in memory, seeded from a
 * JSON file of school visits and the version the update server holds (stubs/visits.json).
 *
 *   java -cp target/test-classes:<gson> backend.SignBackend <port> <data file>
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignBackend {
    /** A booked school visit; clockStatus 3 not started, 1 clocking in, 2 paused, 0 ended. */
    static class Visit {
        int id;
        String schoolName = "", teacher = "", enterDate = "", completeDate = "";
        int peopleNum;
        int clockStatus = 3;
        int clockNum;
    }

    static class ClockIn {
        int id;
        String student, idCard, sex, clockInTime;
    }

    static class Update {
        String version = "", info = "", apk = "", time = "";
    }

    static class Data {
        List<Visit> visits = new ArrayList<>();
        Update update = new Update();
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String[][] STATUSES = {{"未开始", "3"}, {"打卡中", "1"}, {"已暂停", "2"}, {"已结束", "0"}};

    private final Data data;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<Integer, List<ClockIn>> clockIns = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int nextClockIn = 1;

    public SignBackend(File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
    }

    public SignBackend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/appserives/Services.aspx")) {
            send(exchange, 200, "application/json", GSON.toJson(updateInfo(query.get("VersionCode"))).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(downPath()) && !data.update.apk.isEmpty()) {
            File apk = new File(data.update.apk);
            send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        } else if (path.equals("/app/sendLoginVerCode")) {
            answer(exchange, sendCode(query.getOrDefault("phone", "")));
        } else if (path.equals("/rest/authenticateByCode")) {
            answer(exchange, login(query.getOrDefault("account", ""), query.getOrDefault("verCode", "")));
        } else if (path.startsWith("/rest/researchandstudy/info/")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                answer(exchange, result(401, "登录已失效，请重新登录"));
            } else {
                answer(exchange, sign(path.substring("/rest/researchandstudy/info/".length()), query));
            }
        } else {
            send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) return result(1, "手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": verification code " + code);
        return result(0, "验证码已发送");
    }

    private Map<String, Object> login(String account, String code) {
        if (code.isEmpty() || !code.equals(codes.get(account))) return result(1, "验证码错误");
        codes.remove(account);
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        Map<String, Object> answer = result(0, "登录成功");
        answer.put("data", Map.of("accessToken", Map.of("token", token)));
        return answer;
    }

    private Map<String, Object> sign(String call, Map<String, String> query) {
        Visit visit = find(query.get(call.equals("details") || call.equals("setClock") ? "id" : "subscribeId"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "1000"));
        switch (call) {
            case "clock":
            case "clocked": {
                String school = query.getOrDefault("school", "");
                List<Map<String, Object>> schools = new ArrayList<>();
                for (Visit v : data.visits) {
                    if ((v.clockStatus == 0) == call.equals("clocked") && v.schoolName.contains(school) && schools.size() < pageSize) {
                        schools.add(school(v));
                    }
                }
                return list(schools);
            }
            case "details": {
                if (visit == null) return result(1, "没有该预约");
                List<Map<String, Object>> statuses = new ArrayList<>();
                for (String[] s : STATUSES) statuses.add(Map.of("name", s[0], "value", Integer.parseInt(s[1])));
                Map<String, Object> answer = result(0, "成功");
                answer.put("data", Map.of("clockStatusList", statuses, "subscribe", visit));
                return answer;
            }
            case "save": {
                if (visit == null) return result(1, "没有该预约");
                if (visit.clockStatus != 1) return result(1, "未开始打卡");
                String idCard = query.getOrDefault("idCard", "");
                if (!idCard.matches("\\d{17}[\\dXx]")) return result(1, "身份证号码不正确");
                ClockIn clockIn = new ClockIn();
                clockIn.id = nextClockIn++;
                clockIn.student = query.getOrDefault("student", "");
                clockIn.idCard = idCard;
                clockIn.sex = (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女";
                clockIn.clockInTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                clockIns.computeIfAbsent(visit.id, id -> new ArrayList<>()).add(clockIn);
                visit.clockNum++;
                Map<String, Object> answer = result(0, "打卡成功");
                answer.put("data", Map.of("id", clockIn.id, "student", clockIn.student, "idCard", idCard,
                        "sex", clockIn.sex.equals("男") ? 0 : 1, "clockInTime", clockIn.clockInTime));
                return answer;
            }
            case "punchInRecord": {
                List<ClockIn> records = visit == null ? new ArrayList<>() : clockIns.getOrDefault(visit.id, new ArrayList<>());
                return list(records.subList(0, Math.min(pageSize, records.size())));
            }
            case "setClock": {
                if (visit == null) return result(1, "没有该预约");
                int status = Integer.parseInt(query.getOrDefault("clockStatus", "-1"));
                if (status < 0 || status > 2) return result(1, "打卡状态不正确");
                if (visit.clockStatus == 0) return result(1, "打卡已结束");
                visit.clockStatus = status;
                if (status == 0) visit.completeDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                return list(new ArrayList<>());
            }
            default:
                return result(404, "没有该接口");
        }
    }

    private Map<String, Object> updateInfo(String clientVersion) {
        Map<String, Object> info = new LinkedHashMap<>();
        boolean newer = compareVersions(data.update.version, clientVersion == null ? "" : clientVersion) > 0;
        info.put("AppUpdateInfo", newer ? data.update.info : "");
        info.put("DownPath", newer ? downPath() : "");
        info.put("IsUpdate", newer ? 1 : 0);
        info.put("UpdateTime", data.update.time);
        info.put("VersionCode", data.update.version);
        return info;
    }

    private String downPath() {
        return "/appserives/download/signin-" + data.update.version + ".apk";
    }

    /** Compares dotted versions part by part as numbers: 1.10.0 is newer than 1.9.2. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int left = i < x.length ? parse(x[i]) : 0, right = i < y.length ? parse(y[i]) : 0;
            if (left != right) return Integer.compare(left, right);
        }
        return 0;
    }

    private static int parse(String part) {
        return part.matches("\\d+") ? Integer.parseInt(part) : 0;
    }

    private Visit find(String id) {
        for (Visit v : data.visits) {
            if (String.valueOf(v.id).equals(id)) return v;
        }
        return null;
    }

    private static Map<String, Object> school(Visit v) {
        Map<String, Object> school = new LinkedHashMap<>();
        school.put("id", v.id);
        school.put("schoolName", v.schoolName);
        school.put("teacher", v.teacher);
        school.put("enterDate", v.enterDate);
        school.put("completeDate", v.completeDate);
        school.put("peopleNum", v.peopleNum);
        school.put("clockNum", String.valueOf(v.clockNum));
        return school;
    }

    private static Map<String, Object> result(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> list(List<?> items) {
        Map<String, Object> answer = result(0, "成功");
        answer.put("datas", items);
        return answer;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, Map<String, Object> body) throws IOException {
        send(exchange, 200, "application/json;charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new SignBackend(new File(args[1])).start(port);
        System.out.println("sign-in backend stand-in on 127.0.0.1:" + port);
    }
}
