/*
 * Stand-in for the CMS query engine, for the subset of the query language the plug-in sends:
 *   SELECT <list> FROM <list> WHERE <cond>
 * cond is terms joined by AND / OR (AND binds tighter) with parentheses; a term is
 * NAME = literal, NAME IN (literal, ...), CHILDREN(str, str) or PARENTS(str, str); a literal is
 * 'text' or an integer (quoted digits match a number); a str is a double- or single-quoted nested
 * condition in which a doubled quote stands for one. Keywords are read in any case; the SELECT and FROM lists are not used.
 * CHILDREN(rel, obj) passes the children, under a relation whose name passes rel, of an object
 * that passes obj; PARENTS(rel, obj) the parents. Relations are read from the objects' properties.
 */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyArrayHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.properties.IProperty;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

final class Query {

    interface Condition {
        boolean test(PropertyBag row);
    }

    /**
     * A relation between parent and child objects. Either the parent lists its children in the
     * property, or the child names its parents in it (an array or a single id).
     */
    private static final class Relation {
        private final String name;
        private final String property;
        private final boolean parentLists;

        Relation(String name, String property, boolean parentLists) {
            this.name = name;
            this.property = property;
            this.parentLists = parentLists;
        }

        void addEdges(InfoStore store, List<int[]> edges) {
            final Integer id = IDHelper.nameToID(property);
            for (PropertyBag object : store.objects()) {
                final IProperty prop = object.getProperty(id);
                if (null == prop) {
                    continue;
                }
                final int self = object.getInt(PropertyIDs.SI_ID);
                final List<Integer> others = prop.getValue() instanceof PropertyBag
                        ? new PropertyArrayHelper<Integer>((PropertyBag) prop.getValue(), PropertyIDs.SI_TOTAL)
                        : Collections.singletonList((Integer) prop.getValue());
                for (Integer other : others) {
                    edges.add(parentLists ? new int[] { self, other } : new int[] { other, self });
                }
            }
        }
    }

    /** Passes a row when any of its terms does, or, joining by AND, when all of them do. */
    private static final class Junction implements Condition {
        private final List<Condition> terms = new ArrayList<>();
        private final boolean all;

        Junction(Condition first, boolean all) {
            terms.add(first);
            this.all = all;
        }

        public boolean test(PropertyBag row) {
            for (Condition term : terms) {
                if (term.test(row) != all) {
                    return !all;
                }
            }
            return all;
        }
    }

    /** Passes a row whose property matches one of the values. */
    private static final class Match implements Condition {
        private final Integer id;
        private final List<Object> values = new ArrayList<>();

        Match(Integer id) {
            this.id = id;
        }

