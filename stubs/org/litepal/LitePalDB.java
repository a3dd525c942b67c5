// Stand-in helper of the LitePal replacement: maps entity classes to tables of one SQLite database.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class is stored in the table named after it ("Outer_Inner" for a nested class) with an
 * auto-increment "id" column and one column per field of its own and of its superclasses below
 * LitePalSupport that is neither static nor transient: numbers, booleans (0/1), String and
 * byte[] as they are, a List of String, Integer, Long, Float, Double or Boolean as JSON text.
 * Other fields are not stored. Tables are made, and given the columns of new fields, on first
 * use. Column names met in a caller's where or order clause are quoted, so a field may be named
 * like an SQL word ("index").
 */
public final class LitePalDB {

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> READY = new HashSet<>();
    private static final Pattern TOKEN = Pattern.compile("'[^']*'|\"[^\"]*\"|[A-Za-z_][A-Za-z0-9_]*");

    private LitePalDB() {
    }

    static synchronized void init(Context context) {
        // The database name and version are fixed here and both callbacks do nothing. LitePal
        // itself reads the name, version and mapped classes from assets/litepal.xml and creates
        // those tables when the database is created or upgraded. This stub instead makes each
        // table, or adds its new columns, in db() the first time its class is used after init.
        helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        READY.clear();
    }

    /** Inserts the object's row; returns its id, -1 on failure. */
    public static long insert(Object o) {
        return db(o.getClass()).insert(table(o.getClass()), "id", values(o));
    }

