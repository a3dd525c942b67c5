// Stand-in replacement for LitePal's LitePal: the static entry for queries and deletes over the app's SQLite database.
package org.litepal;

import android.content.Context;

import java.util.List;

public class LitePal {

    /** Opens (creating it when missing) the database file "litepal.db" of this app. */
    public static void initialize(Context context) {
        LitePalDB.init(context);
    }

    /** Every row of the class's table, in the order saved. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery(null, "id").find(modelClass);
    }

    /** conditions[0] is an SQL where clause with ? marks, the rest are their values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions, null);
    }

    /** An SQL order clause, such as "index desc". */
    public static FluentQuery order(String column) {
        return new FluentQuery(null, column);
    }

    /** Deletes the rows matching the conditions (all rows without any); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePalDB.delete(modelClass, conditions);
    }
}
