package standin;

import static standin.SchoolEndpoints.text;
import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.SchoolState.Account;
import standin.SchoolState.Card;
import standin.SchoolState.Cover;
import standin.SchoolState.Message;
import standin.SchoolState.MonitorAccount;
import standin.SchoolState.Person;
import standin.SchoolState.StoredFile;

/**
 * The endpoints of logic's requesters and transfer tasks: pick-up cards (ContactRequester through
 * ContactRequestHandler), packages and the wallet (FriendRequester through FriendRequestHandler;
 * nothing can be paid: the wallet is empty and purchases are refused), the camera account
 * (MonitorRequestHandler), covers (CoverPageManager), file upload and download (TransferTask,
 * DownloadTask, UpdateCoverTask), and the app messages that the request queue sends and fetches.
 * Also what the app publishes to the broker ("userinit", "userlogout", "sys/readed/&lt;appId&gt;").
 */
final class LogicEndpoints implements ServerStandIn.Endpoints {

    private static final int THUMBNAIL_SIZE = 160;

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "GET", "/rest/card/{studentId}/{personId}.json", "card");
        s.route(this, "GET", "/rest/card/list/{userId}.json", "heldCards");
        s.route(this, "POST", "/rest/card/save.json", "saveCard");
        s.route(this, "GET", "/rest/card/code/{code}.json", "cardByCode");
        s.route(this, "GET", "/rest/card/query/{userId}.json", "studentCards");
        s.route(this, "GET", "/rest/package/{pkgId}.json", "package");
        s.route(this, "GET", "/rest/package/info/{pkgId}.json", "package");
        s.route(this, "GET", "/rest/wallet/{companyId}.json", "wallet");
        s.route(this, "GET", "/rest/package/status/{pkgId}.json", "packageStatus");
        s.route(this, "GET", "/rest/package/list.json", "packages");
        s.route(this, "POST", "/rest/package/buy.json", "buy");
        s.route(this, "POST", "/rest/package/change/{pkgId}/{otherPkgId}.json", "buy");
        s.route(this, "GET", "/rest/monitor/accountInfo/{accountId}.json", "monitor");
        s.route(this, "GET", "/rest/cover/list/{userId}.json", "covers");
        s.route(this, "POST", "/rest/file/upload.json", "upload");
        s.route(this, "GET", "/file/{fileId}", "download");
        s.route(this, "GET", "/file/thumb/{fileId}", "thumbnail");
        s.route(this, "POST", "/rest/message/send.json", "send");
        s.route(this, "POST", "/rest/message/list.json", "messages");
        s.route(this, "GET", "/rest/message/get/{appId}/{msgId}.json", "message");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) throws IOException {
        switch (name) {
        case "card":
        case "heldCards":
        case "cardByCode":
        case "studentCards":
            return cards(name, c);
        case "saveCard":
            return saveCard(c.state, c.json().has("card") ? c.json().getAsJsonObject("card") : c.json());
        case "package":
        case "packageStatus":
        case "packages":
        case "wallet":
        case "buy":
            return packages(name, c);
        case "monitor":
            for (MonitorAccount account : c.state.monitors) {
                if (account.accountId.equals(c.param("accountId"))) {
                    return ok("accountInfo", map("serverInfo", account.serverInfo, "port", account.port,
                            "userName", account.userName, "passWord", account.passWord));
                }
            }
            return fail("no such account");
        case "covers":
            return covers(c);
        case "upload":
            return upload(c);
        case "download":
        case "thumbnail":
            return download(c, "thumbnail".equals(name));
        case "send":
            return send(c);
        case "message":
            return message(c);
        default:
            return messages(c);
        }
    }

    // ---- pick-up cards (ArchiveRecord: result code and card)

    private static Object cards(String name, ServerStandIn.Call c) {
        SchoolState st = c.state;
        List<Card> found = new ArrayList<Card>();
        for (Card card : st.cards) {
            if ("card".equals(name) ? card.studentId.equals(c.param("studentId")) && card.personId.equals(c.param("personId"))
                    : "cardByCode".equals(name) ? card.code.equals(c.param("code"))
                    : "heldCards".equals(name) ? card.personId.equals(c.param("userId"))
                    : card.studentId.equals(c.param("userId"))) {
                found.add(card);
            }
        }
        if ("heldCards".equals(name) || "studentCards".equals(name)) {
            return ok("cards", found);
        }
        return found.isEmpty() ? fail("no such card") : ok("card", found.get(0));
    }

    /**
     * Creates a card (with a new code) or changes the card of the same student and person: a
     * parent's own (type 13), or an authorised collector's that the person issued, told apart by
     * the collector's mobile.
     */
    private static Object saveCard(SchoolState st, JsonObject given) {
        Card card = ServerStandIn.GSON.fromJson(given, Card.class);
        if (card.studentId == null || card.personId == null || st.person(card.studentId) == null) {
            return fail("a card needs a student and a person");
        }
        for (Card old : st.cards) {
            if (old.studentId.equals(card.studentId) && old.personId.equals(card.personId)
                    && (card.type == 13 || String.valueOf(old.mobile).equals(String.valueOf(card.mobile)))) {
                card.id = old.id;
                card.code = old.code;
                st.cards.remove(old);
                break;
            }
        }
        if (card.id == null) {
            card.id = st.newId();
            card.code = newCode(st);
        }
        Person person = st.person(card.personId);
        if (person != null) {
            card.name = card.name != null ? card.name : person.name;
            card.mobile = card.mobile != null ? card.mobile : person.mobile;
            card.avatar = card.avatar != null ? card.avatar : person.avatar;
        }
        st.cards.add(card);
        return ok("card", card);
    }

    private static String newCode(SchoolState st) {
        Random random = new Random();
        while (true) {
            String code = String.format("%06d", random.nextInt(1000000));
            boolean taken = false;
            for (Card card : st.cards) {
                taken |= code.equals(card.code);
            }
            if (!taken) {
                return code;
            }
        }
    }

    // ---- packages and the wallet (a billing stand-in: nothing is ever paid)

    private static Object packages(String name, ServerStandIn.Call c) {
        SchoolState st = c.state;
        if ("wallet".equals(name)) {
            if (st.org(c.param("companyId")) == null) {
                return fail("no such company");
            }
            // the wallet is always empty: the stand-in takes no payment
            return ok("accounts", SchoolEndpoints.list(map("id", c.param("companyId"), "userId", c.param("companyId"),
                    "balance", 0.0, "status", "1", "frozenBalances", 0.0, "rechargeBalance", 0.0, "freeBalance", 0.0)));
        }
        if ("buy".equals(name)) {
            return fail("payment is not available: the wallet is empty");
        }
        List<SchoolState.Package> found = new ArrayList<SchoolState.Package>();
        for (SchoolState.Package item : st.packages) {
            if ("packages".equals(name) || String.valueOf(item.id).equals(c.param("pkgId"))) {
                found.add(item);
            }
        }
        if (!"packages".equals(name) && found.isEmpty()) {
            return fail("no such package");
        }
        if ("packageStatus".equals(name)) {
            // "0": not bought (nothing can be paid here)
            return ok("status", "0");
        }
        return ok("packagesInfo", map("pkges", found));
    }

    // ---- covers (CoverPageListResp) and files (FileResp, raw bytes)

    private static Object covers(ServerStandIn.Call c) {
        SchoolState st = c.state;
        String userId = c.param("userId");
        List<Object> covers = new ArrayList<Object>();
        for (Cover cover : st.covers) {
            if (cover.ownerId.equals(userId) || st.peopleOf(cover.ownerId).contains(userId)) {
                covers.add(map("id", Long.parseLong(cover.id), "title", cover.title, "content", cover.content,
                        "author", cover.author, "fileUri", cover.fileId,
                        "imageUrl", cover.fileId != null ? c.server.baseUrl() + "/file/" + cover.fileId : null,
                        "linkUrl", cover.linkUrl, "description", cover.description,
                        "groupId", cover.groupId != null ? Long.valueOf(cover.groupId) : null,
                        "startTime", cover.startTime, "endTime", cover.endTime, "status", cover.status,
                        "createTime", cover.createTime, "lastModifyTime", cover.lastModifyTime,
                        "creator", cover.creator != null ? Long.valueOf(cover.creator) : null));
            }
        }
        return ok("coverPages", covers);
    }

    /** Stores the body (raw, named by ?name=, or the first part of a multipart form). */
    private static Object upload(ServerStandIn.Call c) {
        String contentType = c.header("Content-Type");
        String name = c.query("name");
        byte[] bytes = c.body();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(bytes, boundary, 0);
            int headersEnd = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(bytes, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (start < 0 || headersEnd < 0 || end < 0) {
                return fail("bad multipart body");
            }
            String headers = new String(bytes, start, headersEnd - start, StandardCharsets.UTF_8);
            int fileName = headers.indexOf("filename=\"");
            if (fileName >= 0) {
                name = headers.substring(fileName + 10, headers.indexOf('"', fileName + 10));
            }
            int type = headers.toLowerCase().indexOf("content-type:");
            contentType = type >= 0 ? headers.substring(type + 13).split("\r\n")[0].trim() : "application/octet-stream";
            bytes = Arrays.copyOfRange(bytes, headersEnd + 4, end);
        }
        StoredFile file = c.state.addFile(name != null ? name : "file", contentType, bytes);
        return ok("file", map("id", file.id, "url", c.server.baseUrl() + "/file/" + file.id, "name", file.name,
                "uri", file.id, "size", bytes.length));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The file's bytes; a "Range: bytes=N-" request gets the rest from N (206). */
    private static Object download(ServerStandIn.Call c, boolean thumbnail) throws IOException {
        StoredFile file = c.state.file(c.param("fileId"));
        if (file == null) {
            return new ServerStandIn.Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = file.bytes;
        String type = file.contentType != null ? file.contentType : "application/octet-stream";
        if (thumbnail) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null && Math.max(image.getWidth(), image.getHeight()) > THUMBNAIL_SIZE) {
                double scale = (double) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight());
                int width = Math.max(1, (int) (image.getWidth() * scale));
                int height = Math.max(1, (int) (image.getHeight() * scale));
                BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                small.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(small, "png", out);
                bytes = out.toByteArray();
                type = "image/png";
            }
        }
        String range = c.header("Range");
        ServerStandIn.Raw raw;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= bytes.length) {
                raw = new ServerStandIn.Raw(416, type, new byte[0]);
                raw.headers.put("Content-Range", "bytes */" + bytes.length);
                return raw;
            }
            raw = new ServerStandIn.Raw(206, type, Arrays.copyOfRange(bytes, from, bytes.length));
            raw.headers.put("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        } else {
            raw = new ServerStandIn.Raw(200, type, bytes);
        }
        raw.headers.put("Accept-Ranges", "bytes");
        return raw;
    }

    // ---- app messages and replies

    /** Stores a message (MqttMessage JSON) and pushes it to its receivers. */
    private static Object send(ServerStandIn.Call c) {
        SchoolState st = c.state;
        JsonObject body = c.json();
        String fromUserId = text(body, "fromUserId");
        if (fromUserId == null || st.person(fromUserId) == null) {
            return fail("no such sender");
        }
        Message m = new Message();
        m.id = st.newId();
        m.appId = text(body, "appId");
        m.type = text(body, "type");
        m.parentId = text(body, "parentId");
        m.refId = text(body, "refId");
        m.fromUserId = fromUserId;
        m.title = text(body, "title");
        m.content = body.get("content");
        m.showType = text(body, "msgType");
        m.status = text(body, "status");
        m.createTime = SchoolState.now();
        m.modified = st.stamp();
        if (m.appId != null && !m.appId.matches("\\d+")) {
            return fail("the app id must be a number");
        }
        if (m.parentId != null && st.message(m.parentId) == null) {
            return fail("no such message: " + m.parentId);
        }
        Message changed = "3002".equals(m.type) && !"515151".equals(m.appId) ? st.message(text(body, "id")) : null;
        if (changed != null) {
            return update(c, changed, body, fromUserId);
        }
        if ("3005".equals(m.type) && !body.has("content") && !body.has("title") && !body.has("toUsers")) {
            // a page asks for its message (WidgetManager.startLoading, FoodCardListView, TimeTableView): it comes back, nothing is stored
            Message asked = st.message(text(body, "id"));
            JsonObject answer = asked != null && visible(st, asked, fromUserId) ? pushed(st, asked) : new JsonObject();
            answer.addProperty("resultCode", 1);
            answer.addProperty("refId", m.refId);
            return answer;
        }
        Message confirmed = "3001".equals(m.type) && "16".equals(text(body, "subType")) && text(body, "content") != null
                ? st.message(text(body, "content")) : null;
        if (confirmed != null && visible(st, confirmed, fromUserId)) {
            // a confirmation (ConfirmActionFragment): the sender's of the message its content names, no message of its own
            if (!confirmed.confirmedBy.contains(fromUserId)) {
                confirmed.confirmedBy.add(fromUserId);
            }
            return ok("id", confirmed.id, "refId", m.refId, "createTime", m.createTime);
        }
        if ("3007".equals(m.type)) {
            // a query of the app's data (SalesStageList's stages, ContactListFragment2's contacts): no message
            return ok("refId", m.refId, "createTime", m.createTime);
        }
        if ("626262_3".equals(m.type)) {
            // a stock page's query (ItemGroupListFragment): the times of each asked type of the
            // message that the entry names, or of every message when it names none (the Products
            // page's Storage and Stocktaking), that the sender sees; no message
            JsonArray times = new JsonArray();
            for (JsonElement element : body.has("times") ? body.getAsJsonArray("times") : new JsonArray()) {
                JsonObject asked = element.getAsJsonObject();
                for (Message stock : text(asked, "msgId") != null ? Collections.singletonList(st.message(text(asked, "msgId"))) : st.messages) {
                    if (stock == null || stock.body == null || !stock.body.has("times") || !visible(st, stock, fromUserId)) {
                        continue;
                    }
                    for (JsonElement time : stock.body.getAsJsonArray("times")) {
                        if (String.valueOf(text(asked, "type")).equals(text(time.getAsJsonObject(), "type"))) {
                            JsonObject entry = time.getAsJsonObject().deepCopy();
                            entry.addProperty("msgId", stock.id);
                            times.add(entry);
                        }
                    }
                }
            }
            return ok("refId", m.refId, "createTime", m.createTime, "times", times);
        }
        if (m.appId != null && ("3004".equals(m.type) || "3008".equals(m.type))) {
            // a list request: the app's root messages the sender may see, of the request's cgId
            // and groupRule when it names them, come back to him as one pushed batch (3010)
            JsonArray items = new JsonArray();
            for (Message old : st.messages) {
                JsonObject was = old.body != null ? old.body : new JsonObject();
                if (m.appId.equals(old.appId) && old.parentId == null && !"3004".equals(old.type)
                        && !"3008".equals(old.type) && visible(st, old, fromUserId)
                        && (text(body, "cgId") == null || text(body, "cgId").equals(text(was, "cgId")))
                        && (text(body, "groupRule") == null || text(body, "groupRule").equals(text(was, "groupRule")))) {
                    items.add(seen(st, old, fromUserId));
                }
            }
            JsonObject batch = new JsonObject();
            batch.add("appId", ServerStandIn.tree(Long.valueOf(m.appId)));
            batch.addProperty("type", "3010");
            batch.add("content", items);
            c.server.pushTo(Collections.singleton(fromUserId), batch);
            return ok("refId", m.refId, "createTime", m.createTime);
        }
        for (JsonElement user : body.has("toUsers") ? body.getAsJsonArray("toUsers") : new JsonArray()) {
            // a receiver entry names its contact by id; a form's picked copies ("cc") by value,
            // its picked classes (MultiClassSelectWidget: category "cc") by contactId
            JsonObject item = user.getAsJsonObject();
            String id = text(item, "id");
            if (id == null && "cc".equals(text(item, "key"))) {
                id = text(item, "value");
            }
            if (id == null && "cc".equals(text(item, "category"))) {
                id = text(item, "contactId");
            }
            if (id != null) {
                m.toUserIds.add(id);
            }
        }
        if ("515151".equals(m.appId) && m.parentId == null && !"3001".equals(m.type) && m.toUserIds.size() == 1) {
            // a chat between two users goes into their session (3001), made and pushed to both at first
            m.parentId = chatSession(c, fromUserId, m.toUserIds.get(0));
        }
        m.readBy.add(fromUserId);
        m.body = body;
        st.messages.add(m);
        SchoolEndpoints.award(st, m, body);
        Set<String> receivers = receivers(st, m);
        if (m.toUserIds.isEmpty() && m.parentId == null) {
            // a public message goes to everyone who has an account
            for (Account account : st.accounts) {
                receivers.add(account.userId);
            }
        }
        if (m.parentId == null || m.parentId.equals(text(body, "parentId"))) {
            // the writer gets a copy only of one that the stand-in put into a session (his
            // phone's row takes its session and time from it)
            receivers.remove(fromUserId);
        }
        c.server.pushTo(receivers, pushed(st, m));
        Message parent = m.parentId != null ? st.message(m.parentId) : null;
        if (parent != null && m.status != null && text(body, "operation") != null) {
            // an answer to an order (agree, reject) gives the order its new status
            JsonObject change = new JsonObject();
            change.addProperty("status", m.status);
            update(c, parent, change, fromUserId);
        }
        return ok("id", m.id, "refId", m.refId, "createTime", m.createTime);
    }

    /**
     * A 3002 that names a stored message changes it: its status ("d" when the operation deletes
     * it), its praise entries (role "praise", status "1" or "0") and its members (role "to", as a
     * join "1" or a leave "d" gives them); the changed message goes to everyone who sees it.
     */
    private static Object update(ServerStandIn.Call c, Message m, JsonObject body, String fromUserId) {
        SchoolState st = c.state;
        if (!visible(st, m, fromUserId)) {
            return fail("no such message: " + m.id);
        }
        if (m.body == null) {
            m.body = new JsonObject();
        }
        m.status = "d".equals(text(body, "operation")) ? "d" : text(body, "status") != null ? text(body, "status") : m.status;
        JsonArray members = pushed(st, m).getAsJsonArray("toUsers");
        for (JsonElement element : body.has("toUsers") ? body.getAsJsonArray("toUsers") : new JsonArray()) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            boolean praise = "praise".equals(text(item, "behaviorId")) || body.has("praise");
            item.addProperty("role", praise ? "praise" : "to");
            if (praise) {
                // the like is the sender's, whichever way the entry names him
                item.addProperty("userId", fromUserId);
                item.addProperty("status", "-1".equals(text(body, "praise")) ? "0" : "1");
            }
            JsonArray kept = new JsonArray();
            for (JsonElement member : members) {
                JsonObject was = member.getAsJsonObject();
                if (text(item, "userId") == null || !text(item, "userId").equals(text(was, "userId"))
                        || !text(item, "role").equals(text(was, "role") != null ? text(was, "role") : "to")) {
                    kept.add(was);
                }
            }
            kept.add(item);
            members = kept;
        }
        m.body.add("toUsers", members);
        m.modified = st.stamp();
        Set<String> receivers = receivers(st, m);
        if (m.toUserIds.isEmpty()) {
            for (Account account : st.accounts) {
                receivers.add(account.userId);
            }
        }
        receivers.add(m.fromUserId);
        receivers.add(fromUserId);
        for (String receiver : receivers) {
            // each as he sees it: read ("readed" "1") by him or not
            c.server.pushTo(Collections.singleton(receiver), seen(st, m, receiver));
        }
        return ok("id", m.id, "refId", text(body, "refId"), "createTime", m.createTime);
    }

    /**
     * The id of the chat session (app 515151, type 3001) of two users, or of a group's (a
     * discussion's, a class's) members: "toUsers" names the writer and the other with his type,
     * or the group's.
     */
    private static String chatSession(ServerStandIn.Call c, String userId, String otherId) {
        SchoolState st = c.state;
        for (Message old : st.messages) {
            if ("515151".equals(old.appId) && "3001".equals(old.type) && old.toUserIds.size() == 1
                    && (userId.equals(old.fromUserId) && otherId.equals(old.toUserIds.get(0))
                    || otherId.equals(old.fromUserId) && userId.equals(old.toUserIds.get(0))
                    || st.org(otherId) != null && otherId.equals(old.toUserIds.get(0)))) {
                return old.id;
            }
        }
        Message session = new Message();
        session.id = st.newId();
        session.appId = "515151";
        session.type = "3001";
        session.fromUserId = userId;
        session.toUserIds.add(otherId);
        session.createTime = SchoolState.now();
        session.modified = st.stamp();
        session.body = new JsonObject();
        JsonArray members = new JsonArray();
        for (String id : Arrays.asList(userId, otherId)) {
            Person person = st.person(id);
            members.add(ServerStandIn.tree(map("userId", id, "type", person != null ? person.type
                    : st.org(id) != null ? st.org(id).type : null)));
        }
        session.body.add("toUsers", members);
        st.messages.add(session);
        Set<String> receivers = receivers(st, session);
        receivers.add(userId);
        c.server.pushTo(receivers, pushed(st, session));
        return session.id;
    }

    /** MessageListResp: the messages of a user that came after the stamp "ts". */
    private static Object messages(ServerStandIn.Call c) {
        SchoolState st = c.state;
        JsonObject body = c.json();
        String userId = text(body, "fromUserId") != null ? text(body, "fromUserId") : text(body, "userId");
        if (userId == null || st.person(userId) == null) {
            return fail("no such user");
        }
        long since = SchoolEndpoints.stamp(text(body, "ts") != null ? text(body, "ts") : text(body, "time"));
        List<Object> messages = new ArrayList<Object>();
        for (Message m : st.messages) {
            if (m.modified > since && visible(st, m, userId)) {
                messages.add(seen(st, m, userId));
            }
        }
        return ok("ts", st.stamp(), "messages", messages);
    }

    /**
     * MessageListResp with the one message of the app (HttpMqttManager's fetch), if the session's
     * user may see it; ?timestamp= leaves it out when it has not changed since.
     */
    private static Object message(ServerStandIn.Call c) {
        SchoolState st = c.state;
        SchoolState.Session session = c.session();
        Message m = st.message(c.param("msgId"));
        if (session == null || m == null || !c.param("appId").equals(m.appId) || !visible(st, m, session.userId)) {
            return fail("no such message");
        }
        List<Object> messages = new ArrayList<Object>();
        if (m.modified > SchoolEndpoints.stamp(c.query("timestamp"))) {
            messages.add(pushed(st, m));
        }
        return ok("ts", st.stamp(), "messages", messages);
    }

    /**
     * The people a message goes to: its receivers, and for a reply the parent's author too; a
     * message that names a pupil whom no account reads goes to his parents; a post of the Class
     * range (ShareRangeSelector: subType "15") goes to the people of its categoryId, his class.
     */
    static Set<String> receivers(SchoolState st, Message m) {
        Set<String> receivers = new LinkedHashSet<String>();
        for (String id : m.toUserIds) {
            receivers.addAll(st.peopleOf(id));
        }
        if (m.body != null && "15".equals(text(m.body, "subType"))) {
            receivers.addAll(st.peopleOf(text(m.body, "categoryId")));
        }
        for (SchoolState.Relation relation : st.relations) {
            if ("parent".equals(relation.kind) && m.toUserIds.contains(relation.targetId)
                    && st.account(relation.targetId) == null) {
                receivers.add(relation.userId);
            }
        }
        Message parent = m.parentId != null ? st.message(m.parentId) : null;
        if (parent != null) {
            receivers.add(parent.fromUserId);
            if ("3001".equals(parent.type) && "515151".equals(parent.appId)) {
                // a chat message goes to its session's members
                receivers.addAll(receivers(st, parent));
            }
        }
        return receivers;
    }

    /**
     * Whether a user may see a message: his own, one sent to him, a reply to one he sees, or a
     * public one (no receivers). A null user sees the public ones.
     */
    static boolean visible(SchoolState st, Message m, String userId) {
        if (userId != null && (userId.equals(m.fromUserId) || receivers(st, m).contains(userId))) {
            return true;
        }
        Message parent = m.parentId != null ? st.message(m.parentId) : null;
        return parent != null ? visible(st, parent, userId) : m.toUserIds.isEmpty();
    }

    /** The message as pushed, with "readed" "1" when the user has read it (his own ones too). */
    static JsonObject seen(SchoolState st, Message m, String userId) {
        JsonObject json = pushed(st, m);
        if (m.readBy.contains(userId)) {
            json.addProperty("readed", "1");
        }
        return json;
    }

    /** The message as the app's MqttMessage reads it. */
    static JsonObject pushed(SchoolState st, Message m) {
        JsonObject json = m.body != null ? m.body.deepCopy() : new JsonObject();
        json.addProperty("id", m.id);
        if (m.appId != null) {
            json.add("appId", ServerStandIn.tree(Long.valueOf(m.appId)));
        }
        json.addProperty("type", m.type);
        json.addProperty("parentId", m.parentId);
        json.addProperty("refId", m.refId);
        json.addProperty("fromUserId", m.fromUserId);
        Person from = st.person(m.fromUserId);
        if (from != null) {
            json.addProperty("fromUserName", from.name);
            json.addProperty("fromUserAvatar", from.avatar);
        }
        json.addProperty("title", m.title);
        json.add("content", m.content);
        json.addProperty("createTime", m.createTime);
        json.addProperty("lastModifyTime", m.createTime);
        // every message has a status, "1" (open) unless the sender or a change gave another
        json.addProperty("status", m.status != null ? m.status : json.has("status") ? text(json, "status") : "1");
        if (!json.has("toUsers")) {
            JsonArray toUsers = new JsonArray();
            for (String id : m.toUserIds) {
                toUsers.add(ServerStandIn.tree(map("id", id)));
            }
            json.add("toUsers", toUsers);
        }
        return json;
    }

    // ---- what the app publishes to the broker

    static void onPublished(ServerStandIn server, String userId, String clientId, String topic, String payload) {
        SchoolState st = server.state();
        if ("userinit".equals(topic)) {
            // a phone set up for the account: it gets every message the user sees, in one batch
            // (3010), those he has read marked so
            Account account = st.account(userId);
            if (account != null) {
                account.initialized = true;
            }
            // the batch's sender names the chat in which his phone files the last chat message in
            // it that he hasn't read (the notice of the batch opens it): its session's pupil, group
            // or class, the writer in a chat between two users; the user himself when there is none
            JsonArray all = new JsonArray();
            String sender = userId;
            for (Message m : st.messages) {
                if (visible(st, m, userId)) {
                    all.add(seen(st, m, userId));
                    if ("515151".equals(m.appId) && !"3001".equals(m.type) && !m.readBy.contains(userId)) {
                        Message session = m.parentId != null ? st.message(m.parentId) : null;
                        sender = session == null ? m.fromUserId
                                : userId.equals(session.toUserIds.get(0)) ? session.fromUserId : session.toUserIds.get(0);
                    }
                }
            }
            server.pushTo(Collections.singletonList(userId), map("type", "3010", "fromUserId", sender, "content", all));
        } else if ("userlogout".equals(topic)) {
            st.closeSessions(userId);
        } else if (topic.startsWith("sys/readed/")) {
            // read receipt: mark the ids read and tell the user's other clients (1000)
            JsonObject receipt = JsonParser.parseString(payload).getAsJsonObject();
            JsonArray ids = new JsonArray();
            for (String key : new String[] {"ids", "extraIds", "content"}) {
                if (receipt.has(key) && receipt.get(key).isJsonArray()) {
                    ids.addAll(receipt.getAsJsonArray(key));
                }
            }
            for (JsonElement id : ids) {
                Message m = st.message(id.getAsString());
                if (m != null && !m.readBy.contains(userId)) {
                    m.readBy.add(userId);
                }
            }
            server.pushTo(Collections.singletonList(userId), map("type", "1000", "appId", Long.valueOf(topic.substring(11)),
                    "fromUserId", userId, "fromClientId", receipt.has("fromClientId") ? receipt.get("fromClientId").getAsString() : clientId,
                    "content", ids));
        }
    }
}
