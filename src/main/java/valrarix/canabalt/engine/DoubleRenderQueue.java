/*
 * Holds two 200-command RenderQueues. The game fills the front, and swapBuffers sorts it and
 * submits it to the RenderThread. The queue submitted on the previous swap then becomes the new
 * front and is reset.
 */
package valrarix.canabalt.engine;

public class DoubleRenderQueue
{
  private RenderQueue front;
  private RenderQueue back;
  private final RenderThread renderer;
  
  public DoubleRenderQueue(RenderThread renderer)
  {
    front = new RenderQueue(200);
    back = new RenderQueue(200);
    this.renderer = renderer;
  }
  
  public RenderQueue getFront()
  {
    return front;
  }

  public void swapBuffers()
  {
    RenderQueue submitted = back;
    back = front;
    front = submitted;
    
    back.sort();
    renderer.submit(back);
    front.reset();
  }
}
