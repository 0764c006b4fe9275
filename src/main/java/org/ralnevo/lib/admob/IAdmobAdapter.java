package org.ralnevo.lib.admob;

/**
 * Placeholder interface for ad network adapters; declares no methods.
 */
public interface IAdmobAdapter {
}
