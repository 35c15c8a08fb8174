package com.obbenix.gbj;

/**
 * What a {@link GbjObserver} observes: a session that notifies its observers of events.
 */
public interface GbjObservable {
}
