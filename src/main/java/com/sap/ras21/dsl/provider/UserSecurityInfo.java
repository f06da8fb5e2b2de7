/*
 * Holds per-object rights and limits for a user and writes them to or reads them from a binary
 * stream. Both maps are keyed by CUID; rights map each MetadataRight to whether it is granted,
 * limits map an integer key to an integer value. serialize writes rights first, then limits, each
 * as a count followed by its entries, and deserialize must read them in the same order.
 */
package com.sap.ras21.dsl.provider;

import com.businessobjects.mds.security.MetadataRight;
import com.sap.ras21.dsl.provider.internal.SerializationHelpers;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

public final class UserSecurityInfo {

    private final Map<String, Map<MetadataRight, Boolean>> userRights;
    private final Map<String, Map<Integer, Integer>> userLimits;

    public UserSecurityInfo(Map<String, Map<MetadataRight, Boolean>> userRights, Map<String, Map<Integer, Integer>> userLimits) {
        this.userRights = userRights;
        this.userLimits = userLimits;
    }

    public Map<String, Map<MetadataRight, Boolean>> getRights() {
        return userRights;
    }

    public Map<String, Map<Integer, Integer>> getLimits() {
        return userLimits;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserSecurityInfo)) {
            return false;
        }
        UserSecurityInfo that = (UserSecurityInfo)obj;
        return userRights.equals(that.userRights) &&
               userLimits.equals(that.userLimits);
    }

    @Override
    public int hashCode() {
        // Combines the two map hashes with 31, matching the two fields equals compares.
        return 31*userRights.hashCode() + userLimits.hashCode();
    }

    /**
     * Example: rights {"A": {right with ordinal 0 to true}} and no limits write 1, "A", 1, 0,
     * true, 0.
     */
    public void serialize(DataOutput dout) throws IOException {
        dout.writeInt(userRights.size());
        for (Map.Entry<String, Map<MetadataRight, Boolean>> entry : userRights.entrySet()) {
            String cuid = entry.getKey();
            Map<MetadataRight, Boolean> rights = entry.getValue();
            dout.writeUTF(cuid);
            dout.writeInt(rights.size());
            for (Map.Entry<MetadataRight, Boolean> rightEntry : rights.entrySet()) {
                MetadataRight right = rightEntry.getKey();
                // A null Boolean value in the map throws NullPointerException here.
                boolean has = rightEntry.getValue().booleanValue();
                // Rights are stored by enum ordinal, so the stream stays readable only while
                // MetadataRight keeps the same constant order on both ends.
                dout.writeInt(right.ordinal());
                dout.writeBoolean(has);
            }
        }
        dout.writeInt(userLimits.size());
        for (Map.Entry<String, Map<Integer, Integer>> entry : userLimits.entrySet()) {
            String cuid = entry.getKey();
            Map<Integer, Integer> limits = entry.getValue();
            dout.writeUTF(cuid);
            dout.writeInt(limits.size());
            for (Map.Entry<Integer, Integer> limitEntry : limits.entrySet()) {
                int limit = limitEntry.getKey().intValue();
                int value = limitEntry.getValue().intValue();
                dout.writeInt(limit);
                dout.writeInt(value);
            }
        }
    }

    public static UserSecurityInfo deserialize(DataInput din) throws IOException {
        // The ordinal written by serialize indexes this array; an ordinal beyond its length throws
        // ArrayIndexOutOfBoundsException.
        MetadataRight RIGHTS_ARRAY[] = MetadataRight.values();
        int userRightsSize = din.readInt();
        Map<String, Map<MetadataRight, Boolean>> userRights = SerializationHelpers.createMap(userRightsSize);
        for (int i = 0; i < userRightsSize; i++) {
            String cuid = din.readUTF();
            int cuidRightCount = din.readInt();
            Map<MetadataRight, Boolean> rightsMap = SerializationHelpers.createMap(cuidRightCount);
            for (int j = 0; j < cuidRightCount; j++) {
                int right = din.readInt();
                boolean has = din.readBoolean();
                rightsMap.put(RIGHTS_ARRAY[right], Boolean.valueOf(has));
            }
            // Each inner map is compacted before being stored, and the outer maps are compacted
            // last at construction.
            userRights.put(cuid, SerializationHelpers.compactMap(rightsMap));
        }
        int userLimitsSize = din.readInt();
        Map<String, Map<Integer, Integer>> userLimits = SerializationHelpers.createMap(userLimitsSize);
        for (int i = 0; i < userLimitsSize; i++) {
            String cuid = din.readUTF();
            int cuidLimitCount = din.readInt();
            Map<Integer, Integer> limitsMap = SerializationHelpers.createMap(cuidLimitCount);
            for (int j = 0; j < cuidLimitCount; j++) {
                int limit = din.readInt();
                int value = din.readInt();
                // A repeated limit key in the stream keeps the later value, since put overwrites.
                limitsMap.put(limit, value);
            }
            userLimits.put(cuid, SerializationHelpers.compactMap(limitsMap));
        }
        return new UserSecurityInfo(SerializationHelpers.compactMap(userRights), SerializationHelpers.compactMap(userLimits));
    }

}
