/*
 * Converts a snapshot's three parts to and from Base64 strings, and supplies collection helpers
 * that choose an empty, singleton or sorted form by size. serialize and deserialize pass each part
 * through its own cache object built on Cache with weak references. The Boolean cache key selects
 * the direction, and doOperation dispatches to doDeserialization or doSerialization.
 * Base64SerializationCache layers DataInput or DataOutput over an optional stream wrapper, which
 * the universe part sets to GZIP. A string pool reuses the same cache type to hand back String
 * instances.
 */
package com.sap.ras21.dsl.provider.internal;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.crystaldecisions.celib.conversion.EncodeUtils;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.sap.ras21.dsl.provider.ProviderFactory;
import com.sap.ras21.dsl.provider.UniverseInfo;
import com.sap.ras21.dsl.provider.UserInfo;
import com.sap.ras21.dsl.provider.UserSecurityInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Utility class for methods for use in efficient execution, provides collections and serialization
 */
public final class SerializationHelpers {

    static final ILogger LOG = LoggerManager.getLogger(SerializationHelpers.class);

    private SerializationHelpers() {
    }

    // Common collections creation methods

    /**
     * Create an appropriate map for size, an immutable empty map when size is zero, otherwise a sorted map
     */
    public static <K, V> Map<K, V> createMap(int size) {
        // Size only chooses between the immutable empty map and an empty TreeMap; it sets no
        // capacity. The zero-size result rejects puts, and TreeMap keys must be mutually
        // comparable.
        if (0 == size) {
            return Collections.emptyMap();
        }
        return new TreeMap<K, V>();
    }

    /**
     * Create an appropriate set for size, an immutable empty set when size is zero, otherwise a sorted set
     */
    public static <V> Set<V> createSet(int size) {
        if (0 == size) {
            return Collections.emptySet();
        }
        return new TreeSet<V>();
    }

    /**
     * The result's type depends on size: an immutable empty set, an immutable singleton, or a
     * sorted TreeSet copy for two or more elements.
     */
    public static <V> Set<V> copyToSortedSet(Collection<V> collection) {
        final int size = collection.size();
        if (0 == size) {
            return Collections.emptySet();
        } else if (1 == size) {
            return Collections.singleton(collection.iterator().next());
        } else {
            return new TreeSet<V>(collection);
        }
    }

    // Common collection compaction methods
    public static <K, V> Map<K, V> compactMap(Map<K, V> map) {
        final int size;
        // Null and empty maps become the immutable empty map, and one entry becomes an immutable
        // singleton copy. Larger maps are returned as the same instance, still mutable.
        if (null == map || 0 == (size = map.size())) {
            return Collections.emptyMap();
        } else if (1 == size) {
            final Map.Entry<K, V> entry = map.entrySet().iterator().next();
            return Collections.singletonMap(entry.getKey(), entry.getValue());
        } else {
            return map;
        }
    }

    public static <K> Set<K> compactSet(Set<K> set) {
        final int size;
        if (null == set || 0 == (size = set.size())) {
            return Collections.emptySet();
        } else if (1 == size) {
            return Collections.singleton(set.iterator().next());
        } else {
            return set;
        }
    }

    public static <T> List<T> compactList(List<T> list) {
        final int size;
        if (null == list || 0 == (size = list.size())) {
            return Collections.emptyList();
        } else if (1 == size) {
            return Collections.singletonList(list.get(0));
        } else {
            // A larger ArrayList is trimmed in place to release spare capacity, and the same
            // instance is returned.
            if (list instanceof ArrayList) {
                ((ArrayList<?>)list).trimToSize();
            }
            return list;
        }
    }

