/*
 * Keeps a sliding window of the most recent valid positions seen for one MAC, and recomputes a
 * consolidated position after each add. Positions with a latitude or longitude at the sentinel
 * value are logged and not stored. The consolidated point is the median of latitudes and the
 * median of longitudes, each taken separately. needUpload is a plain flag for callers, and update
 * holds the construction time.
 */
package com.drabeza.wp.data.bean.local.networks;

import com.drabeza.wp.LogWifiPass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Object that will hold all positions of a given network.
 *
 */
public class NetworkPositions {

    /**
     * Sentinel: a latitude or longitude at or below this value marks a position as having no
     * location.
     */
    public static final Double NO_LOCALIZATION_INFO = -9999.0;
    /**
     * Window size: addPosition keeps at most this many stored positions.
     */
    public static final int KEEP_LASTS_POSITIONS = 25;

    private String mac;
    private boolean needUpload;
    /**
     * Set at construction only; nothing here updates it.
     */
    private Long update = System.currentTimeMillis();
    private List<Position> positions = new ArrayList<Position>(
            NetworkPositions.KEEP_LASTS_POSITIONS);
    private Position consolidatedPosition;

    public boolean isNeedUpload() {
        return needUpload;
    }

    public void setNeedUpload(boolean b) {
        this.needUpload = b;
    }

    public NetworkPositions() {
        super();
    }

    public String getMac() {
        return mac;
    }

    public void setMac(final String mac) {
        this.mac = mac;
    }

    public Long getUpdate() {
        return update;
    }

    /**
     * Returns the live list; changes made through it skip the window cap and do not reach the
     * consolidated position until the next addPosition.
     */
    public List<Position> getPositions() {
        return positions;
    }

    /**
     * returns the position consolidated from the latest stored positions.
     */
    public Position getConsolidatedPosition() {
        return consolidatedPosition;
    }

    /**
     * include the news position and store it.
     *
     * @return also return the modified consolidated position.
     */
    public Position addPosition(final Position position) {

        // An invalid position is dropped, but consolidation still reruns below, so a history with
        // no valid positions yields null.
        if (position.getLat() <= NetworkPositions.NO_LOCALIZATION_INFO
                || position.getLon() <= NetworkPositions.NO_LOCALIZATION_INFO) {
            LogWifiPass.warn(this,
                    String.format("Ignoring invalid position: %s", position));
        } else {
            this.positions.add(position);
            // Adding the 26th position drops index 0, the oldest, and keeps the window at 25.
            if (this.positions.size() > KEEP_LASTS_POSITIONS) {
                this.positions.remove(0);
            }
        }
        this.consolidatedPosition = makeConsolidatedPosition(this.positions);

        LogWifiPass.debug(this, String.format("Add position: %s, consolidated: %s",
                position, consolidatedPosition));

        return this.consolidatedPosition;
    }

    /**
     * Sorts latitudes and longitudes separately, so the result may pair one sample's latitude with
     * another's longitude. For latitudes 1, 3, 2 the sorted array is 1, 2, 3, and index 3/2 = 1
     * gives 2; with four values, index 2 picks the upper of the two middle ones.
     */
    private Position makeConsolidatedPosition(final List<Position> positions) {

        Double[] lat = new Double[positions.size()];
        Double[] lon = new Double[positions.size()];
        int i = 0;
        for (Position position : positions) {
            lat[i] = position.getLat();
            lon[i] = position.getLon();
            i++;
        }
        Arrays.sort(lat);
        Arrays.sort(lon);
        Position consolidated = null;
        // An empty list yields null.
        if (lat.length > 0 && lon.length > 0) {
            consolidated = new Position();
            //get the median
            consolidated.setLat(lat[lat.length / 2]);
            consolidated.setLon(lon[lon.length / 2]);
        }
        return consolidated;
    }

    @Override
    public String toString() {
        return "NetworkPositions{"
                + "mac='" + mac + '\''
                + ", needUpload=" + needUpload
                + ", update=" + update
                + ", positions=" + positions
                + ", consolidatedPosition=" + consolidatedPosition
                + '}';
    }
}