    /** Writes the object's fields into row id; returns the rows changed. */
    public static int update(Object o, long id) {
        return db(o.getClass()).update(table(o.getClass()), values(o), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Writes the object's fields into the rows matching; returns the first such id, or 0 when none matched. */
    public static long updateWhere(Object o, String[] conditions) {
        Class<?> c = o.getClass();
        String where = quote(c, conditions[0]);
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        SQLiteDatabase db = db(c);
        long first = 0;
        Cursor cur = db.rawQuery("SELECT id FROM " + table(c) + " WHERE " + where + " ORDER BY id", args);
        try {
            if (cur.moveToFirst()) {
                first = cur.getLong(0);
            }
        } finally {
            cur.close();
        }
        if (first > 0) {
            db.update(table(c), values(o), where, args);
        }
        return first;
    }

    static int delete(Class<?> c, String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null) {
            return db(c).delete(table(c), "1", null);
        }
        return db(c).delete(table(c), quote(c, conditions[0]), Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    public static int deleteById(Class<?> c, long id) {
        return delete(c, new String[]{"id = ?", String.valueOf(id)});
    }

    static <T> List<T> find(Class<T> c, String[] conditions, String order) {
        SQLiteDatabase db = db(c);
        String sql = "SELECT * FROM " + table(c);
        String[] args = null;
        if (conditions != null && conditions.length > 0 && conditions[0] != null) {
            sql += " WHERE " + quote(c, conditions[0]);
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        if (order != null) {
            sql += " ORDER BY " + quote(c, order);
        }
        ArrayList<T> out = new ArrayList<>();
        Cursor cur = db.rawQuery(sql, args);
        try {
            while (cur.moveToNext()) {
                out.add(read(c, cur));
            }
        } finally {
            cur.close();
        }
        return out;
    }

    private static synchronized SQLiteDatabase db(Class<?> c) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (READY.add(c)) {
            Set<String> have = new HashSet<>();
            Cursor cur = db.rawQuery("PRAGMA table_info(" + table(c) + ")", null);
            while (cur.moveToNext()) {
                have.add(cur.getString(cur.getColumnIndex("name")).toLowerCase());
            }
            cur.close();
            if (have.isEmpty()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE " + table(c) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : fields(c)) {
                    sql.append(", ").append(column(f)).append(' ').append(sqlType(f));
                }
                db.execSQL(sql.append(')').toString());
            } else {
                for (Field f : fields(c)) {
                    if (!have.contains(f.getName().toLowerCase())) {
                        db.execSQL("ALTER TABLE " + table(c) + " ADD COLUMN " + column(f) + " " + sqlType(f));
                    }
                }
            }
        }
        return db;
    }

    private static String table(Class<?> c) {
        String name = c.getName();
        return "\"" + name.substring(name.lastIndexOf('.') + 1).replace('$', '_') + "\"";
    }

    private static String column(Field f) {
        return "\"" + f.getName() + "\"";
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> out = new ArrayList<>();
        for (; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                        && !f.getName().equalsIgnoreCase("id") && sqlType(f) != null) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        // char, Character and java.util.Date fields fall through to null and get no column, so
        // they are not stored at all. LitePal itself stores fields of these types.
        if ((t.isPrimitive() && t != char.class) || t == Integer.class || t == Long.class
                || t == Short.class || t == Boolean.class) {
            return "INTEGER";
        }
        // A List of one of the six element types is kept as JSON text in a column of the class's
        // own table. LitePal itself keeps such generic collections in a separate table.
        if (List.class.isAssignableFrom(t) && t.isAssignableFrom(ArrayList.class) && element(f) != null) {
            return "TEXT";
        }
        return null;
    }

    private static Class<?> element(Field f) {
        Type g = f.getGenericType();
        if (g instanceof ParameterizedType) {
            Type e = ((ParameterizedType) g).getActualTypeArguments()[0];
            if (e == String.class || e == Integer.class || e == Long.class || e == Float.class
                    || e == Double.class || e == Boolean.class) {
                return (Class<?>) e;
            }
        }
        return null;
    }

    private static ContentValues values(Object o) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(o.getClass())) {
                Object x = f.get(o);
                String k = column(f);
                if (x == null) {
                    v.putNull(k);
                } else if (x instanceof Boolean) {
                    v.put(k, (Boolean) x ? 1 : 0);
                } else if (x instanceof List) {
                    v.put(k, new JSONArray((List<?>) x).toString());
                } else if (x instanceof byte[]) {
                    v.put(k, (byte[]) x);
                } else if (x instanceof Float || x instanceof Double) {
                    v.put(k, ((Number) x).doubleValue());
                } else if (x instanceof Number) {
                    v.put(k, ((Number) x).longValue());
                } else {
                    v.put(k, x.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return v;
    }

    private static <T> T read(Class<T> c, Cursor cur) {
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            T o = k.newInstance();
            for (Field f : fields(c)) {
                int i = cur.getColumnIndex(f.getName());
                if (i >= 0 && !cur.isNull(i)) {
                    f.set(o, value(f, cur, i));
                }
            }
            if (o instanceof LitePalSupport) {
                Field id = LitePalSupport.class.getDeclaredField("baseObjId");
                id.setAccessible(true);
                id.setLong(o, cur.getLong(cur.getColumnIndex("id")));
            }
            return o;
        } catch (Exception e) {
            throw new RuntimeException("cannot read a " + c.getName(), e);
        }
    }

    private static Object value(Field f, Cursor cur, int i) throws Exception {
        Class<?> t = f.getType();
        if (t == String.class) {
            return cur.getString(i);
        } else if (t == byte[].class) {
            return cur.getBlob(i);
        } else if (t == int.class || t == Integer.class) {
            return cur.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return cur.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return cur.getShort(i);
        } else if (t == byte.class) {
            return (byte) cur.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return cur.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return cur.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return cur.getDouble(i);
        }
        Class<?> e = element(f);
        JSONArray a = new JSONArray(cur.getString(i));
        ArrayList<Object> list = new ArrayList<>();
        for (int k = 0; k < a.length(); k++) {
            Object x;
            if (a.isNull(k)) {
                x = null;
            } else if (e == String.class) {
                x = a.getString(k);
            } else if (e == Integer.class) {
                x = a.getInt(k);
            } else if (e == Long.class) {
                x = a.getLong(k);
            } else if (e == Float.class) {
                x = (float) a.getDouble(k);
            } else if (e == Double.class) {
                x = a.getDouble(k);
            } else {
                x = a.getBoolean(k);
            }
            list.add(x);
        }
        return list;
    }

    /** Quotes the words of a caller's clause that name columns of the class. */
    private static String quote(Class<?> c, String clause) {
        Set<String> columns = new HashSet<>();
        columns.add("id");
        for (Field f : fields(c)) {
            columns.add(f.getName().toLowerCase());
        }
        Matcher m = TOKEN.matcher(clause);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String t = m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(columns.contains(t.toLowerCase()) ? "\"" + t + "\"" : t));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