    public static SnapshotImpl deserialize(IEnterpriseSession session,
                                           ProviderFactory.Snapshot snapshot) throws SDKException {
        // We support serialization/deserialization of snapshots
        final String snapshotId = snapshot.identify();
        final String[] serialized = snapshot.serialize();
        // These array positions must match the order serialize writes: universe, then user, then
        // security.
        final String serializedUniverseInfo = serialized[0];
        final String serializedUserInfo = serialized[1];
        final String serializedUserSecurityInfo = serialized[2];

        // The universe part is cached under the snapshot ID, while the user and security parts are
        // keyed by their own serialized text.
        return new SnapshotImpl(
                snapshotId,
                UniverseInfo.deserialize(session,
                                universeSerializedObjCache.deserialize(snapshotId, serializedUniverseInfo)),
                userInfoCache.deserialize(serializedUserInfo),
                userSecurityInfoCache.deserialize(serializedUserSecurityInfo));

    }

    public static String[] serialize(SnapshotImpl snapshotImpl) {
        try {
            return new String[] {
                            universeSerializedObjCache.serialize(snapshotImpl.getUniverseInfo().serialize()),
                            userInfoCache.serialize(snapshotImpl.getUserInfo()),
                            userSecurityInfoCache.serialize(snapshotImpl.getUserSecurityInfo()) };
        } catch (Exception e) {
            // Every failure, including an SDKException from a cache, is logged and rethrown
            // unchecked.
            if (LOG.isErrorEnabled()) {
                LOG.error("Failed to serialize snapshot", e);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets one cache object handle both directions: the key is Boolean.TRUE for deserialization
     * and Boolean.FALSE for serialization, and the object to convert is passed as the input.
     */
    private static abstract class SerializationCache<V> extends Cache<Boolean, Object, Object> {
        SerializationCache() {
            super(Cache.ReferenceType.Weak);
        }

        public final V deserialize(String serialized) throws SDKException  {
            // Uses the serialized text as both the cache input and the data to decode.
            return deserialize(serialized, serialized);
        }

        @SuppressWarnings("unchecked")
        public final V deserialize(String id, String serialized) throws SDKException  {
            return (V) getCacheObject(Boolean.TRUE, id, Long.MIN_VALUE, serialized);
        }

        public final String serialize(V value) throws SDKException  {
            return (String)getCacheObject(Boolean.FALSE, value, Long.MIN_VALUE);
        }

        @Override
        protected final Object doOperation(Boolean isDeserialize, Object input, Object[] params)
                        throws SDKException {
            try {
                if (isDeserialize.booleanValue()) {
                    // The text to decode is the first extra parameter when one is given, as in
                    // deserialize(id, serialized); otherwise it is the input itself.
                    final String serialized = (String) (0 < params.length ? params[0] : input);
                    return doDeserialization(serialized);
                } else {
                    @SuppressWarnings("unchecked")
                    final V value = (V) input;
                    return doSerialization(value);
                }
            } catch (ClassNotFoundException e) {
                // Both checked failures are logged and wrapped in SDKException.SerializationError,
                // so callers only see SDKException.
                if (LOG.isErrorEnabled()) {
                    LOG.error("Failed to deserialize (ClassNotFound)", e);
                }
                throw new SDKException.SerializationError(e);
            } catch (IOException e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Failed to deserialize (IO)", e);
                }
                throw new SDKException.SerializationError(e);
            }
        }

        abstract V doDeserialization(String serialized) throws IOException, ClassNotFoundException;
        abstract String doSerialization(V value) throws IOException;
    }

    private static abstract class Base64SerializationCache<V> extends SerializationCache<V> {

        Base64SerializationCache() {
        }

        OutputStream wrap(OutputStream os) throws IOException {
            return os;
        }

        InputStream wrap(InputStream is) throws IOException {
            return is;
        }

        @Override
        final V doDeserialization(String serialized) throws IOException, ClassNotFoundException {
            // Decodes Base64 first, then lets wrap add a layer such as GZIP under the
            // DataInputStream. Closing it in finally also closes the wrapped streams.
            final DataInputStream din =
                            new DataInputStream(
                                    wrap(
                                    new ByteArrayInputStream(EncodeUtils.base64Decode(serialized))));
            try {
                return doDeserialize(din);
            } finally {
                din.close();
            }
        }

        abstract V doDeserialize(DataInput din) throws IOException, ClassNotFoundException;

        /**
         * Only the byte buffer's starting capacity; the buffer grows when the output is larger.
         */
        int guessSerializedSize(V value) {
            return 128;
        }

        @Override
        final String doSerialization(V value) throws IOException {
            final ByteArrayOutputStream os = new ByteArrayOutputStream(guessSerializedSize(value));
            final DataOutputStream oos = new DataOutputStream(wrap(os));
            try {
                doSerialize(value, oos);
            } finally {
                // Closing must come before toByteArray. It flushes the data stream and, for GZIP,
                // writes the remaining compressed data and trailer, without which the encoded
                // bytes would be incomplete.
                oos.close();
            }
            return EncodeUtils.base64Encode(os.toByteArray());
        }

        abstract void doSerialize(V value, DataOutput dataOutput) throws IOException;
    }

    // Pools strings in order to enable string comparisons by reference rather than equivalence
    private static final SerializationCache<String> serializationStringPool = new SerializationCache<String>() {
        // Both directions return their input unchanged, so any pooling comes from the cache
        // lookup, not from conversion.
        @Override
        String doDeserialization(String serialized) {
            return serialized;
        }
        @Override
        String doSerialization(String value) throws IOException {
            return value;
        }
    };

    public static String getPooledString(String value) {
        // Passes the same object as key and value, and the overload below then copies the key.
        return getPooledString(value, value);
    }

    public static String getPooledString(String key, String value) {
        // Ensure objects have different handles
        if (key == value) {
            key = new String(key);
        }
        try {
            // The key is the cache input and value is the data handed to doOperation; an
            // SDKException is rethrown unchecked.
            return serializationStringPool.deserialize(key, value);
        } catch (SDKException e) {
            throw new RuntimeException(e);
        }
    }

    private static final Base64SerializationCache<UniverseInfo.SerializationInfo> universeSerializedObjCache =
                    new Base64SerializationCache<UniverseInfo.SerializationInfo>() {

            @Override
            UniverseInfo.SerializationInfo doDeserialize(DataInput din) throws IOException,
                            ClassNotFoundException {
                return UniverseInfo.SerializationInfo.deserialize(din);
            }

            @Override
            void doSerialize(UniverseInfo.SerializationInfo value, DataOutput dataOutput) throws IOException {
                value.serialize(dataOutput);
            }

            @Override
            int guessSerializedSize(UniverseInfo.SerializationInfo value) {
                // Universe info starts with a larger buffer than the default of 128 bytes, and its
                // streams are GZIP-wrapped before Base64.
                return 2048;
            }

            @Override
            InputStream wrap(InputStream is) throws IOException {
                return new GZIPInputStream(is);
            }

            @Override
            OutputStream wrap(OutputStream os) throws IOException {
                return new GZIPOutputStream(os);
            }
        };

    /**
     * User info keeps the base class's unwrapped streams and its 128-byte starting buffer.
     */
    private static final Base64SerializationCache<UserInfo> userInfoCache = new Base64SerializationCache<UserInfo>() {
        @Override
        UserInfo doDeserialize(DataInput din) throws IOException {
            return UserInfo.deserialize(din);
        }
        @Override
        void doSerialize(UserInfo value, DataOutput dataOutput) throws IOException {
            value.serialize(dataOutput);
        }
    };

    /**
     * Security info is likewise stored as plain Base64 without compression.
     */
    private static final Base64SerializationCache<UserSecurityInfo> userSecurityInfoCache =
                    new Base64SerializationCache<UserSecurityInfo>() {
        @Override
        UserSecurityInfo doDeserialize(DataInput din) throws IOException {
            return UserSecurityInfo.deserialize(din);
        }
        @Override
        void doSerialize(UserSecurityInfo value, DataOutput dataOutput) throws IOException {
            value.serialize(dataOutput);
        }
    };
}
