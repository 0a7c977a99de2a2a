package de.belvonia.ersteschritte.util;

/**
 * Receives the change notifications of an Observable it is registered with.
 */
public interface Observer {

	/**
	 * @param observable	the Observable that changed
	 * @param data			what the Observable passed along, may be null
	 */
	public void update(Observable observable, Object data);
}
