// Stand-in for the not-served library net.steamcrafted:materialiconlib (MaterialDrawableBuilder):
// builds a Drawable for one of the Material Design icons named by IconValue. Without the icon font,
// the drawable is a placeholder: a tinted round badge holding the icon name's initials.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class MaterialDrawableBuilder {

    /** The icons the app refers to (232 constants). */
    public enum IconValue {
        /**
         * Only these icons exist in this stub; the library's IconValue covers the whole Material
         * Design Icons set, so a constant that compiles against the library may be missing here.
         */
        ACCOUNT_MULTIPLE, ACCOUNT_SEARCH, ACCOUNT_SWITCH, AIRBALLOON, AIRPLANE, ALERT,
        ALERT_CIRCLE, AMBULANCE, ANDROID, APPROVAL, ARCHIVE, ARROW_DOWN_BOLD_HEXAGON_OUTLINE,
        ARROW_UP_BOLD_HEXAGON_OUTLINE, ASTERISK, AT, ATOM, ATTACHMENT, AUDIOBOOK,
        BABY, BABY_BUGGY, BANK, BASKET, BASKET_FILL, BASKET_UNFILL,
        BATTERY, BEACH, BEER, BIKE, BOMB, BONE,
        BOOK, BOOKMARK, BOOK_OPEN_PAGE_VARIANT, BOOK_OPEN_VARIANT, BRIEFCASE, BROOM,
        BUFFER, BULLHORN, BUS, CAKE, CALCULATOR, CALENDAR_TEXT,
        CANDYCANE, CAR, CART, CAR_CONNECTED, CAR_WASH, CASH,
        CASH_MULTIPLE, CASTLE, CAT, CCTV, CELLPHONE_ANDROID, CERTIFICATE,
        CHEVRON_DOWN, CHEVRON_UP, CHILI_MILD, CHURCH, CITY, CLOUD,
        CLOUD_UPLOAD, COFFEE, COIN, CONTENT_CUT, CONTENT_PASTE, CORN,
        COW, CREATION, CREDIT_CARD, CREDIT_CARD_MULTIPLE, CREDIT_CARD_OFF, CROWN,
        CUP_WATER, DATABASE, DELETE_VARIANT, DESKPHONE, DIAMOND, DICE_5,
        DOMAIN, DUMBBELL, EARTH, ELEVATOR, EMAIL, EMOTICON,
        EMOTICON_COOL, EMOTICON_DEAD, EMOTICON_DEVIL, EMOTICON_EXCITED, EMOTICON_HAPPY, EMOTICON_NEUTRAL,
        EMOTICON_POOP, EMOTICON_SAD, EMOTICON_TONGUE, ENGINE, EYE, EYE_OFF,
        FACTORY, FAN, FERRY, FILE_ACCOUNT, FILMSTRIP, FISH,
        FLAG, FLASH, FLOWER, FOLDER_STAR, FOOD, FOOD_APPLE,
        FOOD_FORK_DRINK, FOOD_VARIANT, FRIDGE_FILLED_BOTTOM, FUEL, GAMEPAD_VARIANT, GARAGE,
        GAS_CYLINDER, GAS_STATION, GAUGE, GAVEL, GHOST, GIFT,
        GLASSES, GLASS_MUG, GOOGLE_CONTROLLER, GOOGLE_DRIVE, GOOGLE_PLAY, GOOGLE_WALLET,
        GUITAR_ACOUSTIC, HANGER, HEART, HEART_PULSE, HOME, HOOK,
        HOSPITAL_BUILDING, HOTEL, HUMAN_CHILD, HUMAN_HANDSUP, HUMAN_MALE_FEMALE, IMAGE_FILTER_VINTAGE,
        INBOX_ARROW_DOWN, INBOX_ARROW_UP, INSTAGRAM, JEEPNEY, KETTLE, KEY_VARIANT,
        LAMP, LAPTOP_CHROMEBOOK, LEAD_PENCIL, LEAF, LIBRARY, MAILBOX,
        MAP_MARKER, MEDICAL_BAG, MENU_DOWN, MENU_UP, MICROPHONE_VARIANT, MINUS,
        MOTORBIKE, MOVIE, MUSHROOM, MUSIC_NOTE, NEEDLE, OIL,
        PACKAGE_ICON, PACKAGE_VARIANT_CLOSED, PANDA, PARKING, PAW, PERCENT,
        PHONE_CLASSIC, PILL, PIN, PLUS, POPCORN, PRINTER,
        RECEIPT, RING, RUN, SCHOOL, SCREWDRIVER, SECURITY,
        SECURITY_HOME, SHIELD, SHOPPING, SHOPPING_MUSIC, SILVERWARE_VARIANT, SKYPE,
        SMOKING, SOCCER, SPOTIFY, STADIUM, STAR, STEERING,
        STETHOSCOPE, STORE, STOVE, SUBWAY_VARIANT, SWAP_VERTICAL, SWIM,
        SWORD, SWORD_CROSS, TAG, TAG_HEART, TAG_MULTIPLE, TAG_REMOVE,
        TAG_TEXT_OUTLINE, TARGET, TAXI, TELEGRAM, TELEVISION_CLASSIC, THEATER,
        THOUGHT_BUBBLE, TICKET, TICKET_PERCENT, TIE, TOOLTIP_TEXT, TOOTH,
        TREE, TROPHY, TRUCK, TSHIRT_CREW, VAN_UTILITY, VIDEO,
        WALLET, WATER, WATER_PERCENT, WATER_PUMP, WEB, WHITE_BALANCE_INCANDESCENT,
        WORKER, WRENCH, XBOX, XBOX_CONTROLLER;
    }

    private static final int DEFAULT_SIZE_DP = 24;

    private final Context context;
    private IconValue icon;
    private int color = 0xFF000000;
    private int sizePx;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
        this.sizePx = dpToPx(context, DEFAULT_SIZE_DP);
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public MaterialDrawableBuilder setSizeDp(int sizeDp) {
        this.sizePx = dpToPx(context, sizeDp);
        return this;
    }

    public Drawable build() {
        if (icon == null) {
            throw new IllegalArgumentException("No icon provided!");
        }
        IconDrawable drawable = new IconDrawable(icon, sizePx);
        drawable.setColor(color);
        return drawable;
    }

    static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
