package com.obtazo.library.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obtazo.library.interfaces.NotDBValue;
import com.obtazo.library.manager.ThreadPoolManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通过反射把AbsModel保存到SQLite：每个model类一张表，每个字段（含父类字段，
 * 跳过static、transient和@NotDBValue）一列，另有主键列 _key = model.getUid()（为空时取uid字段）。
 * 数据库名取自 AbsApplication.getDB_NAME()。
 * 方法中的boolean参数：true 在后台线程执行，false 立即执行。
 */
public class AbsDbHelper<T extends AbsModel> {

    private static final String TAG = "AbsDbHelper";
    private static final int DB_VERSION = 1;
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_KEY = "_key";

    private static final Map<Class<? extends AbsModel>, Class<? extends AbsDbHelper>> registered =
            new HashMap<Class<? extends AbsModel>, Class<? extends AbsDbHelper>>();
    private static final Set<String> createdTables = new HashSet<String>();
    private static SQLiteOpenHelper openHelper;

    protected final Class<T> modelClass;
    private final Map<String, Field> fields;
    private final String tableName;

    public AbsDbHelper() {
        this(null);
    }

    @SuppressWarnings("unchecked")
    protected AbsDbHelper(Class<T> modelClass) {
        if (modelClass == null) {
            modelClass = (Class<T>) findModelClass(getClass());
        }
        this.modelClass = modelClass;
        this.fields = getFields(modelClass);
        this.tableName = modelClass.getName().replace('.', '_').replace('$', '_');
        createTable();
    }

    /** 注册model对应的helper（在AbsApplication.initDB中调用） */
    public static void registerDB(Class<? extends AbsModel> model, Class<? extends AbsDbHelper> helper) {
        synchronized (registered) {
            registered.put(model, helper);
        }
    }

    /** 用model注册的helper保存或更新 */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean saveOrUpdateDBModel(AbsModel model, boolean inBackground) {
        if (model == null) {
            return false;
        }
        AbsDbHelper helper = getHelper(model.getClass());
        boolean result = helper.saveOrUpdate(model, inBackground);
        helper.close();
        return result;
    }

    /** 用model注册的helper删除 */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean deleteDBModel(AbsModel model) {
        if (model == null) {
            return false;
        }
        AbsDbHelper helper = getHelper(model.getClass());
        boolean result = helper.delete(model);
        helper.close();
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static AbsDbHelper getHelper(Class<? extends AbsModel> model) {
        Class<? extends AbsDbHelper> helperClass;
        synchronized (registered) {
            helperClass = registered.get(model);
        }
        if (helperClass != null) {
            try {
                Constructor<? extends AbsDbHelper> constructor = helperClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, helperClass.getName(), e);
            }
        }
        return new AbsDbHelper(model);
    }

    /** 打开数据库（AbsApplication.initDB中调用） */
    static synchronized SQLiteDatabase openDatabase(Context context, String name) {
        if (openHelper == null) {
            openHelper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, DB_VERSION) {

                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return openHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getDatabase() {
        AbsApplication application = AbsApplication.getInstance();
        return openDatabase(application, application.getDB_NAME());
    }

    /** 从子类声明的泛型参数取得model类 */
    private static Class<?> findModelClass(Class<?> helperClass) {
        for (Class<?> cls = helperClass; cls != null && cls != AbsDbHelper.class; cls = cls.getSuperclass()) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        throw new IllegalStateException(helperClass.getName() + " must extend AbsDbHelper<Model>");
    }

    private static Map<String, Field> getFields(Class<?> modelClass) {
        Map<String, Field> fields = new LinkedHashMap<String, Field>();
        for (Class<?> cls = modelClass; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers)
                        || field.isSynthetic() || field.isAnnotationPresent(NotDBValue.class)
                        || fields.containsKey(field.getName()) || getColumnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.put(field.getName(), field);
            }
        }
        return fields;
    }

