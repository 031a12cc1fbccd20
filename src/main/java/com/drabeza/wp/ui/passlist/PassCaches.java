/*
 * Hands out the background pieces (left, middle, right) and icons used to draw passes, memoising
 * Drawables in one static map keyed by a per-method prefix plus a number. Resource arrays are
 * loaded lazily from the Resources given on first use and then kept in static fields for the life
 * of the process. A pass that is not created gets a fixed neutral image unless the caller asks for
 * colour; otherwise the array index comes from a hash of the network SSID, so a given network
 * always gets the same colour. Middle pieces are rebuilt as horizontally repeating bitmaps so they
 * can span any width. There is no locking around the static map or fields.
 */
package com.drabeza.wp.ui.passlist;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drabeza.wp.R;
import com.drabeza.wp.data.bean.common.WifiSecurity;
import com.drabeza.wp.data.bean.server.from.SharedType;
import com.drabeza.wp.data.bean.ui.VisualPass;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PassCaches {

    /**
     * Lazily loaded background arrays, one per slot; each stays null until its getter first runs
     * and is then reused, so the Resources passed on that first call decide its contents from then
     * on.
     */
    private static TypedArray passSmallBgsLeft;
    private static TypedArray passSmallBgsMid;
    private static TypedArray passSmallBgsRightSmall;

    private static TypedArray passDetailedBgsLeft;
    private static TypedArray passDetailedBgsMid;
    private static TypedArray passDetailedBgsRight;

    private static TypedArray passBodyBgsLeft;
    private static TypedArray passBodyBgsMid;
    private static TypedArray passBodyBgsRight;


    /**
     * Arrays behind the signal and icon getters, loaded the same lazy way; each Ghost array is
     * read only by the getter with Ghost in its name.
     */
    private static TypedArray wifiSignals;
    private static TypedArray wifiSignalsGhost;
    private static TypedArray passDetailedCommunityTypesIcons;
    private static TypedArray passDetailedCommunityTypesIconsGhost;
    private static TypedArray passDetailedTipNameDownArrowIcons;
    private static TypedArray passDetailedTipNameDownArrowIconsGhost;

    /**
     * Scale for the signal level; the scaled value is clamped to 0..4, so both signal arrays need
     * at least five entries.
     */
    private static final float MAX_WIFI_STRICT_LEVEL = 4;

    /**
     * Memo for the Drawables returned here, keyed by strings such as getPassSmallBgsMidDrawable3;
     * entries are never removed, and the same Drawable object is handed to every caller asking for
     * the same key. The 60 is only an initial capacity.
     */
    private static final Map<String, Drawable> CACHE_IMAGES = new HashMap<String, Drawable>(60);

    private PassCaches() {
    }

    /**
     * Picks an array index from the trimmed SSID's hash: hashCode % length lies in
     * -(length-1)..length-1 and abs folds it into 0..length-1. Example: hash -7 with 5 entries
     * gives -2, then 2. Taking the remainder before abs keeps the result in range even for
     * Integer.MIN_VALUE. A null SSID is treated like an empty one, and an empty array would make
     * the modulo divide by zero.
     */
    private static int getBgNumber(VisualPass visualPass, TypedArray array) {
        int bgNumber = Math.abs(StringUtils.trimToEmpty(visualPass.getNetworkSSID()).hashCode() % array.length());

        return bgNumber;
    }

    /**
     * Decodes the resource into a new bitmap and wraps it with REPEAT on the x axis, so the middle
     * strip tiles across the width instead of stretching. The result is cached under the resource
     * id, so each id is decoded only once.
     */
    private static BitmapDrawable getMidBitmapDrawable(int resId, Resources resources) {
        String key = String.format("getMidBitmapDrawable%d", resId);
        
        BitmapDrawable drawable;

        if (isImageCached(key)){
            drawable = (BitmapDrawable) getImageCache(key);
        }else{

            Bitmap bitmapOrg = BitmapFactory.decodeResource(resources, resId);

            drawable =  new BitmapDrawable(resources, bitmapOrg);
            drawable.setTileModeX(Shader.TileMode.REPEAT);
            
            cacheImage(key, drawable);
        }

        return drawable;
    }

    private static boolean isImageCached(String key){
        return CACHE_IMAGES.containsKey(key);
    }

    private static void cacheImage(String key, Drawable value){
        CACHE_IMAGES.put(key, value);
    }

    private static Drawable getImageCache(String key){
        return CACHE_IMAGES.get(key);
    }

    /**
     * Same as the three-argument form with getColored false, so a pass not created gets the
     * neutral piece.
     */
    public static Drawable getPassSmallBgsLeftDrawable(VisualPass visualPass, Resources resources) {
        return getPassSmallBgsLeftDrawable(visualPass, resources, false);
    }

    /**
     * Gives the unlocked padlock for PUBLIC and the locked one for any other non-null type; FRIEND
     * is folded into PRIVATE first, so both share the single cache entry privacy_symbol_PRIVATE. A
     * null type returns null and caches nothing.
     */
    public static Drawable getPrivacySymbol(Resources resources, SharedType shareType) {
        Drawable symbol = null;
        if (shareType == null)
            return symbol;
        // Friend passes are shown as private
        if (shareType == SharedType.FRIEND)
            shareType = SharedType.PRIVATE;
        String key = String.format("privacy_symbol_%s", shareType.name());
        if (isImageCached(key)) {
            symbol = getImageCache(key);
        } else {
            if (shareType == SharedType.PUBLIC) {
                symbol = resources.getDrawable(R.drawable.icn_white_padlock_unlocked);
            } else {
                symbol = resources.getDrawable(R.drawable.icn_white_padlock_locked);
            }
            cacheImage(key, symbol);
        }
        return symbol;
    }

    /**
     * Same mapping as getPrivacySymbol but with the switch images and its own key prefix, so the
     * two sets of symbols never overwrite each other in the cache.
     */
    public static Drawable getPrivacySwitchSymbol(Resources resources, SharedType shareType) {
        Drawable symbol = null;
        if (shareType == null)
            return symbol;
        // Friend passes are shown as private
        if (shareType == SharedType.FRIEND)
            shareType = SharedType.PRIVATE;
        String key = String.format("privacy_symbol_switch_%s", shareType.name());
        if (isImageCached(key)) {
            symbol = getImageCache(key);
        } else {
            if (shareType == SharedType.PUBLIC) {
                symbol = resources.getDrawable(R.drawable.switch_unlocked);
            } else {
                symbol = resources.getDrawable(R.drawable.switch_locked);
            }
            cacheImage(key, symbol);
        }
        return symbol;
    }

    /**
     * Left end of the small pass background: either the neutral image cached under its resource
     * id, or the array entry chosen by getBgNumber cached under that index.
     */
    public static Drawable getPassSmallBgsLeftDrawable(VisualPass visualPass, Resources resources, boolean getColored) {
        Drawable selected;
        
        TypedArray typedArray = PassCaches.passSmallBgsLeft;
        String key = "getPassSmallBgsLeftDrawable%d";

        // The neutral image is used only when the pass is not created and getColored is false;
        // getColored true forces the SSID colour even for a pass that is not created.
        if (!visualPass.isCreated() && !getColored){
            selected = getImageCache(String.format(key, R.drawable.pass_bg_color_none_left));
            if (selected == null){
                selected = resources.getDrawable(R.drawable.pass_bg_color_none_left);
                cacheImage(String.format(key, R.drawable.pass_bg_color_none_left), selected);
            }
        }
        else {
            // The first call loads the array and keeps it in the static field; later calls skip
            // this and ignore their own Resources.
            if (typedArray == null) {
                typedArray = resources.obtainTypedArray(R.array.pass_small_bgs_left);
                PassCaches.passSmallBgsLeft = typedArray;
            }

            // getBgNumber is computed again for each lookup; it returns the same index every time
            // for the same pass.
            selected = getImageCache(String.format(key, getBgNumber(visualPass, typedArray)));
            if (selected == null){
                selected = typedArray.getDrawable(getBgNumber(visualPass, typedArray));
                cacheImage(String.format(key, getBgNumber(visualPass, typedArray)), selected);
            }
        }

        return selected;
    }

    public static Drawable getPassSmallBgsMidDrawable(VisualPass visualPass, Resources resources) {
        return getPassSmallBgsMidDrawable(visualPass, resources, false);
    }

    /**
     * Same selection as the left piece, but both branches build a repeating bitmap through
     * getMidBitmapDrawable.
     */
    public static Drawable getPassSmallBgsMidDrawable(VisualPass visualPass, Resources resources, boolean getColored){

        Drawable selected;

        TypedArray typedArray = PassCaches.passSmallBgsMid;
        String key = "getPassSmallBgsMidDrawable%d";

        // A null pass is accepted here and takes the neutral branch; the other getters that take a
        // VisualPass dereference it at once.
        if (visualPass == null || (!visualPass.isCreated() && !getColored)) {
            selected = getImageCache(String.format(key, R.drawable.pass_bg_color_none_mid));
            if (selected == null){
                int passBg = R.drawable.pass_bg_color_none_mid;

                // The bitmap ends up cached twice, under getMidBitmapDrawable's key and under this
                // method's key, both pointing to the same object.
                selected = getMidBitmapDrawable(passBg, resources);
                cacheImage(String.format(key, R.drawable.pass_bg_color_none_mid), selected);
            }
        } else {
            if (typedArray == null) {
                typedArray = resources.obtainTypedArray(R.array.pass_small_bgs_mid);
                PassCaches.passSmallBgsMid = typedArray;
            }

            selected = getImageCache(String.format(key, getBgNumber(visualPass, typedArray)));
            if (selected == null){
                // The resource id, not a Drawable, is read because getMidBitmapDrawable decodes
                // the raw bitmap itself; 0 is the fallback when the entry holds no resource id.
                int passBg = typedArray.getResourceId(getBgNumber(visualPass, typedArray), 0);
                selected = getMidBitmapDrawable(passBg, resources);
                cacheImage(String.format(key, getBgNumber(visualPass, typedArray)), selected);
            }
        }

        return selected;
    }

    public static Drawable getPassSmallBgsRightSmallDrawable(VisualPass visualPass, Resources resources) {
        return getPassSmallBgsRightSmallDrawable(visualPass, resources, false);
    }

    /**
     * Right end of the small background, chosen and cached exactly as the left end.
     */
    public static Drawable getPassSmallBgsRightSmallDrawable(VisualPass visualPass, Resources resources,
                                                             boolean getColored) {
        Drawable selected;

        TypedArray typedArray = PassCaches.passSmallBgsRightSmall;
        String key = "getPassSmallBgsRightSmallDrawable%d";

        if (!visualPass.isCreated() && !getColored){
            selected = getImageCache(String.format(key, R.drawable.pass_bg_color_none_right_small));
            if (selected == null){
                selected = resources.getDrawable(R.drawable.pass_bg_color_none_right_small);
                cacheImage(String.format(key,R.drawable.pass_bg_color_none_right_small), selected);
            }
        }
        else {
            if (typedArray == null) {
                typedArray = resources.obtainTypedArray(R.array.pass_small_bgs_right_small);
                PassCaches.passSmallBgsRightSmall = typedArray;
            }

            selected = getImageCache(String.format(key, getBgNumber(visualPass, typedArray)));
            if (selected == null){
                selected = typedArray.getDrawable(getBgNumber(visualPass, typedArray));
                cacheImage(String.format(key, getBgNumber(visualPass, typedArray)), selected);
            }
        }

        return selected;
    }

    /**
     * Left piece of the detailed background; there is no overload here without getColored, so
     * callers always pass it.
     */
    public static Drawable getPassDetailedBgsLeftDrawable(VisualPass visualPass,
                                                          Resources resources, boolean getColored) {
        Drawable selected;

        TypedArray typedArray = PassCaches.passDetailedBgsLeft;
        String key = "getPassDetailedBgsLeftDrawable%d";

        if (!visualPass.isCreated() && !getColored){
            selected = getImageCache(String.format(key, R.drawable.pass_bg_color_full_none_left));
            if (selected == null){
                selected = resources.getDrawable(R.drawable.pass_bg_color_full_none_left);
                cacheImage(String.format(key, R.drawable.pass_bg_color_full_none_left), selected);
            }
        }
        else {
            if (typedArray == null) {
                typedArray = resources.obtainTypedArray(R.array.pass_detailed_bgs_left);
                PassCaches.passDetailedBgsLeft = typedArray;
            }

            selected = getImageCache(String.format(key, getBgNumber(visualPass, typedArray)));
            if (selected == null){
                selected =  typedArray.getDrawable(getBgNumber(visualPass, typedArray));
                cacheImage(String.format(key, getBgNumber(visualPass, typedArray)), selected);
            }
        }

        return selected;
    }

    /**
     * Middle piece of the detailed background, built as a repeating bitmap in both branches like
     * the small middle piece.
     */
    public static Drawable getPassDetailedBgsMidDrawable(VisualPass visualPass,
                                                         Resources resources, boolean getColored) {
        Drawable selected;

        TypedArray typedArray = PassCaches.passDetailedBgsMid;
        String key = "getPassDetailedBgsMidDrawable%d";

        if (!visualPass.isCreated() && !getColored){
            selected = getImageCache(String.format(key, R.drawable.pass_bg_color_full_none_mid));
            if (selected == null){
                selected = getMidBitmapDrawable(R.drawable.pass_bg_color_full_none_mid, resources);
                cacheImage(String.format(key, R.drawable.pass_bg_color_full_none_mid), selected);
            }
        } else {
            if (typedArray == null) {
                typedArray = resources.obtainTypedArray(R.array.pass_detailed_bgs_mid);
                PassCaches.passDetailedBgsMid = typedArray;
            }

            selected = getImageCache(String.format(key, getBgNumber(visualPass, typedArray)));

            if (selected == null){
                int passBg = typedArray.getResourceId(getBgNumber(visualPass, typedArray), 0);
                selected = getMidBitmapDrawable(passBg, resources);
                cacheImage(String.format(key, getBgNumber(visualPass, typedArray)), selected);
            }
        }

        return selected;
    }

    /**
     * Right piece of the detailed background, chosen and cached like the other end pieces.
     */
    public static Drawable getPassDetailedBgsRightDrawable(VisualPass visualPass,
                                                           Resources resources, boolean getColored) {
        Drawable selected;

        TypedArray typedArray = PassCaches.passDetailedBgsRight;
        String key = "getPassDetailedBgsRightDrawable%d";

        if (!visualPass.isCreated() && !getColored){
            selected = getImageCache(String.format(key, R.drawable.pass_bg_color_full_none_right));
            if (selected == null){
                selected = resources.getDrawable(R.drawable.pass_bg_color_full_none_right);
                cacheImage(String.format(key, R.drawable.pass_bg_color_full_none_right), selected);
            }
        }
        else {
            if (typedArray == null) {
                typedArray = resources.obtainTypedArray(R.array.pass_detailed_bgs_right);
                PassCaches.passDetailedBgsRight = typedArray;
            }

            selected = getImageCache(String.format(key, getBgNumber(visualPass, typedArray)));

            if (selected == null){
                selected = typedArray.getDrawable(getBgNumber(visualPass, typedArray));
                cacheImage(String.format(key, getBgNumber(visualPass, typedArray)), selected);
            }
        }

        return selected;
    }

    /**
     * Same as the three-argument form with getColored false.
     */
    public static Drawable getPassBodyBgsLeftDrawable(VisualPass visualPass, Resources resources) {
        return getPassBodyBgsLeftDrawable(visualPass, resources, false);
    }

    /**
     * Left piece of the pass body background; when the pass is not created and getColored is false
     * it uses the plain body image rather than an array entry.
     */
    public static Drawable getPassBodyBgsLeftDrawable(VisualPass visualPass, Resources resources, boolean getColored) {
        Drawable selected;

        TypedArray typedArray = PassCaches.passBodyBgsLeft;
        String key = "getPassBodyBgsLeftDrawable%d";

        if (!visualPass.isCreated() && !getColored){
            selected = getImageCache(String.format(key, R.drawable.pass_body_left));
            if (selected == null){
                selected = resources.getDrawable(R.drawable.pass_body_left);
                cacheImage(String.format(key, R.drawable.pass_body_left), selected);
            }
        }
        else {
            if (typedArray == null) {
                typedArray = resources.obtainTypedArray(R.array.pass_body_bgs_left);
                PassCaches.passBodyBgsLeft = typedArray;
            }

            selected = getImageCache(String.format(key, getBgNumber(visualPass, typedArray)));
            if (selected == null){
                selected = typedArray.getDrawable(getBgNumber(visualPass, typedArray));
                cacheImage(String.format(key, getBgNumber(visualPass, typedArray)), selected);
            }
        }

        return selected;
    }

    public static Drawable getPassBodyBgsMidDrawable(VisualPass visualPass, Resources resources) {
        return getPassBodyBgsMidDrawable(visualPass, resources, false);
    }

    /**
     * Middle piece of the body background; both branches go through getMidBitmapDrawable so the
     * strip repeats across the width.
     */
    public static Drawable getPassBodyBgsMidDrawable(VisualPass visualPass, Resources resources, boolean getColored) {
        Drawable selected;
        TypedArray typedArray = PassCaches.passBodyBgsMid;
        String key = "getPassBodyBgsMidDrawable%d";

        if (!visualPass.isCreated() && !getColored) {
            selected = getImageCache(String.format(key, R.drawable.pass_body_mid));
            if (selected == null){
                int passBg = R.drawable.pass_body_mid;
                selected = getMidBitmapDrawable(passBg, resources);
                cacheImage(String.format(key, R.drawable.pass_body_mid), selected);
            }
        }
        else {
            if (typedArray == null) {
                typedArray = resources.obtainTypedArray(R.array.pass_body_bgs_mid);
                PassCaches.passBodyBgsMid = typedArray;
            }

            selected = getImageCache(String.format(key, getBgNumber(visualPass, typedArray)));
            if (selected == null){
                int passBg = typedArray.getResourceId(getBgNumber(visualPass, typedArray), 0);
                selected = getMidBitmapDrawable(passBg, resources);
                cacheImage(String.format(key, getBgNumber(visualPass, typedArray)), selected);
            }
        }
        
        return selected;

    }

    public static Drawable getPassBodyBgsRightDrawable(VisualPass visualPass, Resources resources) {
        return getPassBodyBgsRightDrawable(visualPass, resources, false);
    }

    /**
     * Right piece of the body background, chosen and cached like the left one.
     */
    public static Drawable getPassBodyBgsRightDrawable(VisualPass visualPass, Resources resources, boolean getColored) {
        Drawable selected;
        TypedArray typedArray = PassCaches.passBodyBgsRight;
        String key = "getPassBodyBgsRightDrawable%d";

        if (!visualPass.isCreated() && !getColored){
            selected = getImageCache(String.format(key, R.drawable.pass_body_right));
            if (selected == null){
                selected = resources.getDrawable(R.drawable.pass_body_right);
                cacheImage(String.format(key, R.drawable.pass_body_right), selected);
            }
        } else {
            if (typedArray == null) {
                typedArray = resources.obtainTypedArray(R.array.pass_body_bgs_right);
                PassCaches.passBodyBgsRight = typedArray;
            }

            selected = getImageCache(String.format(key, getBgNumber(visualPass, typedArray)));
            if (selected == null){
                selected = typedArray.getDrawable(getBgNumber(visualPass, typedArray));
                cacheImage(String.format(key, getBgNumber(visualPass, typedArray)), selected);
            }
        }

        return selected;
    }

    /**
     * Lazily loads and keeps the signal array; it is public and also backs getWifiSignalDrawable.
     */
    public static TypedArray getWifiSignals(Resources resources) {
        TypedArray typedArray = PassCaches.wifiSignals;

        if (typedArray == null) {
            typedArray = resources.obtainTypedArray(R.array.wifi_signals);
            PassCaches.wifiSignals = typedArray;
        }

        return typedArray;
    }

    public static TypedArray getWifiSignalsGhost(Resources resources) {
        TypedArray typedArray = PassCaches.wifiSignalsGhost;

        if (typedArray == null) {
            typedArray = resources.obtainTypedArray(R.array.wifi_signals_ghost);
            PassCaches.wifiSignalsGhost = typedArray;
        }

        return typedArray;
    }

    /**
     * Maps the signal level to an index in 0..4 and returns the matching signal image. The
     * isCreated argument, not visualPass.isCreated(), decides between the ghost and the normal
     * array, and each array has its own key prefix.
     */
    public static Drawable getWifiSignalDrawable(VisualPass visualPass, Resources resources,
                                                 boolean isCreated) {
        Drawable selected;
        int numVal = 0;
        // Level times 4, rounded, then clamped. Example: 0.6 gives 2.4, which rounds to 2; 1.3
        // gives 5.2, which rounds to 5 and is clamped to 4; a negative level gives 0. A null level
        // keeps index 0.
        if (visualPass.getSignalLevel() != null) {
            numVal = Math.max(0,
                    Math.round(visualPass.getSignalLevel() * MAX_WIFI_STRICT_LEVEL));
            numVal = Math.min((int) (MAX_WIFI_STRICT_LEVEL), numVal);
        }

        // A pass not created reads the ghost array and a created one the normal one; the cache
        // keys follow the array read.
        if (!isCreated){
            selected = getImageCache(String.format("getWifiSignalsGhost%d", numVal));
            if (selected == null){
                selected = PassCaches.getWifiSignalsGhost(resources).getDrawable(numVal);
                cacheImage(String.format("getWifiSignalsGhost%d", numVal), selected);
            }
        }
        else {
            selected = getImageCache(String.format("getWifiSignals%d", numVal));

            if (selected == null){
                selected = PassCaches.getWifiSignals(resources).getDrawable(numVal);
                cacheImage(String.format("getWifiSignals%d", numVal), selected);
            }
        }

        return selected;
    }

    /**
     * Chooses the small mark beside the signal: SECURED gives a lock, or the ghost lock if the
     * pass is not created; otherwise a flag for created passes and a transparent image for passes
     * not created. Nothing here is cached, so resources.getDrawable runs on every call.
     */
    public static Drawable getWifiSignalTypeDrawable(VisualPass visualPass, Resources resources) {
        int resId = R.drawable.wifi_signal_flag;

        if (!visualPass.isCreated()) {
            resId = R.drawable.transparent;
        }
        if (visualPass.getWifiSecurity() != null) {
            if (visualPass.getWifiSecurity() == WifiSecurity.SECURED) {
                if (!visualPass.isCreated()) {
                    resId = R.drawable.wifi_signal_lock_ghost;
                } else {
                    resId = R.drawable.wifi_signal_lock;
                }
            }
        }

        return resources.getDrawable(resId);
    }

    /**
     * The id is used directly as the array index, so it must lie within the array's bounds; each
     * index is cached under its own key.
     */
    public static Drawable getPassDetailedCommunityTypeIconDrawable(int id, Resources resources) {
        TypedArray typedArray = PassCaches.passDetailedCommunityTypesIcons;

        if (typedArray == null) {
            typedArray = resources.obtainTypedArray(R.array.pass_detailed_community_types_icons);
            PassCaches.passDetailedCommunityTypesIcons = typedArray;
        }

        String key = "getPassDetailedCommunityTypeIconDrawable%d";
        Drawable drawable = getImageCache(String.format(key, id));
        if (drawable == null) {
            drawable =  typedArray.getDrawable(id);
            cacheImage(String.format(key, id), drawable);
        }
        
        return drawable;
    }

    /**
     * Ghost counterpart of getPassDetailedCommunityTypeIconDrawable, with the same indexing and
     * its own key prefix.
     */
    public static Drawable getPassDetailedCommunityTypeIconGhostDrawable(int id, Resources resources) {
        TypedArray typedArray = PassCaches.passDetailedCommunityTypesIconsGhost;
        String key = "getPassDetailedCommunityTypeIconGhostDrawable%d";

        if (typedArray == null) {
            typedArray = resources.obtainTypedArray(R.array.pass_detailed_community_types_icons_ghost);
            PassCaches.passDetailedCommunityTypesIconsGhost = typedArray;
        }

        Drawable drawable = getImageCache(String.format(key, id));
        if (drawable == null) {
            drawable =   typedArray.getDrawable(id);
            cacheImage(String.format(key, id), drawable);
        }

        return drawable;
    }

    /**
     * Always reads index 0 and, unlike most getters here, never stores the Drawable in the map, so
     * each call asks the TypedArray again.
     */
    public static Drawable getPassDetailedTipNameDownArrowDrawable(Resources resources) {
        TypedArray typedArray = PassCaches.passDetailedTipNameDownArrowIcons;

        if (typedArray == null) {
            typedArray = resources.obtainTypedArray(R.array.pass_detailed_tip_name_down_arrow_icons);
            PassCaches.passDetailedTipNameDownArrowIcons = typedArray;
        }

        return  typedArray.getDrawable(0);
    }

    /**
     * Ghost counterpart of the down arrow getter, also reading index 0 without caching.
     */
    public static Drawable getPassDetailedTipNameDownArrowGhostDrawable(Resources resources) {
        TypedArray typedArray = PassCaches.passDetailedTipNameDownArrowIconsGhost;

        if (typedArray == null) {
            typedArray = resources.obtainTypedArray(R.array.pass_detailed_tip_name_down_arrow_icons_ghost);
            PassCaches.passDetailedTipNameDownArrowIconsGhost = typedArray;
        }

        return typedArray.getDrawable(0);
    }

}
