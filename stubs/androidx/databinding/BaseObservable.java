package androidx.databinding;

/**
 * Stand-in for the data-binding runtime's BaseObservable (the runtime is not served here): only
 * the member this project calls. Nothing in the project registers a property callback, so a
 * change has no one to reach.
 */
public class BaseObservable {

    /**
     * Empty here; the real one notifies every registered property callback.
     */
    public void notifyPropertyChanged(int fieldId) {
    }
}
