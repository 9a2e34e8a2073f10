/*
 * Rebuilds achievement state from saved XML as a SAX handler. A user element selects that user's
 * UserAchievements through AchievementManager.getUser, and each achievement element inside it goes
 * to the matching Achievement's loadFromXml. Ids that no local definition knows are logged and
 * skipped.
 */
package valrarix.canabalt.engine;

import android.util.Log;

import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class AchievementXmlHandler extends DefaultHandler
{
  /**
   * Set by a user start tag and cleared by its end tag, so achievement elements are read in the
   * context of the enclosing user.
   */
  UserAchievements currentUser = null;
  
  @Override
  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    super.endElement(uri, localName, qName);
    
    if (AchievementManager.equalStrings("user", localName)) {
      currentUser = null;
    }
  }
  
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    super.startElement(uri, localName, qName, attributes);
    
    if (AchievementManager.equalStrings("user", localName))
    {
      UUID userId = UUID.fromString(attributes.getValue("id"));
      currentUser = AchievementManager.getUser(userId);
    }
    else if (AchievementManager.equalStrings("achievement", localName))
    {
      UUID achievementId = UUID.fromString(attributes.getValue("id"));
      Achievement achievement = currentUser.achievements.get(achievementId);
      if (achievement == null)
      {
        Log.w("CanabaltEngine", "AchievementManager: Ignoring unknown serialized achievement " + achievementId);
      }
      else
      {
        achievement.loadFromXml(attributes);
      }
    }
  }
}
