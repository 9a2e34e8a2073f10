/*
 * Runnable posted to the main looper by ChainedTask.start, which starts the owner's children.
 */
package valrarix.canabalt.ui;

class TaskRunner implements Runnable
{
  final ChainedTask owner;
  
  TaskRunner(ChainedTask task)
  {
    owner = task;
  }
  
  @Override
  public void run()
  {
    owner.startChildren();
  }
}
