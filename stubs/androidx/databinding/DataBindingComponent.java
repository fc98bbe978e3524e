package androidx.databinding;

/**
 * Stand-in for the data-binding runtime's DataBindingComponent (the runtime is not served here):
 * the type alone, as the generated mappers of this project name it.
 */
public interface DataBindingComponent {
}
