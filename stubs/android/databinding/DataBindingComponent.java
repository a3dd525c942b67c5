// Stand-in for data binding's generated DataBindingComponent: the project declares no binding adapters needing an instance.
package android.databinding;

public interface DataBindingComponent {
}
