/*
 * Stand-in for the school-bus server's database: the data file (stubs/stubserver/data.json) as
 * Gson reads it at start. The server changes these objects in memory while it runs (new parents,
 * passwords, push settings, released live swipes); the file itself is never written.
 */
package stubserver;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class StubData {
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The account the app's operation-log upload asks basic/key with. */
    Account logAccount;
    /** The Ceiba platform account CeibaAPIs.LoginServer must give. */
    Account gpsPlatform;
    /** How often the buses' positions are sent again to GPS subscribers. */
    int gpsIntervalSeconds = 10;
    List<Country> countries = new ArrayList<>();
    List<Parent> parents = new ArrayList<>();
    List<Child> children = new ArrayList<>();
    List<Bus> buses = new ArrayList<>();
    List<Line> lines = new ArrayList<>();
    List<Swipe> swipes = new ArrayList<>();

    static class Account {
        String user;
        String password;
    }

    /** A coordinate box that reverse geocoding answers with this country. */
    static class Country {
        String iso;
        String name;
        double south, west, north, east;

        boolean contains(double lat, double lng) {
            return lat >= south && lat <= north && lng >= west && lng <= east;
        }
    }

    static class Parent {
        String ccode;
        String phone;
        String password;
        /** Null when no e-mail address is bound. */
        String email;
        int push = 1;
        /** The GPS platform refuses the login that follows this parent's web login. */
        boolean gpsRefused;
        /** Card ids of the children. */
        List<String> children = new ArrayList<>();
    }

    static class Child {
        String cardid;
        String code;
        String name;
        String image;
        /** Terminal ids of the buses the child rides. */
        List<String> bind = new ArrayList<>();
    }

    static class Bus {
        String terid;
        int vid;
        String carlicense;
        int lineid;
        double lat, lng;
        /** Heading in degrees, speed in km/h, height in metres. */
        int course, speed, high;
        boolean online;
    }

    static class Line {
        int lineid;
        /** "lat,lng;lat,lng;..." */
        String points;
    }

    /** A swipe record in the form the app's StudentCardInfo reads. */
    static class SwipeRecord {
        String cardid;
        String carlicense;
        String code;
        String lat;
        String lng;
        String name;
        List<String> pic = new ArrayList<>();
        String head_pic;
        int state;
        String time;
        String staticmap = "";
        int mask = -1;
        int temp = -1;
        JsonElement curtemp;
        String picturepath = "";
    }

    /** A swipe record with what only the server knows about it. */
    static class Swipe extends SwipeRecord {
        /** "face" (face terminal, swipelog/studentLast) or "card" (card reader, swipelog/last). */
        String source = "card";
        /** Not yet happened: it happens delaySeconds after the first alarm subscription. */
        boolean live;
        int delaySeconds;

        /** A time given as "HH:mm:ss" alone is that time today, or now if that is still to come. */
        void resolveTime() {
            if (time != null && time.length() == 8) {
                Date now = new Date();
                time = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + " " + time;
                String nowText = new SimpleDateFormat(TIME_FORMAT, Locale.US).format(now);
                if (time.compareTo(nowText) > 0) time = nowText;
            }
        }
    }

    Child child(String cardid) {
        for (Child c : children) {
            if (c.cardid.equals(cardid)) return c;
        }
        return null;
    }

    Bus bus(String terid) {
        for (Bus b : buses) {
            if (b.terid.equals(terid)) return b;
        }
        return null;
    }

    Bus busByLicense(String carlicense) {
        for (Bus b : buses) {
            if (b.carlicense.equals(carlicense)) return b;
        }
        return null;
    }
}
