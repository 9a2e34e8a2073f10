/*
 * Fades or slides a set of views with one shared animation, then hands off to the chained tasks
 * below it. Running this task starts the animation on every added view and applies the given
 * visibility. The children start only when the animation's end callback fires. The task reports
 * finished once that animation has ended and all its children are finished.
 */
package valrarix.canabalt.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.LinkedList;

public class AnimationTask extends ChainedTask
{
  private final Animation animation;
  private final LinkedList views = new LinkedList();
  private final int visibility;
  
  public AnimationTask(int visibility, int resourceId, Context context)
  {
    this(visibility, AnimationUtils.loadAnimation(context, resourceId));
  }
  
  public AnimationTask(int visibility, Animation animation)
  {
    this.animation = animation;
    // The end callback is the only thing that moves the chain on, so at least one view must be
    // added before start, or the children never run.
    this.animation.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(Animation animation)
      {
      }
      
      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }
      
      @Override
      public void onAnimationEnd(Animation animation)
      {
        // The qualified super call runs the base chaining step: finish at once when there are no
        // children, otherwise start each child.
        AnimationTask.super.startChildren();
      }
    });
    
    this.visibility = visibility;
  }
  
  public void addView(View view)
  {
    views.add(view);
  }
  
  @Override
  public boolean isFinished()
  {
    // Both checks are needed, because the base check alone is true for a task with no children
    // even while its animation is still playing.
    return super.isFinished() && animation.hasEnded();
  }
  
  @Override
  protected void startChildren()
  {
    for(Object obj : views)
    {
      View view = (View)obj;
      view.startAnimation(animation);
      // The visibility is set right after the animation starts, so the view takes its final state
      // while the animation is still running.
      view.setVisibility(visibility);
    }
  }
}
