// Stand-in for the per-app interface the data-binding compiler generates: this app has no binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
