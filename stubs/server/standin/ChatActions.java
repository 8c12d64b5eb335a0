/*
 * Stands in for the backend's chat service (the app instance's chitchat controller and its file
 * store): coworkers, direct and group chats, messages with their indexes and dates, read counts,
 * blocks, attachments (bytes kept here and served by a download URL on this server), profane
 * words, the inbox and broadcast groups. Seeded from StandInState's organisation; every user is a
 * chat person, whose coworkers are the people of the user's organisation. Every answer
 * is computed from this state and the request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInState.CustUser;

import static standin.StandInServer.obj;
import static standin.StandInServer.reply;

public class ChatActions {

    /** Messages a full load hands out: the newest ones. */
    public static final int PAGE = 20;

    public static class Person {
        public long pk, customerPk;
        public String name;
        public boolean manager, registered = true, invited;
        /** The person's days: those of the user's home site, as the app's. */
        public ZoneId zone = ZoneId.systemDefault();
    }

    public static class Attachment {
        public long pk;
        public String fileName, fileType;
        public byte[] bytes;
    }

    public static class Msg {
        public long pk, time, initiatedTime;
        /** Numbered from 1, as the app pages back while the oldest it holds is above 1. */
        public int index;
        public Long sender, replyOf;
        public String text, initiatedBy;
        public Attachment attachment;
        public boolean forwarded;
    }

    public static class Chat {
        public long pk;
        public String name;
        public boolean group, broadcast;
        public final List<Long> members = new ArrayList<>();
        public final List<Msg> msgs = new ArrayList<>();
        /** Members who blocked this (direct) chat. */
        public final Set<Long> blockedBy = new LinkedHashSet<>();
        /** Member -> messages read, counted from the first. */
        public final Map<Long, Integer> read = new LinkedHashMap<>();
    }

    private final StandInState state;
    public final Map<Long, Person> people = new LinkedHashMap<>();
    public final Map<Long, Chat> chats = new LinkedHashMap<>();
    public final Map<Long, Attachment> attachments = new LinkedHashMap<>();
    /** Messages sent to a person's inbox (from broadcasts and other sites). */
    public final Map<Long, List<Msg>> inbox = new LinkedHashMap<>();
    public final Set<String> profaneWords = new LinkedHashSet<>();
    public final Person me, jordan, priya, sam;
    public final Chat jordanChat, team, allStaff;

    public ChatActions(StandInState state, HttpServer http) {
        this.state = state;
        // Attachment downloads (the presigned URLs) are the bytes themselves, outside the envelope.
        http.createContext("/chatFiles/", this::serveFile);
        for (StandInState.Customer customer : state.customers.values()) {
            Map<String, Object> s = customer.settings;
            s.putIfAbsent("allowAttachmentInChitchat", true);
            s.putIfAbsent("showInviteInChitchat", true);
            s.putIfAbsent("enableBlockUnblockInChitchat", true);
            s.putIfAbsent("showParticipantsInChitchat", true);
            s.putIfAbsent("censorshipType", 1);
        }
        CustUser alex = state.custUsers.values().iterator().next();
        me = personOf(alex);
        // The seeded chats' Jordan Lee is Jordan's own user in the same organisation.
        jordan = personOf(AccountActions.jordan(state, alex.customerPk));
        priya = person(state.nextPk(), "Priya Shah", true);
        priya.customerPk = alex.customerPk;
        sam = person(state.nextPk(), "Sam Carter", false);
        sam.customerPk = alex.customerPk;
        sam.registered = false;

        long now = state.now();
        // Messages 1-15 yesterday from noon, 16-30 spread over today up to now, whatever the hour.
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault());
        long midnight = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long yesterdayNoon = today.minusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        jordanChat = chat(null, false, me, jordan);
        for (int i = 0; i < 30; i++)
            add(jordanChat, i % 2 == 0 ? jordan.pk : me.pk, "Message " + (i + 1), i < 15 ? yesterdayNoon + i * 60_000L : midnight + (now - midnight) * (i - 14) / 16);
        jordanChat.read.put(me.pk, 27);
        chat(null, false, me, sam);
        team = chat("Downtown Team", false, me, jordan, priya);
        add(team, priya.pk, "Shift swap board is up", now - 3_600_000L);
        add(team, jordan.pk, "Thanks, checking now", now - 1_800_000L);
        allStaff = chat("All Downtown Staff", true, me, jordan, priya, sam);
        Msg welcome = new Msg();
        welcome.sender = priya.pk;
        welcome.text = "Inventory count moves to Friday";
        welcome.time = now - 7_200_000L;
        welcome.pk = state.nextPk();
        inbox.computeIfAbsent(me.pk, k -> new ArrayList<>()).add(welcome);
    }

    private Person person(long pk, String name, boolean manager) {
        Person p = new Person();
        p.pk = pk;
        p.name = name;
        p.manager = manager;
        people.put(pk, p);
        return p;
    }

    /** A user's chat person, made when first asked for: named as the user, a manager as the employee record says. */
    private Person personOf(CustUser user) {
        Person p = people.get(user.pk);
        if (p == null) {
            StandInState.Employee emp = user.employeePk == null ? null : state.employees.get(user.employeePk);
            p = person(user.pk, state.title(user), emp != null && emp.manager);
            p.customerPk = user.customerPk;
            p.zone = emp == null ? p.zone : ZoneId.of(state.sites.get(emp.homeSitePk).timezone);
        }
        return p;
    }

    private Chat chat(String name, boolean broadcast, Person... members) {
        Chat chat = new Chat();
        chat.pk = state.nextPk();
        chat.name = name;
        chat.group = name != null;
        chat.broadcast = broadcast;
        for (Person p : members) {
            chat.members.add(p.pk);
            chat.read.put(p.pk, 0);
        }
        chats.put(chat.pk, chat);
        return chat;
    }

    public Msg add(Chat chat, Long sender, String text, long time) {
        Msg m = new Msg();
        m.pk = state.nextPk();
        m.index = chat.msgs.size() + 1;
        m.sender = sender;
        m.text = text;
        m.time = time;
        chat.msgs.add(m);
        if (sender != null)
            chat.read.put(sender, chat.msgs.size());
        return m;
    }

    /** The messages of the person's chats that the person has not read yet. */
    public int unread(long viewer) {
        int count = 0;
        for (Chat chat : chats.values())
            if (chat.members.contains(viewer))
                count += chat.msgs.size() - chat.read.getOrDefault(viewer, 0);
        return count;
    }

    // ---------------------------------------------------------------- who asks, and views

    private long me(Call c) {
        Long scu = c.lng("headerID");
        if (scu != null && people.containsKey(scu))
            return scu;
        StandInState.Session session = state.session(c.header("AUTH_KEY"));
        if (session != null && session.custUserPk != null)
            return personOf(state.custUsers.get(session.custUserPk)).pk;
        throw new Fail(401, "SESSION_EXPIRED", "Please log in again.");
    }

    private Chat chatOf(Call c, String key, long viewer) {
        Long pk = c.lng(key);
        Chat chat = pk == null ? null : chats.get(pk);
        if (chat == null || !chat.members.contains(viewer))
            throw new Fail("This chat does not exist.");
        return chat;
    }

    private Long other(Chat chat, long viewer) {
        for (Long pk : chat.members)
            if (pk != viewer)
                return pk;
        return null;
    }

    private String censor(String text) {
        if (text == null)
            return null;
        for (String word : profaneWords)
            text = text.replaceAll("(?i)\\b" + java.util.regex.Pattern.quote(word) + "\\b", "*".repeat(word.length()));
        return text;
    }

    Map<String, Object> msgView(Msg m, long viewer, boolean withReply) {
        Person sender = m.sender == null ? null : people.get(m.sender);
        Map<String, Object> view = obj("primaryKey", m.pk, "indexNum", m.index, "msgText", censor(m.text), "rawMessage", m.text,
                "sentBy", sender == null ? null : sender.name, "isSentByMe", m.sender != null && m.sender == viewer,
                "msgTime", m.time, "isForwarded", m.forwarded, "initiatedBy", m.initiatedBy,
                "initiatedTime", m.initiatedTime == 0 ? null : m.initiatedTime,
                "attachment", m.attachment == null ? null : obj("primaryKey", m.attachment.pk, "fileName", m.attachment.fileName,
                        "fileType", m.attachment.fileType, "fileSize", (long) m.attachment.bytes.length));
        if (withReply && m.replyOf != null)
            for (Chat chat : chats.values())
                for (Msg r : chat.msgs)
                    if (r.pk == m.replyOf)
                        view.put("replyOfMsg", msgView(r, viewer, false));
        return view;
    }

    /** A chat as the viewer sees it; with the messages whose indexes are in [from, to]. */
    Map<String, Object> chatView(Chat chat, long viewer, Integer from, Integer to) {
        Person other = chat.group ? null : people.get(other(chat, viewer));
        Msg last = chat.msgs.isEmpty() ? null : chat.msgs.get(chat.msgs.size() - 1);
        Map<String, Object> view = obj("primaryKey", chat.pk, "name", chat.group ? chat.name : other.name,
                "typeID", chat.group ? "GROUP" : "DIRECT", "toCustUser", other == null ? null : other.pk,
                "isGroup", chat.group, "isActive", other == null || other.registered, "isVerified", true,
                "isBlocked", !chat.blockedBy.isEmpty(), "canUnblock", chat.blockedBy.contains(viewer),
                "isManager", other != null && other.manager,
                "numUnReadMsgs", chat.msgs.size() - chat.read.getOrDefault(viewer, 0),
                "lastMsg", last == null ? null : last.attachment != null ? last.attachment.fileName : censor(last.text),
                "lastMsgTime", last == null ? 0 : last.time);
        if (from != null) {
            List<Map<String, Object>> days = new ArrayList<>();
            Map<String, Object> day = null;
            for (Msg m : chat.msgs) {
                if (m.index < from || m.index > to)
                    continue;
                String date = LocalDate.ofInstant(Instant.ofEpochMilli(m.time), people.get(viewer).zone).toString();
                if (day == null || !date.equals(day.get("busiDate"))) {
                    day = obj("busiDate", date, "fnCommentedAt", m.time, "bneChatMsgs", new ArrayList<>());
                    days.add(day);
                }
                ((List<Object>) day.get("bneChatMsgs")).add(msgView(m, viewer, true));
            }
            view.put("msgesByBusiDate", days);
        }
        return view;
    }

    private Map<String, Object> newest(Chat chat, long viewer) {
        int size = chat.msgs.size();
        chat.read.put(viewer, size);
        return chatView(chat, viewer, Math.max(1, size - PAGE + 1), size);
    }

    /** The viewer's direct chat with a person, created when asked for. */
    private Chat directChat(long viewer, long with, boolean create) {
        for (Chat chat : chats.values())
            if (!chat.group && chat.members.contains(viewer) && chat.members.contains(with))
                return chat;
        if (!create)
            return null;
        Person p = people.get(with);
        if (p == null)
            throw new Fail("This coworker does not exist.");
        return chat(null, false, people.get(viewer), p);
    }

    // ---------------------------------------------------------------- actions

    @Action("homeScreenChats")
    Object homeScreenChats(Call c) {
        long viewer = me(c);
        List<Map<String, Object>> rows = new ArrayList<>(), broadcast = new ArrayList<>();
        // Every user of the viewer's organisation is a coworker, whether or not he has signed in yet.
        for (CustUser u : new ArrayList<>(state.custUsers.values()))
            if (u.customerPk == people.get(viewer).customerPk)
                personOf(u);
        // Coworkers (the viewer's organisation's people) without a chat yet get an empty one, which
        // the app can open, block or invite from.
        for (Person p : new ArrayList<>(people.values()))
            if (p.pk != viewer && p.customerPk == people.get(viewer).customerPk)
                directChat(viewer, p.pk, true);
        for (Chat chat : chats.values()) {
            if (!chat.members.contains(viewer))
                continue;
            if (chat.broadcast)
                broadcast.add(chatView(chat, viewer, null, null));
            else
                rows.add(chatView(chat, viewer, null, null));
        }
        rows.sort((a, b) -> Long.compare((long) b.get("lastMsgTime"), (long) a.get("lastMsgTime")));
        Person self = people.get(viewer);
        return obj("bneChatGroups", rows, "broadCastGroups", self.manager ? broadcast : List.of(),
                "inboxMsgCount", inbox.getOrDefault(viewer, List.of()).size(), "enableBroadcast", self.manager);
    }

    @Action("chatMsgesForGrp")
    Object chatMsgesForGrp(Call c) {
        long viewer = me(c);
        Chat chat = chatOf(c, "primaryKey", viewer);
        Long start = c.lng("startIndex"), end = c.lng("endIndex");
        if (start == null)
            return newest(chat, viewer);
        int to = end == null ? chat.msgs.size() : end.intValue();
        chat.read.put(viewer, Math.max(chat.read.getOrDefault(viewer, 0), Math.min(to, chat.msgs.size())));
        return chatView(chat, viewer, start.intValue(), to);
    }

    @Action("sendMessage")
    Object sendMessage(Call c) {
        long viewer = me(c);
        Long pk = c.lng("primaryKey");
        Chat chat = pk == null || pk == 0 ? directChat(viewer, c.lng("toCustUser"), true) : chatOf(c, "primaryKey", viewer);
        if (!chat.blockedBy.isEmpty())
            throw new Fail("This chat is blocked: the message was not sent.");
        JsonElement file = c.json("attachmentDetail");
        String text = c.str("msgText");
        if (text == null && file == null)
            throw new Fail("Please enter a message.");
        Msg m = add(chat, viewer, text, state.now());
        m.replyOf = c.lng("eoChatMsg");
        if (file != null) {
            JsonObject f = file.getAsJsonObject();
            Attachment a = new Attachment();
            a.pk = state.nextPk();
            a.fileName = f.get("fileName").getAsString();
            a.fileType = f.has("fileType") && !f.get("fileType").isJsonNull() ? f.get("fileType").getAsString() : "application/octet-stream";
            a.bytes = Base64.getMimeDecoder().decode(f.get("data").getAsString());
            attachments.put(a.pk, a);
            m.attachment = a;
        }
        return newest(chat, viewer);
    }

    @Action("forwardMessage")
    Object forwardMessage(Call c) {
        long viewer = me(c);
        List<Msg> originals = new ArrayList<>();
        for (JsonElement e : c.json("eoChatMsgArray").getAsJsonArray()) {
            long pk = e.getAsJsonObject().get("primaryKey").getAsLong();
            for (Chat chat : chats.values())
                for (Msg m : chat.msgs)
                    if (m.pk == pk && chat.members.contains(viewer))
                        originals.add(m);
        }
        JsonArray targets = c.json("userDetails").getAsJsonArray();
        if (originals.isEmpty() || targets.size() == 0)
            throw new Fail("Pick a message and a chat.");
        for (JsonElement e : targets) {
            JsonObject t = e.getAsJsonObject();
            long pk = t.has("primaryKey") ? t.get("primaryKey").getAsLong() : 0;
            Chat chat = pk == 0 ? directChat(viewer, t.get("toCustUser").getAsLong(), true) : chats.get(pk);
            if (chat == null || !chat.members.contains(viewer) || !chat.blockedBy.isEmpty())
                throw new Fail("A chosen chat can't take messages.");
            for (Msg o : originals) {
                Msg m = add(chat, viewer, o.text, state.now());
                m.attachment = o.attachment;
                m.forwarded = true;
                m.initiatedBy = people.get(o.sender).name;
                m.initiatedTime = o.time;
            }
        }
        return reply(null, "Message forwarded.");
    }

    @Action("getPresignedURL")
    Object getPresignedURL(Call c) {
        String key = c.header("STR_SECURE_API_KEY");
        if (key == null || state.session(key.substring(key.indexOf('~') + 1)) == null)
            throw new Fail(401, "SESSION_EXPIRED", "Please log in again.");
        String path = c.path;
        long pk = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        Attachment a = attachments.get(pk);
        if (a == null)
            throw new Fail("This file does not exist.");
        return obj("fileURL", "http://" + c.header("Host") + "/chatFiles/" + pk);
    }

    /** The download a presigned URL points at: the file's bytes. */
    private void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Attachment a;
        synchronized (state) {
            a = attachments.get(Long.parseLong(path.substring(path.lastIndexOf('/') + 1)));
        }
        if (a != null)
            ex.getResponseHeaders().set("Content-Type", a.fileType);
        ex.sendResponseHeaders(a == null ? 404 : 200, a == null ? -1 : a.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (a != null)
                os.write(a.bytes);
        }
    }

    @Action("userList")
    Object userList(Call c) {
        long viewer = me(c);
        Long pk = c.lng("primaryKey");
        List<Long> members = pk == null || pk == 0 ? List.of(viewer, c.lng("toCustUser")) : chatOf(c, "primaryKey", viewer).members;
        List<Object> list = new ArrayList<>();
        for (Long m : members) {
            Person p = people.get(m);
            list.add(obj("primaryKey", p.pk, "name", p.name, "isManager", p.manager));
        }
        return list;
    }

    @Action("blockUser")
    Object blockUser(Call c) {
        long viewer = me(c);
        Chat chat = chatOf(c, "chatPk", viewer);
        if (chat.group)
            throw new Fail("Groups can't be blocked.");
        chat.blockedBy.add(viewer);
        return reply(null, null);
    }

    @Action("unblockUser")
    Object unblockUser(Call c) {
        long viewer = me(c);
        Chat chat = chatOf(c, "chatPk", viewer);
        if (!chat.blockedBy.remove(viewer))
            throw new Fail("This chat is not blocked by you.");
        return obj("primaryKey", chat.pk, "name", people.get(other(chat, viewer)).name);
    }

    @Action("blockedUsers")
    Object blockedUsers(Call c) {
        long viewer = me(c);
        List<Object> list = new ArrayList<>();
        for (Chat chat : chats.values())
            if (chat.blockedBy.contains(viewer))
                list.add(obj("primaryKey", chat.pk, "name", people.get(other(chat, viewer)).name));
        return list;
    }

    @Action("deleteAllChatDetail")
    Object deleteAllChatDetail(Call c) {
        long viewer = me(c);
        Chat chat = chatOf(c, "primaryKey", viewer);
        chat.msgs.clear();
        chat.read.replaceAll((k, v) -> 0);
        return reply(null, null);
    }

    @Action("markProfaneWords")
    Object markProfaneWords(Call c) {
        me(c);
        JsonElement words = c.json("profaneWords");
        if (words == null || words.getAsJsonArray().size() == 0)
            throw new Fail("Pick the profane words.");
        for (JsonElement w : words.getAsJsonArray())
            profaneWords.add(w.getAsString().toLowerCase());
        return reply(null, "The words are marked as profane.");
    }

    @Action("inviteUser")
    Object inviteUser(Call c) {
        long viewer = me(c);
        Chat chat = chatOf(c, "primaryKey", viewer);
        Person p = people.get(other(chat, viewer));
        if (chat.group || p.registered)
            throw new Fail("This coworker is already registered.");
        p.invited = true;
        return reply(null, "An invitation was sent to " + p.name + ".");
    }

    @Action("myInbox")
    Object myInbox(Call c) {
        long viewer = me(c);
        List<Object> list = new ArrayList<>();
        List<Msg> msgs = new ArrayList<>(inbox.getOrDefault(viewer, List.of()));
        msgs.sort((a, b) -> Long.compare(b.time, a.time));
        for (Msg m : msgs)
            list.add(msgView(m, viewer, false));
        return list;
    }

    @Action("broadCastMsg")
    Object broadCastMsg(Call c) {
        long viewer = me(c);
        Chat chat = chatOf(c, "primaryKey", viewer);
        String text = c.str("msgText");
        if (!chat.broadcast || !people.get(viewer).manager)
            throw new Fail("You can't broadcast to this group.");
        if (text == null)
            throw new Fail("Please enter a message.");
        Msg m = add(chat, viewer, text, state.now());
        for (Long member : chat.members)
            if (member != viewer)
                inbox.computeIfAbsent(member, k -> new ArrayList<>()).add(m);
        return reply(null, "Your message was sent to " + chat.name + ".");
    }
}
