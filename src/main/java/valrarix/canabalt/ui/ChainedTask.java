/*
 * Chains tasks into a tree where each node starts its children and finishes once they have all
 * finished. start posts the node to the main looper, and TaskRunner then calls startChildren. A
 * childless node finishes right away. Finishing marks the node done, notifies its listeners once
 * and asks the parent to check again, so completion moves up the tree.
 */
package valrarix.canabalt.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class ChainedTask
{
  private ChainedTask parent;
  private final LinkedList children = new LinkedList();
  private final LinkedList listeners = new LinkedList();
  private boolean finished = false;
  
  /**
   * Moves this task from its old parent's child list to the new one, so a task is never listed
   * under two parents.
   */
  private void setParent(ChainedTask owner)
  {
    if(parent != null)
    {
      parent.children.remove(this);
    }
    
    parent = owner;
    
    if(parent != null)
    {
      parent.children.add(this);
    }
  }
  
  private void finish()
  {
    // The guard makes finishing happen once, so listeners are not notified twice when several
    // children complete.
    if(!finished)
    {
      finished = true;
      
      for(Object obj : listeners)
      {
        TaskListener listener = (TaskListener)obj;
        listener.onComplete();
      }
      
      if(parent != null)
      {
        parent.tryFinish();
      }
    }
  }
  
  private void tryFinish()
  {
    if(isFinished())
    {
      finish();
    }
  }
  
  /**
   * Posting instead of calling directly runs the children on the main thread, after the current
   * call returns.
   */
  public final void start()
  {
    new Handler(Looper.getMainLooper()).post(new TaskRunner(this));
  }
  
  public void addChild(ChainedTask child)
  {
    if(child != null)
    {
      child.setParent(this);
    }
  }
  
  public void addListener(TaskListener listener)
  {
    if(listener != null)
    {
      listeners.add(listener);
    }
  }
  
  public boolean isFinished()
  {
    // Only the children's flags are checked, not this task's own flag, so a task with no children
    // counts as finished.
    for(Object obj : children)
    {
      ChainedTask child = (ChainedTask)obj;
      
      if(!child.finished)
      {
        return false;
      }
    }
    
    return true;
  }
  
  protected void startChildren()
  {
    if(children.isEmpty())
    {
      finish();
    }
    else
    {
      for(Object obj : children)
      {
        ChainedTask child = (ChainedTask)obj;
        child.start();
      }
    }
  }
}
