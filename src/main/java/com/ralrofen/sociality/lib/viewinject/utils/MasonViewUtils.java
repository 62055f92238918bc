/*
 * Injects views into an object by reflection. inject() walks the target's class and then its
 * superclasses; for each class it fills annotated fields and attaches click listeners, and both
 * steps find their views through findView. findView turns an id name into a resource id of the app
 * package and looks that id up under the root, so binding is by name at run time. getInstance
 * makes a fresh object holding only the context used for that lookup.
 */
package com.ralrofen.sociality.lib.viewinject.utils;

import android.content.Context;
import android.view.View;

import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills @BindViewById fields and wires @OnClickEvent methods of a target from the views under a
 * root view. Names are resolved as "id" resources of the app package; names with no resource or
 * no view under the root are skipped.
 */
public class MasonViewUtils {

    private Context mContext;

    private MasonViewUtils(Context context) {
        mContext = context;
    }

    public static MasonViewUtils getInstance(Context context) {
        return new MasonViewUtils(context);
    }

    public void inject(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        Class<?> cls = target.getClass();
        // Stops at the first class whose name starts with android. or java., so the fields of
        // RecyclerView.ViewHolder or Object are never scanned; subclass members are handled before
        // those of superclasses.
        while (cls != null && !isFrameworkClass(cls)) {
            injectFields(cls, target, root);
            injectClicks(cls, target, root);
            cls = cls.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private View findView(View root, String name) {
        int id = mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
        // getIdentifier returns 0 when no id resource has this name.
        if (id == 0) {
            return null;
        }
        return root.findViewById(id);
    }

    private void injectFields(Class<?> cls, Object target, View root) {
        for (Field field : cls.getDeclaredFields()) {
            BindViewById bind = field.getAnnotation(BindViewById.class);
            if (bind == null) {
                continue;
            }
            View view = findView(root, bind.id());
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // The field receives the View as found; a field of an incompatible type makes set
                // throw IllegalArgumentException.
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot bind view " + bind.id(), e);
            }
        }
    }

    private void injectClicks(Class<?> cls, final Object target, View root) {
        for (final Method method : cls.getDeclaredMethods()) {
            OnClickEvent click = method.getAnnotation(OnClickEvent.class);
            if (click == null) {
                continue;
            }
            // Made accessible once, so a private handler method can still be invoked on click.
            method.setAccessible(true);
            for (String name : click.ids()) {
                View view = findView(root, name);
                if (view == null) {
                    continue;
                }
                // Replaces any listener the view already had; one method serves every id it names,
                // and it receives the clicked view as its single argument.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            method.invoke(target, v);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            throw new RuntimeException(cause);
                        }
                    }
                });
            }
        }
    }
}
