/*
 * Stand-in for the outside ORM library's database helper, which can't be had here. Each entity
 * class is one table named after the class (its simple name); each non-static field is one column,
 * named after the field unless @b_2 names it, and the @f field is the primary key.
 */
package com.a.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class i extends SQLiteOpenHelper {
    private final Class[] entities;

    public i(Context context, String name, CursorFactory factory, int version, Class[] entities) {
        super(context, name, factory, version);
        this.entities = entities;
    }

    /**
     * Creates one table per entity class.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class entity : entities) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(entity.getSimpleName()).append(" (");
            List<Field> fields = columns(entity);
            for (int n = 0; n < fields.size(); n++) {
                Field field = fields.get(n);
                sql.append(n == 0 ? "" : ", ").append(column(field)).append(' ').append(sqlType(field.getType()));
                if (field.isAnnotationPresent(f.class)) {
                    sql.append(" PRIMARY KEY");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    /**
     * Drops the tables and creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class entity : entities) {
            db.execSQL("DROP TABLE IF EXISTS " + entity.getSimpleName());
        }
        onCreate(db);
    }

    /**
     * Inserts the entity as one row of its class's table; returns the row id, -1 on failure.
     */
    public long b(SQLiteDatabase db, Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                String name = column(field);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return db.insert(entity.getClass().getSimpleName(), null, values);
    }

    private static List<Field> columns(Class entity) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : entity.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String column(Field field) {
        b_2 name = field.getAnnotation(b_2.class);
        return name != null ? name.value() : field.getName();
    }

    private static String sqlType(Class type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return type == byte[].class ? "BLOB" : "TEXT";
    }
}
