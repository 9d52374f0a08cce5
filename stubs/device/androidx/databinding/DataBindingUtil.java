/*
 * Stand-in for androidx.databinding (not served): binds a layout's views through the app's
 * generated-style mapper, <package>.DataBinderMapperImpl.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static DataBindingComponent defaultComponent;

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Binds only the first child of the content view. androidx DataBindingUtil instead binds
        // every added child when the layout puts more than one there.
        return bind(defaultComponent, content.getChildAt(0), layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(Object component, View root, int layoutId) {
        try {
            String mapper = root.getContext().getPackageName() + ".DataBinderMapperImpl";
            DataBinderMapper impl = (DataBinderMapper) Class.forName(mapper).getConstructor().newInstance();
            return (T) impl.getDataBinder((DataBindingComponent) component, root, layoutId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No data binding mapper for " + root.getContext().getPackageName(), e);
        }
    }
}
