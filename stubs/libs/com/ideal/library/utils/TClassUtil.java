// Replaces com.ideal.library.utils.TClassUtil (a small utility library).
package com.ideal.library.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TClassUtil {

    /**
     * A new instance of the class given as type argument i of o's generic superclass, e.g. P in
     * {@code class A extends BaseActivity<P, M>}. Null when the superclass is raw, the argument is not a
     * class, or the class cannot be instantiated.
     */
    public static Object getT(Object o, int i) {
        Type superclass = o.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) return null;
        Type[] arguments = ((ParameterizedType) superclass).getActualTypeArguments();
        if (i < 0 || i >= arguments.length || !(arguments[i] instanceof Class)) return null;
        try {
            return ((Class<?>) arguments[i]).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
    }
}
