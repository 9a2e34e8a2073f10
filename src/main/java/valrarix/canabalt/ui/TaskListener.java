/*
 * Callback that a ChainedTask invokes once, when the task finishes.
 */
package valrarix.canabalt.ui;

public interface TaskListener
{
  void onComplete();
}