        public boolean test(PropertyBag row) {
            final IProperty prop = row.getProperty(id);
            if (null != prop) {
                for (Object value : values) {
                    if (matches(prop.getValue(), value)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** Passes a row whose SI_ID is one of the ids. */
    private static final class IdIn implements Condition {
        private final Set<Integer> ids = new HashSet<>();

        public boolean test(PropertyBag row) {
            return ids.contains(row.getInt(PropertyIDs.SI_ID));
        }
    }

    private static final List<Relation> RELATIONS = Arrays.asList(
            new Relation("DSL.Universe-BusinessSecurityProfile", "SI_SL_BSPS", true),
            new Relation("DSL.Universe-DataSecurityProfile", "SI_SL_DSPS", true),
            new Relation("DSL.Universe-BusinessSecurityOptions", "SI_SL_BSOS", true),
            new Relation("DSL.Universe-DataSecurityOptions", "SI_SL_DSOS", true),
            new Relation("DSL.Universe-SecuredConnections", "SI_SL_UNIVERSE_TO_CONNECTIONS", true),
            new Relation("DSL.DataSecurityProfile-SecuredConnections", "SI_SL_CONNECTIONS", true),
            new Relation("CommonConnection-pQuery", "SI_COMMON_CONNECTION", false),
            new Relation("Folder Hierarchy", "SI_PARENTID", false));

    private final String text;
    private final InfoStore store;
    private int pos;

    private Query(String text, InfoStore store) {
        this.text = text;
        this.store = store;
    }

    static Condition parse(String query, InfoStore store) throws SDKException {
        final Query parser = new Query(query, store);
        parser.expectKeyword("SELECT");
        parser.skipTo("FROM");
        parser.skipTo("WHERE");
        return parser.conditionToEnd();
    }

    private Condition conditionToEnd() throws SDKException {
        final Condition condition = or();
        skipSpace();
        if (pos < text.length()) {
            throw malformed("unexpected text");
        }
        return condition;
    }

    private Condition or() throws SDKException {
        final Junction or = new Junction(and(), false);
        while (nextKeywordIs("OR")) {
            or.terms.add(and());
        }
        return or;
    }

    private Condition and() throws SDKException {
        final Junction and = new Junction(term(), true);
        while (nextKeywordIs("AND")) {
            and.terms.add(term());
        }
        return and;
    }

    private Condition term() throws SDKException {
        if (nextSymbolIs('(')) {
            final Condition inner = or();
            expectSymbol(')');
            return inner;
        }
        final String name = word();
        if ("CHILDREN".equalsIgnoreCase(name) || "PARENTS".equalsIgnoreCase(name)) {
            expectSymbol('(');
            final Condition relation = nested();
            expectSymbol(',');
            final Condition object = nested();
            expectSymbol(')');
            return related(relation, object, "CHILDREN".equalsIgnoreCase(name));
        }
        final Match match = new Match(IDHelper.nameToID(name));
        if (nextSymbolIs('=')) {
            match.values.add(literal());
        } else if (nextKeywordIs("IN")) {
            expectSymbol('(');
            do {
                match.values.add(literal());
            } while (nextSymbolIs(','));
            expectSymbol(')');
        } else {
            throw malformed("expected = or IN after " + name);
        }
        return match;
    }

    /** Equal values match, and so does a number with the quoted text of its digits, as in SI_ID='40'. */
    private static boolean matches(Object property, Object literal) {
        return Objects.equals(property, literal)
                || (property instanceof Integer && literal instanceof String && property.toString().equals(literal));
    }

    /** The children (or parents) of the objects passing object, under relations passing relation. */
    private Condition related(Condition relation, Condition object, boolean children) {
        final IdIn result = new IdIn();
        final Set<Integer> passing = new HashSet<>();
        for (PropertyBag candidate : store.objects()) {
            if (object.test(candidate)) {
                passing.add(candidate.getInt(PropertyIDs.SI_ID));
            }
        }
        for (Relation r : RELATIONS) {
            final PropertyBag relationRow = new PropertyBag();
            relationRow.setProperty(PropertyIDs.SI_NAME, r.name);
            if (relation.test(relationRow)) {
                final List<int[]> edges = new ArrayList<>();
                r.addEdges(store, edges);
                for (int[] edge : edges) {
                    if (passing.contains(children ? edge[0] : edge[1])) {
                        result.ids.add(children ? edge[1] : edge[0]);
                    }
                }
            }
        }
        return result;
    }

    /** A quoted string holding a condition of its own. */
    private Condition nested() throws SDKException {
        skipSpace();
        if (pos >= text.length() || (text.charAt(pos) != '"' && text.charAt(pos) != '\'')) {
            throw malformed("expected a quoted condition");
        }
        return new Query(quoted(), store).conditionToEnd();
    }

    private Object literal() throws SDKException {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == '\'') {
            return quoted();
        }
        final int start = pos;
        if (pos < text.length() && text.charAt(pos) == '-') {
            pos++;
        }
        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
            pos++;
        }
        try {
            return Integer.valueOf(text.substring(start, pos));
        } catch (NumberFormatException e) {
            throw malformed("expected a literal");
        }
    }

    /** Reads a string quoted by the character at pos; a doubled quote stands for one. */
    private String quoted() throws SDKException {
        final char quote = text.charAt(pos++);
        final StringBuilder value = new StringBuilder();
        while (pos < text.length()) {
            final char c = text.charAt(pos++);
            if (c != quote) {
                value.append(c);
            } else if (pos < text.length() && text.charAt(pos) == quote) {
                value.append(quote);
                pos++;
            } else {
                return value.toString();
            }
        }
        throw malformed("unterminated string");
    }

    private String word() throws SDKException {
        skipSpace();
        final int start = pos;
        while (pos < text.length() && isWordChar(text.charAt(pos))) {
            pos++;
        }
        if (start == pos) {
            throw malformed("expected a name");
        }
        return text.substring(start, pos);
    }

    private boolean nextKeywordIs(String keyword) {
        skipSpace();
        final int end = pos + keyword.length();
        if (text.regionMatches(true, pos, keyword, 0, keyword.length()) && (0 == pos || !isWordChar(text.charAt(pos - 1)))
                && (end == text.length() || !isWordChar(text.charAt(end)))) {
            pos = end;
            return true;
        }
        return false;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private void expectKeyword(String keyword) throws SDKException {
        if (!nextKeywordIs(keyword)) {
            throw malformed("expected " + keyword);
        }
    }

    /** Skips the list before the keyword, quoted text included, and the keyword itself. */
    private void skipTo(String keyword) throws SDKException {
        while (!nextKeywordIs(keyword)) {
            if (pos >= text.length()) {
                throw malformed("expected " + keyword);
            }
            if (text.charAt(pos) == '\'' || text.charAt(pos) == '"') {
                quoted();
            } else {
                pos++;
            }
        }
    }

    private boolean nextSymbolIs(char symbol) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == symbol) {
            pos++;
            return true;
        }
        return false;
    }

    private void expectSymbol(char symbol) throws SDKException {
        if (!nextSymbolIs(symbol)) {
            throw malformed("expected " + symbol);
        }
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private SDKException malformed(String why) {
        return new SDKException("Malformed query (" + why + " at " + pos + "): " + text);
    }
}
