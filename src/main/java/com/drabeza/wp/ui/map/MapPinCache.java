/*
 * Caches hotspot lists per map tile so the same area is not fetched twice. A visible area is
 * snapped to a tile by dividing its offset from baseCorners by the base latitude and longitude
 * lengths. The tile indices are then folded modulo 3 into a 3x3 array, so only nine tiles are kept
 * and tiles three steps apart share a slot. Each slot remembers its full indices, so get returns a
 * list only on an exact tile match, while put evicts the slot's previous tile, handing its list to
 * the listener before emptying it.
 */
package com.drabeza.wp.ui.map;

import com.drabeza.wp.api.fz.hotspot.bean.SmartHotspot;
import com.drabeza.wp.entities.MapCorners;

import java.util.List;

public class MapPinCache {

    /**
     * Side of the square slot grid; tile indices are taken modulo this value.
     */
    private static final int CACHE_SIZE = 3;

    /**
     * Zonas geograficas para as quais ja foi feita uma chamada remota
     */
    private final CacheNode[][] cache;

    /**
     * Area base do wp free. Usada como fator de calculo
     */
    private final MapCorners baseCorners;

    /**
     * Receives each list evicted by put; clear empties the lists without calling it.
     */
    private final OnRemoveListener listener;

    public MapPinCache(MapCorners baseCorners, OnRemoveListener listener) {
        this.cache = new CacheNode[CACHE_SIZE][CACHE_SIZE];
        this.baseCorners = baseCorners;
        this.listener = listener;
    }

    /**
     * Verifica se uma area ja foi buscada anteriormente
     */
    public List<SmartHotspot> get(MapCorners corners) {
        final long latIndex = getLatIndex(corners);
        final long lonIndex = getLonIndex(corners);

        // se ja estiver na cache, pular essa requisicao
        final CacheNode node = cache[getCacheIndex(latIndex)][getCacheIndex(lonIndex)];
        List<SmartHotspot> result = null;

        // Comparing the stored indices tells apart tiles that fold into the same slot, e.g.
        // latitude indices 1 and 4 both land in row 1; on a mismatch or an empty slot null is
        // returned.
        if (node != null && node.latIndex == latIndex && node.lonIndex == lonIndex) {
            result = node.hotspotList;
        }
        return result;
    }

    /**
     * Insere hotspots em um local de cache
     *
     * @param corners area a ser inserida
     * @param hotspotList itens a serem inseridos
     */
    public void put(final MapCorners corners, final List<SmartHotspot> hotspotList) {
        final long latIndex = getLatIndex(corners);
        final long lonIndex = getLonIndex(corners);

        final CacheNode node = cache[getCacheIndex(latIndex)][getCacheIndex(lonIndex)];
        if (node != null) {
            // The listener runs before node.clear() so it still sees the evicted pins; afterwards
            // the same list object is empty.
            listener.onRemove(node.hotspotList);
            node.clear();
        }
        CacheNode newNode = new CacheNode(latIndex, lonIndex, hotspotList);
        cache[getCacheIndex(latIndex)][getCacheIndex(lonIndex)] = newNode;
    }

    /**
     * Arredonda uma area visivel, de forma a gerar uma area com borda previamente definida
     */
    public MapCorners roundArea(MapCorners corners) {
        final long latIndex = getLatIndex(corners);
        final long lonIndex = getLonIndex(corners);

        // E.g. base bottom-left latitude 10.0, latitude length 0.01 and latIndex 2 give a tile
        // spanning 10.02 to 10.03.
        final double bottomLeftLat = baseCorners.getBottomLeftLat() + (latIndex * baseCorners.getLatLength());
        final double bottomLeftLon = baseCorners.getBottomLeftLon() + (lonIndex * baseCorners.getLonLength());

        return new MapCorners(
                bottomLeftLat + baseCorners.getLatLength(),
                bottomLeftLon + baseCorners.getLonLength(),
                bottomLeftLat,
                bottomLeftLon
        );
    }

    public void clear() {
        for (int i = 0; i < CACHE_SIZE; i++) {
            for (int j = 0; j < CACHE_SIZE; j++) {
                CacheNode node = cache[i][j];
                if (node != null) {
                    node.clear();
                }
                cache[i][j] = null;
            }
        }
    }

    private long getLatIndex(MapCorners corners) {
        // Rounds to the nearest tile, e.g. base lat 10.0, length 0.01 and corners lat 10.024 give
        // 2.4 and index 2; indices are negative for areas below or left of the base.
        return Math.round((corners.getLat() - baseCorners.getLat()) / baseCorners.getLatLength());
    }

    private long getLonIndex(MapCorners corners) {
        return Math.round((corners.getLon() - baseCorners.getLon()) / baseCorners.getLonLength());
    }

    private int getCacheIndex(long value) {
        // Java's % keeps the sign of the dividend, so -4 % 3 is -1, which the step below turns
        // into slot 2.
        int result = (int) (value % CACHE_SIZE);
        if (result < 0) {
            // force always a positive value
            result += CACHE_SIZE;
        }
        return result;
    }

    public interface OnRemoveListener {
        void onRemove(List<SmartHotspot> toRemove);
    }

    public class CacheNode {

        private final long latIndex;
        private final long lonIndex;
        private final List<SmartHotspot> hotspotList;

        public CacheNode(long latIndex, long lonIndex, List<SmartHotspot> hotspotList) {
            this.latIndex = latIndex;
            this.lonIndex = lonIndex;
            this.hotspotList = hotspotList;
        }

        public void clear() {
            this.hotspotList.clear();
        }
    }
}
