// Stand-in for the app's own server (stubs/server, not the real one): the converter catalogue from
// data.json, building ffmpeg commands from the param values a user set, and running Debian's
// ffmpeg for the converters that run on the server.
package appserver;

import appserver.AppServer.ApiError;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static appserver.AppServer.obj;

public class Converters {
    static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final Pattern VAR = Pattern.compile("\\{(\\w+)}");

    /** A built conversion: the ffmpeg arguments and the output file they write. */
    record Plan(List<String> args, String out) { }

    private final AppServer server;

    Converters(AppServer server) { this.server = server; }

    private JSONObject all() { return server.data().getJSONObject("converters"); }

    JSONObject find(String id) {
        JSONObject c = id == null ? null : all().getJSONObject(id);
        if (c == null) throw new ApiError(400, "转换器不存在");
        return c;
    }

    static boolean isVip(JSONObject c) { return c.getBooleanValue("vip"); }

    static boolean atServer(JSONObject c) { return "server".equals(c.getString("runAt")); }

    /** The /convert/getTags list: each type with its converters and the union of their extensions. */
    JSONArray tags() {
        JSONArray types = new JSONArray();
        for (Object o : server.data().getJSONArray("types")) {
            JSONObject t = (JSONObject) o;
            Set<String> exts = new LinkedHashSet<>();
            JSONArray list = new JSONArray();
            for (Object id : t.getJSONArray("converters")) {
                JSONObject c = find((String) id);
                exts.addAll(c.getJSONArray("extensions").toJavaList(String.class));
                list.add(obj("id", id, "label", c.getString("label"), "summary", c.getString("summary"),
                        "icon", server.image((String) id), "extensions", c.getJSONArray("extensions"), "vip", isVip(c)));
            }
            types.add(obj("label", t.getString("label"), "extensions", exts, "converters", list));
        }
        return types;
    }

    /** The /convert/getConverter reply (the command template stays on the server). */
    JSONObject describe(String id) {
        JSONObject c = find(id);
        return obj("id", id, "label", c.getString("label"), "extensions", c.getJSONArray("extensions"),
                "params", c.getJSONArray("params"), "option", obj("runAt", c.getString("runAt")), "vip", isVip(c));
    }

    static String extension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        name = dot > 0 ? name.substring(0, dot) : name;
        return name.replaceAll("[^\\w\\u4e00-\\u9fff.-]", "_");
    }

    /**
     * Builds the ffmpeg arguments from the converter's template and the values in sent (the
     * param list the app sends back); outBase is the output path without its extension.
     */
    Plan build(JSONObject c, JSONArray sent, String src, String outBase) {
        String ext = extension(src);
        if (!c.getJSONArray("extensions").contains(ext)) throw new ApiError(400, "不支持该文件格式：" + ext);
        Map<String, String> vars = new LinkedHashMap<>();
        vars.put("src", src);
        vars.put("ext", ext);
        for (Object o : c.getJSONArray("params")) {
            JSONObject p = (JSONObject) o;
            vars.put(p.getString("name"), value(p, sentValue(p, sent)));
        }
        String outExt = substitute(c.getString("out"), vars);
        vars.put("out", outBase + "." + outExt);
        List<String> args = new ArrayList<>();
        for (String token : c.getString("command").trim().split(" +")) args.add(substitute(token, vars));
        return new Plan(args, vars.get("out"));
    }

    private static String sentValue(JSONObject def, JSONArray sent) {
        if (sent != null) {
            for (Object o : sent) {
                if (!(o instanceof JSONObject s)) continue;
                boolean same = def.getString("name").equals(s.getString("name"))
                        || (s.getString("name") == null && def.getString("label").equals(s.getString("label")));
                if (same && s.getString("value") != null && !s.getString("value").isBlank()) return s.getString("value").trim();
            }
        }
        return def.getString("value");
    }

    /** Checks one value against its param and turns it into the text the command takes. */
    private static String value(JSONObject p, String v) {
        String label = p.getString("label");
        v = v == null ? "" : v;
        switch (p.getString("type")) {
            case "select":
                if (!p.getJSONArray("values").contains(v)) throw new ApiError(400, label + "的取值无效：" + v);
                return v;
            case "range":
                int n;
                try {
                    n = (int) Math.round(Double.parseDouble(v));
                } catch (NumberFormatException e) {
                    throw new ApiError(400, label + "应为数字");
                }
                if (n < p.getIntValue("min") || n > p.getIntValue("max"))
                    throw new ApiError(400, label + "应在" + p.getIntValue("min") + "到" + p.getIntValue("max") + "之间");
                return Integer.toString(n);
            case "media_time":
                return String.format(Locale.ROOT, "%.3f", parseMediaTime(v, label) / 1000.0);
            case "input":
                v = v.trim().replaceAll("\\s+", "_");
                if (v.isEmpty()) v = p.getString("value").trim().replaceAll("\\s+", "_");
                if (v.length() > 100) throw new ApiError(400, label + "太长了");
                return v;
            case "media_file":
                if (v.isEmpty()) throw new ApiError(400, "请选择" + label);
                if (!v.startsWith("/") || v.matches(".*\\s.*")) throw new ApiError(400, label + "的路径无效");
                if (!p.getJSONArray("extensions").contains(extension(v))) throw new ApiError(400, label + "的格式不支持");
                return v;
            default:
                throw new IllegalStateException("unknown param type " + p.getString("type"));
        }
    }

    /** Reads FileHelper.formatMediaTime's "mm:ss:millis" text (e.g. 01:23:250) as milliseconds. */
    static int parseMediaTime(String text, String label) {
        String[] f = (text + ":00:00").split(":");
        try {
            return Integer.parseInt(f[0].trim()) * 60_000 + Integer.parseInt(f[1].trim()) * 1000 + Integer.parseInt(f[2].trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, label + "格式不正确");
        }
    }

    private static String substitute(String text, Map<String, String> vars) {
        Matcher m = VAR.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String v = vars.get(m.group(1));
            if (v == null) throw new IllegalStateException("template names unknown {" + m.group(1) + "}");
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        return m.appendTail(sb).toString();
    }

    /** Runs Debian's ffmpeg with the plan's arguments; a non-zero exit fails with its output. */
    static void run(Plan plan) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(FFMPEG, "-nostdin", "-hide_banner", "-loglevel", "error"));
        cmd.addAll(plan.args());
        File log = new File(plan.out() + ".log");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        boolean done = p.waitFor(10, TimeUnit.MINUTES);
        if (!done) p.destroyForcibly();
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim();
        log.delete();
        if (!done) throw new ApiError(500, "转换超时");
        if (p.exitValue() != 0) {
            text = text.replace(new File(plan.out()).getParentFile().getParent() + File.separator, "");
            if (text.length() > 500) text = text.substring(text.length() - 500);
            new File(plan.out()).delete();
            throw new ApiError(500, "转换失败(" + p.exitValue() + ")：" + text);
        }
    }
}
