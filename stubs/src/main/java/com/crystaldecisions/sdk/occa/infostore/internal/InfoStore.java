/*
 * Stand-in for the platform's CMS and its info store, loaded from a JSON file:
 *   { "objects": [ { "SI_ID": 10, "SI_CUID": "U1", "SI_KIND": ..., ... } ],
 *     "grants": [ { "principal": 5, "object": 10, "rights": ["View"], "denied": [] } ],
 *     "limits": [ { "principal": 5, "object": 10, "limit": 1555, "value": 3 } ] }
 * A JSON number becomes an Integer, a boolean a Boolean, a string a String (SI_UPDATE_TS a Date),
 * an array an array bag and an object a nested bag. SI_SPECIFIC_KIND defaults to SI_KIND.
 * Users and groups list their direct parent groups in SI_USERGROUPS.
 */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.businessobjects.mds.security.MetadataRight;
import com.businessobjects.mds.security.cms.AbstractCmsSecurityService;
import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyArrayHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class InfoStore implements IInfoStore {

    /** Rights granted and denied to a principal on an object, by CMS right id. */
    private static final class Grant {
        private final int principal;
        private final int object;
        private final Set<Integer> rights;
        private final Set<Integer> denied;

        Grant(int principal, int object, Set<Integer> rights, Set<Integer> denied) {
            this.principal = principal;
            this.object = object;
            this.rights = rights;
            this.denied = denied;
        }
    }

    /** The value of a limit set for a principal on an object. */
    private static final class Limit {
        private final int principal;
        private final int object;
        private final int limit;
        private final int value;

        Limit(int principal, int object, int limit, int value) {
            this.principal = principal;
            this.object = object;
            this.limit = limit;
            this.value = value;
        }
    }

    private final Map<Integer, PropertyBag> objects = new TreeMap<>();
    private final List<Grant> grants = new ArrayList<>();
    private final List<Limit> limits = new ArrayList<>();

    public static InfoStore load(Path file) throws IOException {
        final JsonNode root = new ObjectMapper().readTree(file.toFile());
        final InfoStore store = new InfoStore();
        for (JsonNode object : root.path("objects")) {
            final PropertyBag bag = toBag(object);
            if (null == bag.get(PropertyIDs.SI_SPECIFIC_KIND)) {
                bag.setProperty(PropertyIDs.SI_SPECIFIC_KIND, bag.getString(PropertyIDs.SI_KIND));
            }
            store.objects.put(bag.getInt(PropertyIDs.SI_ID), bag);
        }
        for (JsonNode grant : root.path("grants")) {
            store.grants.add(new Grant(grant.path("principal").asInt(), grant.path("object").asInt(),
                    rightIds(grant.path("rights")), rightIds(grant.path("denied"))));
        }
        for (JsonNode limit : root.path("limits")) {
            store.limits.add(new Limit(limit.path("principal").asInt(), limit.path("object").asInt(),
                    limit.path("limit").asInt(), limit.path("value").asInt()));
        }
        return store;
    }

    private static Set<Integer> rightIds(JsonNode names) {
        final Set<Integer> ids = new HashSet<>();
        for (JsonNode name : names) {
            ids.add(AbstractCmsSecurityService.toCms(MetadataRight.valueOf(name.asText())));
        }
        return ids;
    }

    private static PropertyBag toBag(JsonNode object) {
        final PropertyBag bag = new PropertyBag();
        for (Iterator<Map.Entry<String, JsonNode>> it = object.fields(); it.hasNext();) {
            final Map.Entry<String, JsonNode> field = it.next();
            final Integer id = IDHelper.nameToID(field.getKey());
            if (PropertyIDs.SI_UPDATE_TS.equals(id)) {
                bag.setProperty(id, Date.from(Instant.parse(field.getValue().asText())));
            } else if (!field.getValue().isNull()) {
                bag.setProperty(id, toValue(field.getValue()));
            }
        }
        return bag;
    }

    private static Object toValue(JsonNode node) {
        if (node.isObject()) {
            return toBag(node);
        } else if (node.isArray()) {
            final PropertyBag array = new PropertyBag();
            array.setProperty(PropertyIDs.SI_TOTAL, node.size());
            for (int i = 0; i < node.size(); i++) {
                array.setProperty(i + 1, toValue(node.get(i)));
            }
            return array;
        } else if (node.isBoolean()) {
            return node.asBoolean();
        } else if (node.isInt()) {
            return node.asInt();
        }
        return node.asText();
    }

    /** The stored properties of the object with that id, or null. */
    public PropertyBag object(int id) {
        return objects.get(id);
    }

    Collection<PropertyBag> objects() {
        return objects.values();
    }

    /** Every object that passes the query's condition, ordered by SI_ID, each a new copy. */
    public IInfoObjects query(String query) throws SDKException {
        final Query.Condition condition = Query.parse(query, this);
        final InfoObjects result = new InfoObjects();
        for (PropertyBag bag : objects.values()) {
            if (condition.test(bag)) {
                result.add(InfoObject.create(this, bag.getString(PropertyIDs.SI_SPECIFIC_KIND), (PropertyBag) bag.copyAll()));
            }
        }
        return result;
    }

    public IInfoObjects newInfoObjectCollection() {
        return new InfoObjects();
    }

    public InfoStore getInternalInfoStore() {
        return this;
    }

    /** The properties of the user with that name, or null. */
    public PropertyBag findUser(String name) {
        for (PropertyBag bag : objects.values()) {
            if ("User".equals(bag.getString(PropertyIDs.SI_KIND)) && name.equals(bag.getString(PropertyIDs.SI_NAME))) {
                return bag;
            }
        }
        return null;
    }

    /** The stored properties of the object with that CUID, or null. */
    public PropertyBag findObject(String cuid) {
        for (PropertyBag bag : objects.values()) {
            if (cuid.equals(bag.getString(PropertyIDs.SI_CUID))) {
                return bag;
            }
        }
        return null;
    }

    /** The principal and every group it belongs to through SI_USERGROUPS, transitively. */
    public Set<Integer> principalFamily(int principalId) {
        final Set<Integer> family = new HashSet<>();
        final Deque<Integer> todo = new ArrayDeque<>();
        todo.add(principalId);
        while (!todo.isEmpty()) {
            final Integer pid = todo.remove();
            final PropertyBag principal = objects.get(pid);
            if (family.add(pid) && null != principal && null != principal.getProperties(PropertyIDs.SI_USERGROUPS)) {
                todo.addAll(new PropertyArrayHelper<Integer>((PropertyBag) principal.getProperties(PropertyIDs.SI_USERGROUPS),
                        PropertyIDs.SI_TOTAL));
            }
        }
        return family;
    }

    /** 2 when the principal or one of its groups is granted the right on the object and none is denied it; else 1. */
    public int checkRight(int rightId, int principalId, int objectId) {
        final Set<Integer> family = principalFamily(principalId);
        boolean granted = false;
        for (Grant grant : grants) {
            if (grant.object == objectId && family.contains(grant.principal)) {
                if (grant.denied.contains(rightId)) {
                    return 1;
                }
                granted |= grant.rights.contains(rightId);
            }
        }
        return granted ? 2 : 1;
    }

    /** The largest value of the limit set for the principal or its groups on the object; 0 when none is. */
    public int maxLimit(int limitId, int principalId, int objectId) {
        final Set<Integer> family = principalFamily(principalId);
        int max = 0;
        for (Limit limit : limits) {
            if (limit.limit == limitId && limit.object == objectId && family.contains(limit.principal)) {
                max = Math.max(max, limit.value);
            }
        }
        return max;
    }
}
