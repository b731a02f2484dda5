/*
 * Stand-in for the SDK's API server, which this build cannot reach: HTTPS on 127.0.0.1:18443 (the
 * example's and tests' pp_api_server setting) with the self-signed key stubs/server/server.p12
 * (password "changeit"). It answers each path that the SDK posts to from the form it receives,
 * keeps accounts, codes and consents in memory, and plays the phone network for the codes it
 * texts (lastSms).
 */
package com.brareno.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServerStub implements HttpHandler {
    public static final int PORT = 18443;
    private static final String SERVER_PROPERTY = "brareno.stub.server";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String IMEI_TEXT = "게임 이용 기록을 확인하기 위해 기기 식별번호(IMEI)를 수집합니다. 동의하십니까?";

    private static ApiServerStub running;

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> byProviderToken = new HashMap<>();
    private final Map<String, Account> byAccessToken = new HashMap<>();
    private final Map<String, Account> byCode = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();

    private static class Account {
        String srl, username, passwd, udid, phone, pendingPhone, pendingCode;
        boolean force;
        Set<Integer> apps = new LinkedHashSet<>();
        String pmangEulaYn, privacyEulaYn, mobileServiceEulaYn, adTermsAgreeYn, adNightAgreeYn;
        Date adTermsAgreeDt, adNightAgreeDt;
    }

    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    /**
     * The server on PORT, started on first use. Each Robolectric sandbox loads this class anew, so
     * the JVM's server is kept in its properties, and a sandbox that does not own it starts its own.
     */
    public static synchronized ApiServerStub start() throws Exception {
        if (running == null || System.getProperties().get(SERVER_PROPERTY) != running.server) {
            stop();
            running = new ApiServerStub();
            System.getProperties().put(SERVER_PROPERTY, running.server);
        }
        return running;
    }

    public static synchronized void stop() {
        Object server = System.getProperties().remove(SERVER_PROPERTY);
        if (server instanceof HttpServer) {
            ((HttpServer) server).stop(0);
        }
        running = null;
    }

    private ApiServerStub() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this);
        server.start();
    }

    /**
     * The last text message sent to phone, as the phone network delivers it.
     */
    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            answer.put("data", answer(exchange.getRequestURI().getPath(), parseForm(body.toString(StandardCharsets.UTF_8))));
            answer.put("code", 0);
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("message", e.getMessage());
        }
        byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private synchronized Object answer(String path, Map<String, String> form) throws ApiError {
        int appId = Integer.parseInt(form.get("app_id"));
        Account account;
        switch (path) {
            case "/accounts/sns/register":
                account = byProviderToken.get(providerToken(form));
                if (account == null) {
                    account = newAccount(form.get("udid"));
                    byProviderToken.put(providerToken(form), account);
                }
                account.udid = form.get("udid");
                account.force = "Y".equals(form.get("is_force"));
                account.apps.add(appId);
                return login(account, account.apps);
            case "/accounts/sns/gpmoauth/authorize":
                String code = String.valueOf(100000 + random.nextInt(900000));
                byCode.put(code, registered(form));
                return Map.of("code", code);
            case "/accounts/login/code":
                account = byCode.remove(form.get("code"));
                if (account == null) {
                    throw new ApiError(1201, "unknown code");
                }
                account.apps.add(appId);
                return login(account, account.apps);
            case "/accounts/login":
                account = withPassword(form);
                return login(account, account.apps);
            case "/accounts/sns/login/sso":
                account = withPassword(form);
                byProviderToken.put(providerToken(form), account);
                return login(account, account.apps);
            case "/accounts/sns/ssotoken":
                account = registered(form);
                return login(account, account.apps);
            case "/accounts/check/email":
                if (findByUsername(form.get("username")) != null) {
                    throw new ApiError(1101, "이미 사용 중인 이메일입니다.");
                }
                return "AVAILABLE";
            case "/accounts/signup":
                if (findByUsername(form.get("username")) != null) {
                    throw new ApiError(1101, "이미 사용 중인 이메일입니다.");
                }
                Set<Integer> deviceApps = new LinkedHashSet<>();
                for (Account other : accounts) {
                    if (form.get("udid").equals(other.udid)) {
                        deviceApps.addAll(other.apps);
                    }
                }
                account = newAccount(form.get("udid"));
                account.username = form.get("username");
                account.passwd = form.get("passwd");
                account.mobileServiceEulaYn = form.get("mobile_service_eula_yn");
                account.pmangEulaYn = form.get("pmang_eula_yn");
                account.privacyEulaYn = form.get("privacy_eula_yn");
                account.adNightAgreeYn = form.get("ad_night_agree_yn");
                account.adNightAgreeDt = new Date();
                return login(account, deviceApps);
            case "/eula/state":
                account = loggedIn(form);
                Map<String, Object> status = new HashMap<>();
                status.put("pmang_eula_yn", account.pmangEulaYn);
                status.put("privacy_eula_yn", account.privacyEulaYn);
                status.put("mobile_service_eula_yn", account.mobileServiceEulaYn);
                status.put("ad_terms_agree_yn", account.adTermsAgreeYn);
                status.put("ad_terms_agree_dt", account.adTermsAgreeDt);
                status.put("ad_night_agree_yn", account.adNightAgreeYn);
                status.put("ad_night_agree_dt", account.adNightAgreeDt);
                return status;
            case "/eula/imei":
                return IMEI_TEXT;
            case "/eula/advertise":
                account = loggedIn(form);
                account.adTermsAgreeYn = form.get("ad_terms_agree_yn");
                account.adNightAgreeYn = form.get("ad_night_agree_yn");
                account.adTermsAgreeDt = account.adNightAgreeDt = new Date();
                return true;
            case "/auth/phone/code":
                account = loggedIn(form);
                account.pendingPhone = form.get("phone");
                account.pendingCode = String.valueOf(1000 + random.nextInt(9000));
                sms.put(account.pendingPhone, "[본인확인] 인증번호: " + account.pendingCode + " 를 입력해 주세요.");
                return true;
            case "/auth/phone/confirm":
                account = loggedIn(form);
                if (account.pendingCode == null || !account.pendingCode.equals(form.get("code"))) {
                    return 0;
                }
                account.phone = account.pendingPhone;
                account.pendingCode = null;
                return 1;
            default:
                throw new ApiError(404, "unknown path " + path);
        }
    }

    private static String providerToken(Map<String, String> form) {
        return form.get("provider") + ":" + form.get("provider_access_token");
    }

    private Account newAccount(String udid) {
        Account account = new Account();
        account.srl = String.valueOf(accounts.size() + 1);
        account.udid = udid;
        accounts.add(account);
        return account;
    }

    private Account findByUsername(String username) {
        for (Account account : accounts) {
            if (username != null && username.equals(account.username)) {
                return account;
            }
        }
        return null;
    }

    private Account withPassword(Map<String, String> form) throws ApiError {
        Account account = findByUsername(form.get("username"));
        if (account == null || !account.passwd.equals(form.get("passwd"))) {
            throw new ApiError(1202, "wrong username or password");
        }
        return account;
    }

    private Account registered(Map<String, String> form) throws ApiError {
        Account account = byProviderToken.get(providerToken(form));
        if (account == null) {
            throw new ApiError(1203, "unknown provider token");
        }
        return account;
    }

    private Account loggedIn(Map<String, String> form) throws ApiError {
        Account account = byAccessToken.get(form.get("access_token"));
        if (account == null) {
            throw new ApiError(1001, "invalid access token");
        }
        return account;
    }

    private Map<String, Object> login(Account account, Set<Integer> apps) {
        String accessToken = UUID.randomUUID().toString();
        byAccessToken.put(accessToken, account);
        List<Map<String, Object>> appList = new ArrayList<>();
        for (int app : apps) {
            appList.add(Map.of("app_id", app));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("access_token", accessToken);
        result.put("require_adult_auth", true);
        result.put("member", Map.of("account_srl", account.srl, "adult_auth_yn", "N"));
        result.put("person_cert", Map.of("reg_yn", "Y", "ci_yn", "N"));
        result.put("apps", appList);
        return result;
    }
}
