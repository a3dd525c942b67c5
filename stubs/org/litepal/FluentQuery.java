// Stand-in replacement for LitePal's FluentQuery: a where and order clause waiting for find.
package org.litepal;

import java.util.List;

public class FluentQuery {

    private final String[] conditions;
    private final String order;

    FluentQuery(String[] conditions, String order) {
        this.conditions = conditions;
        this.order = order;
    }

    /** The matching rows as objects of the class, in an ArrayList. */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePalDB.find(modelClass, conditions, order);
    }
}
