// Stand-in for the fansclub API gateway's "me" operations (see GatewayServer): nickname, the avatars to pick from
// and the user's choice, the tag list (paged; a page past the end starts over from the first), the user's tags,
// and the version check. Seeds in stubs/data/gateway/: head_portraits.json (ids, images under html5/avatar/),
// tags.json, version.json (the latest release). Nicknames and avatars are kept in the users (gw.state "users",
// AccountOps), the users' tags in gw.state "user_tags" (mobile -> tag ids); the tag list is gw.state "tags".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

final class MeOps {
    static final String BASE = "http://127.0.0.1:" + GatewayServer.PORT + "/";

    private final GatewayServer gw;
    private final JsonArray avatars = new JsonArray();
    private final JsonArray tags;
    private final JsonObject version;
    private final Map<String, Set<Integer>> userTags = new ConcurrentHashMap<>();

    private MeOps(GatewayServer gw) throws Exception {
        this.gw = gw;
        for (JsonElement a : gw.seed("head_portraits.json").getAsJsonArray()) {
            JsonObject avatar = a.getAsJsonObject().deepCopy();
            avatar.addProperty("url", BASE + avatar.get("url").getAsString());
            avatars.add(avatar);
        }
        tags = gw.seed("tags.json").getAsJsonArray();
        version = gw.seed("version.json").getAsJsonObject();
        version.addProperty("download_url", BASE + version.get("download_url").getAsString());
        gw.state.put("user_tags", userTags);
        gw.state.put("tags", tags);
    }

    static void register(GatewayServer gw) throws Exception {
        MeOps m = new MeOps(gw);
        gw.op("modifyUserNickName", m::nickname);
        gw.op("queryUserHeadPhotoList", call -> {
            JsonObject reply = GatewayServer.ok();
            reply.add("head_portrait", m.avatars);
            return reply;
        });
        gw.op("setUserHeadPortrait", m::avatar);
        gw.op("queryTagList", m::tagList);
        gw.op("queryMyTagList", call -> {
            JsonArray mine = new JsonArray();
            for (JsonElement t : m.tags) {
                if (m.tagsOf(call.mobile()).contains(t.getAsJsonObject().get("id").getAsInt())) {
                    mine.add(m.withStatus(t.getAsJsonObject(), call.mobile()));
                }
            }
            JsonObject reply = GatewayServer.ok();
            reply.add("tag_list", mine);
            return reply;
        });
        gw.op("setUserTag", m::setTags);
        gw.op("checkVersionUpdate", m::checkVersion);
    }

    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> users() {
        return (Map<String, JsonObject>) gw.state.get("users");
    }

    private Set<Integer> tagsOf(String mobile) {
        return userTags.computeIfAbsent(mobile, k -> new TreeSet<>());
    }

    /** A nickname is not empty and no other user's. */
    private JsonObject nickname(GatewayServer.Call call) {
        String name = call.str("nick_name");
        if (name == null || name.trim().isEmpty()) {
            return GatewayServer.fail(1041, "昵称不能为空");
        }
        for (JsonObject u : users().values()) {
            if (u.has("nick_name") && name.equals(u.get("nick_name").getAsString())
                    && !call.mobile().equals(u.get("mobile").getAsString())) {
                return GatewayServer.fail(1042, "昵称已被使用");
            }
        }
        users().get(call.mobile()).addProperty("nick_name", name);
        return GatewayServer.fail(0, "昵称修改成功");
    }

    private JsonObject avatar(GatewayServer.Call call) {
        for (JsonElement a : avatars) {
            if (a.getAsJsonObject().get("id").getAsString().equals(call.str("head_portrait"))) {
                users().get(call.mobile()).addProperty("head_portrait", a.getAsJsonObject().get("url").getAsString());
                return GatewayServer.fail(0, "头像设置成功");
            }
        }
        return GatewayServer.fail(1043, "没有这个头像");
    }

    /** Page page_no of per_page tags, each with status 1 if the user has it; pages go round. */
    private JsonObject tagList(GatewayServer.Call call) {
        int perPage = call.body.has("per_page") ? Math.max(1, call.body.get("per_page").getAsInt()) : 10;
        int pageNo = call.body.has("page_no") ? Math.max(1, call.body.get("page_no").getAsInt()) : 1;
        int pages = (tags.size() + perPage - 1) / perPage;
        JsonArray page = new JsonArray();
        if (pages > 0) {
            int from = (pageNo - 1) % pages * perPage;
            for (int i = from; i < Math.min(from + perPage, tags.size()); i++) {
                page.add(withStatus(tags.get(i).getAsJsonObject(), call.mobile()));
            }
        }
        JsonObject reply = GatewayServer.ok();
        reply.add("tag_list", page);
        return reply;
    }

    private JsonObject withStatus(JsonObject tag, String mobile) {
        JsonObject t = tag.deepCopy();
        t.addProperty("status", tagsOf(mobile).contains(tag.get("id").getAsInt()) ? 1 : 0);
        return t;
    }

    /** tag_ids: [{tag_id, action}], action 1 adds the tag, 2 takes it off; all or none. */
    private JsonObject setTags(GatewayServer.Call call) {
        JsonArray changes = call.body.has("tag_ids") ? call.body.getAsJsonArray("tag_ids") : new JsonArray();
        Set<Integer> known = new TreeSet<>();
        for (JsonElement t : tags) {
            known.add(t.getAsJsonObject().get("id").getAsInt());
        }
        for (JsonElement c : changes) {
            if (!known.contains(c.getAsJsonObject().get("tag_id").getAsInt())) {
                return GatewayServer.fail(1044, "没有这个标签");
            }
        }
        Set<Integer> mine = tagsOf(call.mobile());
        for (JsonElement c : changes) {
            int id = c.getAsJsonObject().get("tag_id").getAsInt();
            if (c.getAsJsonObject().get("action").getAsInt() == 2) {
                mine.remove(id);
            } else {
                mine.add(id);
            }
        }
        return GatewayServer.fail(0, "标签设置成功");
    }

    /** is_newest 0 with the latest release when the app's version (header) is older. */
    private JsonObject checkVersion(GatewayServer.Call call) {
        JsonObject reply = GatewayServer.ok();
        boolean older = call.version != null && compare(call.version, version.get("version_num").getAsString()) < 0;
        reply.addProperty("is_newest", older ? 0 : 1);
        if (older) {
            reply.add("version_info", version);
        }
        return reply;
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
