package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server stand-in's state: one school with its organisations, people, relations and accounts,
 * app messages and replies, followers, grade reports, mailboxes, social pages, covers, pick-up
 * cards, red flowers, camera accounts and files. It is read from the data file named on the
 * command line (see school.json) and lives in memory; every request reads and changes it. Callers
 * hold the lock of this object while they use it.
 */
public final class SchoolState {

    /** Times are written in this form; stamps ("ts", "reqTimeStamp") are epoch milliseconds. */
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** A school, grade, class, course, position, student position or parent relation name. */
    public static final class Org {
        public String id;
        /** school, grade, class, course, position, studentPosition or relation */
        public String kind;
        /** The type number the app gives the entry (2 organisation, 11 class ...). */
        public String type;
        public String name;
        /** The icon the company screen saved for it, null when none. */
        public String avatar;
        public String parentId;
        /** The head teacher of a class. */
        public String ownerId;
        /** Where a class is (its room), as the class screen sets it. */
        public String position;
        public String distribution;
        public String status;
        public String lastModifyTime;
    }

    /** A teacher, staff member, student or parent. */
    public static final class Person {
        public String id;
        /** teacher, staff, student, parent, or the help desk (type 0, in no school) */
        public String kind;
        /** The contact type number the app gives the person (1 teacher, 12 student, 13 parent). */
        public String type;
        public String name;
        public String mobile;
        public String avatar;
        public String pinyin;
        public String signature;
        /** The title the person holds (e.g. "Head teacher"). */
        public String position;
        public String status;
        public String lastModifyTime;
    }

    /**
     * A person's place in an organisation: member of a class, teacher of a course, holder of a
     * position, or parent (name = relation, targetId = the child).
     */
    public static final class Relation {
        public String id;
        public String userId;
        public String groupId;
        /** member, course, position or parent */
        public String kind;
        public String name;
        public String targetId;
    }

    /** A login account of a person. */
    public static final class Account {
        public String userId;
        public String loginName;
        public String password;
        /** Set once the account has logged in. */
        public boolean activated;
        /** Set when the app reports "userinit" over the broker. */
        public boolean initialized;
        /** The account's set-up step that the app reported last ("3": apps chosen, done). */
        public String useStep;
    }

    /** A logged-in session: its token is the HTTP "Token" header and the broker password. */
    public static final class Session {
        public String token;
        public String userId;
        public String loginName;
    }

    /** An app message, a reply (parentId set) or an IM message (app 515151). */
    public static final class Message {
        public String id;
        public String appId;
        public String type;
        public String parentId;
        public String refId;
        public String fromUserId;
        public String title;
        public JsonElement content;
        public String showType;
        public String top;
        public String status;
        /** Receivers as given (people or organisations); empty for a public message. */
        public List<String> toUserIds = new ArrayList<String>();
        public List<String> readBy = new ArrayList<String>();
        /** The people who confirmed the message (a parent collects a teacher's post about his child). */
        public List<String> confirmedBy = new ArrayList<String>();
        public String createTime;
        /** The stamp of the last change (see {@link SchoolState#stamp()}). */
        transient long modified;
        /** The message as the sender's JSON gave it, with the server's id and time filled in. */
        public JsonObject body;
    }

    /** An app that a school can install. */
    public static final class App {
        public String id;
        public String appId;
        public String name;
        public String type;
        public String typeId;
        public int sort;
        public Integer price;
        public String icon;
        public String status;
        public String createTime;
        public String lastModifyTime;
        /** How the app shows in the main tabs (the login answer's app definitions). */
        public String displayMode;
        public String showRule;
        public String behaviorId;
        /** The page of a class app (display mode 11) opened for each class. */
        public String behaviorIdTo;
        transient long modified;
    }

    /**
     * A page of an app (a behavior): the widget tree that the app's WidgetFragment builds, sent as
     * text in the login answer; appId null for a page that every school has.
     */
    public static final class Behavior {
        public String id;
        public String appId;
        public JsonElement content;
    }

    /** A section of the app list. */
    public static final class AppGroup {
        public String id;
        public String name;
        public String icon;
    }

