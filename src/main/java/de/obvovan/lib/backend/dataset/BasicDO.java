package de.obvovan.lib.backend.dataset;

/**
 * Base of the data objects a feed task delivers as its result.
 */
public class BasicDO {
}
