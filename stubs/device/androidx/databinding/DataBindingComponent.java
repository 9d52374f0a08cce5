/* Stand-in for androidx.databinding (not served): the component type bindings are handed. */
package androidx.databinding;

public interface DataBindingComponent {
}
