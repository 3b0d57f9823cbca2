/*
 * Returns -1, 1 or 0 by comparing lastUsage values, so equal times tie. CacheTool.checkSize sorts
 * with it so that the oldest entries are evicted first.
 */
package nz.co.fenriria.agrecord.common;

import java.util.Comparator;

import nz.co.fenriria.agrecord.models.CacheFileModel;

// Orders cache items from least to most recently used
public class CacheTimeComparator implements Comparator<CacheFileModel> {
    @Override
    public int compare(CacheFileModel o1, CacheFileModel o2) {
        if (o1.getLastUsage() < o2.getLastUsage()) {
            return -1;
        } else if (o1.getLastUsage() > o2.getLastUsage()) {
            return 1;
        }
        return 0;
    }
}
