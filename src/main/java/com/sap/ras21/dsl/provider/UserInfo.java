/*
 * Holds one user's id, database credentials, preferred locale and principal parent hierarchy in
 * final fields, and writes it to or reads it from a binary stream. serialize and deserialize must
 * stay in step field by field, since the stream carries no tags, only values in a fixed order.
 */
package com.sap.ras21.dsl.provider;

import com.businessobjects.foundation.language.LocaleConverter;
import com.crystaldecisions.celib.stringhandler.StringHandler;
import com.crystaldecisions.celib.stringhandler.StringHandlerFactory;
import com.sap.ras21.dsl.provider.internal.SerializationHelpers;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class UserInfo {

    /**
     * The password is packed with this handler before writing and unpacked after reading, so both
     * ends must use the same default handler.
     */
    private static final StringHandler scrambler = StringHandlerFactory.getDefaultStringHandler();

    private final Integer userId;
    private final String dbUser;
    private final String dbPassword;
    private final Locale pvl;
    /**
     * Maps each principal id to the set of its parent ids.
     */
    private final Map<Integer, Set<Integer>> userPrincipalHeirarchy;

    public UserInfo(Integer userId, String dbUser, String dbPassword, Locale pvl, Map<Integer, Set<Integer>> userPrincipalHeirarchy) {
        this.userId = userId;
        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
        this.pvl = pvl;
        this.userPrincipalHeirarchy = userPrincipalHeirarchy;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getDBUser() {
        return dbUser;
    }

    public String getDBPassword() {
        return dbPassword;
    }

    public Locale getUserPVL() {
        return pvl;
    }

    public Map<Integer, Set<Integer>> getGroupHeirarchy() {
        return userPrincipalHeirarchy;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserInfo)) {
            return false;
        }
        UserInfo that = (UserInfo)obj;
        // Only pvl is compared null-safely; a null userId, dbUser, dbPassword or hierarchy on this
        // side throws NullPointerException.
        return userId.equals(that.userId) &&
               dbUser.equals(that.dbUser) &&
               dbPassword.equals(that.dbPassword) &&
               (null == pvl ? null == that.pvl : pvl.equals(that.pvl)) &&
               userPrincipalHeirarchy.equals(that.userPrincipalHeirarchy);
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with multiplier 31, so equal objects hash alike.
        int h = 0;
        h = 31*h + userId.hashCode();
        h = 31*h + dbUser.hashCode();
        h = 31*h + dbPassword.hashCode();
        h = 31*h + (null == pvl ? 0 : pvl.hashCode());
        h = 31*h + userPrincipalHeirarchy.hashCode();
        return h;
    }

    public void serialize(DataOutput dout) throws IOException {
    	// Stream layout: id, user, packed password, locale id, entry count, then per entry the
    	// principal id, parent count and parent ids; for example the hierarchy {5:{1,2}} writes 1,
    	// 5, 2 and then both parent ids after the locale.
    	dout.writeInt(userId);
        // writeUTF rejects strings whose modified UTF-8 form exceeds 65535 bytes.
        dout.writeUTF(dbUser);
        dout.writeUTF(scrambler.pack(dbPassword));
        dout.writeInt(LocaleConverter.convertToID(pvl));
        dout.writeInt(userPrincipalHeirarchy.size());
        for (Map.Entry<Integer, Set<Integer>> entry : userPrincipalHeirarchy.entrySet()) {
            int pid = entry.getKey().intValue();
            Set<Integer> parents = entry.getValue();
            dout.writeInt(pid);
            dout.writeInt(parents.size());
            for (Integer ppid : parents) {
                dout.writeInt(ppid.intValue());
            }
        }
    }

    public static UserInfo deserialize(DataInput din) throws IOException {
    	Integer pid = din.readInt();
        String dbUser = din.readUTF();
        String dbPassword = scrambler.unpack(din.readUTF());
        Locale pvl = LocaleConverter.convertToLocale(din.readInt());
        int heirarchySize = din.readInt();
        Map<Integer, Set<Integer>> parentHeirarchy = SerializationHelpers.createMap(heirarchySize);
        for (int i = 0; i < heirarchySize; i++) {
            int ppid = din.readInt();
            int parentsSize = din.readInt();
            Set<Integer> parents;
            // Zero and one parents use the shared empty set and a singleton instead of a full set;
            // both are immutable.
            if (0 == parentsSize) {
                parents = Collections.emptySet();
            }
            else if (1 == parentsSize) {
                parents = Collections.singleton(Integer.valueOf(din.readInt()));
            }
            else {
                parents = SerializationHelpers.createSet(parentsSize);
                for (int j = 0; j < parentsSize; j++) {
                    parents.add(Integer.valueOf(din.readInt()));
                }
            }
            parentHeirarchy.put(ppid, parents);
        }
        return new UserInfo(pid, dbUser, dbPassword, pvl, SerializationHelpers.compactMap(parentHeirarchy));
    }

}