    /** An official account (or teacher) that users of an app can follow. */
    public static final class Follower {
        public String appId;
        public long userId;
        public Integer type;
        public String name;
        public String className;
        public String schoolName;
        public String avatar;
        public String pinyin;
    }

    /** A category of the followers of an app. */
    public static final class FollowerType {
        public long id;
        public String appId;
        public String name;
        public int sort;
        public String status;
        public String lastModifyTime;
    }

    /** Whether a user follows an account of an app. */
    public static final class Follow {
        public String ownerId;
        public String appId;
        public long userId;
        public int isFollow;
        public String lastModifyTime;
    }

    /** A grade report: one exam of a grade, with the scores of its students by course. */
    public static final class Report {
        public String id;
        public String name;
        public String gradeId;
        public String termId;
        public String type;
        public String rankSwitch;
        public List<Score> scores = new ArrayList<Score>();
    }

    public static final class Score {
        public String studentId;
        public String course;
        public double score;
    }

    public static final class Mailbox {
        public String id;
        public String name;
        /** The principal whose mailbox it is: the app names the mailbox by his user id. */
        public String ownerId;
        public List<String> managerIds = new ArrayList<String>();
    }

    /** A person's social page. */
    public static final class Social {
        public String id;
        public String userId;
        public String scope;
        public String signature;
    }

    /** A message category of an app (news columns ...); roles, when given, are the role codes that see it. */
    public static final class Category {
        public String cgId;
        public String appId;
        public String name;
        public String logo;
        public String parentId;
        public String status;
        public String createTime;
        public String updateTime;
        public List<String> roles;
    }

    /** An area of an app (a booking station, a position under it, a notice area: the school's grade, class or course): a node of the app's tree. */
    public static final class Node {
        public String id;
        public String appId;
        public String parentId;
        public String name;
        public String type;
        /** The user's state in the area: "1" he may submit (the default), "2" he has submitted and may edit. */
        public String role;
    }

    /** A cover page shown to the people of an organisation (or to one person). */
    public static final class Cover {
        public String id;
        public String ownerId;
        public String title;
        public String content;
        public String author;
        public String fileId;
        public String linkUrl;
        public String description;
        public String groupId;
        public String startTime;
        public String endTime;
        public String status;
        public String createTime;
        public String lastModifyTime;
        public String creator;
    }

    /** A pick-up card: who may fetch a student from school, found by its code. */
    public static final class Card {
        public String id;
        public String code;
        /** 13 for a parent's card, other values for an authorised person. */
        public int type;
        public String studentId;
        public String personId;
        public String name;
        public String mobile;
        public String avatar;
        public String relation;
        public String authorizeName;
        public String startTime;
        public String endTime;
        public String status;
    }

    /** Red flowers ("flower") and encouragements ("encourage") one person gave another. */
    public static final class Flower {
        public String fromId;
        public String targetId;
        public String categoryId;
        public int count;
    }

    /** The camera service account of a school's monitor. */
    public static final class MonitorAccount {
        public String accountId;
        public String serverInfo;
        public int port;
        public String userName;
        public String passWord;
    }

    /** A package that a school can buy. */
    public static final class Package {
        public long id;
        public String name;
        public float fee;
        public String description;
        public String logo;
        public String type;
    }

    /** A product of an app (the product table's rows). */
    public static final class Product {
        public String id;
        public String appId;
        public String name;
        public String description;
        public String status;
        public String createTime;
    }

    /** An uploaded file; "data" holds its bytes in Base64 in the data file. */
    /** A version of the app, as the update check (CheckVersionUpdateResp.VersionInfo) names it. */
    public static final class ClientVersion {
        public int buildCount;
        public String currentVersion;
        public String downLoadUrl;
        public long fileSize;
        public int status;
        public String versionDesc;
    }

    public static final class StoredFile {
        public String id;
        public String name;
        public String contentType;
        public String data;
        transient byte[] bytes;
    }

