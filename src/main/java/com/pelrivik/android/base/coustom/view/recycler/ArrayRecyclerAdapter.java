/*
 * Backs a RecyclerView adapter with an ArrayList and exposes it as a java.util.List, so edits made
 * through this object also send the matching notify calls to RecyclerView. The mutating methods
 * run under one lock and notify the positions each change touched, while read methods go straight
 * to the list. Subclasses supply the view holders and the binding, and can read data directly.
 * Edits made through getData, iterator or subList skip notification, so a notify call has to
 * follow them.
 */
package com.pelrivik.android.base.coustom.view.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ArrayRecyclerAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements List<E> {
    /**
     * The only store of items. getItemCount reports its size, so any change to it needs a notify
     * call before the next layout.
     */
    protected final List<E> data = new ArrayList<>();
    private final Object lock = new Object();

    @Override
    public boolean add(E object) {
        synchronized (lock) {
            // The size read before adding is the new item's index; for example, with 3 items the
            // new one lands at 3.
            int addPosition = data.size();
            if (data.add(object)) {
                notifyItemInserted(addPosition);
                return true;
            }
            return false;
        }
    }

    @Override
    public void add(int location, E object) {
        synchronized (lock) {
            data.add(location, object);
            notifyItemInserted(location);
        }
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends E> collection) {
        if (collection == null) {
            return false;
        } else {
            synchronized(this.lock) {
                int addPosition = this.data.size();
                if (this.data.addAll(collection)) {
                    // The whole list is rebound instead of a range insert being sent.
                    this.notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends E> collection) {
        synchronized(this.lock) {
            if (this.data.addAll(index, collection)) {
                // The range notification uses the collection's size; for example, inserting 2
                // items at 4 notifies positions 4 and 5.
                this.notifyItemRangeInserted(index, collection.size());
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void clear() {
        synchronized(this.lock) {
            int size = this.data.size();
            // An empty list sends no notification.
            if (size > 0) {
                this.data.clear();
                this.notifyItemRangeRemoved(0, size);
            }
        }
    }

    @Override
    public boolean contains(Object object) {
        return this.data.contains(object);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return collection == null ? false : this.data.containsAll(collection);
    }

    @Override
    public E get(int position) {
        // An empty list returns null for any index instead of throwing. A non-empty list still
        // throws IndexOutOfBoundsException for positions outside it.
        return this.data != null && !this.data.isEmpty() ? this.data.get(position) : null;
    }

    public List<E> getData() {
        return this.data;
    }


    @Override
    public int getItemCount() {
        return this.size();
    }

    @Override
    public int indexOf(Object o) {
        return this.data.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return this.data.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        return this.data.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return this.data.lastIndexOf(o);
    }

    @NonNull
    @Override
    public ListIterator<E> listIterator() {
        return this.data.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<E> listIterator(int index) {
        return this.data.listIterator(index);
    }

    @Override
    public E remove(int index) {
        synchronized(this.lock) {
            E elem = this.data.remove(index);
            this.notifyItemRemoved(index);
            return elem;
        }
    }

    @Override
    public boolean remove(Object o) {
        synchronized(this.lock) {
            // The index is read before removal because it is the row RecyclerView has to drop.
            // With duplicates, both indexOf and List.remove act on the first match, so the
            // notified row is the removed one.
            int index = this.indexOf(o);
            if (this.data.remove(o)) {
                this.notifyItemRemoved(index);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        boolean changed = false;
        // Removes through the iterator so the walk goes on past removed entries. Each removal is
        // notified with the element's index at that moment; for example, removing A and C from A B
        // C notifies 0, then 1.
        for (Iterator<E> it = data.iterator(); it.hasNext(); ) {
            E next = it.next();
            if (collection.contains(next)) {
                synchronized (lock) {
                    int index = indexOf(next);
                    it.remove();
                    notifyItemRemoved(index);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        boolean changed = false;
        // Same walk as removeAll with the test reversed: elements not in the collection are
        // removed and notified one by one.
        for (Iterator<E> it = data.iterator(); it.hasNext(); ) {
            E next = it.next();
            if (!collection.contains(next)) {
                synchronized (lock) {
                    int index = indexOf(next);
                    it.remove();
                    notifyItemRemoved(index);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    public E set(int index, E element) {
        synchronized(this.lock) {
            E oldObject = this.data.set(index, element);
            // Notifies only when the new element differs from the old one by equals, with two
            // nulls counted as equal, so setting an equal value does not rebind the row.
            if(!(oldObject == null && element == null || oldObject != null && oldObject.equals(element))) {
                this.notifyItemChanged(index);
            }

            return oldObject;
        }
    }

    @Override
    public int size() {
        return this.data.size();
    }

    @NonNull
    @Override
    public List<E> subList(int start, int end) {
        return this.data.subList(start, end);
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return this.data.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] array) {
        return this.data.toArray(array);
    }
}
