package com.obbenix.gbj;

/**
 *
 * <dl>
 *
 * <dt><b>Purpose</b>
 *
 * <dd>This interface corresponds to the presentation requirements
 * of the model-view-presenter connection. A javaclass dependent can
 * implement zero or more presentations. A presentation corresponds 
 * to a window pane, or to a confirm/error dialog box, or console, etc.
 *     
 * </dl> 
 */
public interface GbjObserver {

  /**
   * update
   * <p>
   * This method will be called when a model that this javaclass depends
   * upon has changed.  On the next event loop we want to update our 
   * javaclass to reflect the model changes.
   * </p>
   *
   * @param observable javaclass which changed.
   *
   * @param interest aspect of javaclass which changed.  Presumably this is
   *  sufficient to discriminate where the changes should be reflected.
   *
   * @param emphasis an object describing the aspect of the javaclass which has 
   *  changed.  This will usually be the objects that have changed, but this
   *      is also a way of discriminating between different kinds of change events
   * that an object might send. <p>This method is guaranteed to occur on the
   *  event loop thread, and any UI updating should be done there, not in the
   *  update: message.
   *
   **/
  public abstract void update(GbjObservable observable, String interest, Object emphasis);
}