    public List<Org> orgs = new ArrayList<Org>();
    public List<Person> people = new ArrayList<Person>();
    public List<Relation> relations = new ArrayList<Relation>();
    /** Properties of organisations and people set through NodeEndpoints: node id -> key -> value (a custom field: "o_custom/" + label). */
    public Map<String, Map<String, String>> nodeProperties = new HashMap<String, Map<String, String>>();
    public List<Account> accounts = new ArrayList<Account>();
    public List<Message> messages = new ArrayList<Message>();
    public List<App> apps = new ArrayList<App>();
    public List<AppGroup> appGroups = new ArrayList<AppGroup>();
    public List<Behavior> behaviors = new ArrayList<Behavior>();
    /** Company (school) id to the ids of the apps it has installed. */
    public Map<String, List<String>> installedApps = new HashMap<String, List<String>>();
    public List<Follower> followers = new ArrayList<Follower>();
    public List<FollowerType> followerTypes = new ArrayList<FollowerType>();
    public List<Follow> follows = new ArrayList<Follow>();
    public List<Report> reports = new ArrayList<Report>();
    public List<Mailbox> mailboxes = new ArrayList<Mailbox>();
    public List<Social> socials = new ArrayList<Social>();
    public List<Cover> covers = new ArrayList<Cover>();
    public List<Category> categories = new ArrayList<Category>();
    public List<Node> nodes = new ArrayList<Node>();
    public List<Card> cards = new ArrayList<Card>();
    public List<Flower> flowers = new ArrayList<Flower>();
    public List<MonitorAccount> monitors = new ArrayList<MonitorAccount>();
    public List<Package> packages = new ArrayList<Package>();
    public List<Product> products = new ArrayList<Product>();
    public List<StoredFile> files = new ArrayList<StoredFile>();
    /** The versions of the app that can be downloaded (the update check). */
    public List<ClientVersion> clientVersions = new ArrayList<ClientVersion>();
    /** The last verify code texted to each mobile number (AccountEndpoints), until it is used. */
    public transient Map<String, String> verifyCodes = new HashMap<String, String>();
    public long nextId = 100000;
    transient List<Session> sessions = new ArrayList<Session>();
    private transient long lastStamp;

