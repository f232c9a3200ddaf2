package com.evrania.sdk.common.utils;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射帮助类
 * 
 */
public class R2ReflectHelper {

    /**
     * 通过类名获取类
     * 
     * @param className 类名
     * @return 对应的类对象
     */
    public static Class getClass(String className) {
        // Returns null if the class cannot be found. Class.forName also initializes the class, so
        // its static initializers run here. Errors such as ExceptionInInitializerError are not
        // Exception and propagate to the caller.
        Class cls = null;
        try {
            cls = Class.forName(className);
        } catch (Exception e) {
            Log.e("r2", "R2ReflectHelper.getClass(...) exception: " + e);
            e.printStackTrace();
        }

        return cls;
    }

    /**
     * 获取类的实例对象
     * 
     * @param className 类名
     * @param paramTypes 参数类型
     * @param params 参数实例
     * @return 对象实例，如果失败返回null
     */
    public static Object getInstance(String className, Class[] paramTypes, Object[] params) {
        Class cl = getClass(className);
        if (cl != null) {
            try {
                // Only public constructors are found. paramTypes must match the declared types
                // exactly, e.g. int.class rather than Integer.class. An exception thrown by the
                // constructor is caught below and the result is null.
                Constructor constructor = cl.getConstructor(paramTypes);
                if (constructor != null) {
                    return constructor.newInstance(params);
                }
            } catch (Exception e) {
                Log.e("r2", "R2ReflectHelper.getInstance(...) exception: " + e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 执行静态方法
     * 
     * @param className
     * @param methodName
     * @param paramTypes 方法参数， 如果无为null
     * @param args 方法参数值， 如果无为null
     * @return 方法的返回值， 如果方法无返回值，返回null
     */
    public static Object invokeStaticMethod(
            String className, String methodName, Class<?>[] paramTypes, Object[] args) {
        Object ret = null;

        // Every helper in this class catches Exception and logs it. A failure therefore looks the
        // same as a legitimate null result.
        Log.i("r2", "invokeStaticMethod => [" + className + "." + methodName + "]");

        try {
            Class<?> cl = Class.forName(className);
            // getMethod finds public methods, including inherited ones. A null paramTypes means no
            // parameters.
            Method method = cl.getMethod(methodName, paramTypes);
            method.setAccessible(true);
            // The receiver is ignored for static methods. A non-static method invoked on the Class
            // object throws and ends up as null. Primitive results come back boxed; void methods
            // give null.
            ret = method.invoke(cl, args);
        } catch (Exception e) {
            Log.e("r2", "invokeStaticMethod exception: " + e);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 执行静态方法(支持访问私有方法)
     * 
     * @param className
     * @param methodName
     * @param paramTypes 方法参数， 如果无为null
     * @param args 方法参数值， 如果无为null
     * @return 方法的返回值， 如果方法无返回值，返回null
     */
    public static Object invokeStaticDeclaredMethod(
            String className, String methodName, Class<?>[] paramTypes, Object[] args) {
        Object ret = null;

        Log.i("r2", "invokeStaticDeclaredMethod => " + className + "." + methodName);

        try {
            Class<?> cl = Class.forName(className);
            // getDeclaredMethod finds methods of any access level, but only those declared on this
            // exact class, not inherited ones.
            Method method = cl.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            ret = method.invoke(cl, args);
        } catch (Exception e) {
            Log.e("r2", "invokeStaticDeclaredMethod exception");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 执行对象方法
     * 
     * @param className 类名
     * @param methodName 方法名
     * @param obj 调用的对象
     * @param paramTypes 方法参数， 如果无为null
     * @param args 方法参数值， 如果无为null
     * @return 方法的返回值， 如果方法无返回值，返回null
     */
    public static Object invokeMethod(
            String className, String methodName, Object obj, Class<?>[] paramTypes, Object[] args) {
        Object ret = null;

        Log.i("r2", "invokeMethod => " + className + "." + methodName);

        // A receiver is required for instance methods, so null is rejected before any lookup.
        if (obj == null) {
            Log.e("r2", "obj is null");
            return ret;
        }

        try {
            Class<?> c = Class.forName(className);
            // obj must be an instance of the named class. Otherwise invoke throws and null is
            // returned.
            Method m = c.getMethod(methodName, paramTypes);
            m.setAccessible(true);
            ret = m.invoke(obj, args);
        } catch (Exception e) {
            Log.e("r2", "invokeMethod exception");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 执行对象方法
     * 
     * @param cls 类名
     * @param methodName 方法名
     * @param obj 调用的对象
     * @param paramTypes 方法参数， 如果无为null
     * @param args 方法参数值， 如果无为null
     * @return 方法的返回值， 如果方法无返回值，返回null
     */
    public static Object invokeMethod(
            Class<?> cls, String methodName, Object obj, Class<?>[] paramTypes, Object[] args) {
        Object ret = null;

        Log.i("r2", "invokeMethod => " + methodName);

        // Takes a Class directly, which avoids the Class.forName lookup and class initialization.
        if (cls == null || obj == null) {
            Log.e("r2", "null errors");
            return ret;
        }

        try {
            Method m = cls.getMethod(methodName, paramTypes);
            m.setAccessible(true);
            ret = m.invoke(obj, args);
        } catch (Exception e) {
            Log.e("r2", "invokeMethod exception");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 执行对象方法(支持访问私有方法)
     * 
     * @param className 类名
     * @param methodName 方法名
     * @param obj 调用的对象
     * @param paramTypes 方法参数， 如果无为null
     * @param args 方法参数值， 如果无为null
     * @return 方法的返回值， 如果方法无返回值，返回null
     */
    public static Object invokeDeclaredMethod(
            String className, String methodName, Object obj, Class<?>[] paramTypes, Object[] args) {
        Object ret = null;

        Log.i("r2", "invokeDeclaredMethod => " + className + "." + methodName);

        if (obj == null) {
            Log.e("r2", "obj is null");
            return ret;
        }

        try {
            Class<?> c = Class.forName(className);
            // A private method declared on a superclass is not found here; the superclass name
            // must be passed instead.
            Method m = c.getDeclaredMethod(methodName, paramTypes);
            m.setAccessible(true);
            ret = m.invoke(obj, args);
        } catch (Exception e) {
            Log.e("r2", "invokeDeclaredMethod exception");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取对象字段值
     * 
     * @param className 类名
     * @param obj 调用的对象
     * @param fieldName 字段值
     * @return Object
     */
    public static Object getFieldObject(String className, Object obj, String fieldName) {
        Object ret = null;
        Log.i("r2", "getFieldObject => " + className + "." + fieldName);
        try {
            Class<?> c = Class.forName(className);
            // getField finds public fields only, including inherited ones. A null obj works only
            // for static fields.
            Field f = c.getField(fieldName);
            f.setAccessible(true);
            ret = f.get(obj);
        } catch (Exception e) {
            Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 设置对象字段值
     * 
     * @param className 类名
     * @param fieldName 字段名
     * @param obj 对象
     * @param val 值
     */
    public static void setFieldObject(String className, String fieldName, Object obj, Object val) {
        Log.i("r2", "setFieldObject => " + className + "." + fieldName + " = " + val);

        try {
            Class<?> c = Class.forName(className);
            Field f = c.getField(fieldName);
            f.setAccessible(true);
            // A primitive field unboxes val. A null or wrongly typed val throws and is logged.
            f.set(obj, val);
        } catch (Exception e) {
            Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取对象字段值(支持访问私有字段)
     * 
     * @param className 类名
     * @param obj 调用的对象
     * @param fieldName 字段值
     * @return Object
     */
    public static Object getDeclaredFieldObject(String className, Object obj, String fieldName) {
        Object ret = null;
        Log.i("r2", "getDeclaredFieldObject => " + className + "." + fieldName);
        try {
            Class<?> c = Class.forName(className);
            // Finds fields of any access level declared on this exact class, not inherited ones.
            Field f = c.getDeclaredField(fieldName);
            f.setAccessible(true);
            ret = f.get(obj);
        } catch (Exception e) {
            Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 设置对象字段值(支持访问私有字段)
     * 
     * @param className 类名
     * @param fieldName 字段名
     * @param obj 对象
     * @param val 值
     */
    public static void setDeclaredFieldObject(String className, String fieldName, Object obj,
            Object val) {
        Log.i("r2", "setDeclaredFieldObject => " + className + "." + fieldName + " = " + val);

        try {
            Class<?> c = Class.forName(className);
            Field f = c.getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(obj, val);
        } catch (Exception e) {
            Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取静态字段值
     * 
     * @param className 类名
     * @param fieldName 字段名
     * @return Object
     */
    public static Object getStaticFieldObject(String className, String fieldName) {
        Object ret = null;

        Log.i("r2", "getStaticFieldObject => " + className + "." + fieldName);

        try {
            Class<?> c = Class.forName(className);
            Field f = c.getField(fieldName);
            f.setAccessible(true);
            // For a static field the receiver argument is ignored.
            ret = f.get(c);
        } catch (Exception e) {
            Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 设置静态字段值
     * 
     * @param className 类名
     * @param fieldName 字段名
     * @param val 值
     */
    public static void setStaticFieldObject(String className, String fieldName, Object val) {
        Log.i("r2", "setStaticFieldObject => " + className + "." + fieldName + " = " + val);

        try {
            Class<?> c = Class.forName(className);
            Field f = c.getField(fieldName);
            f.setAccessible(true);
            // null receiver: works only for static fields. An instance field throws and is logged.
            f.set(null, val);
        } catch (Exception e) {
            Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取静态字段值(支持访问私有字段)
     * 
     * @param className 类名
     * @param fieldName 字段名
     * @return Object
     */
    public static Object getStaticDeclaredFieldObject(String className, String fieldName) {
        Object ret = null;

        Log.i("r2", "getStaticDeclaredFieldObject => " + className + "." + fieldName);

        try {
            Class<?> c = Class.forName(className);
            Field f = c.getDeclaredField(fieldName);
            f.setAccessible(true);
            ret = f.get(c);
        } catch (Exception e) {
            Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 设置静态字段值(支持访问私有字段)
     * 
     * @param className 类名
     * @param fieldName 字段名
     * @param val 值
     */
    public static void setStaticDeclaredFieldObject(String className, String fieldName, Object val) {
        Log.i("r2", "setStaticDeclaredFieldObject => " + className + "." + fieldName + " = " + val);

        try {
            Class<?> c = Class.forName(className);
            Field f = c.getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(null, val);
        } catch (Exception e) {
            Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取枚举常量
     * 
     * @param className 类名
     * @param constName 常量名
     */
    public static Object getEnumValue(String className, String constName) {
        Log.i("r2", "getEnumValue => " + className + "." + constName);

        Object obj = null;
        try {
            Class<?> c = Class.forName(className);
            // Constant names are matched exactly and case-sensitively. A non-enum class or an
            // unknown name throws and yields null.
            obj = Enum.valueOf((Class<Enum>) c, constName);
        } catch (Exception e) {
            Log.e("r2", "ReflectHelper Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Object类型转换为int
     * 
     * @param obj Object 对象
     * @return int
     */
    public static int objectToInt(Object obj) {
        // Integer.MIN_VALUE is the "not an Integer" result for null and for other types, e.g. a
        // Long 5 gives MIN_VALUE, not 5. A stored MIN_VALUE cannot be told apart from a failure.
        int ret = Integer.MIN_VALUE;
        if (obj != null && obj instanceof Integer) {
            ret = ((Integer)obj).intValue();
        }

        return ret;
    }

    /**
     * Object类型转换为long
     * 
     * @param obj Object 对象
     * @return long
     */
    public static long objectToLong(Object obj) {
        // No widening is done, e.g. an Integer 5 gives Long.MIN_VALUE.
        long ret = Long.MIN_VALUE;
        if (obj != null && obj instanceof Long) {
            ret = ((Long)obj).longValue();
        }

        return ret;
    }

    /**
     * Object类型转换为String
     * 
     * @param obj Object 对象
     * @return String
     */
    public static String objectToString(Object obj) {
        // No toString conversion is done, e.g. an Integer 5 gives "".
        String ret = "";
        if (obj != null && obj instanceof String) {
            ret = (String)obj;
        }

        return ret;
    }

    /**
     * Object类型转换为boolean
     * 
     * @param obj Object 对象
     * @return boolean
     */
    public static boolean objectToBoolean(Object obj) {
        // Only a Boolean is read, e.g. the String "true" gives false.
        boolean ret = false;
        if (obj != null && obj instanceof Boolean) {
            ret = ((Boolean)obj).booleanValue();
        }

        return ret;
    }

}
