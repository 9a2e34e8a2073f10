/*
 * Finds a raw XML atlas resource by name and parses it synchronously with AtlasXmlHandler, which
 * calls the given AtlasListener once per region. The listener field doubles as a busy marker. It
 * is set for the duration of parseAtlas, and a second call while it is set throws.
 */
package valrarix.canabalt.engine;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.SAXException;

public final class TextureAtlasLoader
{
  private final Context context;
  AtlasListener listener;
  
  public TextureAtlasLoader(Context aContext)
  {
    context = aContext.getApplicationContext();
  }
  
  public void parseAtlas(String name, AtlasListener callback)
  {
    if (listener != null) {
      throw new RuntimeException("Can't parse more than one file at a time!");
    }
    listener = callback;
    
    Resources resources = context.getResources();
    int resourceId = resources.getIdentifier(name, "raw", context.getPackageName());
    if (resourceId == 0) {
      throw new RuntimeException("Texture atlas not found: " + name);
    }
    
    InputStream xmlStream = resources.openRawResource(resourceId);
    BufferedReader reader = new BufferedReader(new InputStreamReader(xmlStream), 4096);
    // Try-with-resources closes the reader, and with it the resource stream, after parsing or
    // failure.
    try (reader)
    {
      Xml.parse(reader, new AtlasXmlHandler(this));
    } catch (IOException ioEx) {
      throw new RuntimeException("IOException while parsing texture atlas " + name);
    } catch (SAXException e) {
      throw new RuntimeException("SAXException while parsing texture atlas " + name);
    }
    listener = null;
  }
}
