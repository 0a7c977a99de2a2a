/*
 * Base for the app's stores: an ArrayList that keeps a current index and a list of observers, and
 * calls every registered observer with null data from each overridden mutator. Subclasses supply
 * load() and write() for their own storage. The no-argument constructor calls load(), so it runs
 * before a subclass's field initializers and constructor body, while the other two constructors
 * skip it. finalize() calls write() when the object is collected.
 */
package de.belvonia.ersteschritte.data.store;

import de.belvonia.ersteschritte.util.Observable;
import de.belvonia.ersteschritte.util.Observer;

import java.util.ArrayList;
import java.util.Collection;

public abstract class DataStore<T> extends ArrayList<T> implements Observable {

	private static final long serialVersionUID = 8408073688433573132L;

	protected int _curIndex = 0;
	protected final ArrayList<Observer>	_observers = new ArrayList<>();
	
	public DataStore() {
		super();
		
		load();
	}
	
	public DataStore(int capacity) {
		super(capacity);
	}
	
	public DataStore(Collection<? extends T> collection) {
		super(collection);
	}
	
	/**
	 * Hex of this class's own serialVersionUID; subclasses declare their own static method with
	 * their own constant, which hides this one.
	 */
	public static String getDataStoreFileName() {
		return Long.toHexString(serialVersionUID);
	}
	
	public abstract void load();
	public abstract void write();
	
	@Override
	protected void finalize() throws Throwable {
		write();
		super.finalize();
	}

	public void setCurrent(int index) {
		// Clamps the index into range: with size 3, index 5 becomes 2 and -4 becomes 0; an empty
		// store ends at 0.
		if (index >= size()) {
			index = size() - 1;
		}
		_curIndex = (index < 0) ? 0 : index;
	}
	
	@SuppressWarnings("unchecked")
	public <R> R getCurrent() {
		// Casts to whatever type the caller assigns the result to; ArrayList.get throws on an
		// empty store.
		return (R)get(_curIndex);
	}
	
	@Override
	public void add(int index, T object) {
		super.add(index, object);
		notifyObservers();
	}

	@Override
	public boolean add(T object) {
		boolean b =  super.add(object);
		notifyObservers();
		return b;
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		// Unlike add() and remove(int), these notify before the list changes, so observers still
		// see the old contents.
		notifyObservers();
		return super.addAll(collection);
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends T> collection) {
		notifyObservers();
		return super.addAll(index, collection);
	}
	
	@Override
	public void clear() {
		notifyObservers();
		super.clear();
	}
	
	@Override
	public T remove(int index) {
		T removed = super.remove(index);
		notifyObservers();
		return removed;
	}
	
	@Override
	public boolean remove(Object object) {
		notifyObservers();
		return super.remove(object);
	}
	
	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		notifyObservers();
		super.removeRange(fromIndex, toIndex);
	}
	
	@Override
	public T set(int index, T object) {
		notifyObservers();
		return super.set(index, object);
	}

	@Override
	public void trimToSize() {
		notifyObservers();
		super.trimToSize();
	}

	@Override
	public void registerObserver(Observer observer) {
		if (null == observer) {
			throw new IllegalArgumentException("The observer is null.");
		}
		synchronized (_observers) {
			// Registering the same observer twice is an error rather than a no-op, so each
			// observer gets one update per change.
			if (_observers.contains(observer)) {
				throw new IllegalStateException("Observer " + observer + " is already registered.");
			}
			_observers.add(observer);
		}
	}
	
	
	@Override
	public void unregisterObserver(Observer observer) {
		if (null == observer) {
			throw new IllegalArgumentException("The observer is null.");
		}
		synchronized (_observers) {
			int index = _observers.indexOf(observer);
			if (index == -1) {
				throw new IllegalStateException("Observer " + observer + " was not registered.");
			}
			_observers.remove(index);
		}
	}
	
	@Override
	public void unregisterAll() {
		synchronized(_observers) {
			_observers.clear();
		}
	}
	
	@Override
	public int countObservers() {
		return _observers.size();
	}

	@Override
	public boolean hasChanged() {
		// Always false; notifications here are not gated on a changed flag.
		return false;
	}

	@Override
	public void notifyObservers() {
		// Iterates without holding the _observers lock that register and unregister take.
		for (Observer observer : _observers) {
			observer.update(this, null);
		}
	}

	@Override
	public void notifyObservers(Object data) {
		// Subclasses pass integer change codes such as CHANGE_CURRENT_BABY here.
		for (Observer observer : _observers) {
			observer.update(this, data);
		}
	}
}
