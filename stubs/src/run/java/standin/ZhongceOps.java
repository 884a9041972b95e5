// Gateway operations of the crowd tests, registered with the fansclub gateway stand-in (GatewayServer):
// the tests come from stubs/data/gateway/zhongce.json; what the app reports of them is kept in gw.state
// ("zc_reports": every zcActivityTest*/case/summary request as received, "zc_done": mobile -> finished test ids).
//   queryUserInfo               {mobile}                  -> user_info (the account's user, no password)
//   getZcTestCondition          {mobile, project_id}      -> scene, place of that project's test
//   zcActivityTest              {zc_id, type 1 start | 2 finish | 3 abort, project_id} -> a finish of a test never
//                               started gets 1023; the first finish of a test is awarded (award_count: awards before)
//   zcActivityTestV3            {zc_id, type 97 abandon | 99 done, sign} -> a done test that reported no case
//                               (zcActivityTestV3CaseFinish with the same sign) gets 1023
//   zcActivityTestV3CaseFinish  one finished case {mobile, zc_id, action, sign, network_type, ...}
//   zcActivityTestV3Unified     the test's summary {mobile, zc_id, case_symbol, sign}
//   queryUserTestStatus         {mobile} -> join_info_list [{project_id, zc_id, status 1 done | 0}]
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the seeded tests by id and publishes them, the request log and the per-mobile finished
 * sets in gw.state, then binds each operation to a handler. Every test, case and summary request
 * goes through record, which logs it before the test is looked up, so requests naming an unknown
 * test are logged too. A type 2 finish succeeds only after a type 1 start for the same mobile and
 * test. A V3 done succeeds if any logged case report carries its sign, whatever its mobile or
 * zc_id. Both kinds of success go through finished, which raises join_count on the shared test
 * object only on a test's first finish for that mobile.
 */
final class ZhongceOps {
    private final GatewayServer gw;
    private final Map<Integer, JsonObject> tests = new ConcurrentHashMap<>();
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    private final Map<String, Set<Integer>> done = new ConcurrentHashMap<>();
    private final Set<String> started = ConcurrentHashMap.newKeySet();

    private ZhongceOps(GatewayServer gw) throws Exception {
        this.gw = gw;
        JsonElement seed = gw.seed("zhongce.json");
        if (seed != null) {
            for (JsonElement t : seed.getAsJsonArray()) {
                tests.put(t.getAsJsonObject().get("id").getAsInt(), t.getAsJsonObject());
            }
        }
        gw.state.put("zc_tests", tests);
        gw.state.put("zc_reports", reports);
        gw.state.put("zc_done", done);
    }

    static void register(GatewayServer gw) throws Exception {
        ZhongceOps z = new ZhongceOps(gw);
        gw.op("queryUserInfo", z::userInfo);
        gw.op("getZcTestCondition", z::condition);
        gw.op("zcActivityTest", z::test);
        gw.op("zcActivityTestV3", z::test4g);
        gw.op("zcActivityTestV3CaseFinish", call -> z.report(call, "case"));
        gw.op("zcActivityTestV3Unified", call -> z.report(call, "summary"));
        gw.op("queryUserTestStatus", z::status);
    }

    @SuppressWarnings("unchecked")
    private JsonObject userInfo(GatewayServer.Call call) {
        Map<String, JsonObject> users = (Map<String, JsonObject>) gw.state.get("users");
        JsonObject user = users == null ? null : users.get(call.mobile());
        if (user == null) {
            return GatewayServer.fail(1004, "用户不存在");
        }
        JsonObject info = user.deepCopy();
        info.remove("password");
        JsonObject reply = GatewayServer.ok();
        reply.add("user_info", info);
        return reply;
    }

    private JsonObject byProject(int projectId) {
        for (JsonObject t : tests.values()) {
            if (t.get("project_id").getAsInt() == projectId) {
                return t;
            }
        }
        return null;
    }

    private JsonObject condition(GatewayServer.Call call) {
        JsonObject t = call.str("project_id") == null ? null : byProject(call.body.get("project_id").getAsInt());
        if (t == null) {
            return GatewayServer.fail(1023, "暂无该众测");
        }
        JsonObject reply = GatewayServer.ok();
        reply.addProperty("scene", t.get("scene").getAsString());
        reply.addProperty("place", t.get("place").getAsString());
        return reply;
    }

    /** The test the request names, with the request recorded; null for an unknown test. */
    private JsonObject record(GatewayServer.Call call, String kind) {
        JsonObject t = call.str("zc_id") == null ? null : tests.get(call.body.get("zc_id").getAsInt());
        JsonObject r = call.body.deepCopy();
        r.addProperty("kind", kind);
        r.addProperty("user", call.mobile());
        reports.add(r);
        return t;
    }

    /** A finished test: the first finish of a test is awarded; award_count is the awards had before it. */
    private JsonObject finished(String mobile, JsonObject t) {
        Set<Integer> mine = done.computeIfAbsent(mobile, k -> ConcurrentHashMap.newKeySet());
        int before = mine.size();
        boolean first = mine.add(t.get("id").getAsInt());
        if (first) {
            t.addProperty("join_count", t.get("join_count").getAsInt() + 1);
        }
        JsonObject reply = GatewayServer.fail(0, first ? "感谢您的参与，和粉赠送您[" + t.get("award").getAsString() + "]流量"
                : "感谢您的参与，本次众测的奖励已发放");
        reply.addProperty("award_count", first ? before : mine.size());
        return reply;
    }

    private JsonObject test(GatewayServer.Call call) {
        JsonObject t = record(call, "test");
        if (t == null) {
            return GatewayServer.fail(1023, "暂无该众测");
        }
        String key = call.mobile() + "/" + t.get("id").getAsInt();
        switch (call.str("type")) {
            case "1":
                started.add(key);
                return GatewayServer.ok();
            case "2":
                return started.remove(key) ? finished(call.mobile(), t) : GatewayServer.fail(1023, "本次测试未开始");
            case "3":
                started.remove(key);
                return GatewayServer.ok();
            default:
                return GatewayServer.fail(1001, "未知的请求类型");
        }
    }

    private JsonObject test4g(GatewayServer.Call call) {
        JsonObject t = record(call, "test4g");
        if (t == null) {
            return GatewayServer.fail(1023, "暂无该众测");
        }
        if (!"99".equals(call.str("type"))) {
            return GatewayServer.ok();
        }
        String sign = call.str("sign");
        for (JsonObject r : reports) {
            if ("case".equals(r.get("kind").getAsString()) && sign != null && r.has("sign")
                    && sign.equals(r.get("sign").getAsString())) {
                return finished(call.mobile(), t);
            }
        }
        return GatewayServer.fail(1023, "未收到本次测试的结果");
    }

    private JsonObject report(GatewayServer.Call call, String kind) {
        if (call.str("sign") == null) {
            return GatewayServer.fail(1001, "缺少参数");
        }
        return record(call, kind) == null ? GatewayServer.fail(1023, "暂无该众测") : GatewayServer.ok();
    }

    private JsonObject status(GatewayServer.Call call) {
        JsonArray list = new JsonArray();
        Set<Integer> mine = done.get(call.mobile());
        for (JsonObject t : tests.values()) {
            JsonObject s = new JsonObject();
            s.addProperty("project_id", t.get("project_id").getAsInt());
            s.addProperty("zc_id", t.get("id").getAsInt());
            s.addProperty("status", mine != null && mine.contains(t.get("id").getAsInt()) ? 1 : 0);
            list.add(s);
        }
        JsonObject reply = GatewayServer.ok();
        reply.add("join_info_list", list);
        return reply;
    }
}