    private static String getColumnType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (Serializable.class.isAssignableFrom(type) || type.isArray() || List.class.isAssignableFrom(type)) {
            return "BLOB";
        }
        return null;
    }

    private void createTable() {
        synchronized (createdTables) {
            if (createdTables.contains(tableName)) {
                return;
            }
            SQLiteDatabase db = getDatabase();
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                    .append(" (").append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(COLUMN_KEY).append(" TEXT UNIQUE");
            for (Field field : fields.values()) {
                sql.append(", ").append(field.getName()).append(' ').append(getColumnType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            // 旧表缺少的列
            Set<String> columns = new HashSet<String>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            try {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }
            for (Field field : fields.values()) {
                if (!columns.contains(field.getName())) {
                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + field.getName() + ' '
                            + getColumnType(field.getType()));
                }
            }
            createdTables.add(tableName);
        }
    }

    /** 主键：getUid()，为空时取uid字段（子类可重新声明uid） */
    protected String getKey(T model) {
        String key = model.getUid();
        if (key == null || key.length() == 0) {
            Field field = fields.get("uid");
            if (field != null) {
                try {
                    Object value = field.get(model);
                    key = value == null ? null : String.valueOf(value);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "uid", e);
                }
            }
        }
        return key == null || key.length() == 0 ? null : key;
    }

    private ContentValues toContentValues(T model) throws Exception {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, getKey(model));
        for (Field field : fields.values()) {
            String name = field.getName();
            Object value = field.get(model);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Character) {
                values.put(name, String.valueOf(value));
            } else if (value instanceof Enum) {
                values.put(name, ((Enum<?>) value).name());
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                values.put(name, bytes.toByteArray());
            }
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private T fromCursor(Cursor cursor) throws Exception {
        Constructor<T> constructor = modelClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        T model = constructor.newInstance();
        for (Field field : fields.values()) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(model, null);
                }
                continue;
            }
            Object value;
            if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == short.class || type == Short.class) {
                value = cursor.getShort(index);
            } else if (type == byte.class || type == Byte.class) {
                value = (byte) cursor.getInt(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else if (type == char.class || type == Character.class) {
                String s = cursor.getString(index);
                value = s.length() > 0 ? s.charAt(0) : null;
            } else if (type.isEnum()) {
                value = Enum.valueOf((Class<Enum>) type, cursor.getString(index));
            } else {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(index)));
                try {
                    value = in.readObject();
                } finally {
                    in.close();
                }
            }
            if (value != null || !type.isPrimitive()) {
                field.set(model, value);
            }
        }
        return model;
    }

    /** 插入一条（主键相同时替换） */
    public boolean save(final T model, boolean inBackground) {
        if (model == null) {
            return false;
        }
        return execute(new DbAction() {

            @Override
            public boolean run(SQLiteDatabase db) throws Exception {
                return db.insertWithOnConflict(tableName, null, toContentValues(model),
                        SQLiteDatabase.CONFLICT_REPLACE) != -1;
            }
        }, inBackground);
    }

    /** 按主键更新，不存在时插入 */
    public boolean saveOrUpdate(final T model, boolean inBackground) {
        if (model == null) {
            return false;
        }
        return execute(new DbAction() {

            @Override
            public boolean run(SQLiteDatabase db) throws Exception {
                return saveOrUpdate(db, model);
            }
        }, inBackground);
    }

    public boolean saveOrUpdate(final List<T> list, boolean inBackground) {
        if (list == null) {
            return false;
        }
        final List<T> models = new ArrayList<T>(list);
        return execute(new DbAction() {

            @Override
            public boolean run(SQLiteDatabase db) throws Exception {
                boolean result = true;
                db.beginTransaction();
                try {
                    for (T model : models) {
                        result &= saveOrUpdate(db, model);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return result;
            }
        }, inBackground);
    }

    private boolean saveOrUpdate(SQLiteDatabase db, T model) throws Exception {
        ContentValues values = toContentValues(model);
        String key = values.getAsString(COLUMN_KEY);
        if (key != null && db.update(tableName, values, COLUMN_KEY + "=?", new String[]{key}) > 0) {
            return true;
        }
        return db.insert(tableName, null, values) != -1;
    }

    /** 第一条记录，没有时返回null */
    public T searchOne() {
        ArrayList<T> list = search(null, null, COLUMN_ID + " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** 全部记录（按保存顺序） */
    public ArrayList<T> searchAll() {
        return search(null, null, COLUMN_ID);
    }

    /**
     * 按条件查询
     *
     * @param selection 条件（列名即model的字段名），可为null
     */
    protected ArrayList<T> search(String selection, String[] selectionArgs, String orderBy) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(tableName, null, selection, selectionArgs, null, null, orderBy);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, tableName, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** 按主键删除 */
    public boolean delete(T model) {
        if (model == null) {
            return false;
        }
        String key = getKey(model);
        return key != null && delete(COLUMN_KEY + "=?", new String[]{key}) > 0;
    }

    /** 按条件删除，whereClause为null时删除全部 */
    protected int delete(String whereClause, String[] whereArgs) {
        try {
            return getDatabase().delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, tableName, e);
            return 0;
        }
    }

    /** 数据库由所有helper共用，不在此关闭 */
    public void close() {
    }

    private interface DbAction {
        boolean run(SQLiteDatabase db) throws Exception;
    }

    private boolean execute(final DbAction action, boolean inBackground) {
        if (inBackground) {
            ThreadPoolManager.cacheExecute(new Runnable() {

                @Override
                public void run() {
                    executeNow(action);
                }
            });
            return true;
        }
        return executeNow(action);
    }

    private boolean executeNow(DbAction action) {
        try {
            return action.run(getDatabase());
        } catch (Exception e) {
            Log.e(TAG, tableName, e);
            return false;
        }
    }
}
