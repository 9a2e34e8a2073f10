/*
 * Plays batches of sound ids from a SoundPool on its own thread. enqueue puts a batch into a
 * four-slot ring under queueLock, and run takes batches in order and plays each id at the current
 * volume under playLock. Each batch is then recycled. Stream ids of started sounds are kept in a
 * ring sized to the pool so stopAll can stop them.
 */
package valrarix.canabalt.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

class SoundPlayerThread extends Thread
{
  private final SoundPool soundPool;
  /**
   * Ring of recent stream ids; once full, streamIndex wraps and the oldest entry is overwritten.
   */
  private final int[] streamIds;
  private int streamIndex;
  private final Object playLock;
  private float volume;
  private final Object queueLock;
  private IntStack[] queue;
  private int head;
  private int queued;
  
  public SoundPlayerThread(int poolSize)
  {
    super(SoundPlayerThread.class.getName());
    queueLock = new Object();
    queue = new IntStack[4];
    head = 0;
    queued = 0;
    
    streamIds = new int[poolSize];
    soundPool = new SoundPool(poolSize, AudioManager.STREAM_MUSIC, 0);
    streamIndex = 0;
    playLock = new Object();
    
    volume = 1.0F;
  }
  
  public int loadSound(Context context, int resId, int priority)
  {
    return soundPool.load(context, resId, priority);
  }
  
  public void stopAll()
  {
    synchronized (playLock)
    {
      for (int i = 0; i < streamIds.length; i++) {
        soundPool.stop(streamIds[i]);
      }
      streamIndex = 0;
    }
  }
  
  public void setVolume(float newVolume)
  {
    volume = newVolume;
  }
  
  public void enqueue(IntStack soundStack)
  {
    synchronized (queueLock)
    {
      // At most 3 batches wait. A further batch is dropped unplayed and given back to its pool.
      if (queued + 1 < 4)
      {
        // Example: head 2 with 2 queued writes slot 0.
        int i = (head + queued) % 4;
        queue[i] = soundStack;
        queued += 1;
        queueLock.notify();
      }
      else
        soundStack.recycle();
    }
  }
  
  public void pauseAll()
  {
    synchronized (playLock)
    {
      soundPool.autoPause();
    }
  }
  
  public void resumeAll()
  {
    synchronized (playLock)
    {
      soundPool.autoResume();
    }
  }
  
  @Override
  public void run()
  {
    while (true)
    {
      IntStack soundStack;
      synchronized (queueLock)
      {
        // The loop covers a wait that returns while the ring is still empty.
        while (queued == 0) {
          try
          {
            queueLock.wait();
          }
          catch (InterruptedException e) {}
        }
        soundStack = queue[head];
        head = ((head + 1) % 4);
        queued -= 1;
      }
      int count;
      synchronized (playLock)
      {
        count = soundStack.size();
        for (int i = 0; i < count; i++) {
          // At volume 0 nothing plays, but the batch is still consumed and recycled.
          if (volume > 0.0F)
          {
            int streamId = soundPool.play(soundStack.get(i), volume,volume, 1, 0, 1.0F);
            // SoundPool.play returns 0 when it fails, so only started streams are recorded.
            if (streamId > 0)
            {
              streamIds[streamIndex] = streamId;
              streamIndex = ((streamIndex + 1) % streamIds.length);
            }
          }
        }
      }
      // The batch goes back to its pool outside both locks.
      soundStack.recycle();
    }
  }
}
