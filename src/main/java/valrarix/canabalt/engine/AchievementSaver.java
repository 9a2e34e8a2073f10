/*
 * Runs a background thread that, each time requestSave wakes it, serializes every user in
 * AchievementManager.usersById to XML. It then encrypts the text with AesHelper and stores it
 * under the achievements key of the achievements SharedPreferences. The usersById map is locked
 * only while serializing, so encryption and the preferences write run without holding it. A
 * serialization or encryption failure logs a warning and skips that save.
 */
package valrarix.canabalt.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import valrarix.canabalt.AesHelper;

import java.io.StringWriter;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;

/**
 * Lowest-priority thread that saves all users each time it is woken.
 */
class AchievementSaver extends Thread
{
  private final Object saveLock = new Object();
  
  public AchievementSaver()
  {
    setName(getClass().getName());
    setPriority(Thread.MIN_PRIORITY);
  }
  
  private static void serializeAndSave()
  {
    String xml;
    try
    {
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter xmlWriter = new StringWriter();
      serializer.setOutput(xmlWriter);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "users");
      // Iterates under the map's monitor, so code that changes usersById while synchronized on the
      // same map cannot interleave with this loop.
      synchronized (AchievementManager.usersById){
        Iterator<UserAchievements> it = AchievementManager.usersById.values().iterator();
        while (it.hasNext()) {
          it.next().saveToXml(serializer);
        }
      }
      serializer.endTag("", "users");
      serializer.endDocument();
      xml = xmlWriter.toString();
    }
    catch (Exception e)
    {
      Log.w("CanabaltEngine", "AchievementManager: Error serializing achievements");
      return;
    }
    
    String encryptedXml;
    try{
      encryptedXml = AesHelper.encryptString("android.intent.action.VIEWandroid.intent.category.DEFAULT", xml);
    } catch (Exception e)
    {
      Log.w("CanabaltEngine", "AchievementManager: Error encrypting achievements");
      return;
    }
    
    SharedPreferences prefs = GameGlobals.appContext.getSharedPreferences("achievements", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("achievements", encryptedXml);
    
    // commit writes synchronously; apply, which exists from Gingerbread on, writes in the
    // background.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){
      editor.commit();
    } else {
      editor.apply();
    }
      
  }
  
  public void requestSave(){
    synchronized (saveLock)
    {
      saveLock.notifyAll();
    }
  }

  @Override
  public void run(){
    while (true)
    {
      synchronized (saveLock)
      {
        try{
          // Each notifyAll from requestSave ends one wait and triggers one full save; an interrupt
          // also ends the wait and leads to a save.
          saveLock.wait();
        } catch (InterruptedException e){
        }
      }
      serializeAndSave();
    }
  }
}
