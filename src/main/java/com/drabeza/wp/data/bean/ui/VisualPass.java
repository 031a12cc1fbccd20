/*
 * Wraps one or more Pass records and presents them as a single item: getters read the first Pass,
 * while setters write the same value into every Pass in the array. It also keeps view state held
 * in no Pass, such as signal level, security, connection state, range and distance. MACs are
 * copied into their own array at construction, so getMacs does not reflect later MAC changes on a
 * Pass.
 */
package com.drabeza.wp.data.bean.ui;

import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.User;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.common.WifiConnectionState;
import com.drabeza.wp.data.bean.common.WifiSecurity;
import com.drabeza.wp.data.bean.server.from.SharedType;
import com.drabeza.wp.util.PassEncoder;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class VisualPass implements Serializable {
    private static final long serialVersionUID = 2050664890324781486L;

    private boolean isCreated;
    private final Pass[] originalPasses;
    /**
     * Defaults until the setters run: signal 0 and NOT_IN_RANGE.
     */
    private Float signalLevel = 0f;
    /**
     * When null, getWifiSecurity derives the value from the password instead.
     */
    private WifiSecurity wifiSecurity;
    private WifiConnectionState wifiConnectionState = WifiConnectionState.NOT_IN_RANGE;

    private final String[] macs;

    private boolean inRange;
    private float distanceFromUser;

    /**
     * Throws on an empty array but accepts null elements, leaving the matching macs slot null;
     * subtypes pass a single null to get an item with no real pass.
     */
    protected VisualPass(Pass... passes) {
        if (passes.length == 0) {
            throw new RuntimeException("It is not possible to create a VisualPass without initial Pass");
        }
        macs = new String[passes.length];
        for (int i = 0; i < passes.length; ++i) {
            if (passes[i] != null) {
                macs[i] = passes[i].getMac();
            }
        }
        // The caller's array is kept, not copied, so later changes to it show through every
        // getter.
        originalPasses = passes;
    }

    public boolean isCreated() {
        return isCreated;
    }

    public void setCreated(boolean created) {
        isCreated = created;
    }

    public SharedType getSharedAs() {
        SharedType st = null;
        // Unlike getSharedType, this guards against a null first element and returns null for the
        // pass-less subtypes.
        if (originalPasses != null && originalPasses[0] != null) {
            st = originalPasses[0].getShared_as();
        }
        return st;
    }

    public Pass[] getOriginalPasses() {
        return originalPasses;
    }

    /**
     * Public entry point for the protected constructor, with the same empty-array check.
     */
    public static VisualPass createFromPasses(Pass... pass) {
        VisualPass visualPass = new VisualPass(pass);
        return visualPass;
    }

    @Override
    public String toString() {
        return "VisualPass{" +
                "originalPasses=" + (originalPasses == null ? null : Arrays.asList(originalPasses)) +
                ", macs=" + (macs != null ? Arrays.asList(macs) : null) +
                ", signalLevel=" + signalLevel +
                ", wifiSecurity=" + wifiSecurity +
                ", wifiConnectionState=" + wifiConnectionState +
                ", inRange=" + inRange +
                ", distanceFromUser=" + distanceFromUser +
                '}';
    }

    public SharedType getSharedType() {
        return originalPasses[0].getShared_as();
    }

    public String getOwnerName() {
        String result;
        // Needs the app instance and a logged-in user; if that user owns the first pass, the
        // localized "me" string is returned instead of the stored owner name.
        User user = WifiPass.getInstance().getUserController().getLoggedUser();
        boolean ownPass = user.ownThisPass(originalPasses[0]);
        if (ownPass) {
            result = WifiPass.getInstance().getString(R.string.me);
        } else {
            result = originalPasses[0].getOwner_name();
        }
        return result;
    }

    public void setOwnerName(String ownerName) {
        // Setters write to every wrapped pass and expect none of them to be null.
        for (Pass pass : originalPasses) {
            pass.setOwner_name(ownerName);
        }
    }

    public void setSharedType(SharedType sharedType) {
        for (Pass pass : originalPasses) {
            pass.setShared_as(sharedType);
        }
    }

    public void setNeedUpdate(boolean needUpdate) {
        for (Pass pass : originalPasses) {
            pass.setNeed_upload(needUpdate);
        }
    }

    public void setRemoved(boolean remove) {
        for (Pass pass : originalPasses) {
            pass.setIs_removed(remove);
        }
    }

    public String getPassword() {
        // Decodes the first pass's stored password through PassEncoder.
        return PassEncoder.decode(originalPasses[0].getEncoded_password());
    }

    public void setPassword(String password) {
        for (Pass pass : originalPasses) {
            pass.setEncoded_password(PassEncoder.encode(password));
        }
    }

    public String getName() {
        // Falls back to the SSID when the trimmed name is empty; for example a name of "  " with
        // SSID "Home " yields "Home". Both are trimmed, and null becomes an empty string.
        return StringUtils.isEmpty(StringUtils.trimToEmpty(this.originalPasses[0].getName())) ? StringUtils
                .trimToEmpty(this.originalPasses[0].getSsid()) : StringUtils.trimToEmpty(this.originalPasses[0]
                .getName());
    }

    public void setName(String name) {
        for (Pass pass : originalPasses) {
            pass.setName(name);
        }
    }

    public WifiSecurity getWifiSecurity() {
        WifiSecurity result = this.wifiSecurity;
        // An explicit value wins; otherwise an empty or null decoded password means OPEN and
        // anything else SECURED.
        if (result == null) {
            if (StringUtils.isEmpty(this.getPassword())) {
                result = WifiSecurity.OPEN;
            } else {
                result = WifiSecurity.SECURED;
            }
        }
        return result;
    }

    public void setWifiSecurity(WifiSecurity wifiSecurity) {
        this.wifiSecurity = wifiSecurity;
    }

    public String getNetworkSSID() {
        return originalPasses[0].getSsid();
    }

    public String getAddress() {
        return originalPasses[0].getAddress();
    }

    public void setAddress(String address) {
        for (Pass pass : originalPasses) {
            pass.setAddress(address);
        }
    }

    public String getIconUrl() {
        return originalPasses[0].getIconUrl();
    }

    public void setIconUrl(String iconUrl) {
        for (Pass pass : originalPasses) {
            pass.setIconUrl(iconUrl);
        }
    }

    public Double getLat() {
        // A missing latitude is reported as Pass.NO_LOCATION rather than null; getLon does the
        // same for longitude.
        Double lat = originalPasses[0].getLat();
        if (lat == null) {
            lat = Pass.NO_LOCATION;
        }
        return lat;
    }

    public String getOwnerId() {
        // Owner id and social type come from the first pass only.
        return this.getOriginalPasses()[0].getOwner_id();
    }

    public SocialType getOwnerSocialType() {
        return this.getOriginalPasses()[0].getOwner_social_type();
    }

    public void setLat(Double lat) {
        for (Pass pass : originalPasses) {
            pass.setLat(lat);
        }
    }

    public Double getLon() {
        Double lon = originalPasses[0].getLon();
        if (lon == null) {
            lon = Pass.NO_LOCATION;
        }
        return lon;
    }

    public void setLon(Double lon) {
        for (Pass pass : originalPasses) {
            pass.setLon(lon);
        }
    }

    public Float getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(Float signalLevel) {
        this.signalLevel = signalLevel;
    }

    public WifiConnectionState getWifiConnectionState() {
        return wifiConnectionState;
    }

    public void setWifiConnectionState(WifiConnectionState wifiConnectionState) {
        this.wifiConnectionState = wifiConnectionState;
    }

    /**
     * Returns the internal array, whose slots follow the order of the passes given to the
     * constructor.
     */
    public String[] getMacs() {
        return macs;
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public float getDistanceFromUser() {
        return distanceFromUser;
    }

    public void setDistanceFromUser(float distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }

    public void setHidePassword(boolean hidePassword) {
        for (Pass pass : originalPasses) {
            pass.setHidePassword(hidePassword);
        }
    }

    /**
     * Reads only the first pass, while setHidePassword writes all of them.
     */
    public boolean isHidePassword() {
        return getOriginalPasses()[0].isHidePassword();
    }

}