    /** Reads the state from a data file in the form of school.json. */
    public static SchoolState load(File dataFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
        try {
            SchoolState state = new Gson().fromJson(reader, SchoolState.class);
            state.sessions = new ArrayList<Session>();
            state.verifyCodes = new HashMap<String, String>();
            for (Message message : state.messages) {
                message.modified = state.stamp();
            }
            for (App app : state.apps) {
                app.modified = state.stamp();
            }
            for (StoredFile file : state.files) {
                file.bytes = file.data != null ? Base64.getDecoder().decode(file.data) : new byte[0];
                file.data = null;
            }
            return state;
        } finally {
            reader.close();
        }
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    /**
     * A change stamp: the time in milliseconds, always above the one before, so that "changed
     * after the stamp I got" misses nothing.
     */
    public long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    static String now() {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    // ---- sessions

    /** Opens a session for an account; the login endpoint hands its token to the app. */
    public Session openSession(Account account) {
        Session session = new Session();
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.userId = account.userId;
        session.loginName = account.loginName;
        account.activated = true;
        sessions.add(session);
        return session;
    }

    public Session session(String token) {
        for (Session session : sessions) {
            if (session.token.equals(token)) {
                return session;
            }
        }
        return null;
    }

    /** Ends every session of a user (the app published "userlogout"). */
    public void closeSessions(String userId) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).userId.equals(userId)) {
                sessions.remove(i);
            }
        }
    }

    public Account accountByLogin(String loginName) {
        for (Account account : accounts) {
            if (account.loginName.equals(loginName)) {
                return account;
            }
        }
        return null;
    }

    public Account account(String userId) {
        for (Account account : accounts) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    // ---- organisations and people

    public Org org(String id) {
        for (Org org : orgs) {
            if (org.id.equals(id)) {
                return org;
            }
        }
        return null;
    }

    public Person person(String id) {
        for (Person person : people) {
            if (person.id.equals(id)) {
                return person;
            }
        }
        return null;
    }

    public Relation relation(String id) {
        for (Relation relation : relations) {
            if (relation.id.equals(id)) {
                return relation;
            }
        }
        return null;
    }

    /** The school an organisation belongs to (the organisation itself for a school). */
    public Org schoolOf(Org org) {
        while (org != null && !"school".equals(org.kind)) {
            org = org(org.parentId);
        }
        return org;
    }

    public List<Org> children(String parentId, String kind) {
        List<Org> result = new ArrayList<Org>();
        for (Org org : orgs) {
            if (parentId.equals(org.parentId) && (kind == null || kind.equals(org.kind))) {
                result.add(org);
            }
        }
        return result;
    }

    /** Relations of one kind (any when null) in an organisation. */
    public List<Relation> relationsIn(String groupId, String kind) {
        List<Relation> result = new ArrayList<Relation>();
        for (Relation relation : relations) {
            if (relation.groupId.equals(groupId) && (kind == null || kind.equals(relation.kind))) {
                result.add(relation);
            }
        }
        return result;
    }

    /** Relations of one kind (any when null) of a person. */
    public List<Relation> relationsOf(String userId, String kind) {
        List<Relation> result = new ArrayList<Relation>();
        for (Relation relation : relations) {
            if (relation.userId.equals(userId) && (kind == null || kind.equals(relation.kind))) {
                result.add(relation);
            }
        }
        return result;
    }

    /** The students of a class. */
    public List<Person> students(String classId) {
        List<Person> result = new ArrayList<Person>();
        for (Relation relation : relationsIn(classId, "member")) {
            Person person = person(relation.userId);
            if (person != null && "student".equals(person.kind)) {
                result.add(person);
            }
        }
        return result;
    }

    /** The class a student is a member of, or null. */
    public Org classOf(String studentId) {
        for (Relation relation : relationsOf(studentId, "member")) {
            Org org = org(relation.groupId);
            if (org != null && "class".equals(org.kind)) {
                return org;
            }
        }
        return null;
    }

    /** The classes (of a grade or a school) below an organisation. */
    public List<Org> classesBelow(String orgId) {
        List<Org> result = new ArrayList<Org>();
        for (Org org : orgs) {
            if ("class".equals(org.kind)) {
                for (Org up = org; up != null; up = org(up.parentId)) {
                    if (up.id.equals(orgId)) {
                        result.add(org);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The people of an organisation or person id: a person stands for himself; an organisation for
     * everyone related to it or to an organisation below it.
     */
    public LinkedHashSet<String> peopleOf(String id) {
        LinkedHashSet<String> result = new LinkedHashSet<String>();
        if (person(id) != null) {
            result.add(id);
            return result;
        }
        for (Relation relation : relations) {
            for (Org up = org(relation.groupId); up != null; up = org(up.parentId)) {
                if (up.id.equals(id)) {
                    result.add(relation.userId);
                    break;
                }
            }
        }
        return result;
    }

    /** The children of a parent. */
    public List<String> childrenOf(String parentId) {
        List<String> result = new ArrayList<String>();
        for (Relation relation : relationsOf(parentId, "parent")) {
            if (relation.targetId != null && !result.contains(relation.targetId)) {
                result.add(relation.targetId);
            }
        }
        return result;
    }

    // ---- the rest

    public Message message(String id) {
        for (Message message : messages) {
            if (message.id.equals(id)) {
                return message;
            }
        }
        return null;
    }

    public Report report(String id) {
        for (Report report : reports) {
            if (report.id.equals(id)) {
                return report;
            }
        }
        return null;
    }

    public Mailbox mailbox(String id) {
        for (Mailbox mailbox : mailboxes) {
            if (mailbox.id.equals(id) || id.equals(mailbox.ownerId)) {
                return mailbox;
            }
        }
        return null;
    }

    public StoredFile file(String id) {
        for (StoredFile file : files) {
            if (file.id.equals(id)) {
                return file;
            }
        }
        return null;
    }

    public StoredFile addFile(String name, String contentType, byte[] bytes) {
        StoredFile file = new StoredFile();
        file.id = newId();
        file.name = name;
        file.contentType = contentType;
        file.bytes = bytes;
        files.add(file);
        return file;
    }
}
