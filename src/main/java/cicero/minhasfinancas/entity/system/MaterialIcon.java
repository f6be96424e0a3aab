/*
 * Pairs a drawable icon value from the material icon library with a numeric code, so an icon can
 * be kept and compared as a plain integer while still being drawable. A static list, built once at
 * class initialisation, catalogues one entry per code, grouped into numeric ranges by category.
 * defaultIconValue gives a fallback icon for a code. Equality and hashing rest on the code alone,
 * so a list search with a probe built from just a code finds the catalogued entry whatever icon
 * value the probe carries. MaterialIconComparator in the same package orders instances by the same
 * code, ascending, which matches the order in which the list is built.
 */
package cicero.minhasfinancas.entity.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * Neither field is reassigned after the constructor, since only getters are exposed. Implementing
 * Serializable lets instances be written out with the enum field serialized by name and the code
 * by value.
 */
public class MaterialIcon implements Serializable {

    /**
     * The drawable enum constant. It takes no part in equals, hashCode or comparator order, so two
     * instances that compare equal can still hold different icon values.
     */
    private MaterialDrawableBuilder.IconValue iconValue;
    /**
     * Numeric identity of the icon, and the only input to equals, hashCode and
     * MaterialIconComparator. Every entry in the list below uses a different value, so no two
     * catalogued entries are equal to each other.
     */
    private int code;

