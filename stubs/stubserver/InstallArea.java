package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the install server (AppInstallApi): the env check list with the latest version's
 * info, install and environment uploads (answered 204 and kept), GAID changes, and the APK that
 * the version info points at. Also the app API's SafetyNet endpoints: a nonce for a device, and
 * the check of the attestation that carries it.
 */
public class InstallArea {
    private static final Map<StubServer, InstallArea> AREAS = Collections.synchronizedMap(new WeakHashMap<>());
    static final String APK_PATH = "install/apk/buzzgo.apk";

    /** The env check list served, from install_env_check.json; a test may change it. */
    public JsonObject envCheck;
    public final List<JsonObject> installs = new CopyOnWriteArrayList<>();
    /** Each environment upload, with "authorization" added when the authenticated endpoint got it. */
    public final List<JsonObject> envs = new CopyOnWriteArrayList<>();
    public final List<JsonObject> gaidChanges = new CopyOnWriteArrayList<>();
    /** The nonces handed out and not yet attested, each as "package-with-dashes.gaid.nonce". */
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    /** The attestations that carried a nonce handed out, by the attested "package.gaid.nonce". */
    public final List<String> attested = new CopyOnWriteArrayList<>();
    public final byte[] apk;
    private final StubServer server;

    private InstallArea(StubServer server) throws IOException {
        this.server = server;
        reset();
        apk = buildApk();
    }

    public static void register(StubServer s) throws IOException {
        InstallArea area = new InstallArea(s);
        AREAS.put(s, area);
        s.route("GET", "install/env-check/", area::envCheck);
        s.route("POST", "install/referrer/", area::install);
        s.route("POST", "install/env/", r -> area.env(r, null));
        s.route("POST", "install/v2/env/", r -> Accounts.of(s).userByToken(r.header("Authorization")) == null
                ? StubServer.Reply.json(401, "{\"detail\":\"not authenticated\"}")
                : area.env(r, r.header("Authorization")));
        s.route("POST", "install/gaid-change/", area::gaidChange);
        s.route("POST", "v1/device-info/server-nonce/", area::serverNonce);
        s.route("POST", "v1/device-info/attestation/", area::attestation);
        s.route("GET", APK_PATH, r -> new StubServer.Reply(200, "application/vnd.android.package-archive", area.apk));
    }

    public static InstallArea of(StubServer s) {
        return AREAS.get(s);
    }

    /** Back to the seed state. */
    public void reset() throws IOException {
        envCheck = JsonParser.parseString(StubServer.seed("install_env_check.json")).getAsJsonObject();
        installs.clear();
        envs.clear();
        gaidChanges.clear();
        attested.clear();
        nonces.clear();
    }

    private StubServer.Reply envCheck(StubServer.Request r) {
        if (!envCheck.get("packageName").getAsString().equals(r.query.get("packageName"))) {
            return StubServer.Reply.json(404, "{\"detail\":\"unknown package\"}");
        }
        JsonObject items = envCheck.deepCopy();
        items.addProperty("requestIPAddr", r.remoteAddress);
        JsonElement version = items.remove("appVersionInfo");
        if ("true".equals(r.query.get("withVersion")) && version != null) {
            JsonObject info = version.getAsJsonObject();
            if (!info.get("gpUpgrade").getAsBoolean()) {
                info.addProperty("downloadUrl", server.baseUrl() + APK_PATH);
                info.addProperty("size", apk.length);
            }
            items.add("appVersionInfo", info);
        }
        return StubServer.Reply.json(items);
    }

    /** One install per device and package: a second one is refused with 406, an incomplete one with 400. */
    private StubServer.Reply install(StubServer.Request r) {
        JsonObject info = r.json(JsonObject.class);
        if (info == null || blank(info, "packageName") || blank(info, "referrer") || blank(info, "gaid")) {
            return StubServer.Reply.json(400, "{\"detail\":\"packageName, referrer and gaid are required\"}");
        }
        for (JsonObject known : installs) {
            if (known.get("gaid").equals(info.get("gaid")) && known.get("packageName").equals(info.get("packageName"))) {
                return StubServer.Reply.json(406, "{\"detail\":\"install already reported\"}");
            }
        }
        installs.add(info);
        return StubServer.Reply.empty(204);
    }

    private StubServer.Reply env(StubServer.Request r, String authorization) {
        JsonObject env = r.json(JsonObject.class);
        if (env == null || blank(env, "gaid")) {
            return StubServer.Reply.json(400, "{\"detail\":\"gaid is required\"}");
        }
        if (authorization != null) {
            env.addProperty("authorization", authorization);
        }
        envs.add(env);
        return StubServer.Reply.empty(204);
    }

    private StubServer.Reply gaidChange(StubServer.Request r) {
        JsonObject change = r.json(JsonObject.class);
        if (change == null || blank(change, "oldGaid") || blank(change, "newGaid")
                || change.get("oldGaid").equals(change.get("newGaid"))) {
            return StubServer.Reply.json(400, "{\"detail\":\"oldGaid and a different newGaid are required\"}");
        }
        gaidChanges.add(change);
        return StubServer.Reply.json("{\"code\":\"1\",\"status\":1,\"success\":true}");
    }

    private StubServer.Reply serverNonce(StubServer.Request r) {
        JsonObject info = r.json(JsonObject.class);
        if (info == null || blank(info, "gaid") || blank(info, "packageName")) {
            return StubServer.Reply.json(400, "{\"detail\":\"gaid and packageName are required\"}");
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        nonces.add(info.get("packageName").getAsString().replace(".", "-") + "." + info.get("gaid").getAsString() + "." + nonce);
        return StubServer.Reply.json(Map.of("serverNonce", nonce));
    }

    /** Takes a JWS whose payload's nonce (base64) is one handed out, once; else 400. */
    private StubServer.Reply attestation(StubServer.Request r) {
        JsonObject vo = r.json(JsonObject.class);
        String[] parts = vo == null || blank(vo, "jws") ? new String[0] : vo.get("jws").getAsString().split("\\.");
        String nonce = null;
        try {
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            nonce = new String(Base64.getDecoder().decode(payload.get("nonce").getAsString()), StandardCharsets.UTF_8);
        } catch (RuntimeException ignored) {
            // not a JWS with a nonce
        }
        if (nonce == null || !nonces.remove(nonce)) {
            return StubServer.Reply.json(400, "{\"status\":-1,\"code\":\"-1\",\"success\":false,\"message\":\"bad attestation\"}");
        }
        attested.add(nonce);
        return StubServer.Reply.json("{\"status\":1,\"code\":\"1\",\"success\":true}");
    }

    private static boolean blank(JsonObject o, String key) {
        return !o.has(key) || o.get(key).isJsonNull() || o.get(key).getAsString().isEmpty();
    }

    /** A small zip (an APK is one) with a manifest entry and some padding. */
    private static byte[] buildApk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"news.buzzgo.app\" android:versionCode=\"104\"/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[20000]);
        }
        return bytes.toByteArray();
    }
}
