// Stand-in for the fansclub API gateway's content operations (see GatewayServer): the home banner ads, the surveys
// and their questions, the answers users send (kept in memory), which number took part on which device, and the
// pushed notices. Seeds: stubs/data/gateway/ads.json, surveys.json, questions.json (survey id -> questions),
// notices.json; the crowd tests of the crowd-test operations (gw.state "zc_tests") are surveys too. Ad pictures and
// pages are under stubs/data/gateway/html5/ads/; paths in the seeds are relative to the gateway's own address.
//
// gw.state "ads", "surveys": the seeds' lists (changed in place, they change the replies); "answers": survey id ->
// (mobile -> answers array as sent).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class ContentOps {
    static final String BASE = "http://127.0.0.1:" + GatewayServer.PORT + "/";
    /** The survey list without a project: the plain surveys. */
    static final int SURVEY_PROJECT = 1;

    private final GatewayServer gw;
    private final Map<Integer, Map<String, JsonArray>> answers = new ConcurrentHashMap<>();
    /** Who took part on which device: mobile -> imei and imei -> mobile. */
    private final Map<String, String> deviceOf = new ConcurrentHashMap<>();
    private final Map<String, String> mobileOf = new ConcurrentHashMap<>();

    private final List<JsonObject> ads = new CopyOnWriteArrayList<>();
    private final List<JsonObject> surveys = new CopyOnWriteArrayList<>();

    private ContentOps(GatewayServer gw) throws Exception {
        this.gw = gw;
        for (JsonElement e : seedArray(gw, "ads.json")) {
            ads.add(e.getAsJsonObject());
        }
        for (JsonElement e : seedArray(gw, "surveys.json")) {
            surveys.add(e.getAsJsonObject());
        }
        gw.state.put("ads", ads);
        gw.state.put("surveys", surveys);
        gw.state.put("answers", answers);
    }

    static void register(GatewayServer gw) throws Exception {
        ContentOps c = new ContentOps(gw);
        gw.openOp("queryAdList", call -> {
            JsonArray ads = new JsonArray();
            for (JsonObject ad : c.ads) {
                ads.add(absolute(ad, "big_img", "link"));
            }
            JsonObject reply = GatewayServer.ok();
            reply.add("ad_list", ads);
            return reply;
        });
        gw.openOp("querySurveyList", c::surveyList);
        gw.op("querySurveyInfo", call -> {
            JsonObject survey = c.survey(call.body.has("id") ? call.body.get("id").getAsInt() : 0, call.mobile());
            if (survey == null) {
                return GatewayServer.fail(1031, "调研不存在");
            }
            JsonObject reply = GatewayServer.ok();
            reply.add("survey_info", survey);
            return reply;
        });
        gw.op("querySurveyQuestionList", call -> {
            JsonArray questions = c.questions(call.body.has("survey_id") ? call.body.get("survey_id").getAsInt() : 0);
            if (questions == null) {
                return GatewayServer.fail(1031, "调研不存在");
            }
            JsonObject reply = GatewayServer.ok();
            reply.add("question_list", questions);
            return reply;
        });
        gw.op("answerQuestion", c::answer);
        gw.op("mobileJoinTestCheck", call -> {
            String device = c.deviceOf.get(call.mobile());
            String mobile = c.mobileOf.get(String.valueOf(call.str("imei")));
            JsonObject reply = GatewayServer.ok();
            reply.addProperty("is_join", device != null && !device.equals(call.str("imei")) ? 1
                    : mobile != null && !mobile.equals(call.mobile()) ? 2 : 0);
            return reply;
        });
        gw.openOp("pushMessage", call -> {
            JsonObject reply = GatewayServer.ok();
            reply.add("message_list", seedArray(gw, "notices.json"));
            return reply;
        });
    }

    /** By project_id, by the projects of project_ids, or the plain surveys; a page of per_page if asked. */
    private JsonObject surveyList(GatewayServer.Call call) throws Exception {
        Set<Integer> projects = new HashSet<>();
        if (call.body.has("project_ids")) {
            for (JsonElement p : call.body.getAsJsonArray("project_ids")) {
                projects.add(p.getAsJsonObject().get("project_id").getAsInt());
            }
        } else {
            projects.add(call.body.has("project_id") ? call.body.get("project_id").getAsInt() : SURVEY_PROJECT);
        }
        JsonArray found = new JsonArray();
        for (JsonObject s : catalogue()) {
            if (projects.contains(s.get("project_id").getAsInt())) {
                found.add(survey(s.get("id").getAsInt(), call.mobile()));
            }
        }
        JsonArray page = found;
        if (call.body.has("per_page")) {
            int per = call.body.get("per_page").getAsInt();
            int from = (Math.max(call.body.has("page_no") ? call.body.get("page_no").getAsInt() : 1, 1) - 1) * per;
            page = new JsonArray();
            for (int i = from; i < found.size() && i < from + per; i++) {
                page.add(found.get(i));
            }
        }
        JsonObject reply = GatewayServer.ok();
        reply.add("survey_list", page);
        reply.addProperty("total_count", found.size());
        return reply;
    }

    /** The survey as the user sees it: status "1" once the user answered it, join_count with those who did. */
    private JsonObject survey(int id, String mobile) throws Exception {
        for (JsonObject s : catalogue()) {
            if (s.get("id").getAsInt() == id) {
                Map<String, JsonArray> done = answers.getOrDefault(id, Map.of());
                s = absolute(s, "small_img", "big_img");
                s.addProperty("join_count", (s.has("join_count") ? s.get("join_count").getAsInt() : 0) + done.size());
                s.addProperty("status", mobile != null && done.containsKey(mobile) ? "1" : "0");
                return s;
            }
        }
        return null;
    }

    /** The surveys, then the crowd tests (gw.state "zc_tests", the crowd-test operations' seed). */
    @SuppressWarnings("unchecked")
    private List<JsonObject> catalogue() throws Exception {
        List<JsonObject> all = new ArrayList<>(surveys);
        Map<Integer, JsonObject> tests = (Map<Integer, JsonObject>) gw.state.get("zc_tests");
        if (tests != null) {
            all.addAll(new TreeMap<>(tests).values());
        }
        return all;
    }

    private JsonArray questions(int surveyId) throws Exception {
        JsonElement all = gw.seed("questions.json");
        JsonElement q = all == null ? null : all.getAsJsonObject().get(String.valueOf(surveyId));
        return q == null ? null : q.getAsJsonArray();
    }

    /** Every question answered once, by options it has (type 1: one, type 2: one or more) or in words (type 3). */
    private JsonObject answer(GatewayServer.Call call) throws Exception {
        int surveyId = call.body.has("survey_id") ? call.body.get("survey_id").getAsInt() : 0;
        JsonArray questions = questions(surveyId);
        if (questions == null) {
            return GatewayServer.fail(1031, "调研不存在");
        }
        String mobile = call.mobile();
        Map<String, JsonArray> done = answers.computeIfAbsent(surveyId, k -> new ConcurrentHashMap<>());
        if (done.containsKey(mobile)) {
            return GatewayServer.fail(1023, "您已完成此次调研");
        }
        JsonArray sent = call.body.has("answers") ? call.body.getAsJsonArray("answers") : new JsonArray();
        for (JsonElement q : questions) {
            JsonObject question = q.getAsJsonObject();
            JsonObject a = null;
            for (JsonElement e : sent) {
                if (e.getAsJsonObject().get("question_id").getAsInt() == question.get("id").getAsInt()) {
                    a = e.getAsJsonObject();
                }
            }
            if (!answered(question, a)) {
                return GatewayServer.fail(1032, "第" + question.get("id").getAsInt() + "题未回答");
            }
        }
        done.put(mobile, sent);
        if (call.str("imei") != null) {
            deviceOf.putIfAbsent(mobile, call.str("imei"));
            mobileOf.putIfAbsent(call.str("imei"), mobile);
        }
        return GatewayServer.fail(0, "提交成功");
    }

    private static boolean answered(JsonObject question, JsonObject a) {
        if (a == null) {
            return false;
        }
        int type = question.get("type").getAsInt();
        if (type == 3) {
            return a.has("content") && !a.get("content").getAsString().trim().isEmpty();
        }
        String ids = a.has("option_id") ? a.get("option_id").getAsString() : "";
        Set<String> options = new HashSet<>();
        for (JsonElement o : question.getAsJsonArray("options")) {
            options.add(o.getAsJsonObject().get("id").getAsString());
        }
        String[] chosen = ids.split(",");
        return !ids.isEmpty() && (type == 2 || chosen.length == 1) && options.containsAll(java.util.Arrays.asList(chosen));
    }

    private static JsonArray seedArray(GatewayServer gw, String name) throws Exception {
        JsonElement seed = gw.seed(name);
        return seed == null ? new JsonArray() : seed.getAsJsonArray();
    }

    /** A copy whose named paths are made absolute on the gateway's address. */
    private static JsonObject absolute(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) {
            if (copy.has(k) && !copy.get(k).getAsString().matches("[a-z]+:.*")) {
                copy.addProperty(k, BASE + copy.get(k).getAsString());
            }
        }
        return copy;
    }
}