    /**
     * Catalogue of selectable icons, built once when the class initialises: an anonymous ArrayList
     * subclass whose instance initialiser calls add in sequence. Iteration follows insertion
     * order, and the codes were added in strictly ascending order, so the list is already sorted
     * the way MaterialIconComparator would sort it. The field is public, static and not final, so
     * any caller can add to, remove from or replace it, and every other user sees that change. The
     * annotation makes the compiler warn where other classes use it.
     */
    @Deprecated
    public static List<MaterialIcon> icons = new ArrayList<MaterialIcon>() {{
        //Food
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FOOD, 1000));
        // The food range is 1000 to 1006 with no gaps. The ranges leave numbers free between
        // groups. A code added in one of those gaps must not repeat an existing code, or indexOf
        // and contains would match the earlier entry holding that code.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FOOD_APPLE, 1001));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FOOD_FORK_DRINK, 1002));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FOOD_VARIANT, 1003));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GLASS_MUG, 1004));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.COFFEE, 1005));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SILVERWARE_VARIANT, 1006));
        //Car
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CAR, 1021));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CAR_WASH, 1022));
        // The car range is 1021 to 1028. Because only codes are compared, indexOf(new
        // MaterialIcon(IconValue.CAR, 1023)) returns the index of this GAS_STATION entry, not of
        // the CAR entry.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GAS_STATION, 1023));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.PARKING, 1024));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ENGINE, 1025));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.WRENCH, 1026));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.OIL, 1027));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CAR_CONNECTED, 1028));
        //Education
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BOOK, 1041));
        // The education range runs from 1041 to 1049.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BOOK_OPEN_PAGE_VARIANT, 1042));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BOOK_OPEN_VARIANT, 1043));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.LAPTOP_CHROMEBOOK, 1044));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BOOKMARK, 1045));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.LEAD_PENCIL, 1046));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.PIN, 1047));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.PRINTER, 1048));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SCHOOL, 1049));
        //Entertainment
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SWIM, 1061));
        // The entertainment range runs from 1061 to 1075.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BEACH, 1062));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.MOVIE, 1063));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SOCCER, 1064));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CAKE, 1065));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FERRY, 1066));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FISH, 1067));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.PANDA, 1068));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GUITAR_ACOUSTIC, 1069));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.XBOX_CONTROLLER, 1070));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.THEATER, 1071));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.AIRPLANE, 1072));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.HOTEL, 1073));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TREE, 1074));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GOOGLE_CONTROLLER, 1075));
        //Other
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.HOME, 1081));
        // The other-items range runs from 1081 to 1099, nineteen entries.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.HUMAN_CHILD, 1082));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CART, 1083));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BASKET, 1084));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.AT, 1085));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.COW, 1086));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FLASH, 1087));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CAT, 1088));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.PAW, 1089));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.WATER, 1090));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.WATER_PUMP, 1091));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GAS_CYLINDER, 1092));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.RECEIPT, 1093));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.STORE, 1094));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BABY_BUGGY, 1095));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CELLPHONE_ANDROID, 1096));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.WORKER, 1097));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TELEVISION_CLASSIC, 1098));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.WHITE_BALANCE_INCANDESCENT, 1099));
        //Medical
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.HEART, 1111));
        // The medical range is 1111 to 1120. It ends directly before the relax range starts at
        // 1121, so no number is free between these two groups.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TOOTH, 1112));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.PILL, 1113));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EYE, 1114));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.AMBULANCE, 1115));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ACCOUNT_SEARCH, 1116));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.DUMBBELL, 1117));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.HUMAN_HANDSUP, 1118));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.STETHOSCOPE, 1119));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.HOSPITAL_BUILDING, 1120));
        //Relax
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.MUSIC_NOTE, 1121));
        // The relax range runs from 1121 to 1126.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FILMSTRIP, 1122));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMAIL, 1123));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CHURCH, 1124));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BRIEFCASE, 1125));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BANK, 1126));
        //Transport
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BUS, 1141));
        // The transport range starts at 1141 and ends at 1147.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TRUCK, 1143));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BIKE, 1144));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.MOTORBIKE, 1145));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SUBWAY_VARIANT, 1146));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TAXI, 1147));

        //All
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.WALLET, 1500));
        // This range starts at 1500 and runs to 1639, the highest code in the list, so when sorted
        // by code these entries come after every categorised one.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CREDIT_CARD, 1502));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.VIDEO, 1503));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.VAN_UTILITY, 1504));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TSHIRT_CREW, 1505));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TIE, 1506));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TICKET, 1507));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TICKET_PERCENT, 1508));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TAG, 1509));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.STAR, 1510));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SMOKING, 1511));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SHOPPING, 1512));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SECURITY_HOME, 1513));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.RUN, 1514));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.RING, 1515));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.POPCORN, 1516));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.PHONE_CLASSIC, 1517));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.PACKAGE_VARIANT_CLOSED, 1518));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.PACKAGE_ICON, 1519));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.PERCENT, 1520));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.MAILBOX, 1521));
        // Code 1522 holds MAP_MARKER, the same icon that defaultIconValue returns.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.MAP_MARKER, 1522));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GLASSES, 1523));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.HANGER, 1524));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FLOWER, 1525));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BEER, 1526));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BUFFER, 1527));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BROOM, 1528));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CCTV, 1529));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CERTIFICATE, 1530));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CITY, 1531));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.COIN, 1532));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CONTENT_CUT, 1533));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CORN, 1534));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CREDIT_CARD_MULTIPLE, 1535));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CROWN, 1536));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CUP_WATER, 1537));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.DATABASE, 1538));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.DESKPHONE, 1539));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FAN, 1540));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FILE_ACCOUNT, 1541));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FLAG, 1542));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GAVEL, 1543));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FRIDGE_FILLED_BOTTOM, 1544));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FUEL, 1545));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GAMEPAD_VARIANT, 1546));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GARAGE, 1547));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GHOST, 1548));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GIFT, 1549));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.HOOK, 1550));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.INBOX_ARROW_DOWN, 1551));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.INBOX_ARROW_UP, 1552));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.LEAF, 1553));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.LIBRARY, 1554));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.MEDICAL_BAG, 1555));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.NEEDLE, 1556));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SCREWDRIVER, 1557));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TAG_HEART, 1558));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TAG_TEXT_OUTLINE, 1559));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ASTERISK, 1560));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BASKET_FILL, 1561));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BASKET_UNFILL, 1562));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BOMB, 1563));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ACCOUNT_MULTIPLE, 1564));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ANDROID, 1565));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.AIRBALLOON, 1566));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ARCHIVE, 1567));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ATTACHMENT, 1568));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BATTERY, 1569));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.AUDIOBOOK, 1570));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BULLHORN, 1571));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CALCULATOR, 1572));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CALENDAR_TEXT, 1573));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CANDYCANE, 1574));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CASTLE, 1575));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CLOUD, 1576));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.DIAMOND, 1577));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.DICE_5, 1578));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FOLDER_STAR, 1579));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.HEART_PULSE, 1580));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.HUMAN_MALE_FEMALE, 1581));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.IMAGE_FILTER_VINTAGE, 1582));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.KETTLE, 1583));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.KEY_VARIANT, 1584));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.LAMP, 1585));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.JEEPNEY, 1586));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.MUSHROOM, 1587));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.WEB, 1588));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BONE, 1589));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CASH, 1590));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CASH_MULTIPLE, 1591));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CHILI_MILD, 1592));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CONTENT_PASTE, 1593));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.MICROPHONE_VARIANT, 1594));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SWAP_VERTICAL, 1595));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GAUGE, 1596));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ARROW_DOWN_BOLD_HEXAGON_OUTLINE, 1597));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ARROW_UP_BOLD_HEXAGON_OUTLINE, 1598));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ATOM, 1599));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ACCOUNT_SWITCH, 1600));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.CREDIT_CARD_OFF, 1601));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EARTH, 1602));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.APPROVAL, 1603));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.BABY, 1604));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.DELETE_VARIANT, 1605));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GOOGLE_PLAY, 1606));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.GOOGLE_WALLET, 1607));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SPOTIFY, 1608));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TROPHY, 1609));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.XBOX, 1610));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SECURITY_HOME, 1611));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SECURITY, 1612));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.DOMAIN, 1613));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.STADIUM, 1614));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SKYPE, 1615));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SHOPPING_MUSIC, 1616));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.STEERING, 1617));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.STOVE, 1618));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.THOUGHT_BUBBLE, 1619));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TAG_REMOVE, 1620));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TARGET, 1621));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TOOLTIP_TEXT, 1622));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.WATER_PERCENT, 1623));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SWORD, 1624));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SWORD_CROSS, 1625));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.SHIELD, 1626));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.ELEVATOR, 1627));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMOTICON, 1628));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMOTICON_COOL, 1629));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMOTICON_DEVIL, 1630));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMOTICON_DEAD, 1631));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMOTICON_EXCITED, 1632));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMOTICON_HAPPY, 1633));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMOTICON_NEUTRAL, 1634));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMOTICON_POOP, 1635));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMOTICON_SAD, 1636));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.EMOTICON_TONGUE, 1637));
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.FACTORY, 1638));
        // This is the last and highest code. An entry appended after it with a larger code keeps
        // the list in ascending order.
        add(new MaterialIcon(MaterialDrawableBuilder.IconValue.TARGET, 1639));
    }};

    /**
     * Stores both arguments as given, with no checks: a null icon value or a code that is already
     * in use is accepted. Any code is enough to build a lookup probe, because the icon value plays
     * no part in equality.
     */
    public MaterialIcon(MaterialDrawableBuilder.IconValue iconValue, int code) {
        this.iconValue = iconValue;
        this.code = code;
    }

    // Every code currently maps to the map marker icon
    public static MaterialDrawableBuilder.IconValue defaultIconValue(Integer iconCode) {
        // Switching on an Integer unboxes it, so a null iconCode throws NullPointerException
        // before any branch is chosen. With only a default branch, a code that is in the list and
        // one that is not give the same result, for example 1000 and 9999 both give MAP_MARKER.
        switch (iconCode) {
            default:
                return MaterialDrawableBuilder.IconValue.MAP_MARKER;
        }
    }

    /**
     * Returns the stored constant, which is null if the constructor was given null.
     */
    public MaterialDrawableBuilder.IconValue getIconValue() {
        return iconValue;
    }

    /**
     * Boxes the int field on each call, so the result is never null. equals and the comparator
     * depend on that when they call equals and compareTo on it.
     */
    public Integer getCode() {
        return code;
    }

    @Override
    public boolean equals(Object obj) {
        // True only for another MaterialIcon with the same code, so new
        // MaterialIcon(IconValue.CAR, 1021) equals new MaterialIcon(IconValue.BUS, 1021).
        // Integer.equals compares the boxed values by content. Every code here is above 127,
        // outside the small range the JDK caches, so == on two boxed 1021 values could compare
        // different objects and give false.
        if (obj != null && obj instanceof MaterialIcon && ((MaterialIcon) obj).getCode().equals(getCode())) {
            return true;
        }
        // Reached for null, for an object of another type, and for a MaterialIcon whose code
        // differs.
        return false;
    }

    @Override
    public int hashCode() {
        // Returns the code itself, which keeps hashing consistent with equals: equal icons share a
        // code and therefore a hash. Because the catalogued codes differ, those entries stay
        // separate keys in a HashSet or HashMap.
        return code;
    }
}
