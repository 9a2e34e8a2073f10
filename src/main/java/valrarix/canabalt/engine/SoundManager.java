/*
 * Maps raw resource names to SoundPool sound ids and batches sound requests. addSound pushes ids
 * onto a pooled IntStack, and flush hands a non-empty stack to the SoundPlayerThread, which plays
 * and recycles it. Pause, resume, stop and volume go straight to that thread.
 */
package valrarix.canabalt.engine;

import android.content.res.Resources;

import java.util.HashMap;

public class SoundManager
{
  private final SoundPlayerThread player;
  private final HashMap soundIds = new HashMap();
  private final IntStackPool bufferPool = new IntStackPool(20);
  private IntStack currentBuffer = bufferPool.obtain();
  
  public SoundManager(int poolSize, float volume)
  {
    player = new SoundPlayerThread(poolSize);
    player.setVolume(volume);
    player.start();
  }
  
  public int getSoundId(String name)
  {
    
    Integer soundId = (Integer)soundIds.get(name);
    if (soundId != null){
      return soundId;
    }else{
      return loadSound(name);
    }
  }
  
  public void stopAll()
  {
    player.stopAll();
  }
  
  public void addSound(int soundId)
  {
    currentBuffer.push(soundId);
  }
  
  public int loadSound(String name)
  {
    if (soundIds.containsKey(name)) {
      return (Integer)soundIds.get(name);
    }
    
    Resources res = GameGlobals.appContext.getResources();
    int resId = res.getIdentifier(name, "raw", GameGlobals.appContext.getPackageName());
    // A missing resource returns -1 without being cached, so each later lookup of that name
    // searches again.
    if (resId == 0) {
      return -1;
    }
    
    int soundId = player.loadSound(GameGlobals.appContext, resId, 1);
    soundIds.put(name, soundId);
    
    return soundId;
  }
  
  public void pause()
  {
    player.pauseAll();
  }
  
  public void setVolume(int percent)
  {
    // The percent is raised to the fourth power: 50 gives 0.0625 and 100 gives 1.
    float volume = (float)Math.pow(percent / 100.0F, 4.0D);
    player.setVolume(volume);
  }
  
  public void resume()
  {
    player.resumeAll();
  }
  
  public void flush()
  {
    if (!currentBuffer.isEmpty())
    {
      player.enqueue(currentBuffer);
      currentBuffer = bufferPool.obtain();
    }
  }
}
