package androidx.databinding;

/**
 * Stand-in for the data-binding runtime's ViewDataBinding (the runtime is not served here): the
 * type alone, as the generated mappers of this project name it.
 */
public abstract class ViewDataBinding extends BaseObservable {
}
