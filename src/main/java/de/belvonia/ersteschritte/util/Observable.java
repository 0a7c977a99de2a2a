package de.belvonia.ersteschritte.util;

/**
 * Something that registered Observers can watch for changes.
 */
public interface Observable {

	public void registerObserver(Observer observer);

	public void unregisterObserver(Observer observer);

	public void unregisterAll();

	public int countObservers();

	public boolean hasChanged();

	/**
	 * Calls update(this, null) on every registered Observer.
	 */
	public void notifyObservers();

	/**
	 * Calls update(this, data) on every registered Observer.
	 */
	public void notifyObservers(Object data);
}
