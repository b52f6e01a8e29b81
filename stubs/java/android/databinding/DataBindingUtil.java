/**
 * Stand-in for the data binding runtime's DataBindingUtil (not served here).
 * setContentView inflates the layout into the activity like the real one and binds the root view with the
 * (hand-written) generated class {@code <package>.databinding.<CamelCaseLayoutName>Binding}, found by reflection
 * through its {@code public static X bind(View root)} method.
 */
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DataBindingUtil {

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            throw new IllegalStateException("setContentView produced no view for layout " + layoutId);
        }
        View root = content.getChildAt(content.getChildCount() - 1);
        String layoutName = activity.getResources().getResourceEntryName(layoutId);
        String className = activity.getPackageName() + ".databinding." + bindingName(layoutName);
        try {
            Class<?> bindingClass = Class.forName(className, true, activity.getClass().getClassLoader());
            Method bind = bindingClass.getMethod("bind", View.class);
            return (T) bind.invoke(null, root);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException("No binding class " + className + " with bind(View) for layout "
                    + layoutName, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /** activity_login → ActivityLoginBinding. */
    static String bindingName(String layoutName) {
        StringBuilder sb = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.append("Binding").toString();
    }
}
