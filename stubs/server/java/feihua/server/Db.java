package feihua.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The stand-in server's state: the seed file (feihua-server/seed.json) plus what requests add. */
class Db {
    static class Version { int id; String version, url; boolean compel; }
    static class City { String name, pinyin; boolean open; }
    static class Banner { int id; String city, pic, name; }
    static class Child { int id; String name, picUrl; }
    static class Group { String name; List<Child> son = new ArrayList<>(); }
    static class Category { int id; String name; List<Group> tree = new ArrayList<>(); }
    static class Shop { int id, type, activity; String name, city, address, tel, imName, logo, sign; double lat, lon, score; }
    static class Item { int id, stock; String field, color, pic; double price; }
    static class Product {
        int id, shopId, categoryId, sale, feedback; String name, tagStr; double oldPrice, freight; boolean offShelf;
        List<String> pics = new ArrayList<>(), detailPics = new ArrayList<>(); List<Item> items = new ArrayList<>();
    }
    static class WorkType { int id; String name; }
    static class Worker {
        int id, guarantee, serviceTimes; String name, city, address, tel, pic, serviceInfo; double lat, lon, price, score;
        List<Integer> workTypes = new ArrayList<>(); List<String> cases = new ArrayList<>();
    }
    static class User { int id; String phone, pwd, name, pic, token, alias; }
    static class Address { int id, userId, isDefualt; String name, mobile, area, address; }
    static class CartLine { int userId, itemId, num; }
    static class Collect { int userId, productId; }
    static class ShopOrder {
        int id, userId, itemId, num, status; double itemPrice, freight;
        String orderNo, createTime, deliveryTime, deliveryName, deliveryNo, linkMan, tel, address;
    }
    /** A review: targetId is the product (product reviews) or the worker (worker reviews). */
    static class Comment { int id, userId, targetId, orderId, grade; String desc, time; }
    static class Bid { int workerId; String price; }
    static class Step { int status, userType; String createTime, reason, remark; List<String> pics = new ArrayList<>(); }
    /** A worker order: an appointment (source 0) or a mission (source 1, workerId 0 until a bidder is chosen). */
    static class WorkerOrder {
        int id, userId, workerId, workTypeId, source, status, isRefund, isComment;
        String orderNo, cityName, linkMan, tel, address, orderTime, demand, demandPic, price, createTime, finishTime;
        List<Bid> bids = new ArrayList<>(); List<Step> refund = new ArrayList<>();
    }
    static class Feedback { int userId; String comment, time; }

    List<Version> versions = new ArrayList<>();
    List<City> cities = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Shop> shops = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<WorkType> workTypes = new ArrayList<>();
    List<Worker> workers = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Address> addresses = new ArrayList<>();
    List<CartLine> carts = new ArrayList<>();
    List<Collect> collections = new ArrayList<>();
    List<ShopOrder> shopOrders = new ArrayList<>();
    List<Comment> productComments = new ArrayList<>();
    List<Comment> workerComments = new ArrayList<>();
    List<WorkerOrder> workerOrders = new ArrayList<>();
    List<Feedback> feedback = new ArrayList<>();
    /* not in the seed file */
    transient Map<String, String> sms = new HashMap<>();
    /** Uploaded files by path under the image root, e.g. "worker/head/u1_5.jpg". */
    transient Map<String, byte[]> uploads = new HashMap<>();
    /** Payment number -> the orders it pays ("S12" shop order, "W3" worker order). */
    transient Map<String, List<String>> payments = new HashMap<>();
    transient int seq = 10000;

    static Db load() {
        try (Reader r = new InputStreamReader(Db.class.getResourceAsStream("/feihua-server/seed.json"), StandardCharsets.UTF_8)) {
            Db db = new Gson().fromJson(r, Db.class);
            db.sms = new HashMap<>();
            db.uploads = new HashMap<>();
            db.payments = new HashMap<>();
            db.seq = 10000;
            return db;
        } catch (Exception e) {
            throw new IllegalStateException("feihua-server/seed.json", e);
        }
    }

    int nextId() {
        return ++seq;
    }

    City city(String name) {
        for (City c : cities) if (c.name.equals(name)) return c;
        return null;
    }

    Shop shop(int id) {
        for (Shop s : shops) if (s.id == id) return s;
        return null;
    }

    Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    Product productOfItem(int itemId) {
        for (Product p : products) for (Item i : p.items) if (i.id == itemId) return p;
        return null;
    }

    Item item(int itemId) {
        for (Product p : products) for (Item i : p.items) if (i.id == itemId) return i;
        return null;
    }

    /** The top category that holds a child category. */
    int topCategoryOf(int childId) {
        for (Category c : categories) for (Group g : c.tree) for (Child ch : g.son) if (ch.id == childId) return c.id;
        return 0;
    }

    Worker worker(int id) {
        for (Worker w : workers) if (w.id == id) return w;
        return null;
    }

    WorkType workType(int id) {
        for (WorkType t : workTypes) if (t.id == id) return t;
        return null;
    }

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    ShopOrder shopOrder(int id) {
        for (ShopOrder o : shopOrders) if (o.id == id) return o;
        return null;
    }

    WorkerOrder workerOrder(int id) {
        for (WorkerOrder o : workerOrders) if (o.id == id) return o;
        return null;
    }
}
