/*
 * Stand-in for the platform's GroupMembership: the clauses of a user, one clause per group
 * branch. Clauses are kept in order, compared member by member with the membership's comparator.
 */
package com.businessobjects.mds.datasecurity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class GroupMembership<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The members of one branch, in branch order. */
    public static final class Clause<T> implements Serializable {
        private static final long serialVersionUID = 1L;

        private final List<T> members;

        Clause(List<T> members) {
            this.members = Collections.unmodifiableList(new ArrayList<>(members));
        }

        @Override
        public String toString() {
            return members.toString();
        }
    }

    private final transient Comparator<? super T> comparator;
    private final List<Clause<T>> clauses = new ArrayList<>();

    GroupMembership(Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    public void addClause(Clause<T> clause) {
        int at = 0;
        while (at < clauses.size() && compare(clauses.get(at), clause) <= 0) {
            at++;
        }
        clauses.add(at, clause);
    }

    private int compare(Clause<T> a, Clause<T> b) {
        for (int i = 0; i < a.members.size() && i < b.members.size(); i++) {
            final int c = comparator.compare(a.members.get(i), b.members.get(i));
            if (0 != c) {
                return c;
            }
        }
        return Integer.compare(a.members.size(), b.members.size());
    }

    public List<Clause<T>> getClauses() {
        return Collections.unmodifiableList(clauses);
    }
}
