package de.daldazo.servicenative.dealersearch;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A mutable long, so data objects can specify their preferred (highlighted) id. Changed value
 * should be announced to registered listeners.
 */
public class ShownId
{
    /**
     * Weak keys: a listener stays registered only while something else still references it.
     */
    Set<OnChangeListener> mListeners = Collections.newSetFromMap(new WeakHashMap<OnChangeListener, Boolean>());

    private long id;

    public ShownId()
    {
    }

    public ShownId(long id)
    {
        this.id = id;
    }

    public synchronized void setId(final Long id)
    {
        // Unboxing a null id throws NullPointerException before any listener runs. Listeners are
        // called while this object's lock is held.
        this.id = id;
        for (OnChangeListener listener : mListeners)
        {
            if (null != listener)
            {
                listener.onShownIdChange(id);
            }
        }
    }

    public synchronized Long getId()
    {
        return id;
    }

    /**
     * Adds a listener to the current shown id, which is announced immediately in this method.
     *
     * @param l A change listener to be added
     */
    public synchronized void addListener(OnChangeListener l)
    {
        // The current id is announced before the listener is added.
        l.onShownIdChange(id);
        mListeners.add(l);
    }

    public interface OnChangeListener
    {
        public void onShownIdChange(long id);
    }
}
