package com.zalvono.dschat.data.local;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.QueryObservable;

/**
 * Makes the live queries DatabaseHelper builds at run time (SQL text assembled from the
 * arguments); each re-runs when the table is written.
 */
public class BriteQueryObservableFactory {
    public static BriteQueryObservableFactory build() {
        return new BriteQueryObservableFactory();
    }

    public QueryObservable createQuery(BriteDatabase db, String table, String sql, String... args) {
        return db.createQuery(table, sql, args);
    }
}
