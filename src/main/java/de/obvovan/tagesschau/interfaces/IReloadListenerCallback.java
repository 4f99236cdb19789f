package de.obvovan.tagesschau.interfaces;

/**
 * When blockExpand returns true, the reload is to be prevented.
 */
public interface IReloadListenerCallback {
	/**
	 * Allows an entity to ask the device orientation listener to fire a reload of fragment views
	 */
	public void reload();
	
	/**
	 * Allows an entity to ask the device orientation listener not to fire an reload
	 * 
	 * @return true if all entities demanded a reload to be prevented
	 */
	public boolean blockExpand();
}
